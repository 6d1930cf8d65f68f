/*
 * Manages the xqbank question bank, whose rows are keyed by qid alone and have no course or quiz
 * columns. It builds a course/questionbank document listing the whole bank, or a
 * course/quiz/question document for one entry. copyToQuiz and copyFromQuiz move questions between
 * the bank and a quiz's questions through dbxQuestion by sharing the fields map and assigning a
 * fresh qid on the target side. course and quizname live only in fields and the public fields, and
 * are used for document labels.
 */
package gs.dbxml;

import gs.db.update;
import gs.db.xdatabase;

import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class dbxQB extends   xdatabase {




    public String course;
    public String quizname;
   public String qid;
    public Document doc;

static String tablename = "xqbank";
static String[]  all =  
	{"qid","category","qset","qtitle", "type", "points", "qtext", "detail", "option"};
/**
 * Lines up by index with all; qid and points are the numeric columns with an empty entry.
 */
static String[]  q =  
	{"","'","'","'","'","", "'", "'", "'"};

static String[]  keys =  {"qid"};
static String[]  normal =  
    {"category","qset","qtitle", "type", "points", "qtext", "detail", "option"};
static String[] critical =  {"detail", "option"};


public void defineObject() {
   super.tablename =tablename;
   super.all =all;
   super.q = q;
   super.keys = keys;
   super.normal =normal;
   super.critical = critical;
   this.allfields = all[0];
   for (int i=1;i<all.length;i++) this.allfields+=","+all[i];
}

public void setIdentification() throws Exception {

    qid = getS("qid");

    if (qid.equals("") ) {
        throw new Exception("Key fields are empty!");
    }
}

public dbxQB () {
}

/**
 * Lists every bank row ordered by category, then title, and requests layouts with "all" and "qb"
 * rather than a specific course.
 */
public dbxQB(String course) throws Exception {
    ResultSet rs =select(" ORDER BY category,qtitle");

    Document doc  = xdatabase.dbx.giveMeEmptyDocument();
    Element course_node = xdatabase.dbx.makeMeRoot(doc, "course");

    Element qb = xdatabase.dbx.addMyNode(doc, course_node, "questionbank");

    while (rs.next()) {
        Element question= xdatabase.dbx.addMyNode(doc, qb, "question");
        String qid  = Integer.toString(rs.getInt("qid"));
        xdatabase.dbx.addMyTextNode(doc, question, "qid", qid);

        //now we work with addNormalTextFields and addSubTree

        addNormalTextFields(doc, question, rs);
        addSubTree(doc, question, rs);
    }
    
    addLayouts(doc, course_node,"all","qb");
    this.doc= doc;
}

/**
 * coursename and quiz are appended after the questionbank node, so they follow it under the root
 * element.
 */
public static Document listQuestionBank(String course, String quizname) throws Exception {
    /* The whole question bank, with the course and quiz names added */

    Document doc = new dbxQB(course).doc;// filled by the constructor
    Element course_node = doc.getDocumentElement();
    xdatabase.dbx.addMyTextNode(doc,course_node,"coursename", course);
    Element quiz = xdatabase.dbx.addMyNode(doc, course_node, "quiz");
    xdatabase.dbx.addMyTextNode(doc, quiz, "quizname", quizname);

    return doc;
}


/**
 * The null check matters because Hashtable rejects null values; course has no such guard.
 */
public dbxQB(String course, String quizname, String qid) throws Exception {
    ResultSet rs =records("", "  qid=?", "", qid);
    this.course = course;
    this.quizname = quizname;
    this.fields.put("course",course);
    if (quizname!=null) this.fields.put("quizname",quizname);
    this.qid = qid;
    fillFields(rs);
    generateDocument();
}

public void reload() throws Exception {
    ResultSet rs =records("", "qid=?", "", qid);
    fillFields(rs);
 }
 

/**
 * The empty condition makes the next qid unique across the whole bank: the highest qid plus one,
 * or "0" when the bank is empty.
 */
public String nextQid() throws Exception {

    ResultSet rs = records("qid","", "qid DESC ");

    String maxQid="0";
    if ( rs.next() ) {
        int i = rs.getInt("qid");
        maxQid =Integer.toString( i+1 );
    }
    return maxQid;
}

/**
 * Reserves the next qid only in memory and builds its document; nothing is inserted until add is
 * called elsewhere.
 */
public Document newQ(String course, String quizname) throws Exception {
    this.course = course;
    this.quizname = quizname;

    this.fields.put("course",course);
    this.fields.put("quizname",quizname);
    this.fields.put("points","0");

    this.qid =nextQid();
    this.fields.put("qid",this.qid);
    setIdentification();
    return generateDocument();
}



/*
* copies to a single quiz, a question from the Questionbank
 *@param qid qid of the question in the quizbank to be added
 */
public Document copyToQuiz(String course, String quizname, String qid) throws Exception {
    this.fields.put("course", course);
    this.fields.put("quizname", quizname);


    ResultSet rs =records("", "  qid=?", "", qid);
    fillFields(rs);
    doc = generateDocument();

    dbxQuestion dbxQ = new dbxQuestion();
    // The dbxQuestion shares this object's fields map, so the puts below also change this.fields,
    // including replacing the bank qid with the new quiz qid. The returned doc was generated
    // earlier and still shows the bank qid.
    dbxQ.fields = this.fields;
    //set the generic course and quizname given
    dbxQ.fields.put("course",course);
    dbxQ.fields.put("quizname",quizname);
    dbxQ.fields.put("qid",dbxQ.nextQid());
    dbxQ.add();

    return doc;
}


public Document copyFromQuiz(String course, String quizname, String qid) throws Exception {

    dbxQuestion dbxQ = new dbxQuestion(course, quizname, qid);
    // Takes over the question's fields map, keeping its text columns, and replaces only qid with
    // the next bank qid before inserting.
    this.fields = dbxQ.fields;
    // give the copy a new qid in the question bank
    this.fields.put("qid",nextQid());
    add();
    return doc;
}

/**
 * Every value, including course and quizname, is read from the fields map, unlike dbxAssignment,
 * which mixes in the public fields.
 */
public Document generateDocument() throws Exception {
    Document doc  = xdatabase.dbx.giveMeEmptyDocument();

    Element course_node = xdatabase.dbx.makeMeRoot(doc, "course");

    xdatabase.dbx.addMyTextNode(doc, course_node, "coursename", getS("course"));
    Element quiz = xdatabase.dbx.addMyNode(doc, course_node, "quiz");
    xdatabase.dbx.addMyTextNode(doc, quiz, "quizname", getS("quizname"));

    Element question= xdatabase.dbx.addMyNode(doc, quiz, "question");
    xdatabase.dbx.addMyTextNode(doc, question, "qid", getS("qid"));

    //now we work with addNormalTextFields and addSubTree

    addNormalTextFields(doc, question);
    addSubTree(doc, question);

    
    addLayouts(doc, course_node,"all","qb");

    this.doc =doc;

    return this.doc;
}

public void convert2DB() throws Exception {

}

/**
 * Only qid selects the row, since the bank table is keyed by qid alone.
 */
static public void delete(String course, String quizname, String qid) throws Exception {
    String condition=" qid=?";
    update.updateData("DELETE FROM " + tablename + " WHERE " + condition, qid);
}

/**
 * Targets the row stored under "oldqid" when present, so an edit can renumber a bank question.
 */
public String updateSQL() throws Exception {
    String tmpqid = getS("oldqid", qid);
    return updateSQL("  qid=?", tmpqid);
}

public void sideEffectsUPDATE() throws Exception {
}

}
