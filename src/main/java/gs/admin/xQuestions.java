/*
 * Serves commands on the questions of one course's quiz. Each branch builds or loads a dbxQuestion
 * and renders its document through parseXML with a view name and a label. Edit commands fill a new
 * dbxQuestion from the request with cgi2Obj and render what update or add returns. RECYCLE copies
 * a quiz question into the question bank through dbxQB.
 */
package gs.admin;

import gs.dbxml.dbxQB;
import gs.dbxml.dbxQuestion;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class xQuestions extends  xGeneric {
   public xQuestions() {
         SERVICESTATION="XQUESTIONS";
  }
  public void serveCommand(PrintWriter out,String uid,String course,String command,HttpServletRequest request) 
        throws Exception {
    String quizname = request.getParameter("quizname");
    
    if (command.equals("LISTQUESTIONS")) {
           dbxQuestion q = new dbxQuestion(course,quizname);
           super.parseXML(out,uid,q.doc,"questionLIST","listQuestions");
    } else
    if (command.equals("METADATA")) {
       dbxQuestion q = new dbxQuestion(course,quizname,request.getParameter("qid"));
           super.parseXML(out,uid,q.doc,"questionMETA","browseQuestion");
    } else
    if (command.equals("QUESTION")) {
           dbxQuestion q = new dbxQuestion(course,quizname,request.getParameter("qid"));
           super.parseXML(out,uid,q.doc,"question","EditQuestion(xQuestions)");
    } else
    if (command.equals("JUSTQUESTION")) {
           dbxQuestion q = new dbxQuestion(course,quizname,request.getParameter("qid"));
           super.parseXML(out,uid,q.doc,"question","browseQuestion(xQuestions)");
    } else
    if (command.equals("NEW")) {
           dbxQuestion q = new dbxQuestion();
           super.parseXML(out,uid,q.newQuestion(course,quizname),"questionEDIT_META","NewQuestion(xQuestions)");
    } else
    if (command.equals("CANCEL")) {
           // CANCEL writes only a script that steps the browser back two pages.
           out.println("<script language=JavaScript> history.go(-2);</script>");
    } else
    if (command.equals("UPDATE")) {
           // UPDATE, SAVE, DELETEANSWER and ADDANSWER all run update on a dbxQuestion filled by
           // cgi2Obj. Only UPDATE renders the metadata view; the others render the question
           // editor.
           super.parseXML(out,uid,super.cgi2Obj(request,new dbxQuestion()).update(),"questionMETA","updateQuestion");
    }  else
     if (command.equals("SAVE")) {
           super.parseXML(out,uid,super.cgi2Obj(request,new dbxQuestion()).update(),"question","EditQuestion(xQuestions)");
    }   else if (command.equals("DELETEANSWER")) {
           super.parseXML(out,uid,super.cgi2Obj(request,new dbxQuestion()).update(),"question","EditQuestion(xQuestions)");
    } else if (command.equals("ADDANSWER")) {
           super.parseXML(out,uid,super.cgi2Obj(request,new dbxQuestion()).update(),"question","EditQuestion(xQuestions)");
    }
      else    if (command.equals("ADD")) {
           super.parseXML(out,uid,super.cgi2Obj(request,new dbxQuestion()).add(),"questionMETA","addQuestion");
    } else if (command.equals("EDIT")) {
           dbxQuestion q = new dbxQuestion(course,quizname,request.getParameter("qid"));
           super.parseXML(out,uid,q.doc,"questionEDIT_META","EditQuestion(xQuestions)");
    }  else   if (command.equals("DELETE")) {
           // delete is static and needs only course, quiz and qid; the script then reloads the
           // menu frame.
           dbxQuestion.delete(course,quizname,request.getParameter("qid"));
           out.println("<b>Question information has been succesfully deleted!</b><script language=JavaScript> top.menu.document.location.reload();</script>");
    } else if (command.equals("RECYCLE")) {
           // RECYCLE copies the question by qid from the quiz into the bank and renders the
           // returned document.
           dbxQB qb = new dbxQB();
           super.parseXML(out,uid,qb.copyFromQuiz(course,quizname,request.getParameter("qid")),"qbSTORE","qbSTORE");
    }
  }

}
