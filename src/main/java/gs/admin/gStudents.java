/*
 * Serves a course's student pages to both staff and students. Every GET or POST goes through
 * processInOut, which works out the user number and course key and then makes one dispatch. A
 * staff command ("comm") is checked against STUDENT_RECORDS permissions before it runs. A student
 * request ("request") is logged as an access. Most handlers fill a Hashtable with gSystem global
 * values and the course, then render an HTML template whose path is the request's translated path,
 * often with a file name such as "browse.html" appended. Adding a student, updating one and
 * changing a password also run the command built by gSystem.htpasswdCommand.
 */
package gs.admin;

import gs.cache.CourseCache;
import gs.cache.StudentCache;
import gs.db.dbCourse;
import gs.db.dbStudent;
import gs.db.dbSurvey;
import gs.db.dbUser;
import gs.html.Html;
import gs.html.Parser;
import gs.html.RecordParser;
import gs.util.Util;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Students management.
*/


public class gStudents extends HttpServlet
{
  /**
   * Smallest accesscode length accepted by readStudentFields and browseStudent; with 2, a
   * one-character name such as "a" is rejected.
   */
  public static int MIN_LOGIN_NAME_LENGTH=2;
  /**
   * Smallest password length, checked in readStudentFields only after both password entries have
   * matched.
   */
  public static int MIN_PASSWORD_LENGTH=5;
  /**
   * Used only for the accessPermission check on staff commands; the other gSystem calls in this
   * class are static.
   */
  public gSystem sys;

  public gStudents()
      {
      sys=new gSystem();
      }

    /**
     * GET and POST both go to processInOut, so a command behaves the same whichever method the
     * form uses.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException,
			ServletException {
    processInOut(req, resp);
  }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException,
			ServletException {
    processInOut(req, resp);
  }

    public void processInOut(HttpServletRequest req, HttpServletResponse resp) throws IOException,
			ServletException {
    // Status and content type are set before any branch, so an early return still answers 200 with
    // text/html and an empty body.
    resp.setStatus(HttpServletResponse.SC_OK);
    resp.setContentType("text/html");
    ServletOutputStream out = resp.getOutputStream();

    String num=req.getParameter("unum");
    String comm=req.getParameter("comm");
    String co=req.getParameter("course");

     // from global login page
    String request=req.getParameter("request");
    // With neither comm nor request, the call is treated as coming from the global login page,
    // where v1 and v2 carry the user and course. If either is missing, the method returns before
    // the try block and the stream is not closed here.
    if(comm==null && request==null)
      {
      //from global login page
      num=req.getParameter("v1");
      co=req.getParameter("v2");
      if(num==null||co==null) return;
      // Forcing this request sends the flow to returnAuthenticationPage in the student branch
      // below.
      request=new String("LOGIN GRADING SYSTEM");
      }

    try
     {

    // When no course key arrives, it is rebuilt by concatenating coursename, term and year with no
    // separator. For example, "CS1", "T1" and "Y2" give "CS1T1Y2". A missing term or year is
    // appended as the text "null" by StringBuffer.
    if(co==null || num==null)
      {
     String coursename=req.getParameter("coursename");
     if (coursename==null || num==null)
     throw new Exception("State lost: Unknown course or user!.");
     String term=req.getParameter("term");
     String year=req.getParameter("year");
     co=new StringBuffer(coursename).append(term).append(year).toString();
     }

    if(comm!=null)
     {
      // BEFORELOGIN renders the course page before accessPermission is called; it is the only comm
      // value handled ahead of that check.
      if(comm.equals("BEFORELOGIN"))
	{
         System.out.print("<");
	    studentsMainPage(out,num,co,req.getPathTranslated());
	 System.out.print(">");
	 return;
	}
     // The permission string is "STUDENT_RECORDS:" plus the command, e.g.
     // "STUDENT_RECORDS:DELETE". Any exception from the check skips the dispatch below and ends in
     // gSystem.error.
     sys.accessPermission(num,co,new StringBuffer("STUDENT_RECORDS:").append(comm).toString());
     // Commands must match exactly, except "Post Office" and "Class List", which match anywhere
     // inside comm. A comm that matches nothing writes no body.
     if(comm.equals("MAIN")) returnMainPage(out,num,co,req.getPathTranslated());
     else if(comm.equals("LIST")) listStudents(out,num,co,req.getPathTranslated(),false);
     else if(comm.equals("LISTALL")) listStudents(out,num,co,req.getPathTranslated(),true);
     else if(comm.equals("SHOW"))
	browseStudent(out,num,co,req.getPathTranslated(),
                      req.getParameter("accesscode"), "don't reload");
     else if(comm.equals("NEW")) newStudent(out,num,co,req.getPathTranslated());
     else if(comm.equals("SKIP")) skip(out,num,co,req.getPathTranslated());
     else if(comm.equals("INFO")) infoPage(out,num,co,req.getPathTranslated());
      else if(comm.equals("CANCEL"))
	out.println("<script language=JavaScript> history.go(-2);</script>");
     else if(comm.equals("EDIT"))
  	  editStudentRecord(out,num,co,req.getPathTranslated(),req.getParameter("accesscode"));
     else if(comm.equals("DELETE"))
	deleteStudent(out,num,co,req.getPathTranslated()
                      ,req.getParameter("accesscode"),req.getParameter("answer"));
     else if(comm.equals("UPDATE"))
	   updateStudent(out,num,co, readStudentFields(req),
                              req.getPathTranslated());
     else if(comm.equals("ADD"))
                              addStudent(out,num,co,readStudentFields(req),
                                 req.getPathTranslated());
     else if(comm.indexOf("Post Office")>=0)
  	     postOffice(out,num,co,req.getPathTranslated());
     else if(comm.indexOf("Class List")>=0)
	  classList(out,num,co,req.getPathTranslated());
     }
    else {
        // The access is logged as "STUDENT:" plus the request under the student's access number.
        // If that lookup throws, it is logged under "unknown" instead, so a failed lookup does not
        // stop the request.
        try {
              gSystem.recordAccess(StudentCache.findAccessNumber(num),co,new StringBuffer("STUDENT:").append(request).toString());
            } catch(Exception e) {
              gSystem.recordAccess("unknown",co,new StringBuffer("STUDENT:").append(request).toString());
            }
      // For ACCESS, when gSystem.DONTASKPWD is set the login name comes from the container's
      // remote user; otherwise it comes from the lgn form field. The password is read from pwd
      // either way.
      if(request.equals("LOGIN GRADING SYSTEM"))
      returnAuthenticationPage(out,num,co,req.getPathTranslated());
      else if(request.equals("ACCESS"))
       if (gSystem.DONTASKPWD)
        accessPage(out,num,co,req.getPathTranslated(),req.getRemoteUser(),req.getParameter("pwd"));
       else
        accessPage(out,num,co,req.getPathTranslated(),req.getParameter("lgn"),req.getParameter("pwd"));
      else
      if(request.indexOf("Personal Info Access")>=0)
      personalInfo(out,num,co,req.getPathTranslated(), "don't reload");
      else if(request.indexOf("Personal Info Access")>=0)
      personalInfo(out,num,co,req.getPathTranslated(), "don't reload");
      else if(request.indexOf("Personal Record Update")>=0)
      personalRecordUpdate(out,num,co,req.getPathTranslated());
      else if(request.equals("UPDATE"))
      studentUpdate(out,num,co,readStudentFields(req),req.getPathTranslated());
      else if(request.indexOf("Course Grades Access")>=0)
	showGrades(out,num,co,req.getPathTranslated());
      else if(request.indexOf("Password Change")>=0)
	changePasswordPage(out,num,co,req.getPathTranslated());
      else if(request.indexOf("Post Office")>=0)
	postOffice(out,num,co,req.getPathTranslated());
      else if(request.indexOf("Class List")>=0)
       classList(out,num,co,req.getPathTranslated());
      else if(request.equals("CHANGE"))
      changePassword(out,num,co,req.getParameter("gspwd"),req.getPathTranslated());
      else if(request.indexOf("Course Survey")>=0)
      surveyMenu(out,num,co,req.getPathTranslated());
      else if(request.equals("FILL SURVEY"))
      surveyPage(out,num,co,req.getPathTranslated(),req.getParameter("surveyname"));
      else if(request.equals("SURVEYCOMPLETE"))
      storeSurvey(out,num,co,req.getPathTranslated(),req.getParameter("surveyname"),req.getParameter("survey"));
      else if(request.equals("REGISTRATION"))
      registerStudent(out,num,co, readStudentFields(req),req.getPathTranslated(),
               req.getParameter("surveyname"),req.getParameter("survey"));
    }
     }
    catch(Exception e)
     {
     // Validation messages thrown by readStudentFields and the handlers reach the user through
     // this call, written into the same output stream.
     gSystem.error(out,e);
     }
    // Reached after both a normal dispatch and a reported error, so the stream is closed on either
    // path.
    out.close();
   }


 /**
  * Builds a dbStudent from an edit or registration form. Checks run in this order: required fields
  * non-empty, accesscode length, passwords equal, password length. So accesscode "ab" with
  * passwords "abcde" and "abcdf" fails on the mismatch. A required parameter that is absent makes
  * replace throw NullPointerException, which gSystem.error then reports.
  */
 public dbStudent readStudentFields(  HttpServletRequest req) throws Exception
   {
     dbStudent s=new dbStudent();
     // Single quotes in each text field become backquotes before storage.
     String acc=req.getParameter("accesscode").replace('\'','`');
     String fname=req.getParameter("firstname").replace('\'','`');
     String mname=req.getParameter("midname").replace('\'','`');
     String lname=req.getParameter("lastname").replace('\'','`');
     String pwd=req.getParameter("gspwd").replace('\'','`');
     String pwd2=req.getParameter("confirmgspwd").replace('\'','`');
     if(acc.equals("") || fname.equals("")||lname.equals("")||pwd.equals("")||pwd2.equals(""))
       throw new Exception("Please enter in all the fields in red!");
     if(acc.length()<MIN_LOGIN_NAME_LENGTH)
       throw new Exception(new StringBuffer("Students' login names must be at least ").append(MIN_LOGIN_NAME_LENGTH).append("  digits long!").toString());
     if(!pwd.equals(pwd2)) throw new Exception("Passwords do not match!");
     if(pwd.length()<MIN_PASSWORD_LENGTH) throw new Exception(new StringBuffer("Password must be at least ").append(MIN_PASSWORD_LENGTH).append(" characters long!").toString());
     // course, idnum and oldaccesscode are stored exactly as posted, without the quote replacement
     // the other fields get.
     s.fields.put("course", req.getParameter("course"));
     s.fields.put("idnum", req.getParameter("idnum"));
     s.fields.put("studentid", req.getParameter("studentid").replace('\'','`'));
     s.fields.put("class", req.getParameter("class").replace('\'','`'));
     s.fields.put("email", req.getParameter("email").replace('\'','`'));
     s.fields.put("dept", req.getParameter("dept").replace('\'','`'));
     // url and picurl additionally have newlines replaced by NUL characters.
     s.fields.put("url", req.getParameter("url").replace('\'','`').replace('\n','\0'));
     s.fields.put("picurl", req.getParameter("picurl").replace('\'','`').replace('\n','\0'));
     s.fields.put("systemslogin", req.getParameter("systemslogin").replace('\'','`'));
     s.fields.put("systemspwd", req.getParameter("systemspwd").replace('\'','`'));
     s.fields.put("oldaccesscode", req.getParameter("oldaccesscode"));
     s.fields.put("accesscode",acc);  s.fields.put("firstname",fname);
     s.fields.put("midname", mname);
     s.fields.put("lastname",lname);  s.fields.put("gspwd",pwd);
     // Called only after every field is in the table, so it sees the final form values.
     s.setIdentification();
     return s;
   }

   void returnMainPage(ServletOutputStream out,String num,String co,
			  String fname) throws Exception,IOException
	 {
	 // Renders fname with the global values for num and the course key.
	 Hashtable param=new Hashtable();
	gSystem.globalValues(param,num);
	param.put("course", co);
	Parser.parseHtml(fname,param,out, null);
	 }


   void returnAuthenticationPage(ServletOutputStream out,String num,
               String co, String fname) throws Exception,IOException
	 {
	 Hashtable param=new Hashtable();
	gSystem.globalValues(param,num);
	param.put("course",co);
	// With DONTASKPWD the page tells the user to just continue. Otherwise authmessage is set to an
	// empty string, so the template still finds a value.
	if (gSystem.DONTASKPWD)
	  param.put("authmessage"," Already approved, just click on continue button! ");
	else param.put("authmessage","");
	Parser.parseHtml(fname,param,out, null);
       }


  void studentsMainPage(ServletOutputStream out,String num,String co,
			  String fname) throws Exception,IOException
	 {
	 // The parameter table here is the course's own field table from CourseCache, with the global
	 // values and course key added to it.
	 dbCourse cs=CourseCache.get(co);
	 Hashtable param=cs.getFields();
	gSystem.globalValues(param,num);
	param.put("course", co);
	Parser.parseHtml(fname,param,out, null);
       }

   void listStudents(ServletOutputStream out,String num,String co,
			 String fname,boolean all) throws Exception,IOException
    {

     Hashtable param=new Hashtable();
     gSystem.globalValues(param,num);
     param.put("course",co);
     dbStudent dbs;
     ResultSet rs=null;
     // The plain list uses these five columns. With all set, every dbStudent field name is handed
     // to RecordParser and the query selects "*". Rows are filtered by course through a bound
     // parameter and sorted by last name, then first name.
     String fn="accesscode,firstname,midname,lastname,url";
     String fn2=fn;
     dbs=new dbStudent();
     if(all)
       {
       fn=dbs.getFieldNames();
       fn2="*";
       }
     rs=dbs.records(fn2,"course=?","lastname,firstname",co);
     Parser.parseHtml(fname,param,out, new RecordParser(rs,fn));
   }
   void infoPage(ServletOutputStream out,String num,
		 String co,String fname) throws Exception,IOException
    {
     // Renders the information page with the course and global values; no database access.
     Hashtable param=new Hashtable();
     param.put("course", co);
     gSystem.globalValues(param,num);
     Parser.parseHtml(fname,param,out, null);
   }

   void browseStudent(ServletOutputStream out,String num,String co,
     String fname,String acc,String reload)
     throws Exception,IOException
   {
     // acc is HTML-escaped in every message because it is echoed into the page.
     if(acc.length()<MIN_LOGIN_NAME_LENGTH)
       throw new Exception(new StringBuffer("<h2>ERROR:Illegal student login name '")
         .append(Util.escapeHtml(acc)).append("'.</h2>").toString());
     try
     {
       // Any failure in the cache lookup or rendering is rethrown wrapped in an HTML heading that
       // names the student. The reload flag is "reload" after add and update, and "don't reload"
       // for SHOW.
       dbStudent sc=StudentCache.get(acc, co);
       Hashtable param=sc.getFields();
       gSystem.globalValues(param,num);
       param.put("course", co);
       param.put("reload",reload);
       Parser.parseHtml(fname,param,out, null);
        return;
     }
     catch(Exception e){
       throw new Exception(new StringBuffer("<h2>ERROR at browsing student ")
         .append(Util.escapeHtml(acc)).append(": ").append(e.getMessage()).append("</h2>")
         .toString());
     }
   }

   void newStudent(ServletOutputStream out,String num,
  		   String co,String fname)
 throws Exception, IOException
   {
    Hashtable param=new Hashtable();
    gSystem.globalValues(param,num);
    param.put("course",co);
    // The translated path is used as a prefix, so ".../students/" becomes ".../students/new.html".
    Parser.parseHtml(new StringBuffer(fname).append("new.html").toString(),param,out, null);
   }
  void editStudentRecord(ServletOutputStream out,String num,String co,String fn,
			 String acc)
	 throws Exception, IOException
	 {
	   // accesscode and oldaccesscode are both set to acc, so the edit form posts back the key the
	   // record had before editing. readStudentFields then stores that key as oldaccesscode.
	   dbStudent sc=StudentCache.get(acc, co);
	   Hashtable param=sc.getFields();
	   gSystem.globalValues(param,num);
	   param.put("course",co);
	  param.put("accesscode",acc); param.put("oldaccesscode",acc);
	  Parser.parseHtml(new StringBuffer(fn).append("edit.html").toString(),param,out, null);
	}

  void deleteStudent(ServletOutputStream out,String num,String co,String fn,
		   String acc,String ans)
	 throws Exception,IOException
	 {
	 Hashtable param=new Hashtable();
	 gSystem.globalValues(param,num);
	 // Two-step flow. With no answer, confirm.html is shown carrying comm DELETE and the escaped
	 // accesscode. YES deletes through StudentCache and renders fn with a success message. NO
	 // writes a script going back two pages and still renders fn. Any other answer renders fn with
	 // no message.
	 if(ans==null)
	 {
	   fn=new StringBuffer(fn).append("confirm.html").toString();
	   param.put("message",new StringBuffer("<br>Do you really want to delete the student <i>")
		     .append(Util.escapeHtml(acc)).append("</i>?").toString());
	   param.put("actionurl","updatemessage.html");
	   param.put("comm","DELETE");
	   param.put("course",co);
	   param.put("accesscode",Util.escapeHtml(acc));}
	 else if(ans.equals("YES"))
	    {
	      StudentCache.delete(acc,co);
	      param.put("message","Student information has been succesfully deleted!");
	   }
	 else if(ans.equals("NO"))
	   out.println("<script language=JavaScript> history.go(-2);</script>");
	 Parser.parseHtml(fn,param,out, null);
       }

   void addStudent(ServletOutputStream out,String num,String co,
  		   dbStudent s,String fn)
     throws Exception, IOException
   {
     // An accesscode already taken in the same course is refused, judged by comparing s.course
     // with idCourse[1]. In another course it is accepted only when s.gspwd equals idCourse[0].
     // The code must also not belong to a dbUser.
     try
     {
       String[] idCourse = new String[2];
       if(!s.uniqueness(idCourse))
       {
         if (s.course.equals(idCourse[1])) throw new Exception("This student's  accesscode exists in the system. <br> Please try another one.<br> Please press back button of your browser to keep your data.");
         else if(!s.gspwd.equals(idCourse[0])) throw new Exception("The accesscode exists in the system for another course, but your password did not match. Please give correct password if you want to use this accesscode, or you may select another accesscode.<br> Please press back button of your browser to keep your data."); /* the same accesscode with the same password
		           may be registered into several courses */
       }
        // check also with dbUser;
        if(dbUser.existence(s.accesscode))
         throw new Exception("This accesscode exists in the system. <br> Please try another one.");
       // The new record is shown through browse.html with "reload" only after s.add returns.
       s.add();
       browseStudent(out,num,co,new StringBuffer(fn).append("browse.html").toString(),s.accesscode, "reload");
       // update .htpasswd
       try
       {
         // The password-file command runs after the page is written, and its exceptions are caught
         // here so the added record and page stand.
         Runtime.getRuntime().exec(gSystem.htpasswdCommand(s.accesscode,s.gspwd));
       } catch(Exception e){}
     } catch(Exception e)
     {
       // Any message containing "unique", such as a database constraint error, is replaced with a
       // friendly text; other messages pass through unchanged.
       String message=e.getMessage();
       if(message.indexOf("unique")>=0) message=
       new String("This student login id exists in the system. <br> Please try another one.");
       throw new Exception(message);
     }
   }

  void registerStudent(ServletOutputStream out,String num,String co,
  		   dbStudent s,String fn, String srvName, String srv)
     throws Exception, IOException
   {
    // Self-registration path. It is refused when the course disallows registration, then applies
    // the same accesscode rules as addStudent.
    dbCourse cSC = CourseCache.get(co);
    if (!cSC.allowRegistration()) throw new Exception("The course registration is closed.");
     try
     {
       String[] idCourse = new String[2];
       if(!s.uniqueness(idCourse))
       {
         if (s.course.equals(idCourse[1])) throw new Exception("This student's  accesscode exists in the system. <br> Please try another one.");
         else if(!s.gspwd.equals(idCourse[0])) throw new Exception("The accesscode exists in the system for another course, but your password did not match. Please give correct password if you want to use this accesscode, or you may select another accesscode."); /* the same accesscode with the same password
		           may be registered into several courses */
       }
        // check also with dbUser;
       if(dbUser.existence(s.accesscode))
         throw new Exception("This accesscode exists in the system. <br> Please try another one.");
       s.add();
       dbSurvey dS=new dbSurvey();
       String acc=s.accesscode;
       // Survey answers are stored under the new accesscode only after s.add succeeds. If saving
       // them fails, the student stays added and the error is rethrown.
       dS.saveSurvey(acc, co,srvName,srv);
       Hashtable param=new Hashtable();
       gSystem.globalValues(param,num);
       param.put("course",co);
       // Unlike addStudent, the confirmation page is fn itself rather than browse.html.
       Parser.parseHtml(fn,param,out, null);
       // update .htpasswd
       try
       {
       Runtime.getRuntime().exec(gSystem.htpasswdCommand(acc,s.gspwd));
       } catch(Exception e){}
     } catch(Exception e)
     {
       String message=e.getMessage();
       if(message.indexOf("unique")>=0) message=
       new String("This student's  accesscode exists in the system. <br> Please try another one.");
       throw new Exception(message);
     }
   }
   /**
    * Writes through StudentCache, then shows browse.html with "reload". On failure, a "Student
    * Records" header is written before rethrowing, so gSystem.error's output follows it.
    */
   void updateStudent(ServletOutputStream out,String num,
 		      String co,dbStudent s,String fn)
     throws Exception,IOException
   {
     try
     {
        Hashtable param = new Hashtable();
	gSystem.globalValues(param,num);
	StudentCache.update(s);
        browseStudent(out,num,co,new StringBuffer(fn).append("browse.html").toString(),s.accesscode, "reload"); 	// update .htpasswd
        try
        {
	  Runtime.getRuntime().exec(gSystem.htpasswdCommand(s.accesscode,s.gspwd));
        } catch(Exception e){}
     }
     catch(Exception e)
       {

	 out.println(Html.header("Student Records"));
 	 String message=e.getMessage();
	 if(message.indexOf("unique")>=0) message=new String("This student login id exists in the system. <br> Please try another one.");
	 throw new Exception(message);
       }
   }
  void skip(ServletOutputStream out,String num,
  		 String co,String fn)
   throws Exception, IOException
   {
    // Renders info.html under the translated path.
    Hashtable param=new Hashtable();
    gSystem.globalValues(param,num);
    param.put("course",co);
    Parser.parseHtml(new StringBuffer(fn).append("info.html").toString(),param,out, null);
  }


  /**
   * Checks login u and password p for course co. On success, studentMenu.html is rendered with
   * global values for the id returned by accessCheck.
   */
  void accessPage(ServletOutputStream out,String num,String co,
		   String fn, String u,String p)
   throws Exception, IOException
   {
     Hashtable param=new Hashtable();
     String fnm=fn;
     String id;
     try
      {
        id=StudentCache.accessCheck(co,u,p,gSystem.DONTASKPWD);
        fnm=new StringBuffer(fn).append("studentMenu.html").toString();
      }
     catch(Exception e)
       {
       try
	{
	  // Only failures whose message contains "GS:" become the denied page. A null message makes
	  // indexOf throw, and the inner catch then rethrows the original exception.
	  if(e.getMessage().indexOf("GS:")<0) throw e;
	}
       catch(Exception e1) {throw e;}
       fnm=new StringBuffer(fn).append("denied.html").toString();
       id="unknown";
       }
     // Global values come from the checked id, or from "unknown" after a denial, not from num.
     gSystem.globalValues(param,id);
     param.put("course",co);
     Parser.parseHtml(fnm,param,out, null);
   }

 void personalInfo(ServletOutputStream out,String num,String co, String fn, String reload)
 throws Exception,IOException
   {
     try
    {
       // A student sees their own record, looked up by user number through getbyID rather than by
       // accesscode.
       dbStudent ss=StudentCache.getbyID(num,co);
       Hashtable param=ss.getFields();
       gSystem.globalValues(param,num);
       param.put("course", co);
       param.put("reload",reload);
       Parser.parseHtml(new StringBuffer(fn).append("browse.html").toString(),param,out, null);
       // reload is taken out of the field table once rendering is done, so only this page sees it.
       param.remove("reload");
       return;
    } catch(Exception e)
     {
      throw new Exception(new StringBuffer("<h2>ERROR at browsing student ")
      	.append(Util.escapeHtml(num)).append(e.getMessage()).append("</h2>").toString());
     }
 }
/**
 * Shows edit.html prefilled with the student's own stored fields.
 */
void personalRecordUpdate(ServletOutputStream out,String num,String co, String fn)
 throws Exception,IOException
 {
     dbStudent ss=StudentCache.getbyID(num,co);
     Hashtable param=ss.getFields();
     gSystem.globalValues(param,num);
     param.put("course",co);
     Parser.parseHtml(new StringBuffer(fn).append("edit.html").toString(),param,out, null);
 }
   void studentUpdate(ServletOutputStream out,String num, String co, dbStudent s, String fn)
     throws Exception,IOException
       {
	 // restore stored values that the student's edit form does not carry
	 dbStudent ss=StudentCache.getbyID(num,co);
         // accesscode, password and idnum from the form are replaced by the stored values, and
         // oldaccesscode is set to the stored accesscode. A student therefore cannot change these
         // through UPDATE. ss then takes the form's field table.
         s.fields.put("oldaccesscode",ss.fields.get("accesscode"));
         s.fields.put("accesscode",ss.fields.get("accesscode"));
         s.fields.put("gspwd",ss.fields.get("gspwd"));
         s.fields.put("idnum",ss.fields.get("idnum"));
         ss.fields=s.fields; 
	 updateStudent(out,num, co, ss,fn);
       }


  void showGrades(ServletOutputStream out,String num,String co, String fn)
   throws Exception, IOException
    {
    // Grades are shown through gGrading in "STUDENT" mode, using the accesscode from the student's
    // own record.
    dbStudent s=StudentCache.getbyID(num,co);
    Hashtable param=s.getFields();
    gGrading gradingAction=new gGrading();
    gradingAction.showGrades(out, num,co, (String)param.get("accesscode"),new StringBuffer(fn).append("grades.html").toString(),"","STUDENT");
   }

 void postOffice(ServletOutputStream out,String num,String co,
      		 String fn)  throws Exception, IOException
  {
    Hashtable param=new Hashtable();
    gSystem.globalValues(param,num);
    param.put("course",co);
    dbStudent s=new dbStudent();
    // The office listing is the student part for the course followed by the staff part from
    // dbUser.
    String office=s.postOffice(co);
    dbUser u=new dbUser();
    office=new StringBuffer(office).append(u.postOffice(co)).toString();
    param.put("office",office);
    Parser.parseHtml(new StringBuffer(fn).append("postOffice.html").toString(),param,out, null);
  }

 void classList(ServletOutputStream out,String num,String co,
      		 String fn)  throws Exception, IOException
  {
    Hashtable param=new Hashtable();
    gSystem.globalValues(param,num);
    param.put("course",co);
    dbStudent s=new dbStudent();
    // Both the rows and the column list come from dbStudent for the course.
    Parser.parseHtml(new StringBuffer(fn).append("classList.html").toString(),param,out, new RecordParser(s.classList(co),s.classListFields(co)));
  }
  void changePasswordPage(ServletOutputStream out,String num,String co, String fn)
  throws Exception, IOException
  {
    // Prefills password.html with the student's stored fields.
    dbStudent s=StudentCache.getbyID(num,co);
    Hashtable param=s.getFields();
    gSystem.globalValues(param,num);
    param.put("course",co);
    Parser.parseHtml(new StringBuffer(fn).append("password.html").toString(),param,out, null);
  }
  void changePassword(ServletOutputStream out,String num,String co,String npwd,
		      String fn) throws Exception, IOException
  {
    // gspwd is set to the new value and oldaccesscode to the current accesscode, so the update
    // targets the same record. setIdentification runs after both are set.
    dbStudent s=StudentCache.getbyID(num,co);
    s.fields.put("gspwd",npwd);
    s.fields.put("oldaccesscode",s.fields.get("accesscode"));
    s.setIdentification();
    StudentCache.update(s);
     Hashtable param=new Hashtable();
     gSystem.globalValues(param,num);
     Parser.parseHtml(fn,param,out,null);
     // update .htpasswd
        try
        {
	  // The password-file command gets the new password; its exceptions are caught after the page
	  // is written.
	  Runtime.getRuntime().exec(gSystem.htpasswdCommand((String)s.fields.get("accesscode"),npwd));
        } catch(Exception e){}
  }

void surveyMenu(ServletOutputStream out,String num,String co, String fnurl) throws Exception,IOException
    {
    Hashtable param=new Hashtable();
    gSystem.globalValues(param,num);
    param.put("course",co);
    dbSurvey dS=new dbSurvey();
    // Lists each survey name once for the course, with no ordering requested.
    ResultSet rs=dS.records("DISTINCT surveyname","course=?","",co);
    Parser.parseHtml(new StringBuffer(fnurl).append("survey/surveyMenu.html").toString(),param,out, new RecordParser(rs,"surveyname"));
    }

   void surveyPage(ServletOutputStream out,String num,String co,
  		   String fn, String srvn)
     throws Exception,IOException
   {
    Hashtable param=new Hashtable();
    gSystem.globalValues(param,num);
    param.put("course",co);
    // A missing survey name is rejected. The questions and their field list come from dbSurvey,
    // and fn is rendered without an added file name.
    if(srvn==null) throw new Exception("Please select an existing  survey first!");
    param.put("surveyname",srvn);
    dbSurvey dS=new dbSurvey();
    ResultSet rs=dS.surveyQuestions(co,srvn);
    String fns=dS.surveyQuestionsFields(co,srvn);
    Parser.parseHtml(fn,param,out, new RecordParser(rs,fns));
  }

    void storeSurvey(ServletOutputStream out,String num,String co,
		     String fn, String srvn, String urlencoded)
     throws Exception,IOException
   {
    Hashtable param=new Hashtable();
    gSystem.globalValues(param,num);
    dbSurvey dS=new dbSurvey();
    // The answers are saved under the access number found for num, passed on exactly as received.
    dS.saveSurvey(StudentCache.findAccessNumber(num),co,srvn,urlencoded);
    Parser.parseHtml(fn,param,out, null);
  }
}
