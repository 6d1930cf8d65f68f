/*
 * Stores each survey as one row per question in the surveys table, keyed by course, survey name
 * and qid, and writes student answers into the answers table. makeSurvey replaces a survey: it
 * removes the old rows and answers, then loads each listed question from dbQuestion and inserts it
 * through add, which falls back to update when the insert fails. The fields map is overwritten for
 * each question, and qid is left holding the last one.
 */
package gs.db;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class dbSurvey extends database {
	static String tablesurvey = "surveys";
	public String course, surveyname, qid;

	public dbSurvey() {
	}

	public dbSurvey(String course) {
		this.course = course;
	}

	/**
	 * qid is read as an integer and stored in fields as its decimal text.
	 */
	public dbSurvey(String course, String sur, String qid) throws Exception {
		String dbget = "SELECT * from " + getTableName()
				+ " WHERE course=? AND surveyname=? AND qid =?";
		ResultSet results;

		try {
			results = query.queryData(dbget, course, sur, qid);
			if (results.next()) {
				String val = results.getString("course");
				fields.put("course", val == null ? "" : val);
				val = results.getString("surveyname");
				fields.put("surveyname", val == null ? "" : val);
				fields.put("qid", Integer.toString(results.getInt("qid")));
				val = results.getString("question");
				fields.put("question", val == null ? "" : val);
				val = results.getString("category");
				fields.put("category", val == null ? "" : val);

				setIdentification();
			} else {
				throw new Exception("dbSurvey:SurveyNotFound: "
						+ "Survey could not be found.(dbSurvey)");
			}
		} catch (Exception exc) {
			throw exc;
		}
	}

	public void setIdentification() {
		qid = (String) fields.get("qid");
		surveyname = (String) fields.get("surveyname");
		course = (String) fields.get("course");
	}

	/**
	 * Errors from removing the old survey are ignored. An exception while adding stops the loop,
	 * and the questions added before it stay.
	 */
	public void makeSurvey(String crs, String name, String queslist)
			throws Exception {
		try {
			removeSurvey(crs, name);
		} catch (Exception ex) {
		}

		fields.put("course", crs);
		fields.put("surveyname", name);
		// queslist is a whitespace-separated list of question ids.
		StringTokenizer st = new StringTokenizer(queslist);
		while (st.hasMoreTokens()) {
			qid = st.nextToken();
			database q = new dbQuestion(qid);
			fields.put("qid", qid);
			fields.put("question", q.fields.get("question"));
			fields.put("category", q.fields.get("category"));
			add();
		}
	}

	/**
	 * Deletes the survey's answers from every student of the course, not just one.
	 */
	public void removeSurvey(String course, String surveyname) throws Exception {
		String cond = "course=? AND surveyname=?";
		update.updateData(deleteSQL(cond), course, surveyname);
		update.updateData("DELETE FROM answers WHERE " + cond, course, surveyname);
	}

	/**
	 * Returns qids in category, then qid order, after leading spaces. For qids 3 and 5 it returns
	 * "  3 5".
	 */
	public String currentQuestionList(String crs, String sur) throws Exception {

		ResultSet res;
		String s = " ";

		getFieldNames();
		res = records("*", "course=? AND surveyname=?", "category,qid",
				crs, sur);
		while (res.next()) {
			s += " " + Integer.toString(res.getInt("qid"));
		}
		return s;
	}

	public ResultSet surveyQuestions(String crs, String sur) throws Exception {
		return records("qid,question,category",
				"course=? AND surveyname=?", "category,qid", crs, sur);

	}

	public String surveyQuestionsFields(String crs, String sur) throws Exception {
		return "qid,question,category";
	}

	/**
	 * Answers cannot contain whitespace, because data is split on it. A group that fails to parse
	 * or insert is skipped silently and reading goes on with the next tokens. For example "x q12
	 * yes y" stores answer "yes" for qid 12.
	 */
	public void saveSurvey(String access, String course, String survey,
			String data) throws Exception {
		StringTokenizer tok = new StringTokenizer(data);
		int qid;
		String ans;
		// data is read in groups of four tokens: skip, q<id>, answer, skip
		while (tok.hasMoreTokens()) {
			try {
				tok.nextToken();
				qid = Integer.parseInt(tok.nextToken().substring(1));
				ans = tok.nextToken();
				tok.nextToken();
				String dbput = "INSERT INTO answers "
						+ " (course,surveyname,accesscode,qid,answer ) "
						+ " VALUES (?,?,?,?,?)";
				update.updateData(dbput, course, survey, access, qid, ans);
			} catch (Exception ex) {
			}
		}
	}

	public static Hashtable getFields(String course, String surveyname, String qid)
			throws Exception {
		dbSurvey su = new dbSurvey(course, surveyname, qid);
		return su.getFields();
	}

	public static Hashtable getEmptyFields() throws Exception {
		Hashtable fields = new Hashtable();

		fields.put("course", "");
		fields.put("surveyname", "");
		fields.put("question", "");
		fields.put("qid", "");
		fields.put("category", "");
		return fields;
	}

	// required database specific database functions
	public String getTableName() {
		return tablesurvey;
	}

	/**
	 * The five names match the five placeholders of getFieldValues and the order of getSetValues.
	 */
	public String getFieldNames() {
		return "course,surveyname,qid,question,category";
	}

	public String getFieldValues() {
		return "?,?,?,?,?";
	}

	public String getSetValues() {
		return "course=?,surveyname=?,qid=?,question=?,category=?";
	}


	public String updateSQL() {
		return updateSQL("course=? AND  surveyname=? AND qid=?");
	}

	public void update() throws Exception {
		// The current identification values fill the WHERE placeholders course, surveyname and
		// qid.
		update.updateData(updateSQL(), fieldValues(course, surveyname, qid));
	}

	/**
	 * Any insert error, such as an existing row, falls back to updating that row. This is what
	 * lets makeSurvey rewrite questions that were not removed.
	 */
	public void add() throws Exception {
		try {
			update.updateData(insertSQL(), fieldValues());
		} catch (Exception e) {
			update();
		}
	}

	/**
	 * Lists each survey name once, or every row when raw is true, with no ordering.
	 */
	public ResultSet listSurveys(boolean raw) throws Exception {
		String fields = "DISTINCT surveyname";
		if (raw) {
			fields = "*";
		}
		return records(fields, "course=?", "", course);
	}

	public String listSurveysFields(boolean raw) throws Exception {
		if (raw) {
			return getFieldNames();
		}
		return "surveyname";
	}
}
