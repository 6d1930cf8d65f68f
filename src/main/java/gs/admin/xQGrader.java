/*
 * Grades quiz questions and serves instructor views of quiz results for one course and quiz. The
 * two grading commands load a question document and turn the request's selected answers into a
 * per-question table with filterAnswers. grade then writes std-selected, std-score and std-total
 * nodes into that same document, which parseXML renders. The result commands let dbxAnswers add
 * stored answers or grades to a loaded document before rendering it, and HANDGRADEQUESTION stores
 * one score.
 */
package gs.admin;

import gs.dbxml.dbxAnswers;
import gs.dbxml.dbxQB;
import gs.dbxml.dbxQuestion;
import gs.dbxml.dbxQuiz;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class xQGrader extends  xGeneric {
   public xQGrader() {
         SERVICESTATION="QUESTIONGRADER";
  }
   public void serveCommand(PrintWriter out,String uid,String course,String command,HttpServletRequest request)  throws Exception {
    String quizname = request.getParameter("quizname");
    if (command.equals("GRADEQUESTION")) {
          dbxQuestion q = new dbxQuestion(course,quizname,request.getParameter("qid"));
          // Passing false keeps std-total equal to the raw sum of question scores instead of
          // rescaling it to the quiz's points.
          grade(q.doc,filterAnswers(request),false);
          super.parseXML(out,uid,q.doc,"questionGRADE","");
    } else
    if (command.equals("GRADEQUESTIONFROMQB")) {
          dbxQB q = new dbxQB(course,quizname,request.getParameter("qid"));
          grade(q.doc,filterAnswers(request),false);
          super.parseXML(out,uid,q.doc,"qbGRADE","");
    } else
    if (command.equals("LISTQUESTIONSCORES-I")){
           dbxQuestion q = new dbxQuestion(course,quizname);
           super.parseXML(out,uid,q.doc,"questionSCORES-I","listQuestions");
    } else
    if (command.equals("QUIZRESULTS")) {
           returnQuizResults(out,uid,course,quizname,request);
    } else
    if (command.equals("QUESTIONRESULTS")) {
           String qid = request.getParameter("qid");
           returnQuestionResults(out,uid,course,quizname,qid,request);
    } else
    if (command.equals("LISTSTUDENTS")) {
           returnStudents(out,uid,course,quizname,request);
    } else
    if (command.equals("HANDGRADEQUESTION")) {
           handGradeQn(out,uid,request.getParameter("accesscode"),course,quizname,request.getParameter("qid"),request.getParameter("score"));
    }
  }
  /**
   * Returns a table keyed by the request's qid whose value maps each selected answer text to
   * "NaN". For qid "3" the values of parameter "ans3" are read; repeated values collapse into one
   * key, and without that parameter the outer table stays empty.
   */
  public Hashtable filterAnswers(HttpServletRequest request)  throws Exception {
     Hashtable ht = new Hashtable();
     String qid = request.getParameter("qid");
       Enumeration paramnames = request.getParameterNames();
       // get the names of the parameters
         while(paramnames.hasMoreElements())
         {

           System.out.println(paramnames.nextElement()
         );
     }

         String[] stdans = request.getParameterValues("ans"+qid);
         if (stdans!=null) {
         Hashtable ht1 = new Hashtable();
     for (int i = 0;i<stdans.length;i++) {
        // The "NaN" value marks an answer with no score yet; gradePrg records it and counts it as
        // 0.
        ht1.put(stdans[i],"NaN");
        System.out.println(" ht.put(stdans[i],qid); "+stdans[i]);
     }
     ht.put(qid,ht1);
     }
     return ht;
  }
  /**
   * Adds every question's points to total_points, but adds a score to sum only for "mc" and "prg"
   * questions; other types count toward the total and score nothing.
   */
  public static int grade(Document doc,Hashtable answers,boolean resetscores)  throws Exception  {
    int sum = 0;
    int total_points = 0;int points;
     NodeList nl = gSystem.xml.getElements(doc,"course/quiz","question");
     int n = nl.getLength();
     for (int i=0;i<n;i++) {
         Element eQ = (Element)nl.item(i);
         String type = gSystem.xml.getTxt(eQ,"type");
         String qid = gSystem.xml.getTxt(eQ,"qid");
         try {
         points = gSystem.xml.getInt(eQ,"points");
         total_points+=points;
         } catch(Exception ex) {throw new Exception("Missing quiz information, please report; points are not specified.");}
     try {
         Hashtable ht = (Hashtable)answers.get(qid);
         if (ht==null) ht = new Hashtable();
         if (type.equals("mc")) {

            sum+=gradeMC(doc,eQ,ht);
         } else
         if (type.equals("prg")) {
            sum+=gradePrg(doc,eQ,ht);
         }
     } catch(Exception err) {}
    }
    Element my = gSystem.xml.get(doc,"quiz");
    int scale_points=sum;
    // With resetscores the sum is scaled to the quiz's own points by integer division: sum 6,
    // total_points 8 and quiz points 20 give 6*20/8 = 15.
    if (resetscores) scale_points = sum*gSystem.xml.getInt(my,"points")/total_points;
    gSystem.xml.addMyTextNode(doc,my,"std-total",Integer.toString(scale_points));
    return scale_points;
  }
  
  
  /**
   * Takes the first key the table enumerates as the student's text and its value as the score,
   * records both on the question, and returns the score as a number, or 0 for "NaN". An empty
   * table makes nextElement throw, which grade catches.
   */
  public static int gradePrg(Document doc,Element eQ, Hashtable ht) throws Exception {
    Enumeration enu = ht.keys();
    String txtanswer = (String)enu.nextElement();
    String score = (String)ht.get(txtanswer);
    gSystem.xml.addMyTextNode(doc,eQ,"std-wrote",txtanswer);
    gSystem.xml.addMyTextNode(doc,eQ,"std-score",score);
    if (!score.equals("NaN"))
    return Integer.parseInt(score);
    else
    return 0;
  }
  
  /**
   * Adds the val of every answer whose text is a key in ht and marks that answer std-selected.
   */
  public static int gradeMC(Document doc,Element eQ, Hashtable ht) throws Exception {
    int questionpoints = gSystem.xml.getInt(eQ,"points");
    int points = 0;
    NodeList nl = eQ.getElementsByTagName("answer");
    int n = nl.getLength();
    for (int i=0;i<n;i++) {
        Element e = (Element)nl.item(i);
        String atext = gSystem.xml.getTxt(e,"text");
        if (ht.get(atext) != null) {
            points+=gSystem.xml.getInt(e,"val");
            gSystem.xml.addMyTextNode(doc,e,"std-selected","YES");
        }
    }
    String qs=gSystem.xml.getTxt(eQ,"scoring");
    int scoring = 0;
   // Under "nc" scoring a partial total earns nothing: with question points 4 and selected vals 2
   // and 1, points is 3, below 4, so the score is 0; any other scoring keeps 3.
   if (qs.equals("nc")) if (points<questionpoints) scoring = 0; else scoring=points;
   else scoring = points;
    gSystem.xml.addMyTextNode(doc,eQ,"std-score",Integer.toString(scoring));
    return scoring;
  }
    void returnQuizResults(PrintWriter out,String uid,String course,String quizname,HttpServletRequest request) throws Exception {
       dbxQuiz q = new dbxQuiz(course,quizname);
       dbxAnswers dba = new dbxAnswers(course,quizname);
       dba.getGradesNames(q.doc);
       super.parseXML(out,uid,q.doc,"quizRESULT","takenExam");
  }
      void returnQuestionResults(PrintWriter out,String uid,String course,String quizname,String qid,HttpServletRequest request) throws Exception {
       dbxQuestion q = new dbxQuestion(course,quizname,qid);
       dbxAnswers dba = new dbxAnswers(course,quizname);
       dba.getQuestionAnswers(q.doc,qid);
       super.parseXML(out,uid,q.doc,"questionANSWERS","takenExamQL");
  }
        void returnStudents(PrintWriter out,String uid,String course,String quizname,HttpServletRequest request) throws Exception {
       dbxQuiz q = new dbxQuiz(course,quizname);
       dbxAnswers dba = new dbxAnswers(course,quizname);
       dba.getGradesNames(q.doc);
       super.parseXML(out,uid,q.doc,"quizRESULTSTUDENTS","takenExam.STUDENTS");
  }
  void handGradeQn(PrintWriter out,String uid,String accesscode,String course,String quizname,String qid,String score) throws Exception {
    dbxAnswers dba = new dbxAnswers(accesscode,course,quizname);
    dba.storeAnswersGrade(score,qid);
    super.returnXML(out,"Score changed for question # "+qid,"quizGradeChanged");

  }
}
