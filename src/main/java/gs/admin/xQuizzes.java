/*
 * Serves quiz commands for one course: listing, showing, creating, editing, updating, adding and
 * deleting quizzes through dbxQuiz, each result rendered by parseXML with a view name and a label.
 * Moving results into a course average takes two commands. INCLUDEINTOAVERAGE1 lists the
 * assignments, and INCLUDEINTOAVERAGE2 transfers the quiz results into the chosen one.
 */
package gs.admin;

import gs.dbxml.dbxQuiz;
import gs.util.Util;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class xQuizzes extends  xGeneric {
   public xQuizzes() {
         SERVICESTATION="QUIZZES";
  }
  public void serveCommand(PrintWriter out,String uid,String course,String command,HttpServletRequest request) 
        throws Exception {
    String quizname = request.getParameter("quizname");
    
    if (command.equals("LIST")) {
           dbxQuiz q = new dbxQuiz();
           super.parseXML(out,uid,q.listQuizzesInXML(course),"quizLIST","listQuizzes");
    } else
    if (command.equals("SHOWQUIZ")) {
           dbxQuiz q = new dbxQuiz(course,quizname);
           super.parseXML(out,uid,q.doc,"quiz","browseQuiz");
    } else
    if (command.equals("NEW")) {
          // NEW builds the quiz document from the course alone and renders it in the same edit
          // view that EDIT uses.
          dbxQuiz q = new dbxQuiz(course);
      super.parseXML(out,uid,q.doc,"quizEDIT","newQuiz");
    } else
    if (command.equals("CANCEL")) {
           out.println("<script language=JavaScript> history.go(-2);</script>");
    } else
    if (command.equals("EDIT")) {
           dbxQuiz q = new dbxQuiz(course,quizname);
           super.parseXML(out,uid,q.doc,"quizEDIT","editQuiz");
    } else
    if (command.equals("UPDATE")) {
           super.parseXML(out,uid,super.cgi2Obj(request,new dbxQuiz()).update(),"quiz","updateQuiz");
    } else
      if (command.equals("ADD")) {
           super.parseXML(out,uid,super.cgi2Obj(request,new dbxQuiz()).add(),"quiz","addQuiz");
    } else
 if (command.equals("DELETE")) {
           dbxQuiz.delete(course,quizname);
           out.println("<b>Quiz information has been succesfully deleted!</b><script language=JavaScript> top.menu.document.location.reload();</script>");
    } else
    if (command.equals("INCLUDEINTOAVERAGE1")) {
        dbxQuiz q = new dbxQuiz(course,quizname);
        System.out.println("************************");
        super.parseXML(out,uid,q.listAssignments(),"quizINCLUDE","addQuiz");
     } else
    if (command.equals("INCLUDEINTOAVERAGE2")) {
       // Only the request type "Q" transfers; any other type writes a refusal and changes nothing.
       if (request.getParameter("type").equals("Q")) {
          dbxQuiz.transfer2Assignment(course,quizname,request.getParameter("assignid"),request.getParameter("mode"));
                // The assignment id comes from the request, so it is escaped before being written
                // into the HTML.
                out.println("<b>Quiz results has been succesfully transfered into assignment"+Util.escapeHtml(request.getParameter("assignid"))+".");
       }
       else
           out.println("<b>Quiz transfer is restricted only to 'QUIZ' type assignmentst.");
    }
  }

}
