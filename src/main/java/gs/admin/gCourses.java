/*
 * Serves a course administration web interface over both GET and POST. processInOut reads the comm
 * parameter and picks one handler by exact or substring match. Each handler fills a Hashtable of
 * template values and renders an HTML template located through the request's translated path via
 * Parser.parseHtml. Course records go through CourseCache, while grade scales, questions and
 * surveys go directly to dbCustomizedGrade, dbQuestion and dbSurvey. Each handler merges
 * gSystem.globalValues for unum into its table before rendering. Exceptions from any handler are
 * caught in processInOut and written out through gSystem.error.
 */
package gs.admin;

import gs.cache.CourseCache;
import gs.db.dbCourse;
import gs.db.dbCustomizedGrade;
import gs.db.dbQuestion;
import gs.db.dbSurvey;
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

public class gCourses extends HttpServlet
{
	/**
	 * Created once when the class loads and shared by all instances and request threads.
	 */
	public static gSystem sys = new gSystem ();

	/**
	 * GET and POST go to the same dispatcher, so links and form submissions reach identical
	 * handlers.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse resp)
		throws IOException,ServletException
	{
		processInOut(request,resp);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse resp)
		throws IOException,ServletException
	{
		processInOut(request,resp);
	}
	
	/**
	 * Status and content type are set before the output stream is obtained, so they apply before
	 * any body bytes are written.
	 */
	public void processInOut(HttpServletRequest request, HttpServletResponse resp)
		throws IOException,ServletException
	{
		// setting the output stream at the beginning
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.setContentType("text/html");
		ServletOutputStream outstream= resp.getOutputStream();

		// This is the filesystem path the container maps the extra path info to. Some handlers
		// render it directly as a template, and others append a file name such as browse.html to
		// it, so the requested path must suit the chosen command.
		String pathname=request.getPathTranslated();
		
		// retrieving unum
		String unum=request.getParameter("unum");
		// comm is the command
		String comm=request.getParameter("comm");
		String course=null,term=null,year=null,title=null,next=null,nextcomm=null;		
		String cinfo=null;		
		
		try
		{
			// A request without comm produces an empty body.
			if (comm == null) return;
			
			// Null next, nextcomm and cinfo become empty strings, so the selection template always
			// receives string values.
			if (comm.equals("COURSESELECT"))
			{
				next=request.getParameter("next");				
				nextcomm=request.getParameter("nextcomm");
				cinfo=request.getParameter("cinfo");				
				if (next==null) next="";	
				if (nextcomm==null) nextcomm="";	
				if (cinfo==null) cinfo="";
				
				selectionPage(outstream,unum,pathname,next,nextcomm,cinfo);
				return;				
			}			
			// Any command containing STUDENT reuses the course selection page, with a fixed target
			// path, the next command BEFORELOGIN and a fixed caption.
			if (comm.indexOf("STUDENT")>=0)
			{				
				selectionPage(outstream,unum,pathname,"gs.admin.gStudents/HtdocsGrdSys/students/student.html","BEFORELOGIN","Access Student Records");				
				return;
			}
			
			course=request.getParameter("course");
			term=request.getParameter("term");
			year=request.getParameter("year");
			title=request.getParameter("title");	
			// The course key is derived when no title is sent. For example, course CS1, term A and
			// year 7 give CS1A7. A missing term or year is concatenated as the text null.
			if (title==null)
			{
				// This check runs for every command below, including NEW COURSE, INFO and the
				// question commands that never use title. Those commands therefore still need a
				// title or course parameter.
				if (course==null) throw new Exception("State lost: Unknown course!.");
				title=course+term+year;
			}
			
			// Most tests are substring matches, so the first matching branch wins. A new command
			// name must not contain an earlier keyword such as EDIT or REMOVE. A comm that matches
			// nothing falls through and produces an empty page.
			if (comm.indexOf("BROWSE")>=0)
			{
				browseCourse(outstream,unum,pathname,title);
			}
			else if (comm.indexOf("NEW COURSE")>=0)
			{
				newCourseForm(outstream,unum,pathname);
			}
			else if (comm.equals("INFO"))
			{
				infoPage(outstream,unum,pathname);
			}			
			else if (comm.indexOf("EDIT")>=0)
			{
				editCourseForm(outstream,unum,pathname,title);
			}
			else if (comm.indexOf("REMOVE")>=0)
			{
				// answer is null on the first REMOVE request, which triggers the confirmation
				// page. Later requests carry YES or NO.
				String answer=request.getParameter("answer");				
				deleteCourse(outstream,unum,pathname,title,answer);
			}
			else if (comm.indexOf("UPDATE COURSE")>=0)
			{
				// Field validation in readCourseFields happens before CourseCache is touched, so a
				// rejected form writes nothing.
				dbCourse adb=readCourseFields(request);
				updateCourse(outstream,unum,adb,pathname);
			}
			else if (comm.indexOf("ADD COURSE")>=0)
			{
				dbCourse adb=readCourseFields(request);
				addCourse(outstream,unum,adb,pathname);
			}
			
			//customize grades
			else if (comm.equals("GRDCUSTOMIZEFORM"))
			{
				gradeCustomizeForm(outstream,unum,pathname,title);
			}	
			else if (comm.indexOf("ADD(overwrite) GRADE")>=0)
			{
				String grade=request.getParameter("grade");	
				String points=request.getParameter("points");	
				addGrade(outstream,unum,pathname,title,grade,points);
			}
			else if (comm.indexOf("DELETE GRADE")>=0)
			{
				String oldgrade=request.getParameter("oldgrade");					
				deleteGrade(outstream,unum,pathname,title,oldgrade);
			}
			
			// questionnaire
			else if (comm.indexOf("QUESTIONS")>=0)
			{
				QuestionsForm(outstream,unum,pathname);
			}	
			else if (comm.indexOf("ADD(overwrite) question")>=0)
			{
				// QuestionsForm puts the next free number into newqid for the page. qn is passed
				// through here exactly as submitted.
				String qn=request.getParameter("qn");
				String question=request.getParameter("question");
				String catg=request.getParameter("catg");				
				addQuestion(outstream,unum,pathname,qn,question,catg);
			}
			else if (comm.indexOf("DELETE selected questions")>=0)
			{
				// The selection string is handed to dbQuestion.deleteList unparsed.
				String list=request.getParameter("list");					
				deleteQuestions(outstream,unum,pathname,list);
			}
			else if (comm.indexOf("QUESTIONNAIRE")>=0)
			{			
				surveyMenu(outstream,unum,pathname,title);
			}
			else if (comm.indexOf("NEW SURVEY")>=0)
			{
				newSurveyForm(outstream,unum,pathname,title);
			}
			else if (comm.indexOf("PUBLIC'S VIEW")>=0)
			{
				String surveyname=request.getParameter("surveyname");						
				browseSurvey(outstream,unum,pathname,title,surveyname);
			}	
			else if (comm.indexOf("UPDATE SURVEY")>=0)
			{
				String surveyname=request.getParameter("surveyname");									
				updateSurveyForm(outstream,unum,pathname,title,surveyname);
			}
			else if (comm.indexOf("ADD-OVERWRITE SURVEY")>=0)
			{
				String surveyname=request.getParameter("surveyname");
				// list is passed to makeSurvey as a single unparsed string.
				String list=request.getParameter("list");									
				addSurvey(outstream,unum,pathname,title,surveyname,list);
			}
			else if (comm.indexOf("DELETE SURVEY")>=0)
			{
				String surveyname=request.getParameter("surveyname");								
				deleteSurvey(outstream,unum,pathname,title,surveyname);
			}

		}
		catch(Exception e)
		{
			// Messages from validation and from rethrown handler errors all end up here. Anything
			// a handler already wrote, such as the header in updateCourse, stays ahead of the
			// error output.
			gSystem.error(outstream,e);		
		}

		// Reached after success or error, but not after the early returns for a null comm or the
		// selection branches.
		outstream.close();
	}
	
	/**
	 * The key title is built as course+term+year, the same way processInOut builds it, so a saved
	 * record can be found again with those three parameters. setIdentification is called only
	 * after every field is in place.
	 */
	public dbCourse readCourseFields(HttpServletRequest request) throws Exception
	{
		dbCourse adb=new dbCourse();
		String course = request.getParameter("course");
		String term=request.getParameter("term");
		String year=request.getParameter("year");	
		String title=course+term+year;
		// An empty course or year is rejected with a message meant for the user. An empty term is
		// accepted.
		if (course.equals("")) throw new Exception("Please fill the course name!");
		if (year.equals("")) throw new Exception("Please enter the year!");
		
		adb.fields.put("title",title);
		adb.fields.put("name",course);
		adb.fields.put("term",term);
		adb.fields.put("year",year);
									
		// In the free-text fields, single quotes become backquotes. Newlines in the URL fields
		// become NUL characters before the values are stored.
		adb.fields.put("instructor",request.getParameter("instructor").replace('\'','`'));
		adb.fields.put("insurl",request.getParameter("insurl").replace('\n','\0'));
		adb.fields.put("insemail",request.getParameter("insemail"));	
		
		adb.fields.put("coinstructor",request.getParameter("coinstructor").replace('\'','`'));
		adb.fields.put("coinsurl",request.getParameter("coinsurl").replace('\n','\0'));
		adb.fields.put("coinsemail",request.getParameter("coinsemail"));	
		
		adb.fields.put("ta",request.getParameter("ta").replace('\'','`'));
		adb.fields.put("taurl",request.getParameter("taurl").replace('\n','\0'));
		adb.fields.put("taemail",request.getParameter("taemail"));	
		
		adb.fields.put("team",request.getParameter("team").replace('\'','`'));
		adb.fields.put("url",request.getParameter("url").replace('\n','\0'));
		adb.fields.put("logourl",request.getParameter("logourl").replace('\n','\0'));
		adb.fields.put("grdtype",request.getParameter("grdtype").replace('\'','`'));

		adb.fields.put("oldtitle",request.getParameter("oldtitle"));
		adb.fields.put("extracredits",request.getParameter("extracredits"));
		adb.fields.put("publishavg",request.getParameter("publishavg"));
		adb.fields.put("publishfgrd",request.getParameter("publishfgrd"));		


		// The notes field is filled from the form parameter named comments.
		adb.fields.put("notes",request.getParameter("comments").replace('\'','`'));

		adb.setIdentification();	
		return adb;
	}

	/**
	 * Returns the same single OPTION fragment whatever acl holds.
	 */
	public String findRestrictedList(String acl)
	{
		String rl="<OPTION>me";		
		return rl;
	}

	/**
	 * Static, so it can be called without a servlet instance. The template at pathname is rendered
	 * as is, without an appended file name. It receives next, nextcomm and cinfo along with the
	 * global values, and its rows come from dbCourse.listCourses.
	 */
	public static void selectionPage(ServletOutputStream out,String unum,String pathname,String next,String nextcomm,String cinfo) throws Exception,IOException
	{
 		// forwarding the global values
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		ht.put("next",next);	
		ht.put("nextcomm",nextcomm);
		ht.put("cinfo",cinfo);
		dbCourse adb=new dbCourse();							
		Parser.parseHtml(pathname,ht,out,new RecordParser(adb.listCourses(),"name","course"));				
	}
	
	/**
	 * By default five columns are read, sorted by last name then first name. With all set, every
	 * column is selected and fieldnames switches to the full list, so RecordParser's names match
	 * the returned columns.
	 */
	void list(ServletOutputStream out,String unum,String pathname,boolean all) throws Exception,IOException
	{
		// forwarding the global values
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);

		String fieldnames="title,firstname,midname,lastname,url";		
		String fields=fieldnames;
		dbCourse adb=new dbCourse();
		if (all)
		{
			fieldnames=adb.getFieldNames();
			fields="*";
		}
		ResultSet rs=adb.records(fields,"","lastname,firstname");
		Parser.parseHtml(pathname,ht,out,new RecordParser(rs,fieldnames));				
	}

	/**
	 * Global values are merged into the course's field table before browse.html is rendered. Any
	 * failure from the lookup or the rendering is rethrown as an HTML heading that holds the
	 * escaped title and the original message.
	 */
	void browseCourse(ServletOutputStream out,String unum,String pathname,String title) throws Exception,IOException
	{
		try
		{			
			Hashtable ht=CourseCache.get(title).getFields();
			gSystem.globalValues(ht,unum);
			Parser.parseHtml(pathname+"browse.html",ht,out,null);
		}
		catch(Exception e)
		{
			throw new Exception("<h2>ERROR at browsing course "+Util.escapeHtml(title)+": "+e.getMessage()+"</h2>");
		}
	}

	/**
	 * Shows a blank course form filled only with the global values.
	 */
	void newCourseForm(ServletOutputStream out,String unum,String pathname) throws Exception,IOException
	{
	    // forwarding the global values
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		Parser.parseHtml(pathname+"new.html" ,ht,out,null);		
	}

	/**
	 * Fills update.html with the course's current fields. Unlike browseCourse, errors pass through
	 * unwrapped.
	 */
	void editCourseForm(ServletOutputStream out,String unum,String pathname,String title) throws Exception,IOException
	{		
		Hashtable ht=CourseCache.get(title).getFields();
		gSystem.globalValues(ht,unum);
		Parser.parseHtml(pathname+"update.html",ht,out,null);
	}	


	/**
	 * Works like editCourseForm, but renders pathname itself and adds rcl, built from the record's
	 * ACL field.
	 */
	void editCourseRecord(ServletOutputStream out,String unum,String pathname,String title) throws Exception,IOException
	{		
		Hashtable ht=CourseCache.get(title).getFields();
		gSystem.globalValues(ht,unum);
 		String rl=findRestrictedList((String)ht.get("ACL"));
 		ht.put("rcl",rl);
		Parser.parseHtml(pathname,ht,out,null);		
	}	
	
	/**
	 * Runs in three steps. With no answer, it renders confirm.html with a message, the REMOVE
	 * command and the escaped title, so the page can post back here. YES deletes the course and
	 * renders pathname with a success message. NO writes a script that goes back two history
	 * entries and still renders pathname. Any other answer renders pathname with only the global
	 * values.
	 */
	void deleteCourse(ServletOutputStream out,String unum,String pathname,String title,String answer) throws Exception,IOException
	{
		String pathname_t=pathname;	

		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		
		if (answer==null)
		{
			// asking for confirmation
			pathname_t=pathname_t+"confirm.html";		
			ht.put("message","<br>Do you really want to delete the course <i>"+Util.escapeHtml(title)+"</i>?");
 			ht.put("actionurl","updatemessage.html");
			ht.put("comm","REMOVE");		
			ht.put("title",Util.escapeHtml(title));			
		}
		else if (answer.equals("YES"))
		{
			CourseCache.delete(title);
			
			ht.put("message","Course information has been succesfully deleted!");	
		}
		else if (answer.equals("NO"))
		{
			out.println("<script language=JavaScript> history.go(-2);</script>");			
		}
		Parser.parseHtml(pathname_t,ht,out,null);
	}
	
	/**
	 * After adding, the record is read back from the cache by its title and shown on browse.html.
	 * A failure whose message contains the word unique is replaced with a duplicate-title message.
	 * Other messages are rethrown unchanged.
	 */
	void addCourse(ServletOutputStream out,String unum,dbCourse adb,String pathname) throws Exception,IOException
	{
		try
		{
			CourseCache.add(adb);
			Hashtable ht=CourseCache.get(adb.title).getFields();
			gSystem.globalValues(ht,unum);						
			Parser.parseHtml(pathname+"browse.html",ht,out,null);
		}
		catch(Exception e)
		{
				String error_msg=e.getMessage();
				int unique=error_msg.indexOf("unique");
				
				if (unique>=0)
					error_msg=new String("This course title id exists in the system. <br> Please try another one.");	

				throw new Exception(error_msg);
		}

	}

	/**
	 * Handles errors the same way as addCourse, but writes the Course Records header first, so the
	 * error output appears after that header.
	 */
	void updateCourse(ServletOutputStream out,String unum,dbCourse adb,String pathname) throws Exception,IOException
	{
		try
		{
			CourseCache.update(adb);
			Hashtable ht=CourseCache.get(adb.title).getFields();			
			gSystem.globalValues(ht,unum);
						
			Parser.parseHtml(pathname+"browse.html",ht,out,null);
		}
		catch(Exception e)
		{
				out.println(Html.header("Course Records"));								
				String error_msg=e.getMessage();
				int unique=error_msg.indexOf("unique");
				if (unique>=0)
					error_msg=new String("This course title id exists in the system. <br> Please try another one.");	
				throw new Exception(error_msg);
		}

	}
	
	/**
	 * Renders pathname directly with only the global values.
	 */
	void infoPage(ServletOutputStream out,String unum,String pathname) throws Exception,IOException
	{
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		Parser.parseHtml(pathname,ht,out,null);
	}
	
	// customized grades
	ResultSet listGrades(String title) throws Exception,IOException
	{
 		dbCustomizedGrade adb=new dbCustomizedGrade();
		adb.getFieldNames();
		ResultSet rs=adb.records("*","course=?","points",title);
		return rs;				
	}	
	
	/**
	 * The title is HTML-escaped for the page. The static dbCustomizedGrade.fieldnames names the
	 * columns of each grade row.
	 */
	void gradeCustomizeForm(ServletOutputStream out,String unum,String pathname,String title) throws Exception,IOException
	{		
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);		
		ht.put("title",Util.escapeHtml(title));		
		Parser.parseHtml(pathname,ht,out,new RecordParser(listGrades(title),dbCustomizedGrade.fieldnames));
	}	
	
	/**
	 * The form is redrawn right after the write, so the updated grade list appears in the same
	 * response. deleteGrade follows the same pattern.
	 */
	void addGrade(ServletOutputStream out,String unum,String pathname,String title,String grade,String points) throws Exception,IOException
	{		
		(new dbCustomizedGrade()).makeGrade(title,grade,points);
		gradeCustomizeForm(out,unum,pathname,title);
	}	
	
	void deleteGrade(ServletOutputStream out,String unum,String pathname,String title,String oldgrade) throws Exception,IOException
	{		
		(new dbCustomizedGrade()).removeGrade(title,oldgrade);
		gradeCustomizeForm(out,unum,pathname,title);
	}	
	
	/// QUESTIONNAIRE
	ResultSet listQuestions() throws Exception,IOException
	{
 		dbQuestion adb=new dbQuestion();
		adb.getFieldNames();
		ResultSet rs=adb.records("*","","category,qid");
		return rs;				
	}	

	/**
	 * newqid is one more than the highest existing number. For example, a maximum of 12 gives 13.
	 */
	void QuestionsForm(ServletOutputStream out,String unum,String pathname) throws Exception,IOException
	{		
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);		
		int maxqid=(new dbQuestion()).findMaxQN()+1;
		ht.put("newqid",Integer.toString(maxqid));
	
		Parser.parseHtml(pathname,ht,out,new RecordParser(listQuestions(),dbQuestion.fieldnames));
	}	
	
	/**
	 * Deletes first and then redraws the question list, so removed entries no longer appear.
	 */
	void deleteQuestions(ServletOutputStream out,String unum,String pathname,String nums) throws Exception,IOException
	{	
		dbQuestion.deleteList(nums);	
		QuestionsForm(out,unum,pathname);
	}	
	
	/**
	 * The question is stored before the form is redrawn, so the new entry and a fresh newqid show
	 * up immediately.
	 */
	void addQuestion(ServletOutputStream out,String unum,String pathname,String qn,String question,String catg) throws Exception,IOException
	{		
		dbQuestion adb=new dbQuestion(qn,question,catg);		
		adb.add();
		QuestionsForm(out,unum,pathname);
	}	

	/**
	 * DISTINCT yields one row per survey name for the course. The template lives under the surveys
	 * subdirectory of pathname.
	 */
	void surveyMenu(ServletOutputStream out,String unum,String pathname,String title) throws Exception,IOException
	{		
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		ht.put("title",Util.escapeHtml(title));
		ResultSet rs=(new dbSurvey()).records("DISTINCT surveyname","course=?","",title);
		Parser.parseHtml(pathname+"surveys/surveyMenu.html",ht,out,new RecordParser(rs,"surveyname"));
	}
	
	/**
	 * A null survey name is rejected before any database access. The form receives the survey's
	 * current question list as currentlist, plus every question as rows.
	 */
	void updateSurveyForm(ServletOutputStream out,String unum,String pathname,String title,String surveyname) throws Exception,IOException
	{		
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		ht.put("title",Util.escapeHtml(title));		
		if (surveyname==null) throw new Exception("Please select an existing  survey first!");
		ht.put("surveyname",surveyname);					
		
		dbSurvey adb=(new dbSurvey());		
		Object obj=adb.currentQuestionList(title,surveyname);
		ht.put("currentlist",obj);
		Parser.parseHtml(pathname+"surveyForm.html",ht,out,new RecordParser(listQuestions(),dbQuestion.fieldnames));
	}	
	
	/**
	 * Uses the same template as updateSurveyForm, but with an empty surveyname and no currentlist.
	 */
	void newSurveyForm(ServletOutputStream out,String unum,String pathname,String title) throws Exception,IOException
	{		
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		ht.put("title",Util.escapeHtml(title));		
		ht.put("surveyname","");				
		Parser.parseHtml(pathname+"surveyForm.html",ht,out,new RecordParser(listQuestions(),dbQuestion.fieldnames));
	}
	
	/**
	 * The survey is written first, then its questions are read back for display. The escaped title
	 * goes under the key course rather than title, and pathname is rendered without an appended
	 * file name.
	 */
	void addSurvey(ServletOutputStream out,String unum,String pathname,String title,String surveyname,String list) throws Exception,IOException
	{		
		if (surveyname==null) throw new Exception("Please enter the survey name first!");
		
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		ht.put("surveyname",surveyname);					
		ht.put("course",Util.escapeHtml(title));			
		
		dbSurvey adb=new dbSurvey();
		adb.makeSurvey(title,surveyname,list);
		ResultSet rs=adb.surveyQuestions(title,surveyname);
		Parser.parseHtml(pathname,ht,out,new RecordParser(rs,adb.surveyQuestionsFields(title,surveyname)));
	}
	
	/**
	 * Read-only: it shows the survey's questions on browse.html under the key course, without
	 * changing anything.
	 */
	void browseSurvey(ServletOutputStream out,String unum,String pathname,String title,String surveyname) throws Exception,IOException
	{		
				
		if (surveyname==null) throw new Exception("Please select the survey name first!");		
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		ht.put("surveyname",surveyname);					
		ht.put("course",Util.escapeHtml(title));					
		dbSurvey adb=new dbSurvey();

		Parser.parseHtml(pathname+"browse.html",ht,out,new RecordParser(adb.surveyQuestions(title,surveyname),adb.surveyQuestionsFields(title,surveyname)));
	}
	
	/**
	 * The name check runs after the global values are gathered but before removeSurvey, so a null
	 * name deletes nothing.
	 */
	void deleteSurvey(ServletOutputStream out,String unum,String pathname,String title,String surveyname) throws Exception,IOException
	{		
		Hashtable ht=new Hashtable();
		gSystem.globalValues(ht,unum);
		if (surveyname==null) throw new Exception("Please select an existing  survey first!");		
		ht.put("surveyname",surveyname);			
		ht.put("title",Util.escapeHtml(title));	
		(new dbSurvey()).removeSurvey(title,surveyname);
		Parser.parseHtml(pathname+"deleted.html",ht,out,null);				
	}
}
