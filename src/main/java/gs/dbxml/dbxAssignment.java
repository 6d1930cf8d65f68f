/*
 * Maps the xassignments table, one row per question of a quiz keyed by course, quizname and qid,
 * to DOM trees shaped course/coursename, quiz/quizname, assignment and back. Rows are loaded with
 * records, turned into fields through fillFields, and drawn by generateDocument or the list
 * builders through addNormalTextFields and addSubTree, with layouts appended. When an edit changes
 * qid, the old key travels in the "oldqid" field. updateSQL uses it to find the stored row, and
 * sideEffectsUPDATE moves that question's exam_answers rows to the new qid.
 */
package gs.dbxml;

import gs.db.update;
import gs.db.xdatabase;

import java.sql.ResultSet;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class dbxAssignment extends   xdatabase {




    public String course;
    public String quizname;
   public String qid;
    public Document doc;

static String tablename = "xassignments";
/**
 * Lines up by index with all; qid and points are the numeric columns with an empty entry.
 */
static String[]  all =  
			  {"course","quizname","qid", "qtitle","category", "type", "points", "qtext", "detail", "option"};
static String[]  q =  
			  {"'","'","", "'","'","'","", "'", "'", "'"};

static String[]  keys =  {"course","quizname","qid"};
static String[]  normal =  
    {"qtitle","category", "type", "points","qtext"};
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

/**
 * Throws when any key is empty, which is why callers without a real question put the placeholder
 * qid "-1" into fields first.
 */
public void setIdentification() throws Exception {

    quizname = getS("quizname");
    course = getS("course");
    qid = getS("qid");

    if (quizname.equals("") || course.equals("") || qid.equals("") ) {
        throw new Exception("Key fields are empty!");
    }
}

/** Empty dbxAssignment object **/
public dbxAssignment(){
}

/**
 * The given Hashtable becomes the fields map itself, so later puts here are visible to the caller
 * and the reverse.
 */
public dbxAssignment(Hashtable values) throws Exception {
    this.fields = values;
    setIdentification();
    generateDocument();
}

/**
 * Builds a document for a question not yet stored, with qid "-1" and points "0"; nothing is
 * written to the table.
 */
public Document newAssignment(String course, String quizname) throws Exception {
    /* An empty assignment document for the given quiz */

    this.fields.put("course", course);
    this.fields.put("quizname", quizname);
    this.fields.put("qid", "-1");
    this.fields.put("points", "0");
    setIdentification();
    return generateDocument();
}

/**
 * Queries with the arguments before fields are set. The placeholder qid "-1" exists only to
 * satisfy setIdentification. Rows come in database order because no sort column is passed.
 */
public dbxAssignment(String course, String quizname) throws Exception {
    /* All assignments of the given quiz */

    ResultSet rs =records("", "course=? AND quizname=?", "", course, quizname);

    this.fields.put("course", course);
    this.fields.put("quizname", quizname);
    this.fields.put("qid", "-1");
    setIdentification();

    Document doc  = xdatabase.dbx.giveMeEmptyDocument();
    Element course_node = xdatabase.dbx.makeMeRoot(doc, "course");

    xdatabase.dbx.addMyTextNode(doc,course_node,"coursename", this.course);
    Element quiz = xdatabase.dbx.addMyNode(doc, course_node, "quiz");
    xdatabase.dbx.addMyTextNode(doc, quiz, "quizname", this.quizname);

    while (rs.next()) {
        Element assignment= xdatabase.dbx.addMyNode(doc, quiz, "assignment");
        String qid  = Integer.toString(rs.getInt("qid"));
        xdatabase.dbx.addMyTextNode(doc, assignment, "qid", qid);

        //now we work with addNormalTextFields and addSubTree

        addNormalTextFields(doc, assignment, rs);
        addSubTree(doc, assignment, rs);
    }

    addLayouts(doc, course_node,course,"assignment");

    this.doc =doc;
}


/**
 * Appends to an existing quiz element's document, sorted by qid, and calls neither
 * setIdentification nor addLayouts, so it can be combined with another caller's tree.
 */
public Document dbxAssignments(Element quiz, String course, String quizname) throws Exception {
    /* Appends all assignments of the given quiz to the quiz node */

    this.fields.put("course", course);
    this.fields.put("quizname", quizname);

    ResultSet rs =records("", "course=? AND quizname=?", "qid", course, quizname);


    Document doc  = quiz.getOwnerDocument();



    while (rs.next()) {
        Element assignment= xdatabase.dbx.addMyNode(doc, quiz, "assignment");
        String qid  = Integer.toString(rs.getInt("qid"));
        xdatabase.dbx.addMyTextNode(doc, assignment, "qid", qid);

        //now we work with addNormalTextFields and addSubTree

        addNormalTextFields(doc, assignment, rs);
        addSubTree(doc, assignment, rs);
    }

    // layouts are not added here
    return doc;
}


/**
 * Sets the public keys directly and fills fields from the single matching row, then builds
 * this.doc.
 */
public dbxAssignment(String course, String quizname, String qid) throws Exception {
    ResultSet rs =records("", " course=? AND quizname=? AND qid=?", "", course, quizname, qid);
    this.course = course;
    this.quizname = quizname;
    this.qid = qid;
    fillFields(rs);
    generateDocument();
}

public void reload() throws Exception {
    ResultSet rs =records("", " course=? AND quizname=? AND qid=?", "", course, quizname, qid);
    fillFields(rs);
 }
 

/**
 * Reads qids in descending order and returns one more than the first. For example, stored qids 1,
 * 4 and 7 give "8", and a quiz with no rows gives "0".
 */
public String nextQid() throws Exception {

    ResultSet rs = records("qid","course=? AND quizname=?", "qid DESC ", getS("course"), getS("quizname"));

    String maxQid="0";
    if ( rs.next() ) {
        int i = rs.getInt("qid");
        maxQid =Integer.toString( i+1 );
    }
    return maxQid;
}



/**
 * coursename and quizname come from the public fields, but qid comes from the fields map, so both
 * must be filled before calling.
 */
public Document generateDocument() throws Exception {
    Document doc  = xdatabase.dbx.giveMeEmptyDocument();

    Element course_node = xdatabase.dbx.makeMeRoot(doc, "course");

    xdatabase.dbx.addMyTextNode(doc, course_node, "coursename", course);
    Element quiz = xdatabase.dbx.addMyNode(doc, course_node, "quiz");
    xdatabase.dbx.addMyTextNode(doc, quiz, "quizname", quizname);

    Element assignment= xdatabase.dbx.addMyNode(doc, quiz, "assignment");
    xdatabase.dbx.addMyTextNode(doc, assignment, "qid", getS("qid"));

    //now we work with addNormalTextFields and addSubTree

    addNormalTextFields(doc, assignment);
    addSubTree(doc, assignment);

    
    addLayouts(doc, course_node,course,"assignment");

    this.doc =doc;
    
    return this.doc;
}

/**
 * Reads back only the course name, from this.doc, which must already have been built or assigned.
 */
public void convert2DB() throws Exception {

    Element course_node  = doc.getDocumentElement();

    course = xdatabase.dbx.getVal(course_node, "/course/coursename");

    fields.put("course",course);
}

/**
 * Removes the assignment and then every student answer stored under the same course, quiz and qid.
 */
static public void delete(String course, String quizname, String qid) throws Exception {
    String condition=" course=? AND quizname=? AND qid=?";
    update.updateData("DELETE FROM " + tablename + " WHERE " + condition, course, quizname, qid);
    //clean-up answers
    condition=" course=? AND quizname=? AND qid=?";
    update.updateData("DELETE FROM "+ "exam_answers" +" WHERE " + condition, course, quizname, qid);

}

/**
 * getS is given qid as the fallback, so without an "oldqid" entry the current row is targeted;
 * with one, the row still stored under the old qid is rewritten.
 */
public String updateSQL() throws Exception {
    String tmpqid = getS("oldqid", qid);
    return updateSQL(" course=? AND quizname=? AND qid=?", course, quizname, tmpqid);
}

/**
 * For example, oldqid 3 and qid 5 re-key every exam_answers row of this quiz with qid 3 to qid 5,
 * keeping answers attached after renumbering.
 */
public void sideEffectsUPDATE() throws Exception {
    // move the answers to the new qid
    String tmpqid = getS("oldqid", qid);
    if (!tmpqid.equals(qid)) {
        String condition=" SET qid=? WHERE course=? AND quizname=? AND qid=?";
        update.updateData("UPDATE " + " exam_answers " + condition, qid, course, quizname, tmpqid);
    }

}
}
