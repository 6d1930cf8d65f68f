/*
 * Serves question-bank commands for one course and quiz. serveCommand reads quizname and picks a
 * branch by command. Most branches get an XML document from a dbxQB object and hand it to parseXML
 * with a view name and a label, and PICK copies a bank question into the quiz. The edit commands
 * build a dbxQB from the request with readQuestionFields before calling update or add.
 */
package gs.admin;

import gs.dbxml.dbxQB;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class xQuestionBank extends  xGeneric {
   public xQuestionBank() {
         SERVICESTATION="XQB";
  }
  public void serveCommand(PrintWriter out,String uid,String course,String command,HttpServletRequest request) 
        throws Exception {
    String quizname = request.getParameter("quizname");

    if (command.equals("QUESTIONBANKLIST")) {
           super.parseXML(out,uid,dbxQB.listQuestionBank(course,quizname),"qbLIST","listQuestions");
    } else
    if (command.equals("METADATA")) {
       dbxQB q = new dbxQB(course,quizname,request.getParameter("qid"));
           super.parseXML(out,uid,q.doc,"qbMETA","browseQuestion");
    } else
    if (command.equals("QUESTION")) {
           dbxQB q = new dbxQB(course,quizname,request.getParameter("qid"));
           super.parseXML(out,uid,q.doc,"qbQUESTION","EditQuestion(xQuestionBank)");
    } else
    if (command.equals("PICK")) {
           dbxQB q = new dbxQB();
           super.parseXML(out,uid,q.copyToQuiz(course,quizname,request.getParameter("qid")),"qbCOPY","qbCOPY");
    } else 
      if (command.equals("NEW")) {
           dbxQB q = new dbxQB();
           super.parseXML(out,uid,q.newQ(course,quizname),"qbEDIT_META","NewQuestion(xQuestionBank)");
    } else
    if (command.equals("CANCEL")) {
           // CANCEL only sends a script that moves the browser back two pages; nothing is stored.
           out.println("<script language=JavaScript> history.go(-2);</script>");
    } else
    if (command.equals("UPDATE")) {
           // UPDATE, SAVE, DELETEANSWER and ADDANSWER all store the submitted fields with update.
           // They differ only in the view used to render the result: UPDATE shows metadata and the
           // others show the question editor.
           dbxQB q = readQuestionFields(request);
           super.parseXML(out,uid,q.update(),"qbMETA","updateQuestion");
    }  else
     if (command.equals("SAVE")) {
           dbxQB q = readQuestionFields(request);
           super.parseXML(out,uid,q.update(),"qbQUESTION","EditQuestion(xQuestionBank)");
    }   else    if (command.equals("DELETEANSWER")) {
           dbxQB q = readQuestionFields(request);
           super.parseXML(out,uid,q.update(),"qbQUESTION","EditQuestion(xQuestionBank)");
    } else  if (command.equals("ADDANSWER")) {
           dbxQB q = readQuestionFields(request);
           super.parseXML(out,uid,q.update(),"qbQUESTION","EditQuestion(xQuestionBank)");
    } else   if (command.equals("ADD")) {
           dbxQB q = readQuestionFields(request);
           super.parseXML(out,uid,q.add(),"qbMETA","addQuestion");
    } else
     if (command.equals("EDIT")) {
           dbxQB q = new dbxQB(course,quizname,request.getParameter("qid"));
           super.parseXML(out,uid,q.doc,"qbEDIT_META","EditQuestion(xQuestionBank)");
    }     else
 if (command.equals("DELETE")) {
           dbxQB.delete(course,quizname,request.getParameter("qid"));
           // After deleting, the script reloads the menu frame so the removed question no longer
           // appears in it.
           out.println("<b>Question information has been succesfully deleted!</b><script language=JavaScript> top.menu.document.location.reload();</script>");
    } 
  }
/**
 * Copies the request fields into a new dbxQB and lets setIdentification check them; any failure
 * there is replaced by a message asking for all required fields.
 */
public dbxQB readQuestionFields(HttpServletRequest request) throws Exception {
   dbxQB q = new dbxQB();
   q.fields = super.readFields(request);
   try {
      q.setIdentification();
   } catch(Exception e) {throw new Exception("Please enter  all the fields in red!");}
   
   return q;
}

}
