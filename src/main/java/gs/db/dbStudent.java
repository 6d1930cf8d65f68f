/*
 * Maps rows of the students table to the inherited fields map and to public identification fields,
 * using the inherited query, update and SQL-building helpers. The lookup constructor loads one row
 * by access code and course, turns null columns into "", keeps the loaded access code under
 * "oldaccesscode" and calls setIdentification to split the stored idnum into idnum and expire.
 * update reads that "oldaccesscode" entry to re-key the student's answers, grades and performances
 * before rewriting the row, so it expects an object built by the lookup constructor. Other methods
 * build class lists, mailing lists and script text for one course.
 */
package gs.db;

import java.sql.ResultSet;
import java.util.Hashtable;

import gs.util.Util;

public class dbStudent extends database {
	/**
	 * Table name shared by the static and the instance queries.
	 */
	static String tablename = "students";
	public String accesscode, gspwd, course, idnum;
	/**
	 * Taken from the number after 'Z' in the stored idnum; stays 0 when there is no 'Z'.
	 */
	public long expire;

	public dbStudent() {
	}

	public dbStudent(String course) {
		this.course = course;
	}

	/**
	 * Loads the row matching access code id and course crs, and throws when no row matches.
	 */
	public dbStudent(String id, String crs) throws Exception {
		String dbget = "SELECT * from " + getTableName()
				+ " WHERE accesscode =? AND course=?";
		ResultSet results;

		try {
			results = query.queryData(dbget, id, crs);
			if (results.next()) {
				String val = results.getString("accesscode");
				fields.put("accesscode", val == null ? "" : val);
				// The same access code is kept a second time as the key the row was loaded under,
				// so updateSQL can still find the row after accesscode is changed.
				val = results.getString("accesscode");
				fields.put("oldaccesscode", val == null ? "" : val);
				val = results.getString("gspwd");
				fields.put("gspwd", val == null ? "" : val);
				val = results.getString("course");
				fields.put("course", val == null ? "" : val);
				val = results.getString("studentid");
				fields.put("studentid", val == null ? "" : val);
				val = results.getString("idnum");
				fields.put("idnum", val == null ? "" : val);
				val = results.getString("firstname");
				fields.put("firstname", val == null ? "" : val);
				val = results.getString("midname");
				fields.put("midname", val == null ? "" : val);
				val = results.getString("lastname");
				fields.put("lastname", val == null ? "" : val);
				val = results.getString("email");
				fields.put("email", val == null ? "" : val);
				val = results.getString("dept");
				fields.put("dept", val == null ? "" : val);
				val = results.getString("url");
				fields.put("url", val == null ? "" : val);
				val = results.getString("picurl");
				fields.put("picurl", val == null ? "" : val);
				val = results.getString("class");
				fields.put("class", val == null ? "" : val);
				val = results.getString("systemslogin");
				fields.put("systemslogin", val == null ? "" : val);
				val = results.getString("systemspwd");
				fields.put("systemspwd", val == null ? "" : val);
				setIdentification();
			} else {
				throw new Exception("GS:dbStudent:StudentNotFound: "
						+ "Student could not be found.(dbStudent)");
			}
		} catch (Exception exc) {
			throw exc;
		}
	}

	/**
	 * Splits at the first 'Z', so "abcZ42" gives idnum "abc" and expire 42. A suffix that is not a
	 * number makes parseLong throw, and without a 'Z' expire keeps its earlier value.
	 */
	public void setIdentification() {
		accesscode = (String) fields.get("accesscode");
		gspwd = (String) fields.get("gspwd");
		course = (String) fields.get("course");
		String id = (String) fields.get("idnum");
		// stored idnum has the form <id>Z<expire>
		int Zprefix = id.indexOf('Z');
		if (Zprefix >= 0) {
			idnum = id.substring(0, Zprefix);
			expire = Long.parseLong(id.substring(Zprefix + 1));
		} else
			idnum = id;
	}

	/**
	 * Changes only the id part; expire is untouched, so makeIDHardCopy writes the new id with the
	 * old expire.
	 */
	public void setidnum(String id) {
		fields.put("idnum", id);
		idnum = id;
	}

	/**
	 * Matches only stored idnums of the form id followed by 'Z', and builds the result with the
	 * lookup constructor, which runs a second query. Returns null when nothing matches.
	 */
	public static dbStudent checkStudentID(String id) throws Exception {
		String dbget = "SELECT accesscode,course from " + tablename
				+ " WHERE idnum like ?||'Z%'";
		ResultSet results;

		try {
			// the id is matched as typed: its LIKE wildcards are escaped
			results = query.queryData(dbget, id.replaceAll("[\\\\%_]", "\\\\$0"));
			if (results.next()) {
				String acc = results.getString("accesscode");
				String cou = results.getString("course");
				return new dbStudent(acc == null ? "" : acc, cou == null ? ""
						: cou);
			} else {
				return null;
			}
		} catch (Exception exc) {
			throw exc;
		}
	}

	/**
	 * Same match as checkStudentID but returns only the access code: null when no row matches and
	 * "" when the column is null.
	 */
	public static String getAccesscode(String id) throws Exception {
		String dbget = "SELECT accesscode from " + tablename
				+ " WHERE idnum like ?||'Z%'";
		ResultSet results;

		// the id is matched as typed: its LIKE wildcards are escaped
		results = query.queryData(dbget, id.replaceAll("[\\\\%_]", "\\\\$0"));
		if (results.next()) {
			String acc = results.getString("accesscode");
			return acc == null ? "" : acc;
		} else {
			return null;
		}
	}

	/**
	 * Inverse of setIdentification: idnum "abc" with expire 42 is stored as "abcZ42" on the row
	 * keyed by the current access code and course.
	 */
	public void makeIDHardCopy() throws Exception {
		update.updateData("UPDATE " + getTableName() + " SET  idnum=?"
				+ " WHERE accesscode=? AND course=?",
				idnum + "Z" + Long.toString(expire), accesscode, course);
	}

	public static dbStudent findbyIdNumber(String idnum) throws Exception {
		return checkStudentID(idnum);
	}

	/**
	 * Returns true only when no row in any course has this access code. v needs at least two
	 * slots. v[0] gets the gspwd of the last row read and v[1] its course, except that v[1]
	 * becomes this object's course when any row is in it. For example, rows in courses A and B
	 * with course A give false and v[1] = "A".
	 */
	public boolean uniqueness(String v[]) throws Exception {
		String dbget = "SELECT accesscode,gspwd,course from " + tablename
				+ " WHERE accesscode=?";
		ResultSet results;
		boolean ret = true;
		boolean dup = false;
		results = query.queryData(dbget, accesscode);
		while (results.next()) {
			ret = false;
			String val = results.getString("course");
			if (course.equals(val == null ? "" : val)) {
				dup = true;
			}
			val = results.getString("gspwd");
			v[0] = val == null ? "" : val;
			val = results.getString("course");
			v[1] = val == null ? "" : val;
		}
		if (dup)
			v[1] = course;
		return ret;
	}

	/**
	 * Checks the access code across all courses.
	 */
	public static boolean existence(String uid) throws Exception {
		String dbget = "SELECT accesscode from " + tablename
				+ " WHERE accesscode=?";
		ResultSet results;

		results = query.queryData(dbget, uid);
		if (results.next()) {
			return true;
		}
		return false;
	}

	public ResultSet listStudents(boolean raw) throws Exception {
		// This local name hides the inherited fields map inside this method.
		String fields = "accesscode,firstname,midname,lastname,url";
		if (raw) {
			fields = "*";
		}
		// Rows for this object's course, ordered by last name, then first name.
		return records(fields, "course=?", "lastname,firstname", course);
	}

	/**
	 * Returns the column names that listStudents selects, so callers can label the result.
	 */
	public String listStudentsFields(boolean raw) throws Exception {
		if (raw) {
			return getFieldNames();
		}
		return "accesscode,firstname,midname,lastname,url";
	}

	public ResultSet classList(String crs) throws Exception {
		return records("firstname,midname,lastname,email,url,picurl",
				"course=?", "lastname,firstname", crs);
	}

	public String classListFields(String crs) throws Exception {
		return "firstname,midname,lastname,email,url,picurl";
	}

	public ResultSet classPasswordList(String crs) throws Exception {
		return records(
				"accesscode,firstname,midname,lastname,email,url,"
						+ "systemslogin,systemspwd", "course=?",
				"lastname,firstname", crs);
	}

	public String classPasswordListFields(String crs) throws Exception {
		return "accesscode,firstname,midname,lastname,email,url,"
				+ "systemslogin,systemspwd";
	}

	/**
	 * lists needs three slots. lists[0] collects the email of each student with a systems login
	 * and an email, each followed by ",\n". lists[1] collects the names of students without a
	 * systems login, and lists[2] the names of those with a login but no email, each name ending
	 * in "<br>". Returns crs unchanged.
	 */
	public String majordomoList(String crs, String lists[]) throws Exception {
		lists[0] = "";
		lists[1] = "";
		lists[2] = "";
		ResultSet res = records(
				"firstname,midname,lastname,email,systemslogin", "course=?",
				"lastname,firstname", crs);

		while (res.next()) {
			String s = res.getString("systemslogin");
			s = (s == null ? "" : s);
			if (s.equals("")) {
				String first = res.getString("firstname");
				String mid = res.getString("midname");
				String last = res.getString("lastname");
				lists[1] += (first == null ? "" : first)
						+ " "
						+ (mid == null ? "" : mid)
						+ " "
						+ (last == null ? "" : last)
						+ "<br>";
			} else {
				s = res.getString("email");
				s = (s == null ? "" : s);
				if (s.equals("")) {
					String first = res.getString("firstname");
					String mid = res.getString("midname");
					String last = res.getString("lastname");
					lists[2] += (first == null ? "" : first)
							+ " "
							+ (mid == null ? "" : mid)
							+ " "
							+ (last == null ? "" : last) + "<br>";
				} else {
					String email = res.getString("email");
					lists[0] += (email == null ? "" : email) + ",\n";
				}
			}
		}
		return crs;
	}

	/**
	 * Returns the same column names as classPasswordListFields.
	 */
	public String majordomoListFields(String crs) throws Exception {
		return "accesscode,firstname,midname,lastname,email,url,"
				+ "systemslogin,systemspwd";
	}

	/**
	 * Builds one script statement per student of the course, in last-name order, with no separator
	 * beyond each closing semicolon. An empty course gives "".
	 */
	public String postOffice(String crs) throws Exception {
		String dbget = "SELECT firstname, midname, lastname,email,url,picurl "
				+ " from " + tablename + " WHERE course = ?"
				+ " ORDER BY lastname,firstname";
		ResultSet results;
		String msg = "";
		String name;
		String val, email, picurl, url, first, middle;
		try {

			results = query.queryData(dbget, crs);
			while (results.next()) {
				val = results.getString("picurl");
				val = (val == null ? "" : val);
				picurl = val;
				val = results.getString("url");
				val = (val == null ? "" : val);
				url = val;
				val = results.getString("lastname");
				// Name is "Last, First Middle". Lastname "Doe", firstname "Jane" and a null
				// midname give "Doe, Jane ".
				val = (val == null ? "" : val) + ", ";
				first = results.getString("firstname");
				val += (first == null ? "" : first)
						+ " ";
				middle = results.getString("midname");
				val += (middle == null ? "" : middle);

				name = val;

				// Each value is passed through Util.escapeHtml before it is put between the single
				// quotes.
				msg += "recipient[n++] = new Recipient('" + Util.escapeHtml(name) + "' ";
				msg += ",'Students'";
				msg += ",'" + Util.escapeHtml(url) + "'";
				msg += ",'" + Util.escapeHtml(picurl) + "'";
				email = results.getString("email");
				msg += ",'"
						+ Util.escapeHtml(email == null ? "" : email) + "');";
			}
		} catch (Exception exc) {
			throw exc;
		}
		return msg;
	}

	public static Hashtable getFields(String course) throws Exception {
		dbStudent stu = new dbStudent(course);
		return stu.getFields();
	}

	/**
	 * Template for a new student. Every entry is "" except studentid, which starts as "5".
	 */
	public static Hashtable getEmptyFields() throws Exception {
		Hashtable fields = new Hashtable();

		fields.put("accesscode", "");
		fields.put("gspwd", "");
		fields.put("course", "");
		fields.put("studentid", "5");
		fields.put("idnum", "");
		fields.put("firstname", "");
		fields.put("midname", "");
		fields.put("lastname", "");
		fields.put("email", "");
		fields.put("dept", "");
		fields.put("url", "");
		fields.put("picurl", "");
		fields.put("class", "");
		fields.put("systemslogin", "");
		fields.put("systemspwd", "");
		return fields;
	}

	// required database specific database functions
	public String getTableName() {
		return tablename;
	}

	/**
	 * The 15 names are in the same order as the placeholders in getFieldValues and the assignments
	 * in getSetValues.
	 */
	public String getFieldNames() {
		return "accesscode,gspwd,course,studentid,idnum,firstname,midname,"
				+ "lastname,email,dept,url,picurl,class,systemslogin,"
				+ "systemspwd";
	}

	public String getFieldValues() {
		return "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";

	}

	public String getSetValues() {
		return "accesscode=?,gspwd=?,course=?,studentid=?,idnum=?,firstname=?,"
				+ "midname=?,lastname=?,email=?,dept=?,url=?,picurl=?,class=?,"
				+ "systemslogin=?,systemspwd=?";
	}


	/**
	 * Changes only the systems login and password. The values are bound in this order: login, pwd,
	 * uid, crs.
	 */
	public void changePassword(String uid, String crs, String login, String pwd)
			throws Exception {
		String set = "systemslogin=?,systemspwd=?";
		String where = "accesscode=? AND course=?";
		update.updateData(updateFieldsSQL(set, where), login, pwd, uid, crs);
	}

	/**
	 * When the access code has changed, the answers, grades and performances rows are re-keyed
	 * immediately, before the statement is returned. So calling this has side effects even if its
	 * SQL is never run.
	 */
	public String updateSQL() throws Exception {
		String oldId = (String) fields.get("oldaccesscode");
		if (!oldId.equals(this.accesscode)) {
			String sql = " SET accesscode=? WHERE accesscode =? AND course=?";
			update.updateData("UPDATE answers " + sql, this.accesscode, oldId, course);
			update.updateData("UPDATE grades " + sql, this.accesscode, oldId, course);
			update.updateData("UPDATE performances " + sql, this.accesscode, oldId, course);
		}
		return updateSQL("accesscode=? AND course=?");
	}

	public void update() throws Exception {
		// The old access code and the course fill the WHERE placeholders, so the row is found
		// under the key it was loaded with.
		update.updateData(updateSQL(), fieldValues(fields.get("oldaccesscode"), course));
	}

	/**
	 * The four deletes run one after another. If one throws, the later ones are not run.
	 */
	public static void delete(String uid, String crs) throws Exception {
		String cond = "accesscode=? AND course=?";
		update.updateData("DELETE FROM students WHERE " + cond, uid, crs);
		update.updateData("DELETE FROM answers WHERE " + cond, uid, crs);
		update.updateData("DELETE FROM grades WHERE " + cond, uid, crs);
		update.updateData("DELETE FROM performances WHERE " + cond, uid, crs);
	}

	public void add() throws Exception {
		update.updateData(insertSQL(), fieldValues());
	}

}
