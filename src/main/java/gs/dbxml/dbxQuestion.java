/*
 * Holds one quiz question as named field values, loads it from or writes it to the xquestions
 * table, and renders questions into a course/quiz/question XML document. The static column arrays
 * are copied into the superclass by defineObject, and the superclass's field map is read back
 * through getS. A constructor either loads one question by its three keys or renders every
 * question of a quiz. The update hooks let a question's qid change while its exam_answers rows
 * follow it, and delete removes both tables' rows together.
 */
package gs.dbxml;

import gs.db.update;

import java.sql.ResultSet;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class dbxQuestion extends gs.db.xdatabase {


    public  String course,	quizname,	qid;
    public Document doc;

    static String tablename = "xquestions";
    /**
     * Columns in table order; q, below, must stay the same length and order, since each entry is
     * the quote marker for the column at the same index.
     */
    static String[] all=
    {	   "course",	"quizname",	"qid",	"qtitle",	"category",
	   "type",	"points",	"qtext",	"detail",	"option"   };
    /**
     * An empty marker means no quotes; here that is qid and points.
     */
    static String[] q =
    {	     "'" ,	"'" ,	"" ,	"'" ,	"'" , "'" ,	"" ,	"'" ,	"'" ,	"'"	    };

    static String[] keys = {	   "course",	"quizname",	"qid"   };
    static String[] normal = {	   "qtitle",	"category",	"type",	"points",	"qtext"    };

    static String[] critical = {	    "detail",	"option"    };


    public  void defineObject()
	{
	    super.tablename = dbxQuestion.tablename;
	    super.all = dbxQuestion.all;
	    super.q = dbxQuestion.q;
	    super.keys = dbxQuestion.keys;
	    super.normal = dbxQuestion.normal;
	    super.critical = dbxQuestion.critical;
	    // Joins all into a comma list, e.g. "course,quizname,qid,...,option".
	    allfields =  all[0];
	    for (int i=1; i< all.length; i++)
		allfields += ","+all[i];
	}

    public  void setIdentification() throws Exception
	{
	    quizname = getS("quizname");
	    course = getS("course");
	    qid = getS("qid");
	    // All three keys are required, so a question with qid "-1" passes this check but one with
	    // an empty qid does not.
	    if (quizname.equals("") || course.equals("") ||qid.equals(""))
		throw new Exception("Key fields are empty!");
	}

    //dummy constructor
    public dbxQuestion(){}
    public dbxQuestion(Hashtable fields)throws Exception
	{
	    this.fields = fields;
	    setIdentification();
	    generateDocument();
	}

    /**
     * Seeds the key fields before setIdentification, which would otherwise throw on empty keys;
     * qid "-1" marks a question not yet stored.
     */
    public Document newQuestion(String course, String quizname)throws Exception
	{
	    fields.put("course",  course);
	    fields.put("quizname",  quizname);
	    fields.put("qid",  "-1"); //a new question
	    fields.put("points", "0"); //zero points for default
	    setIdentification();
	    return generateDocument();
	}

    //constructor
    public dbxQuestion(String acourse, String aquizname)throws Exception
	{
	    // The query runs before the fields are set; setIdentification then copies the keys into
	    // course and quizname for the header nodes below.
	    String wherePlus = "course=? AND quizname=?";
	    ResultSet r =  records("", wherePlus, "", acourse, aquizname);
	    fields.put("course",  acourse);
	    fields.put("quizname",  aquizname);
	    fields.put("qid",  "-1");
	    setIdentification();

	    Document xdoc = dbx.giveMeEmptyDocument();
	    Element  root=  dbx.makeMeRoot(xdoc,"course");
	    dbx.addMyTextNode(xdoc, root, "coursename", course);
	    Element qiz =  dbx.addMyNode(xdoc, root, "quiz");
	    dbx.addMyTextNode(xdoc,qiz,"quizname", quizname);

	    while (r.next())
		{
		    Element q = dbx.addMyNode(xdoc, qiz, "question");
		    String qi = Integer.toString( r.getInt("qid"));
		    dbx.addMyTextNode(xdoc, q, "qid",   qi);
		    addNormalTextFields(xdoc, q, r);
		    addSubTree(xdoc, q, r);
		}

	    addLayouts(xdoc, root, course,"question");
	    doc = xdoc;
	}
    /**
     * Appends each question of the quiz under an existing quiz element, asking for qid order, and
     * returns that element's own document. The course, quizname and qid members are left unset.
     */
    public Document dbxQuestions(Element qiz, String acourse, String aquizname)throws Exception
	{
	    fields.put("course",  acourse);
	    fields.put("quizname",  aquizname);

	    String wherePlus = "course=? AND quizname=?";
	    ResultSet r =  records("", wherePlus, "qid", acourse, aquizname);

	    Document xdoc = qiz.getOwnerDocument();

	    while (r.next())
		{
		    Element q = dbx.addMyNode(xdoc, qiz, "question");
		    String qi = Integer.toString( r.getInt("qid"));
		    dbx.addMyTextNode(xdoc, q, "qid",   qi);
		    addNormalTextFields(xdoc, q, r);
		    addSubTree(xdoc, q, r);
		}
	    return xdoc;
	}

    /**
     * Sets the key members directly rather than through setIdentification, so empty keys are not
     * rejected here.
     */
    public dbxQuestion(String acourse, String aquizname,  String aqid)
	throws Exception
	{
	    String wherePlus = " course=?"
		+ " AND quizname=?"
		+  " AND qid=?";

	    ResultSet r =  records("", wherePlus, "", acourse, aquizname, aqid);

	    course=acourse;
	    quizname = aquizname;
	    qid = aqid;
	    fillFields(r);

	    generateDocument();
	}

    public void reload() throws Exception
	{

	    String wherePlus = " course=?"
		+ " AND quizname=?"
		+  " AND qid=?";

	    ResultSet r =  records("", wherePlus, "", course, quizname, qid);
	    fillFields(r);
	}


    //next qid to be inserted easily
    public String nextQid() throws Exception
	{
	    // Reads qid with "qid DESC" as the ordering argument, so the first row is the highest;
	    // with highest 4 the result is "5", and with no rows it is "0".
	    ResultSet r = records("qid",  "course=? AND quizname=?",  "qid DESC ", getS("course"), getS("quizname"));
	    if(r.next())
		return Integer.toString( 1+r.getInt("qid"));
	    else return "0";
	}


    public Document generateDocument() throws Exception
	{
	    Document xdoc = dbx.giveMeEmptyDocument();

	    Element  root=  dbx.makeMeRoot(xdoc,"course");

	    dbx.addMyTextNode(xdoc, root, "coursename", course);
	    Element qiz =  dbx.addMyNode(xdoc, root, "quiz");
	    dbx.addMyTextNode(xdoc,qiz,"quizname", quizname);


	    Element q =  dbx.addMyNode(xdoc, qiz, "question");
	    // The qid text comes from the field map, not the qid member.
	    dbx.addMyTextNode(xdoc,q,"qid", getS("qid"));
	    addNormalTextFields(xdoc, q);
	    addSubTree(xdoc, q);

	    addLayouts(xdoc, root, course,"question");
	    doc = xdoc;
	    return doc;
	}

    public  void convert2DB() throws Exception
	{
	    Element root = doc.getDocumentElement();
	    // Only the course is read back from the document.
	    course = dbx.getVal(root, "/course/coursename");
	    fields.put("course", course);
	}

 public static void delete(String course, String quizname, String qid) throws Exception
	{
	    String where = " course=? AND quizname=? AND qid=?";
	    String qu = "DELETE FROM "+dbxQuestion.tablename+ " WHERE "+where;
	    update.updateData(qu, course, quizname, qid);
		 // The same three-key condition also clears the answers stored for this question.
		 qu = "DELETE FROM exam_answers WHERE "+where;
	    update.updateData(qu, course, quizname, qid);
	}


     /***************************** POST and UPDATE ********************************/

    public String updateSQL() throws Exception
	{
	    // Falls back to the current qid when no "oldqid" field is present, so a renumbered
	    // question's row is still found by its previous id.
	    String qid2 = getS("oldqid", qid);
	    return updateSQL(" course=? AND quizname=? AND qid=?", course, quizname, qid2);
	}
    public void sideEffectsUPDATE() throws Exception
	{
	    //the other updates incase qid changed
	    String qid2 = getS("oldqid", qid);
		// Runs only when qid changed: with oldqid 3 and qid 5, answers stored under 3 are moved to
		// 5.
		if ( !qid2.equals(qid))
		    {
			String upd =  " SET qid=? WHERE course=? AND quizname=? AND qid=?";
			String qu = "UPDATE  exam_answers "+upd;
			update.updateData(qu, qid, course, quizname, qid2);
		    }
	}



}
