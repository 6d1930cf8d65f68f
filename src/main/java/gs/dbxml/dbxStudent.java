/*
 * Maps rows of the students table to and from a dbxStudent whose column values live in the
 * inherited fields map, with accesscode, gspwd, course, idnum and expire mirrored as public
 * fields. The two-argument constructor loads one row by access code and course, copies each column
 * into fields with nulls turned into empty strings, and then calls setIdentification to split the
 * stored idnum into an id and an expiry number. makeIDHardCopy writes those two values back joined
 * by 'Z'. Updates, inserts and deletes use '?' placeholders through the query and update helpers,
 * and renaming or deleting a student also touches the answers, grades and performances tables.
 */
package gs.dbxml;

import com.ibm.xml.parser.TXDocument;

import gs.db.database;
import gs.db.query;
import gs.db.update;
import gs.util.Util;

import java.sql.ResultSet;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class dbxStudent extends database {

  /**
   * These five public fields mirror values in fields and are refreshed only by setIdentification,
   * except idnum, which setidnum also sets.
   */
  public String accesscode;
  public String gspwd;
  public String course;
  public String idnum;
  /**
   * Number found after the 'Z' in the stored idnum; it stays at its previous value (0 for a new
   * object) when the stored idnum has no 'Z'.
   */
  public long expire;
  /**
   * Static so that the static helpers (checkStudentID, existence, delete) can name the table
   * without an instance; getTableName returns the same value.
   */
  static String tablename = "students";
  
  public dbxStudent() {
  }

  public dbxStudent(String course) {
    this.course = course;
  }

  /**
   * Loads the first row matching both access code and course, or throws the StudentNotFound
   * exception when there is none, so a constructed object always holds a row.
   */
  public dbxStudent(String accesscode,String course) throws Exception {
	ResultSet rs;

	String queryString = "SELECT * from " + getTableName() + " " + 
                         "WHERE accesscode =? " +
                         "AND course=?";
    try {
		// Parameters bind in placeholder order: accesscode first, then course.
		rs = query.queryData(queryString, accesscode, course);
		System.out.println("dbxStudent:queryString:" + queryString);
		if (rs.next()) {
			fields.put("accesscode",
                (rs.getString("accesscode") == null ? "" : rs.getString("accesscode"))
                     );
			// Keeps the access code as loaded, so that updateSQL can later tell whether accesscode
			// was changed and find the old rows by it.
			fields.put("oldaccesscode",
                (rs.getString("accesscode") == null ? "" : rs.getString("accesscode"))
                     );
            fields.put("gspwd",
                (rs.getString("gspwd") == null ? "" : rs.getString("gspwd"))
                     );
			fields.put("course",
                (rs.getString("course") == null ? "" : rs.getString("course"))
                     );
            fields.put("studentid",
                (rs.getString("studentid") == null ? "" : rs.getString("studentid"))
                     );
			fields.put("idnum",
                (rs.getString("idnum") == null ? "" : rs.getString("idnum"))
                     );
			fields.put("firstname",
                (rs.getString("firstname") == null ? "" : rs.getString("firstname"))
                     );
			fields.put("midname",
                (rs.getString("midname") == null ? "" : rs.getString("midname"))
                     );
			fields.put("lastname",
                (rs.getString("lastname") == null ? "" : rs.getString("lastname"))
                     );
			fields.put("email",
                (rs.getString("email") == null ? "" : rs.getString("email"))
                     );
			fields.put("dept",
                (rs.getString("dept") == null ? "" : rs.getString("dept"))
                     );
			fields.put("url",
                (rs.getString("url") == null ? "" : rs.getString("url"))
                     );
			fields.put("picurl",
                (rs.getString("picurl") == null ? "" : rs.getString("picurl"))
                     );
			fields.put("class",
                (rs.getString("class") == null ? "" : rs.getString("class"))
                     );
			fields.put("systemslogin",
                (rs.getString("systemslogin") == null ? "" : rs.getString("systemslogin"))
                     );
            fields.put("systemspwd",
                (rs.getString("systemspwd") == null ? "" : rs.getString("systemspwd"))
                     );
            // Runs only after idnum is in fields, because setIdentification reads it and needs a
            // non-null value, which the null-to-empty mapping above guarantees.
            setIdentification();
		} else {
		   throw new Exception("GS:dbxStudent:StudentNotFound: Student could not be found" +
                               ".(dbxStudent)");
        }
    } catch (Exception e) {
		throw e;
	}
  }

    /**
     * Fills fields from the matching row exactly as the two-argument constructor does, returns the
     * built document only when a row is found, and otherwise throws the same not-found exception.
     */
    public Document studentAsXMLDocument(String accesscode,String course) throws Exception {

	ResultSet rs;
    Document document;
	String queryString = "SELECT * from " + getTableName() + " " + 
                         "WHERE accesscode =? " +
                         "AND course=?";
     document = new TXDocument();
    Node c;
    Node student;
    Node name;

    try {
		rs = query.queryData(queryString, accesscode, course);
		System.out.println("XML:dbxStudent:queryString:" + queryString);

    c = document.createElement("course");
      student = document.createElement("student");
      name = document.createElement("name");
      name.appendChild(document.createTextNode("Ali Veli"));
      student.appendChild(name);
    c.appendChild(student);

      student = document.createElement("student");
      name = document.createElement("name");
      name.appendChild(document.createTextNode("Ali Veli " +
                      ((int)'1') + " "
                      + ((int)'2')));
      student.appendChild(name);
    c.appendChild(student);
    document.appendChild(c);

		if (rs.next()) {
          System.out.println("queryString: FOUND");
			fields.put("accesscode",
                (rs.getString("accesscode") == null ? "" : rs.getString("accesscode"))
                     );
			fields.put("oldaccesscode",
                (rs.getString("accesscode") == null ? "" : rs.getString("accesscode"))
                     );
            fields.put("gspwd",
                (rs.getString("gspwd") == null ? "" : rs.getString("gspwd"))
                     );
			fields.put("course",
                (rs.getString("course") == null ? "" : rs.getString("course"))
                     );
            fields.put("studentid",
                (rs.getString("studentid") == null ? "" : rs.getString("studentid"))
                     );
			fields.put("idnum",
                (rs.getString("idnum") == null ? "" : rs.getString("idnum"))
                     );
			fields.put("firstname",
                (rs.getString("firstname") == null ? "" : rs.getString("firstname"))
                     );
			fields.put("midname",
                (rs.getString("midname") == null ? "" : rs.getString("midname"))
                     );
			fields.put("lastname",
                (rs.getString("lastname") == null ? "" : rs.getString("lastname"))
                     );
			fields.put("email",
                (rs.getString("email") == null ? "" : rs.getString("email"))
                     );
			fields.put("dept",
                (rs.getString("dept") == null ? "" : rs.getString("dept"))
                     );
			fields.put("url",
                (rs.getString("url") == null ? "" : rs.getString("url"))
                     );
			fields.put("picurl",
                (rs.getString("picurl") == null ? "" : rs.getString("picurl"))
                     );
			fields.put("class",
                (rs.getString("class") == null ? "" : rs.getString("class"))
                     );
			fields.put("systemslogin",
                (rs.getString("systemslogin") == null ? "" : rs.getString("systemslogin"))
                     );
            fields.put("systemspwd",
                (rs.getString("systemspwd") == null ? "" : rs.getString("systemspwd"))
                     );
            // As in the constructor, this must follow the fields.put calls so that idnum is
            // present when it is split.
            setIdentification();
      return document;
		} else {
		   throw new Exception("GS:dbxStudent:StudentNotFound: Student could not be found" +
                               ".(dbxStudent)");
        }
    } catch (Exception e) {
		throw e;
	}
  }

/**
 * Copies the key values out of fields into the public fields and splits the stored idnum at its
 * first 'Z'. For example, "4711Z86400" gives idnum "4711" and expire 86400. Without a 'Z', idnum
 * takes the whole string and expire is left as it was. A 'Z' with no digits after it, as in
 * "4711Z", makes Long.parseLong throw NumberFormatException.
 */
public void setIdentification() {

    accesscode = (String) fields.get("accesscode");
    gspwd      = (String) fields.get("gspwd");
    course     = (String) fields.get("course");
    // stored idnum may carry an expiry value after a 'Z' separator
    String idcard    = (String) fields.get("idnum");
    int z = idcard.indexOf('Z');
    if (z >= 0) {
        idnum  = idcard.substring(0,z);
        expire = Long.parseLong(idcard.substring(z+1));
    } else {
        idnum = idcard;
    }
}

/**
 * Updates both copies of idnum so that fields and the public field agree; expire is not touched.
 */
public void setidnum(String idnum){
        fields.put("idnum", idnum);
        this.idnum=idnum;
}

/**
 * Returns the access code of the first row with this idnum, "" when that row's accesscode column
 * is null, and null when no row matches, so callers can tell "not found" from "found without a
 * code".
 */
public static String checkStudentID(String idnum) throws Exception {
    ResultSet rs;
    String queryString = "SELECT accesscode" +
                         " from " + tablename +
                         " WHERE idnum =?";
    try {
		rs = query.queryData(queryString, idnum);
		if (rs.next()) {
            String access = rs.getString("accesscode");
            return (access == null ? "" : access);
		} else {
            return null;
        }
    } catch (Exception e) {
		throw e;
	}
}

/**
 * Writes the inverse of the split in setIdentification: idnum "4711" with expire 86400 is stored
 * as "4711Z86400", and with expire 0 as "4711Z0", which reads back as expire 0. The row is located
 * by the current accesscode and course fields.
 */
public void makeIDHardCopy() throws Exception {
     try {
         String queryString = "UPDATE " + getTableName() +
                          " SET " +
                          " idnum=?" + 
                          " WHERE accesscode=?" +
                          " AND course=?";

		 update.updateData(queryString, idnum + "Z" + Long.toString(expire), accesscode, course);
      } catch (Exception e) {
          throw e;
      }
}

public static dbxStudent findbyIdNumber(String idnum) throws Exception {
        return new dbxStudent(checkStudentID(idnum));
}

    /**
     * Looks up every row with this object's accesscode in any course and returns true only when
     * none exists. ar needs room for two entries. ar[0] receives the gspwd of the last row read.
     * ar[1] receives that row's course, but is overwritten with this object's course when any row
     * matches it. For example, rows (pwA, c1) and (pwB, c2) with own course c1 give ar = {pwB, c1}
     * and a result of false. course must be non-null.
     */
    public boolean uniqueness(String[] ar) throws Exception {
	ResultSet rs;
	String queryString = "SELECT accesscode,gspwd,course from " + tablename + " " + 
                         "WHERE accesscode=?";
    boolean isnotfound  = true;
    boolean selfcourse = false;
    try {
	  rs = query.queryData(queryString, accesscode);
      while (rs.next()) {
          isnotfound = false;
          if (course.equals(rs.getString("course") == null ? "" : rs.getString("course"))) {
              selfcourse = true;
          }
          ar[0] = rs.getString("gspwd") == null ? "" : rs.getString("gspwd");
          ar[1] = rs.getString("course") == null ? "" : rs.getString("course");
      }
      if (selfcourse) {
          ar[1] = course;
      }
	  return isnotfound;
    } catch (Exception e) {
		throw e;
	}
}

/**
 * Returns true when at least one row in any course uses this access code; course is not part of
 * the check.
 */
public static boolean existence(String accesscode) throws Exception {
	  ResultSet rs;
	  String queryString = "SELECT accesscode from " + tablename + " " + 
                           "WHERE accesscode=?";
      boolean isIt  = false;
      try {
	    rs = query.queryData(queryString, accesscode);
        if (rs.next()) {
            isIt = true;
        }
	    return isIt;
      } catch (Exception e) {
		throw e;
	  }
}

  /**
   * With all set, every column is selected; otherwise only the five listed ones. The filter uses
   * this object's course field and sorts by last name, then first name.
   */
  public ResultSet listStudents(boolean all) throws Exception {
     String fields = "accesscode,firstname,midname,lastname,url";
     if (all) {
         fields = "*";
     }

	return records(fields,
		      "course=?",
                      "lastname,firstname", course);
   }

  /**
   * Gives the column names that match listStudents for the same flag, so callers can read the
   * result set by name.
   */
  public String listStudentsFields(boolean all) throws Exception {
     String fields = "accesscode,firstname,midname,lastname,url";
     if (all) {
         fields = getFieldNames();
     }

     return fields;
   }

  /**
   * Uses the course argument, not the course field, for the filter; classListFields returns the
   * same column list.
   */
  public ResultSet classList(String course) throws Exception {

    	return records("firstname,midname,lastname,email,url,picurl",
	      "course=?",
            "lastname,firstname", course);
  }

  public String classListFields(String course) throws Exception {

    	return "firstname,midname,lastname,email,url,picurl";
  }

  /**
   * Same per-course roster as classList, but with access codes and systems login data;
   * classPasswordListFields names these columns.
   */
  public ResultSet classPasswordList(String course) throws Exception {

    	return records("accesscode,firstname,midname,lastname,email,url," +
                        "systemslogin,systemspwd",
	      "course=?",
                      "lastname,firstname", course);
  }

  public String classPasswordListFields(String course) throws Exception {

    	return "accesscode,firstname,midname,lastname,email,url," +
                        "systemslogin,systemspwd";
  }

  /**
   * Sorts each student of the given course into one of three buckets in ar, which needs room for
   * three entries. ar[0] collects e-mail addresses, each followed by ",\n". ar[1] collects "first
   * mid last<br>" names of students without a systems login. ar[2] collects names of students who
   * have a login but no e-mail. The login test comes first, so a student lacking both lands only
   * in ar[1]. An empty midname leaves two spaces, as in "Ann  Lee<br>". The return value is the
   * course argument.
   */
  public String majordomoList(String course, String[] ar) throws Exception {

    // Resets the buckets, because the loop appends to them with +=.
    ar[0] = "";
    ar[1] = "";
    ar[2] = "";
    ResultSet rs = records("firstname,midname,lastname,email,systemslogin",
	      "course=?",
            "lastname,firstname", course);

    while (rs.next()) {

          if ((rs.getString("systemslogin") == null
                    ? "" : rs.getString("systemslogin")).equals("")) {

                  ar[1] += (rs.getString("firstname") == null
                              ? "" : rs.getString("firstname")) + " "
                        +  (rs.getString("midname") == null
                              ? "" : rs.getString("midname")) + " "
                        +  (rs.getString("lastname") == null
                              ? "" : rs.getString("lastname")) + "<br>";

          } else if ((rs.getString("email") == null
                        ? "" : rs.getString("email")).equals("")) {

                    ar[2] += (rs.getString("firstname") == null
                                ? "" : rs.getString("firstname")) + " "
                          +  (rs.getString("midname") == null
                                ? "" : rs.getString("midname")) + " "
                          +  (rs.getString("lastname") == null
                                ? "" : rs.getString("lastname")) + "<br>";
          } else {
                    ar[0] += (rs.getString("email") == null
                                ? "" : rs.getString("email")) + ",\n";
        }
    }


    	return course;
  }

  public String majordomoListFields(String course) throws Exception {

    return "accesscode,firstname,midname,lastname,email,url,systemslogin,systemspwd";
  }


  /**
   * Builds one JavaScript statement per student of the course, in last-name order, each shaped as
   * recipient[n++] = new Recipient('Lee, Ann M','Students','url','picurl','email');. Statements
   * are concatenated with no separator. Every value passes through Util.escapeHtml before being
   * quoted, and null columns become empty strings. With no rows, the result is "".
   */
  public String postOffice(String course) throws Exception {
	ResultSet rs;
	String queryString = "SELECT firstname, midname, lastname,email,url,picurl " +
                         " from " + tablename + " " +
                         "WHERE course = ?" + 
                         " ORDER BY lastname,firstname";
    String nj = ""; 
    String name;
    String url;
    String picurl;

    try {
	    rs = query.queryData(queryString, course);
       
        while (rs.next()) {
            picurl = rs.getString("picurl");
            picurl = (picurl == null ? "" : picurl);
            url    = rs.getString("url");
            url    = (url == null ? "" : url);
            name = (rs.getString("lastname") == null ? "" : rs.getString("lastname")) + ", " +
                   (rs.getString("firstname") == null ? "" : rs.getString("firstname")) + " " +
                   (rs.getString("midname") == null ? "" : rs.getString("midname"));
                nj += 
            	("recipient[n++] = new Recipient('" + Util.escapeHtml(name) + "' ") + 
            	(",'Students'") + 
            	(",'" + Util.escapeHtml(url) + "'") + 
            	(",'" + Util.escapeHtml(picurl) + "'") + 
            	(",'" + Util.escapeHtml(rs.getString("email") == null ? "" : rs.getString("email")) + "');");
       }
	  return nj;
    } catch (Exception e) {
		throw e;
	}
}

  /**
   * Builds a dbxStudent holding only the course and returns what the inherited getFields gives for
   * it.
   */
  public static Hashtable getFields(String course)  throws Exception
  {
    return new dbxStudent(course).getFields();
  }

  /**
   * Returns a map with the same fifteen keys that getFieldNames lists; each value is an empty
   * string except studentid.
   */
  public static Hashtable getEmptyFields()  throws Exception
  {
    Hashtable h = new Hashtable();
    h.put("accesscode","");
    h.put("gspwd","");
    h.put("course","");
    h.put("studentid","5");
    h.put("idnum","");
    h.put("firstname","");
    h.put("midname","");
    h.put("lastname","");
    h.put("email","");
    h.put("dept","");
    h.put("url","");
    h.put("picurl","");
    h.put("class","");
    h.put("systemslogin","");
    h.put("systemspwd","");
    return h;
  }

  public String getTableName() {
    return tablename;
  }
  /**
   * getFieldNames, getFieldValues and getSetValues each cover the same fifteen columns in the same
   * order, and getFieldValues holds one placeholder per name, so a column added to one must be
   * added to all three.
   */
  public String getFieldNames(){
    return "accesscode,gspwd,course,studentid,idnum,firstname," + 
            "midname,lastname,email,dept,url,picurl,class,systemslogin,systemspwd";
  }
  public String getFieldValues() {
    return "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
  }
  public String getSetValues() {
    return "accesscode=?,gspwd=?,course=?,studentid=?,idnum=?,firstname=?," +
           "midname=?,lastname=?,email=?,dept=?,url=?,picurl=?,class=?,systemslogin=?,systemspwd=?";
  }
/**
 * Values bind in placeholder order: the two SET values first, then the accesscode and course of
 * the WHERE clause.
 */
public void changePassword(String accesscode,String course,String systemslogin,String systemspwd) throws Exception
  {
    update.updateData(updateFieldsSQL("systemslogin=?" + 
                                      ",systemspwd=?",
                       "accesscode=?" + 
                       " AND course=?"), systemslogin, systemspwd, accesscode, course);
}
/**
 * When accesscode differs from the code loaded into oldaccesscode, this renames the student in
 * answers, grades and performances for this course right away, while the SQL is still being built
 * and before the students row itself is updated. oldaccesscode must be present in fields, as the
 * loading constructors ensure.
 */
public String updateSQL() throws Exception {

      String oldAccessCode = (String) fields.get("oldaccesscode");


            if (!oldAccessCode.equals(accesscode)) {

                String table = " SET accesscode=?" +
                               " WHERE accesscode =?" +
                               " AND course=?";
                              update.updateData("UPDATE answers " + table, accesscode, oldAccessCode, course);
                              update.updateData("UPDATE grades " + table, accesscode, oldAccessCode, course);
                              update.updateData("UPDATE performances " + table, accesscode, oldAccessCode, course);
            }

      // The criteria's two placeholders are filled by update with the old access code and the
      // course.
      return updateSQL("accesscode=?" +
                           " AND course=?");
    }
public void update() throws Exception
{
    // Passes the old access code for the WHERE clause, so the row is still found when accesscode
    // has just been changed.
    update.updateData(updateSQL(), fieldValues(fields.get("oldaccesscode"), course));
}
/**
 * Removes the student row and the matching rows in answers, grades and performances, one statement
 * at a time; if one statement throws, the exception propagates and the later deletes do not run.
 */
public static void  delete(String accesscode,String course)  throws Exception 
{
    String criteria;

    criteria =   "accesscode=?" + " AND course=?";
    update.updateData("DELETE FROM " + tablename +
                      " WHERE " + criteria, accesscode, course);
    update.updateData("DELETE FROM answers" +
                      " WHERE " + criteria, accesscode, course);
    update.updateData("DELETE FROM grades" +
                      " WHERE " + criteria, accesscode, course);
    update.updateData("DELETE FROM performances" +
                      " WHERE " + criteria, accesscode, course);
 }
  /**
   * Inserts using the inherited insertSQL and fieldValues, which rely on the column list and
   * placeholders defined above.
   */
  public void add() throws Exception {

    update.updateData(insertSQL(), fieldValues());
  }
}
