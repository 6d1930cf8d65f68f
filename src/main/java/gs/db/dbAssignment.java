/*
 * Wraps one row of the assignments table, keyed by assignid and course. Reads use query.queryData
 * or the inherited records() with ? placeholders; writes use update.updateData with fieldValues(),
 * whose order follows getFieldNames() and must line up with getFieldValues() and getSetValues().
 * The two-key constructor fills fields and calls setIdentification, and findMaxAI,
 * listAssignments, updateSQL and update read the members it sets.
 */
package gs.db;

import gs.util.Util;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * <pre>
 *    Cooresponding to a record in assginments table.
 * </pre>
 */
    
public class dbAssignment extends database

{
 public String assignid;

 public String course;

 static String tablename = "assignments";        

 public dbAssignment() {}

 public dbAssignment(String course)

 {        

   this.course = course;

 }

 /**

  Initialize this object with the key (assignid, course).

  */

 public dbAssignment(String assignid, String course) throws Exception

 {    

   String s="SELECT * from "+getTableName()+" WHERE assignid =? AND course=?"; 

   try {

       ResultSet set = query.queryData(s, assignid, course);

       // Only the first matching row is used; with no row the constructor throws, so getFields
       // never returns a half-filled table.
       if (set.next()) {

        // Each column is stored with SQL NULL turned into "", so later getS or get calls see an
        // empty string rather than a missing key; assignid is read with getInt, so a NULL id
        // becomes "0".
        fields.put("assignid", Integer.toString(set.getInt("assignid")));

        String temp = set.getString("course");

        fields.put("course", null2str(temp));

        temp = set.getString("type");        

        fields.put("type", null2str(temp));

        temp = set.getString("grbase");        

        fields.put("grbase", null2str(temp));        

        temp = set.getString("weight");        

        fields.put("weight", null2str(temp));                

        temp = set.getString("partials");        

        fields.put("partials", null2str(temp));        

        temp = set.getString("publish");        

        fields.put("publish", null2str(temp));        

        temp = set.getString("url");        

        fields.put("url", null2str(temp));        

        temp = set.getString("commenturl");

        fields.put("commenturl", null2str(temp));        

        temp = set.getString("notes");        

        fields.put("notes", null2str(temp));

        setIdentification();

       }

      else

       throw new Exception("GS:dbAssignment:AssignmentNotFound: Assignment could not be found.(dbAssignment)");

    } catch (Exception sqle) {

           throw sqle;

    }

   }

  /**

   * Update local private variables for convenience of other functions.

   */

  public void setIdentification()

  {    

     // Run this after fields changes, because updateSQL and update read these members rather than
     // the table.
     assignid   = (String)fields.get("assignid");

     course     = (String)fields.get("course");

  }

  /**
   * Returns the assignid of the first row with this type, "" when that id is NULL, and null when
   * no row matches, so a caller can tell an absent type from an empty id.
   */
  public static String checkAssignmentID(String type) throws Exception

  {

   String result = "";

   String s      = "SELECT assignid from "+tablename+" WHERE type =?";

    try {

      ResultSet set = query.queryData(s, type);

      if (set.next()) {

         result = set.getString("assignid");

         if (result == null) result = "";

      }

      else

         result = null;

    } catch (Exception sqle) {

      throw sqle;

    } 

    return result;

  }

  /**
   * Scans every assignid of this.course and keeps the largest, starting from 0: ids 3, 7 and 5
   * give 7, and a course with no rows gives 0. The course member must be set first.
   */
  public int findMaxAI() throws Exception

  {

    int ret  = 0;

    String c = "course=?";

    ResultSet set = records("assignid", c, "", course);

    while (set.next())

    {

      int ai = set.getInt("assignid");

      if (ai > ret) ret = ai;

    }

    return ret;

  }

  public String gradingBase()

  {

    String s;

    if (fields.get("grbase") != null) s = (String)fields.get("grbase");

    else                              s = "";

    return s;

  }

  public ResultSet listAssignments(boolean raw) throws Exception

  {

   String f = "assignid,type,publish,url,commenturl";

   // With raw, every column is selected; otherwise only these five, and rows always come ordered
   // by assignid.
   if (raw == true) f = "*";

   String c = "course=?";    

   return records(f, c, "assignid", course);        

  }

  public String listAssignmentsFields(boolean raw) throws Exception {
   if (raw == true) return getFieldNames();
   return  "assignid,type,publish,url,commenturl";
  }

  public ResultSet classList(String course) throws Exception

  {

   String c = "course=?";

   return records("weight,grbase,lastname,email,url,commenturl", c, "lastname,lastname", course);        

  }

  public String classListFields(String course) throws Exception

  {

    return "weight,grbase,lastname,email,url,commenturl";

  }

  public ResultSet classPasswordList(String course) throws Exception

  {

   String c = "course=?";

   return records("assignid,weight,grbase,lastname,email,url,systemslogin,notes", c, "lastname,firstname", course);        

  }

  public String classPasswordListFields(String course) throws Exception

  {

    return "assignid,weight,grbase,lastname,email,url,systemslogin,notes";

  }
    
  /**
   * list needs at least three slots, reset to "" first. For each row, ordered by lastname then
   * firstname, a non-empty systemslogin with an email appends the escaped email and a comma to
   * list[0]; a login without email appends the escaped "weight grbase lastname" and <br> to
   * list[2]; no login appends that same line to list[1].
   */
  public String majordomoList(String course, String[] list) throws Exception {
    list[0] = "";
    list[1] = "";
    list[2] = "";  
    String c = "course=?";
    ResultSet set = records("weight,grbase,lastname,email,systemslogin", c, "lastname,firstname", course);        
    String s;
    while (set.next()) {
        s = set.getString("systemslogin");
        if(s == null) s = "";
        if (!s.equals("")) {
            s = set.getString("email");
            if (s == null) s = "";
            if (!s.equals("")) list[0] += Util.escapeHtml(s) + ",";
            else               list[2] += Util.escapeHtml(null2str(set.getString("weight"))+" "+null2str(set.getString("grbase"))+" "+null2str(set.getString("lastname")))+"<br>"; 
        }
        else                   list[1] += Util.escapeHtml(null2str(set.getString("weight"))+" "+null2str(set.getString("grbase"))+" "+null2str(set.getString("lastname")))+"<br>"; 
        course += course;
    }
    return course;
  }

  public String majordomoListFields(String course) throws Exception {        
      return "assignid,weight,grbase,lastname,email,url,systemslogin,notes";
  }

 /**
  * Builds one JavaScript statement per row of the course, ordered by lastname then firstname, of
  * the form recipient[n++] = new Recipient('weight grbase lastname'
  * ,'Assignments','url','commenturl','email'); with each value HTML-escaped and NULL columns
  * written as empty strings. The text expects a recipient array, a counter n and a Recipient
  * constructor where it runs.
  */
 public String postOffice(String course) throws Exception

 {   
     String s;
     String url, commenturl;
     s = "SELECT weight, grbase, lastname,email,url,commenturl  from "+tablename+" WHERE course = ? ORDER BY lastname,firstname";
     String ret = "";
     try {
         ResultSet set = query.queryData(s, course);
         while (set.next()) {
             commenturl = set.getString("commenturl");
             if(commenturl == null) commenturl = "";
             url      = set.getString("url");
             if(url == null)        url = "";
             s = set.getString("weight");
             if(s == null)          s = "";
             s += " "+null2str(set.getString("grbase"));
             s += " "+null2str(set.getString("lastname"));
             ret += "recipient[n++] = new Recipient('"+Util.escapeHtml(s)+"' ";
             ret += ",'Assignments'";
             ret += ",'"+Util.escapeHtml(url)+"'";
             ret += ",'"+Util.escapeHtml(commenturl)+"'";
             s = set.getString("email");
             if(s == null) s = "";
             ret += ",'"+Util.escapeHtml(s)+"');";
         }//while
     }//try
     catch (Exception sqle) {
        throw sqle;
     }
     return ret;
 }

 /**
  * Goes through the two-key constructor, so it throws when no assignment matches rather than
  * returning an empty table.
  */
 static public Hashtable getFields(String assignid, String course) throws Exception

 {

    return new dbAssignment(assignid, course).getFields();

 }
    
 static public Hashtable getEmptyFields() throws Exception {
     Hashtable t = new Hashtable();
     t.put("assignid","");
     t.put("course",  "");
     t.put("type",    "");
     t.put("weight",  "");
     t.put("grbase",  "");
     t.put("partials","");
     t.put("publish", "");
     t.put("url",     "");
     t.put("commenturl", "");
     t.put("notes",   "");
     return t;
 }
    
 public String getTableName()
 {
    return tablename;
 }
 public String getFieldNames()
 {
    return "assignid,course,type,weight,grbase,partials,publish,url,commenturl,notes";
 }

 /**
  * Ten placeholders, one per name in getFieldNames, filled in that order by fieldValues() in add.
  */
 public String getFieldValues()

 {

   return "?,?,?,?,?,?,?,?,?,?";

 }

 /**
  * Same order as getFieldNames, so fieldValues() fills these ten ?s and its extra arguments fill
  * the WHERE clause.
  */
 public String getSetValues()
 {
   return "assignid=?,course=?,type=?,weight=?,grbase=?,partials=?,publish=?,url=?,commenturl=?,notes=?";
}

 /**
  * Needs the oldassignid key in fields, else oldai is null and equals throws. When the id changed,
  * the grades rows holding the old id are rewritten at once, so just calling this changes the
  * database; the returned WHERE still targets the old id through the values update() binds.
  */
 public String updateSQL() throws Exception

 {

   String oldai= (String)fields.get("oldassignid");

   if(!oldai.equals(assignid)){ // Assign id changed.

     String s1 = " SET assignid=? WHERE  course=? and assignid=?";

     String s2 = "UPDATE grades "+s1;

     update.updateData(s2, assignid, course, oldai);

   }

   return updateSQL("assignid=? AND course=?");

}

/**
 * Binds the ten field values, then oldassignid and course for the WHERE: renaming id 3 to 4 moves
 * the grades rows first, then rewrites the assignments row whose assignid is 3.
 */
public void update() throws Exception
{
    update.updateData(updateSQL(), fieldValues(fields.get("oldassignid"), course));
}

static public void delete(String assignid, String course) throws Exception

{

  dbAssignment dc = new dbAssignment();

  String s=dc.deleteSQL("assignid=? AND course=?"); 

  update.updateData(s, assignid, course);

}

/**
 * Inserts the ten fields in getFieldNames order; a key missing from fields is bound as null.
 */
public void add() throws Exception

{

  String sc = insertSQL();   

  update.updateData(sc, fieldValues());

  }

}
