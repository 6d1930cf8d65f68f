/*
 * Serves the assignment-records admin pages for one course. GET and POST both go to processInOut,
 * which reads the user number, command, course and assignment id, and rebuilds the course key if
 * it is missing. It checks permission for the command through gSystem and then calls one handler
 * per command. Handlers fill a Hashtable with the user's global values and the course, then render
 * a template through Parser.parseHtml, using pathname alone or with a page-name suffix. Records
 * are read, added, updated and deleted through AssignmentCache. Any exception is reported by
 * gSystem.error before the stream closes.
 */
package gs.admin;

import gs.cache.AssignmentCache;
import gs.cache.CourseCache;
import gs.db.dbAssignment;
import gs.db.dbCourse;
import gs.html.Html;
import gs.html.Parser;
import gs.html.RecordParser;
import gs.util.Util;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class gAssignments extends HttpServlet {

    /**
     * A single gSystem object held by the servlet instance, used here only for the permission
     * check.
     */
    public gSystem sys =new gSystem();


    public void doPost(HttpServletRequest req, 	HttpServletResponse res)
        throws IOException, ServletException {
	this.processInOut(req,res);
    }

    public void doGet(HttpServletRequest req, 	HttpServletResponse res)
        throws IOException, ServletException {
	this.processInOut(req,res);
    }


    public void processInOut(HttpServletRequest req, 	HttpServletResponse res)
        throws IOException, ServletException {
	
	// Status and content type are set before the stream is opened, so every reply, error pages
	// included, goes out as HTML.
	res.setStatus(HttpServletResponse.SC_OK);
	res.setContentType("text/html");
	ServletOutputStream out = res.getOutputStream();
	// The translated extra path is the template file itself, or the prefix that handlers extend
	// with names such as "browse.html".
	String pathname=req.getPathTranslated(); 
	
	String unum = req.getParameter("unum");
	String comm = req.getParameter("comm");
	String course = req.getParameter("course");
	String assignid = req.getParameter("assignid");

	// Without a command nothing is written and the stream is left unclosed.
	if(comm == null) return;
	try {
	    // When course is absent, the key is the plain concatenation of coursename, term and year,
	    // so X, T and Y give "XTY"; a missing user number is always an error.
	    if(course == null || unum == null) {
		String coursename =  req.getParameter("coursename");
		if(coursename == null || unum == null)  // hack attack
		    throw new Exception("State lost: Unknown course or user!.");
		else {
		    String term = req.getParameter("term");
		    String year = req.getParameter("year");
		    course = coursename + term + year;
		}
	    }
	    // The operation name joins entity and command, for example "ASSIGNMENT_RECORDS:EDIT"; any
	    // exception thrown here skips the dispatch and ends in gSystem.error.
	    sys.accessPermission(unum,course,"ASSIGNMENT_RECORDS:".concat(comm));//ENTITY - OPERATION
	    // A command matching none of these branches produces no page, only the stream close.
	    if(comm.equals("MAIN")) {
		returnMainPage(out, unum,course, pathname);
	    } else if(comm.equals("LIST")) {
		// LIST and LISTALL differ only in the select flag handed to the dbAssignment listing
		// queries.
		listAssignments(out, unum, course, pathname,false, "");
	    } else if(comm.equals("LISTALL")) {
		listAssignments(out, unum, course, pathname, true, "");
	    } else if(comm.equals("NEW")) {
		newAssignment(out, unum,course, pathname);
	    } else if(comm.equals("ADD")) {
		addAssignment(out, unum,course, readAssignmentFields(req), pathname);
	    } else if(comm.equals("SHOW")) { 
		browseAssignment(out, unum,assignid,course,pathname,"don't reload"); 
	    } else if(comm.equals("SKIP")) {
		skip(out, unum, course, pathname);
	    } else if(comm.equals("INFO")) { 
		infoPage(out, unum, course, pathname);
	    } else if(comm.equals("CANCEL")) {
		// Going back two history entries returns the browser past the form that sent CANCEL.
		out.println("<script language=JavaScript> history.go(-2);</script>");
	    } else if(comm.equals("EDIT")) {	
		editAssignmentRecord(out, unum,assignid,course,pathname); 
	    } else if(comm.equals("DELETE")) {
		deleteAssignment(out, unum, assignid, course, pathname,req.getParameter("answer"));
	    } else if(comm.equals("UPDATE")) {
		updateAssignment(out, unum, course, readAssignmentFields(req), pathname);
	    } else if(comm.equals("PUBLISH")) { 
		publish(out, unum, assignid, course, req.getParameter("publish"), pathname);
	    }
	} catch (Exception e) {
	    // Handlers throw messages that may already contain HTML, such as the h2 built in
	    // browseAssignment, and they are shown here.
	    gSystem.error(out, e);
	}
	out.close();
    }

    //-----------------   Assignment   ----------------------
    
    public dbAssignment readAssignmentFields(HttpServletRequest req) throws Exception{
	// Builds a record from form parameters; apostrophes in notes become backquotes and newlines in
	// url become NUL characters before storage.
	dbAssignment arec = new dbAssignment();
	String assignId = req.getParameter("assignid");
	if(assignId.equals("")) throw new Exception("Please enter assignment id!");
        
	arec.fields.put("course",      req.getParameter("course"));
	arec.fields.put("type",        req.getParameter("type"));
	arec.fields.put("grbase",      req.getParameter("grbase"));
	arec.fields.put("weight",      req.getParameter("weight"));
	arec.fields.put("notes",       req.getParameter("notes").replace('\'','`'));
	arec.fields.put("partials",    req.getParameter("partials"));
	arec.fields.put("publish",     req.getParameter("publish"));
	arec.fields.put("url",         req.getParameter("url").replace('\n','\0'));
	arec.fields.put("commenturl",  req.getParameter("commenturl"));

	// Without an oldassignid parameter, as on the new-assignment form, the old id equals the new
	// one; on an edit it carries the id the record had when the form was opened.
	if(req.getParameter("oldassignid") == null) 
	    arec.fields.put("oldassignid", assignId);
	else arec.fields.put("oldassignid", req.getParameter("oldassignid"));
	arec.fields.put("assignid", assignId);

	arec.setIdentification();
	return arec;

    }
  
    void returnMainPage(ServletOutputStream out, String unum, String course,String pathname)
	throws Exception,  IOException   {
	Hashtable fields= new Hashtable();
	gSystem.globalValues(fields,unum);
	fields.put("course",course);
	Parser.parseHtml(pathname,fields, out,null);

    }

    void listAssignments(ServletOutputStream out, String unum, String course,String pathname,boolean select, String reload) throws Exception, IOException {
	Hashtable fields = new Hashtable();
	gSystem.globalValues(fields,unum);
	fields.put("course",course);
	fields.put("reload",reload);
	dbAssignment arec = new dbAssignment(course);
	// The RecordParser takes the course's assignment rows plus their field names, and select
	// chooses which listing dbAssignment returns.
	Parser.parseHtml(pathname,fields,out,new RecordParser(arec.listAssignments(select), arec.listAssignmentsFields(select)));
    }

    void infoPage(ServletOutputStream out, String unum, String course, String pathname) throws Exception, IOException {
	Hashtable fields= new Hashtable();
	fields.put("course",course);
	gSystem.globalValues(fields,unum);
	Parser.parseHtml(pathname,fields,out,null);

    }

    void browseAssignment(ServletOutputStream out, String unum, String assignid, String course, String pathname,String reload)
	throws Exception, IOException  {

	try {
	    // The cached record's field table is reused as the template table, so global values and
	    // the overrides below are added to it.
	    Hashtable fields = AssignmentCache.get(assignid, course).getFields();
	    gSystem.globalValues(fields,unum);
	    fields.put("course",course);
	    fields.put("assignid",assignid);
	    fields.put("reload",reload);
	    // Type code "A" is shown as "Assignment"; any other code is shown as stored.
	    if(((String)fields.get("type")).equals("A"))
		fields.put("type_html","Assignment");
	    else fields.put("type_html",fields.get("type"));
	    Parser.parseHtml(pathname+"browse.html",fields,out,null);
	} catch( Exception e) {
	    // Any failure, including a missing record or type, is rewrapped with the id and cause
	    // HTML-escaped.
	    throw new Exception("<h2>ERROR at browsing assignment "+Util.escapeHtml(assignid)+": "+Util.escapeHtml(e.getMessage())+"</h2>");
	}

    }

    void newAssignment(ServletOutputStream out, String unum, String course, String pathname)
	throws Exception, IOException  {
	dbAssignment dba = new dbAssignment(course);
	// The suggested id is one past the course's highest, so a maximum of 7 gives "8".
	String next = Integer.toString(dba.findMaxAI()+1);
	String grbase = "";
	String grbase_html="";

	dbCourse dbc = CourseCache.get(course);
	String optionstr;
	// Customized grading offers a select built from the course's grade options; otherwise an empty
	// numeric text field is offered.
	if((dbc.gradingType()).equals("customized")) {
	    optionstr = "Customized grades";
	    grbase_html = "<select name=grbase><option>"+dbc.customizedGradesHtml()+"</select>";
	}
	else {
	    optionstr = "Numeric option selected";
	    grbase_html = "<input name=grbase size=5 value="+grbase+">";
	}	
	Hashtable fields = new Hashtable();
	gSystem.globalValues(fields,unum);
	fields.put("course",course);
	fields.put("optionstr", optionstr);
	fields.put("next",next);
	fields.put("grbase",grbase_html);
	Parser.parseHtml(pathname+"new.html",fields,out,null);
    }


    void editAssignmentRecord(ServletOutputStream out, String unum, String assignid, String course, String pathname)
	throws Exception,  IOException 	{
 	dbAssignment arec= AssignmentCache.get(assignid, course);
	Hashtable fields = arec.getFields();
	gSystem.globalValues(fields,unum);

	if((arec.fields.get("type")).equals("A"))
	    fields.put("type_html","Assignment");
	else fields.put("type_html",arec.fields.get("type"));

	String grbase = arec.gradingBase();
	String grbase_html="";
	dbCourse dbc = CourseCache.get(course);
	String optionstr;

	if((dbc.gradingType()).equals("customized")) {
	    optionstr = "Customized grades";
	    // The current grading base is written as the first option, so the browser shows it
	    // selected by default.
	    grbase_html = "<select name=grbase><option>"+grbase+dbc.customizedGradesHtml()+"</select>";
	}
	else {
	    optionstr = "Numeric option selected";
	    grbase_html = "<input name=grbase size=5 value="+grbase+">";
	}

	// The current publish state is listed first so it is preselected; any stored value other than
	// "NO" leaves YES first.
	String publish_html = "<option>YES<option>NO";
	if((arec.fields.get("publish")).equals("NO"))
	    publish_html = "<option>NO<option>YES";
	
	fields.put("publish_html",publish_html);
	fields.put("grbase_html", grbase_html);
	fields.put("optionstr", optionstr);
	fields.put("course",course);
	// Lets the update find the stored record even if the id is edited on the form.
	fields.put("oldassignid", assignid);

	Parser.parseHtml(pathname+"edit.html",fields,out,null);
    }


    void deleteAssignment(ServletOutputStream out, String unum, String assignid,String course,String pathname, String answer)
	throws Exception, IOException {
	Hashtable fields= new Hashtable();
	gSystem.globalValues(fields,unum);
	fields.put("course",course);
	// A null answer renders the confirmation page, which posts DELETE back with an answer; YES and
	// NO render pathname without a suffix.
	if(answer == null) {
	    pathname+="confirm.html";
	    fields.put("message","<br>Do you really want to delete the assignment <i>"+Util.escapeHtml(assignid)+"</i>?");
	    fields.put("actionurl","updatemessage.html");
	    fields.put("comm","DELETE");
	    fields.put("assignid",Util.escapeHtml(assignid));
	} else if(answer.equals("YES")) {
	    AssignmentCache.delete(assignid, course);
	    fields.put("message","Assignment information has been succesfully deleted!");
	} else if(answer.equals("NO")) {
	    // NO sends the browser back two pages, yet the template below is still rendered.
	    out.println("<script language=JavaScript> history.go(-2);</script>");
	}
	Parser.parseHtml(pathname,fields,out,null);
    }


    void addAssignment(ServletOutputStream out, String unum, String course,  dbAssignment arec, String pathname)
	throws Exception,  IOException 	{
	try {
	    AssignmentCache.add(arec);
	    // After a successful add, the record's page is shown with "reload" rather than "don't
	    // reload".
	    browseAssignment(out, unum,arec.assignid,course,pathname, "reload");
	} catch (Exception e)  {
	    String message = e.getMessage();
	    // Messages containing "unique" are replaced with a readable duplicate-id notice; others
	    // are rethrown unchanged.
	    if( message.indexOf("unique") >= 0) 
		message = new String("This assignment login id exists in the system. <br> Please try another one.");
	    throw new Exception(message);
	}
    }

    void updateAssignment(ServletOutputStream out, String unum, String course,  dbAssignment arec, String pathname)
	throws Exception,  IOException 	{
		try {
	    gSystem.globalValues(new Hashtable(),unum);
	    AssignmentCache.update(arec);
	    browseAssignment(out, unum,arec.assignid, course,pathname, "reload");
	} catch (Exception e)  {
	    // On failure a page header is written first, so the error rendered by processInOut follows
	    // it.
	    out.println(Html.header("Assignment Records"));
	    String message = e.getMessage();
	    if( message.indexOf("unique") >= 0) 
		message = new String("This assignment login id exists in the system. <br> Please try another one.");
	    throw new Exception(message);
	}
    } 
    /**
     * Renders info.html under pathname with only the global values and the course.
     */
    void skip(ServletOutputStream out, String unum, String course,  String pathname)
	throws Exception,  IOException  {
	Hashtable fields= new Hashtable();
	gSystem.globalValues(fields,unum);
	fields.put("course",course);
	Parser.parseHtml(pathname+"info.html",fields,out,null);
	
    }

    void publish(ServletOutputStream out, String unum, String assignid, String course, String publish, String pathname) 
	throws Exception, IOException  {
	dbAssignment arec = AssignmentCache.get(assignid, course);
	String pub;
	// The publish parameter carries the current state and is toggled: "NO" becomes "YES", and any
	// other value becomes "NO".
	if( publish.equals("NO") ) pub = "YES"; else pub = "NO";
	arec.fields.put("publish",pub);
	// Setting the old id to the same id makes the update rewrite the existing record in place.
	arec.fields.put("oldassignid",assignid);
	AssignmentCache.update(arec);
	// The list is rendered with reload set to "INFOreload", and the script then sends the browser
	// back two pages.
	listAssignments(out, unum, course, pathname, false, "INFOreload");
	out.println("<script language=JavaScript> history.go(-2); ");
    }
}
