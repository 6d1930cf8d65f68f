/*
 * Holds one quiz's settings and schedule, loads or stores them in the quizzes table, and renders
 * them as a course/quiz XML document. generateDocument records the course and quiz elements in
 * crsE and quiz, which fillQuestions and listAssignments later append into, so it must run first;
 * the loading constructors call it. The schedule fields are parsed into Calendar values to decide
 * whether an exam may be taken or submitted, and makeExam combines that check with the question
 * list. Static helpers copy exam grades into the grades table and cascade renames and deletes
 * across the tables that share course and quizname.
 */
package gs.dbxml;

import gs.db.query;
import gs.db.update;

import java.sql.ResultSet;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class dbxQuiz extends gs.db.xdatabase {

    //Quiz Fields
    public  String course,	quizname;
    public Document doc;

    public Element crsE, quiz;

    static String tablename = "quizzes";
    /**
     * Column list; q must match it entry for entry, and every column here is quoted.
     */
    static String[] all=
    {	   "course",	"quizname",	"starttime",	"endtime",
	   "startyear",	"startmonth",	"startday",	"starthour",	"startmin",
	   "endyear",	"endmonth",	"endday",	"endhour",	"endmin",
	   "duration",	"points",	"publish","xslfile", 	"settings",	"public",	"private"   };
    static String[] q =
    {	   "'" ,	"'" ,	"'" ,	"'" ,
	   "'" , "'"  ,	"'" ,	"'"  ,	"'" ,
	   "'" ,	"'" ,	"'" ,	"'"  ,	"'" ,
	   "'" , "'"  ,	"'"  ,	"'"  ,	"'"  ,	"'"  ,	"'" };

    static String[] keys = {	   "course",	"quizname"   };
    static String[] normal = {	   "course", "quizname",	"starttime",	"endtime",
	   "startyear",	"startmonth",	"startday",	"starthour",	"startmin",
	   "endyear",	"endmonth",	"endday",	"endhour",	"endmin",
	   "duration",	"points",	"publish","xslfile"	,  "public",	"private"    };
    /**
     * "settings" is kept out of normal and listed here instead.
     */
    static String[] critical = {	    "settings"    };

    public  void defineObject()
	{
	    super.tablename = dbxQuiz.tablename;
	    super.all = dbxQuiz.all;
	    super.q = dbxQuiz.q;
	    super.keys = dbxQuiz.keys;
	    super.normal = dbxQuiz.normal;
	    super.critical = dbxQuiz.critical;
	    // Builds the comma-joined column list from all, e.g. "course,quizname,starttime,...".
	    allfields =  all[0];
	    for (int i=1; i< all.length; i++)
		allfields += ","+all[i];
	}

    /**
     * Unlike the question class, empty keys are accepted.
     */
    public  void setIdentification()
	{
	    quizname = getS("quizname");
	    course = getS("course");
	}

    public dbxQuiz(){}

    public dbxQuiz(String acourse)throws Exception
	{
	    fields.put("course",  acourse);
	    // A new quiz gets the placeholder name "--!NEW!--" until one is chosen.
	    fields.put("quizname",  "--!NEW!--");
	    setIdentification();
	    generateDocument();
	}
    //constructor
    public dbxQuiz(String acourse, String aquizname)throws Exception
	{
	    course=acourse;
	    quizname = aquizname;

	    String wherePlus = "  course=?"
		+ " AND quizname=?";
	    ResultSet r =  records("", wherePlus, "", acourse, aquizname);
	    fillFields(r);

	    generateDocument();
	}

    public void reload() throws Exception
	{
	    String wherePlus = "  course=?"
		+ " AND quizname=?" ;
	    ResultSet r =  records("", wherePlus, "", course, quizname);
	    fillFields(r);
	}


    public Document generateDocument() throws Exception
	{
	    Document xdoc = dbx.giveMeEmptyDocument();

	    Element  root=  dbx.makeMeRoot(xdoc,"course");
	    // Kept so listAssignments can append under the course element later.
	    crsE = root;
	    dbx.addMyTextNode(xdoc, root, "coursename", course);
	    Element qiz =  dbx.addMyNode(xdoc, root, "quiz");
	    // Kept so fillQuestions can append questions under this quiz element.
	    quiz= qiz;

	    addNormalTextFields(xdoc, qiz);
	    addSubTree(xdoc, qiz);
	    addLayouts(xdoc, root, course,"quiz");

	    doc = xdoc;
	    return doc;
	}

    public  void convert2DB() throws Exception
	{
	    Element root = doc.getDocumentElement();
	    course = dbx.getVal(root, "/course/coursename");
	    quizname = dbx.getVal(root, "/course/quiz/quizname");
	    fields.put("course", course);
	    fields.put("quizname", quizname);
	}

    /**
     * Produces one quiz element per quizzes row for the course, followed by the course layouts.
     */
    public Document listQuizzesInXML(String acourse)
	throws Exception
	{
	    String wherePlus = " course=?";
	    ResultSet r =  records("", wherePlus, "", acourse);

	    Document xdoc = dbx.giveMeEmptyDocument();
	    Element  root=  dbx.makeMeRoot(xdoc,"course");
	    dbx.addMyTextNode(xdoc, root, "coursename", acourse);

	    while (r.next())
		{
		    Element qiz =  dbx.addMyNode(xdoc, root, "quiz");
		    addNormalTextFields(xdoc, qiz, r);
		    addSubTree(xdoc, qiz, r);
		}

	    // Complete with layouts
	    addLayouts(xdoc, root, acourse,"quiz");
	    return xdoc;
	}

    /**
     * Appends this quiz's questions into the same document built by generateDocument, so the
     * returned document is doc with the questions added.
     */
    public Document fillQuestions() throws Exception
	{
	    dbxQuestion qs = new dbxQuestion();
	    return qs.dbxQuestions(quiz, course, quizname);
	}

    /**
     * Calendar.set leaves the seconds and milliseconds of the current time in place, so two calls
     * a moment apart can differ below the minute.
     */
    public  Calendar getTime(int y, int m, int d, int h, int mi)
	{
	    Calendar t = Calendar.getInstance();
	    t.set(y, m, d, h, mi);
	    return t;
	}

    public  Calendar getStartTime()
	{
	    // Stored months count from 1 while Calendar months count from 0, so a stored 3 becomes 2;
	    // a missing or non-numeric field makes parseInt throw.
	    return getTime (Integer.parseInt(getS("startyear")),
			    Integer.parseInt(getS("startmonth"))-1,
			    Integer.parseInt(getS("startday")),
			    Integer.parseInt(getS("starthour")),
			    Integer.parseInt(getS("startmin"))
			    );
	}
    public  Calendar getEndTime()
	{
	    return getTime (Integer.parseInt(getS("endyear")),
			    Integer.parseInt(getS("endmonth"))-1,
			    Integer.parseInt(getS("endday")),
			    Integer.parseInt(getS("endhour")),
			    Integer.parseInt(getS("endmin")));
	}

    public boolean checkAvailability() throws Exception
	{
	    Calendar now = Calendar.getInstance();
	    Calendar ts = getStartTime();
	    // The window opens 30 seconds early and closes 60 seconds late: for 10:00 to 11:00 the
	    // quiz is open strictly after 09:59:30 and strictly before 11:01:00.
	    ts.add(Calendar.SECOND, -30);
	    Calendar te = getEndTime();
	    te.add(Calendar.SECOND, 60);
	    if ((now.after(ts) )  && (now.before(te)))
		return true;
	    else return false;
	}
    /**
     * Returns true or throws; the exception carries an HTML message with the window and the server
     * time.
     */
    public boolean available() throws Exception
	{
	    if (checkAvailability()) return true;
	    else
		{
		    Calendar now = Calendar.getInstance();
		    String nowS = now.getTime().toString();
		    String tsS= getStartTime().getTime().toString();
		    String teS = getEndTime().getTime().toString();

		     throw new Exception("This exam is closed for grading. You are late to submit it. Please cunsult your instructor for further assistance. <small><p><i>Exam should be submitted between the time<br><font color=yellow> "
					 + tsS + "</font> and <br> <font color=yellow>" +teS
					 + "</font> with respect to my clock. <p> The  clock  was <font color='#cc0000'><br> "+nowS
					 + "</font> when the server get your submission.</i></small>"   );
		}
	}

    /**
     * Compares against the start time only, with the same 30 seconds of slack; before that it
     * throws with the start time and the current time.
     */
    public boolean afterExam() throws Exception
	{
	    Calendar now = Calendar.getInstance();
	    Calendar ts = getStartTime();
	    ts.add(Calendar.SECOND, -30);
	    if (now.after(ts) ) return true;
	    else
		{
		    String nowS = now.getTime().toString();
		    String tsS= getStartTime().getTime().toString();
		    String teS = getEndTime().getTime().toString();

		    throw new Exception("This exam results will be available after  the time<br><font color=yellow> "
					+ tsS + "</font> when you get finished the exam. <p> The  current clock  is <br><font color=white> "
					+ nowS + "</font>. </i></small>");

		}
	}

    public boolean published()
	{
	    String p = getS("publish");
	    // Only the exact, case-sensitive value "YES" counts as published.
	    if (p.equals("YES")) return true;
	    else return false;
	}

    /**
     * Loads the quiz and returns its questions when the window is open or force is true; otherwise
     * throws with an HTML message showing the window.
     */
    public static Document makeExam(String course, String quizname, boolean force) throws Exception
	{
	    dbxQuiz quiz = new dbxQuiz(course, quizname);

	    if (quiz.checkAvailability() || force)
		return  quiz.fillQuestions();
	    else  {
		    Calendar now = Calendar.getInstance();
		    String nowS = now.getTime().toString();
		    String tsS= quiz.getStartTime().getTime().toString();
		    String teS = quiz.getEndTime().getTime().toString();

		    throw new Exception("Exam is not available at this time.!"
					+ " <small><p><i>Exam should be taken between the time<font color=yellow><br> "
					+ tsS + "</font> and <br> <font color=yellow>" +teS
					+ "</font> with respect to my local clock."   +
					" <p> The  current clock  is <br><font color=white> "
					+ nowS + "</font>.</i></small>"   );
		}

	}

    /**
     * Builds the exam from an already loaded quiz, whose document receives the questions.
     */
    public static Document makeExam(dbxQuiz quiz) throws Exception
	{
	    quiz.checkAvailability();
	    return  quiz.fillQuestions();
	}

    public Document listAssignments() throws Exception
	{
	    String  sqlq = "SELECT * FROM assignments  WHERE course=?";
	    ResultSet r = query.queryData(sqlq, course);
	    // Appends under crsE in doc, so generateDocument must have run on this object.
	    Element assignments = dbx.addMyNode(doc, crsE, "assignments");
	    while (r.next())
		{
		    Element assignment = dbx.addMyNode(doc, assignments, "assignment");
		    // The names and quote markers pair by index; assignid alone is unquoted.
		    String[] fields= {"assignid",	"type",	"grbase",	"weight",	"partials",	"publish",	"url",	"commenturl",	"notes"};
		    String[] qs = {"",	"'",	"'",	"'",	"'" ,"'",	"'",	"'",	"'"};
		    addSelectedFields(doc, assignment, r, fields, qs);
		}
	    return doc;
	}

    /**
     * Copies each exam_grades row of the quiz into grades for assignid and returns the number of
     * rows copied. Type "OW" overwrites the grade and sets the comment to the quiz name; type "MU"
     * updates only rows whose comment already equals the quiz name. In both, a row that no update
     * touches is inserted. Any other type copies nothing and returns 0.
     */
    public  static int transfer2Assignment(String course, String quiz, String assignid, String type) throws Exception
	{
	    int count = 0;
	    String  sqlq = "SELECT * FROM exam_grades  WHERE course=?"
		+" AND quizname=?"
		+ " ORDER BY accesscode";
	    ResultSet r = query.queryData(sqlq, course, quiz);
	    if (type.equals("OW")) { // overwrite all grades

		while (r.next())
		    {
			String accesscode = r.getString("accesscode");
			// A null access code is stored as an empty string; a null grade reads as 0 through
			// getInt.
			if (accesscode == null) accesscode="";
			String grade	=   Integer.toString( r.getInt("grade"));
			String quiz_assignid = quiz;
			String updq = "UPDATE grades  SET "
			    + " grade=?, comment=?"
			    +" WHERE accesscode=? AND course=?"
			    +" AND assignid=?";
			int c = update.updateData(updq, grade, quiz_assignid, accesscode, course, assignid) ;

			// A zero update count means no matching grade row exists, so one is inserted.
			if (c==0) {
			    // No old and therefore insert
			    String insq = "INSERT INTO  grades "
				+" (accesscode,course,assignid,grade, comment" +" ) VALUES ("
				+ "   ?,?,?,?,?  "
				+" )";

			    System.out.println (insq);
			    c = update.updateData(insq, accesscode, course, assignid, grade, quiz_assignid) ;
			}
			count ++;
		    }//tend while
	    } else if ( type.equals("MU")) { //merge with unassigned

		while (r.next())
		    {
			String accesscode = r.getString("accesscode");
			if (accesscode == null) accesscode="";
			String grade	=   Integer.toString( r.getInt("grade"));
			String quiz_assignid = quiz;
			String updq = "UPDATE grades  SET "
			    + " grade=?"
			    +" WHERE accesscode=? AND course=?"
			    +" AND assignid=? AND comment=?";

			// A failure on one row prints its access code and skips it, so that row is not counted
			// and the loop goes on.
			try {
			    int c = update.updateData(updq, grade, accesscode, course, assignid, quiz_assignid) ;


			if (c==0) {
			    // No old and therefore insert
			    String insq = "INSERT INTO  grades "
				+" (accesscode,course,assignid,grade, comment" +" ) VALUES ("
				+ "   ?,?,?,?,?  "
				+" )";

			    System.out.println (insq);
			    c = update.updateData(insq, accesscode, course, assignid, grade, quiz_assignid) ;
			}
			count ++;
			}
			catch (Exception e) {

			    System.out.println (accesscode);
			}

		    }//tend while

	    }
	    return count;
	}


 /***************************** POST and UPDATE ********************************/

    public String updateSQL() throws Exception
	{
	    // Falls back to the current name when no "oldquizname" field is present, so a renamed
	    // quiz's row is still found by its previous name.
	    String qn = getS("oldquizname", quizname);
	    return updateSQL("quizname=? AND course=?", qn, course);
	}

    public void sideEffectsUPDATE() throws Exception{

	 String qn = getS("oldquizname", quizname);
	// Only on a rename are answers, grades and questions moved from the old name to the new one
	// within the course.
	if ( !qn.equals(quizname))
	    {
		String upd =  " SET quizname=?  WHERE quizname=? AND course=?" ;
		String qu = "UPDATE  exam_answers "+upd;
		update.updateData(qu, quizname, qn, course);
		qu = "UPDATE  exam_grades "+upd;
		update.updateData(qu, quizname, qn, course);
		qu = "UPDATE  xquestions "+upd;
		update.updateData(qu, quizname, qn, course);
	    }
    }

    public static void delete(String course, String quizname) throws Exception{
	// The parameters are passed quizname first to match this condition; the quiz row and its
	// answers, questions and grades are removed in turn.
	String where = "quizname=? AND course=?" ;
	String qu = "DELETE FROM quizzes WHERE "+where;
	update.updateData(qu, quizname, course);
	qu = "DELETE FROM exam_answers WHERE "+where;
	update.updateData(qu, quizname, course);
	qu = "DELETE FROM xquestions  WHERE "+where;
	update.updateData(qu, quizname, course);
	qu = "DELETE FROM exam_grades  WHERE "+where;
	update.updateData(qu, quizname, course);

    }

}
