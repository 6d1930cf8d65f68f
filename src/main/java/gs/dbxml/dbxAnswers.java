/*
 * Reads and writes students' per-question answers in the exam_answers table and their quiz grades
 * in exam_grades, and adds the results to quiz DOM documents. A constructor or getAnswers first
 * puts course, quizname and accesscode into the inherited fields map, and setIdentification copies
 * them into the public fields that every later query and update uses. An answer is one string
 * whose tokens are split on any of the characters '<', '|' and '>', so "<a>|<b>" yields the tokens
 * a and b. getAnswers, countQuestionAnswers and getQuestionAnswers all read those tokens back.
 */
package gs.dbxml;

import gs.db.query;
import gs.db.update;
import gs.db.xdatabase;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class dbxAnswers extends xdatabase {



    /**
     * Public copies of the identification keys, filled by setIdentification; qid is set only by
     * the store methods and is used by updateSQL.
     */
    public String accesscode;
    public String course;
    public String quizname;
   public String qid;
    public Document doc;

static String tablename = "exam_answers";
static String[]  all =      {
			  "course","quizname", "accesscode", "qid", "grade", "answer"
              };
  /**
   * Lines up by index with all: the numeric columns qid and grade get an empty entry, and the text
   * columns get a single quote.
   */
  static String[]  q=      {
			  "'","'", "'" , "", "", "'"
              };

  static String[]  keys =      {
			  "course","quizname", "acesscode"
              };

static String[]  normal =      {
			  "course","quizname", "acesscode" , "qid", "grade", "answer"
              };

static String[] critical =  {};

/**
 * Hands the static column tables to the superclass and joins all into allfields, giving
 * "course,quizname,accesscode,qid,grade,answer".
 */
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
 * Unlike the other table classes, this performs no emptiness check, so missing keys pass through
 * to the queries.
 */
public void setIdentification() {

    quizname = getS("quizname");
    course = getS("course");
    accesscode = getS("accesscode");

}
public void reload() {
}
public Document generateDocument() {
    // answers have no document of their own
    return null;
}

public dbxAnswers(){
}

/**
 * Stores the literal "all" as the access code, so the public accesscode field holds "all"
 * afterwards.
 */
public dbxAnswers(String course, String quizname) throws Exception {
    this.fields.put("course",course);
    this.fields.put("quizname",quizname);
    this.fields.put("accesscode","all");
    setIdentification();
}

public dbxAnswers(String accesscode, String course, String quizname) throws Exception {
    this.fields.put("course",course);
    this.fields.put("quizname",quizname);
    this.fields.put("accesscode",accesscode);
    setIdentification();
}


/**
 * Builds a map from qid to a map from answer token to grade string. For example, a row with qid 3,
 * answer "<a>|<b>" and grade 2 gives {"3": {"a": "2", "b": "2"}}. A later row with the same qid
 * replaces the earlier entry, and a null qid is stored under "".
 */
public Hashtable getAnswers(String accesscode, String course, String quizname) throws Exception {
 Hashtable hashQA = new Hashtable();
    this.fields.put("course",course);
    this.fields.put("quizname",quizname);
    this.fields.put("accesscode",accesscode);
    setIdentification();

    ResultSet rs =records("", " course=?  AND quizname=?  AND accesscode=?", "", course, quizname, accesscode);
    while (rs.next()) {
        String qid = rs.getString("qid");
        if (qid == null )qid = "";
        String ans = rs.getString("answer");
        if (ans == null ) ans = "";


        // getInt returns 0 for SQL NULL, so wasNull on the next line is the only way to tell a
        // missing grade (stored as "NaN") from a real 0.
        String grade  = Integer.toString((rs.getInt("grade")));
        if (rs.wasNull())grade = "NaN";

        // The delimiter string is a set of single characters, not a sequence, and delimiters are
        // not returned, so empty tokens never appear.
        StringTokenizer st = new StringTokenizer(ans,"<|>",false);
        Hashtable hashA = new Hashtable();
        while (st.hasMoreTokens()){
           hashA.put(st.nextToken(),grade);
        }
        hashQA.put(qid,hashA);


    }
    return hashQA;
}



/**
 * Insert-or-update: add is tried first, and any exception from it leads to update, whose row is
 * chosen by updateSQL on course, quizname, accesscode and qid.
 */
public void storeAnswers(String answer, String qid) throws Exception {

    // if the user data does not exists, insert,
    // if the data is already there, update
    //

    this.qid =qid;
    this.fields.put("qid", qid);
    this.fields.put("answer", answer);

    try {
        add();
    } catch (Exception e) {
        update();
    }
}

/**
 * Only updates, so the row for this qid is expected to have been stored already by storeAnswers.
 */
public void storeAnswersGrade(String grade, String qid) throws Exception {

    this.qid =qid;
    this.fields.put("qid", qid);
    this.fields.put("grade", grade);
    update();
}


/**
 * Consumes rs completely. For each row it adds a std-answer with its grade (NULL shows as 0 here)
 * and appends one '|' per answer token to that token's tally. It then writes a count under each
 * answer element whose text matches a token. For example, rows "a|b" and "a" give the tallies
 * a="||" and b="|", so answer a gets count 2, b gets 1, any other answer gets 0, and normalize is
 * 2, the number of rows.
 */
public void countQuestionAnswers(Document doc, Element question, ResultSet rs) throws Exception {

    Hashtable hashStd = new Hashtable();

    Element std_answers = xdatabase.dbx.addMyNode(doc, question, "std-answers");

    int n=0;
    String thegrade = null;
   while (rs.next()) {
       Element std_answer = xdatabase.dbx.addMyNode(doc, std_answers, "std-answer");
       xdatabase.dbx.addMyTextNode(doc, std_answer, "grade", Integer.toString(rs.getInt("grade")));

       n++;

       String ans = rs.getString("answer");
       if (ans == null ) ans = "";

       StringTokenizer st = new StringTokenizer(ans,"<|>",false);

       while (st.hasMoreTokens()){
           String answer = st.nextToken();
           // each '|' counts one occurrence of this answer
           String intbuffer = (String) hashStd.get(answer);

           if (intbuffer  == null) intbuffer = "|";
           else {
                intbuffer += "|";
           }

           hashStd.put(answer,intbuffer);
       }
   }

   //add the count for each answer
   NodeList ans = question.getElementsByTagName("answer");
   int len = ans.getLength();

   for (int i=0; i<len; i++) {

       Element answer =  (Element) ans.item(i);
       // get the text of the answer and try
       // to get the count in the std data
       String text = xdatabase.dbx.getTxt(answer,"text");
       String count = (String) hashStd.get(text);
       if (count != null  ) {
            xdatabase.dbx.addMyTextNode(doc, answer, "count", Integer.toString(count.length()));
       } else {
            xdatabase.dbx.addMyTextNode(doc, answer, "count", "0");
       }

   }

   //add the normalization for the question
   xdatabase.dbx.addMyTextNode(doc, question, "normalize", Integer.toString(n));

}

/**
 * Only the first /course/quiz/question and its type are used. The type element must have a text
 * child, or reading its value throws a NullPointerException.
 */
public void getQuestionAnswers(Document doc, String qid) throws Exception {

    Element question = xdatabase.dbx.getFirst(doc, "/course/quiz/question");
    Node type = xdatabase.dbx.getFirst(doc,"/course/quiz/question/type");

    // Rows whose access code starts with the literal text {i}- are left out of the statistics.
    ResultSet rs =records("", " course=?  AND quizname=?  AND qid=? AND  accesscode NOT like '{i}-%'", "", course, quizname, qid);

    // Multiple-choice questions ("mc") get per-answer counts. Every other type lists each
    // student's first answer token, or "" when there is none, with the grade.
    if ( (type.getFirstChild().getNodeValue()).equals("mc") ) {
        countQuestionAnswers(doc, question,  rs);
    } else {
        Element e;
        Element std_answers = xdatabase.dbx.addMyNode(doc, question, "std-answers");

        while (rs.next()) {
            e = xdatabase.dbx.addMyNode(doc, std_answers, "std-answer");
            String ans = rs.getString("answer");
            if (ans == null ) ans = "";


            StringTokenizer st = new StringTokenizer(ans,"<|>",false);

            if (st.hasMoreTokens()){
                xdatabase.dbx.addMyTextNode(doc, e, "std-response", st.nextToken());
            } else {
                xdatabase.dbx.addMyTextNode(doc, e, "std-response", "");
            }

            xdatabase.dbx.addMyTextNode(doc, e, "grade", Integer.toString(rs.getInt("grade")));

       }
    }
}

/**
 * Update-then-insert: the INSERT runs only when the UPDATE changed zero rows, so each access code,
 * course and quiz keeps one grade row.
 */
public void storeGrade(int grade) throws Exception {
    // if the user data does not exists, insert,
    // if the data is already there, update
    int rec_mod = update.updateData("UPDATE exam_grades  SET  grade=? WHERE accesscode=? AND course=? AND quizname=?", grade, accesscode, course, quizname);

    if (rec_mod == 0) {
        update.updateData("INSERT INTO  exam_grades  (accesscode,course, quizname,grade ) VALUES (   ?,?,?,?   )", accesscode, course, quizname, grade);
    }
}



/**
 * Adds a single results node under the first quiz and fills it with one agrade per graded student
 * in ascending order, turning NULL grades into "".
 */
public void getGrades(Document doc) throws Exception {

        Element quiz = xdatabase.dbx.getFirst(doc,"/course/quiz");



        // add into a 'results' node all the grades found for this quiz.
        Element results = xdatabase.dbx.addMyNode(doc, quiz, "results");

        String sql = "SELECT grade FROM exam_grades WHERE course=?  AND quizname=? ORDER BY grade";
        ResultSet rs =query.queryData(sql, course, quizname);

        while (rs.next()) {
            String grade = rs.getString("grade");
            if (grade == null) grade ="";

            xdatabase.dbx.addMyTextNode(doc, results, "agrade", grade);
        }

}


/**
 * Joins students to exam_grades on course and access code. Students without a grade row are
 * therefore absent, and the output is sorted by last name.
 */
public void getGradesNames(Document doc) throws Exception {

        Element quiz = xdatabase.dbx.getFirst(doc,"/course/quiz");

        // add into a 'results' node all the students and grades found for this quiz.
        Element results = xdatabase.dbx.addMyNode(doc, quiz, "results");

        String sql = "SELECT s.accesscode,s.firstname,s.midname,s.lastname,g.grade FROM students s,exam_grades g WHERE g.course=?  AND g.quizname=? AND s.course=g.course AND g.accesscode=s.accesscode  ORDER BY s.lastname";
        ResultSet rs =query.queryData(sql, course, quizname);

        Element student = null;
        while (rs.next()) {

            student = xdatabase.dbx.addMyNode(doc, results , "student");
            Element name = xdatabase.dbx.addMyNode(doc, student, "name");

            String firstname = rs.getString("firstname");
            if (firstname == null) firstname ="";

            String midname = rs.getString("midname");
            if (midname == null) midname ="";

            String lastname = rs.getString("lastname");
            if (lastname == null) lastname ="";

            name.setAttribute("firstname",firstname);
            name.setAttribute("midname",midname);
            name.setAttribute("lastname",lastname);

            //-- add the grade
            String grade = rs.getString("grade");
            if (grade == null) grade ="";

            xdatabase.dbx.addMyTextNode(doc, student, "grade", grade);

            //-- add the accesscode
            String accesscode = rs.getString("accesscode");
            if (accesscode == null) accesscode ="";

            xdatabase.dbx.addMyTextNode(doc, student, "accesscode", accesscode);
        }
}



/**
 * Identifies the single row for one question of one student, which is why storeAnswers and
 * storeAnswersGrade set qid first.
 */
public String updateSQL() throws Exception {

    return updateSQL(" course=?  AND quizname=?  AND accesscode=? AND qid=?", course, quizname, accesscode, qid);
}

public void sideEffectsUPDATE() throws Exception {
}

static public void delete(String course, String quizname) throws Exception {

}

/**
 * Deletes every question's answer for this student and quiz, since qid is not part of the
 * condition.
 */
public void clear() throws Exception {
    String condition=" course=?  AND quizname=?  AND accesscode=?";

    update.updateData("DELETE FROM "+ tablename + "  WHERE " + condition, course, quizname, accesscode);
}
}
