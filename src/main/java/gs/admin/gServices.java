/*
 * Serves one HTTP endpoint that reads a command from the "comm" parameter and dispatches it to an
 * admin page for course service records. Each handler builds a Hashtable of template values,
 * starting with gSystem.globalValues plus page-specific keys, and renders an HTML template through
 * Parser.parseHtml onto the response stream. Before a course command runs, the login in "unum"
 * goes through gSystem.accessPermission for the course code and a "SERVICE:"-prefixed command.
 * Records are read and written through StudentCache, and submitted forms become a dbStudent via
 * readServiceFields. Exceptions from any step are rendered by gSystem.error.
 */
package gs.admin;

import gs.cache.StudentCache;
import gs.conf.Configuration;
import gs.db.dbStudent;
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

/**
 * The servlet keeps no per-request state in fields; every handler gets what it needs as arguments
 * and builds its own template table.
 */
public class gServices extends HttpServlet {
    /**
     * Created once per servlet instance and shared by all request threads. Only accessPermission
     * is called through it; the other gSystem calls here are static.
     */
    public gSystem sys = new gSystem();
    
    /**
     * GET and POST both go through processInOut, so a link or a form can issue any command the
     * same way.
     */
    public void doPost(HttpServletRequest req,HttpServletResponse res) throws IOException, ServletException {
        processInOut(req, res);
    }
    public void doGet(HttpServletRequest req,HttpServletResponse res) throws IOException, ServletException {
        processInOut(req, res);
    }
    
    /**
     * The status and content type are set before the output stream is obtained and written to, so
     * they are in place before any page text is sent.
     */
    public void processInOut(HttpServletRequest req,HttpServletResponse res) throws IOException, ServletException {
        res.setStatus(HttpServletResponse.SC_OK);
        res.setContentType("text/html");
        ServletOutputStream servletOut = res.getOutputStream();
        // "unum" carries the service login and "comm" the command label, often a button caption
        // matched by substring below.
        String serviceLogin = req.getParameter("unum");
        String commandName = req.getParameter("comm");

        String courName = null;
        String courCode;
        String term;
        String year;

        try {
            // With no command, nothing is written and the method returns at once.
            if(commandName == null) {
              return;
            }
            else if (serviceLogin == null) throw new Exception("State lost: Unknown cours or user!.");
            else if (commandName.indexOf("System Services") >= 0) {
                // Commands containing "System Services" are checked against the "ALL" scope
                // instead of a course, so they need no course parameters. The menu is shown and
                // dispatch ends.
                sys.accessPermission(serviceLogin,"ALL","SERVICE:"+commandName);
                serviceMenu(servletOut,serviceLogin,req.getPathTranslated());
                return;
            }

            // The course code comes from "course" if present. Otherwise it is built by plain
            // concatenation, e.g. coursename "CS101", term "S", year "1" gives "CS101S1". A
            // missing term or year becomes the text "null" inside the code.
            courCode = req.getParameter("course");
            if(courCode == null) {
                courName = req.getParameter("coursename");
                if(courName == null || serviceLogin == null)
                    throw new Exception("State lost: Unknown course or user!.");
                term = req.getParameter("term");
                year = req.getParameter("year");
                courCode = courName + term + year;
            }

            // Every course command passes this check before dispatch. If it throws, the catch
            // below renders the error and no handler runs.
            sys.accessPermission(serviceLogin,courCode,"SERVICE:" +commandName);
            // The first matching branch wins, so a label that contains two of these phrases
            // reaches the earlier one. Matching is case-sensitive: the exact "PREFERENCES" saves
            // settings, while any label containing "Preferences" only shows them.
            if(commandName.indexOf("Password Assignment") >= 0) {
                passwordAssignPage(servletOut,serviceLogin,courCode,req.getPathTranslated());
            }
            else if(commandName.equals("PREFERENCES")) {
                systemSettings(servletOut,serviceLogin,req.getPathTranslated(),req);
            }
            else if(commandName.indexOf("Preferences") >= 0) {
                currentSettingsPage(servletOut,serviceLogin,courCode,req.getPathTranslated());
            }
            else if (commandName.equals("CHANGE")){
                // CHANGE assigns a systems login and password to the record named by "accesscode",
                // through passwordAssign.
                passwordAssign(servletOut,serviceLogin,courCode,req.getParameter("accesscode"), req.getParameter("systemslogin"), req.getParameter("systemspwd"), req.getPathTranslated());
            }

            else if (commandName.indexOf("Majordomo Subscription") >= 0){
                majordomoPage(servletOut,serviceLogin,courCode,req.getPathTranslated());
            }
            else if (commandName.indexOf("Backup") >= 0){
                backupPage(servletOut,serviceLogin,courCode,req.getPathTranslated());
            }
            else if (commandName.equals("SHOW")){
                // The "don't reload" text reaches the template as its "reload" value. Add and
                // update pass "reload" instead.
                browseService(servletOut, serviceLogin, courCode, req.getPathTranslated(),req.getParameter("accesscode"), "don't reload");
            }
            else if(commandName.equals("NEW")){
                newService(servletOut,serviceLogin,courCode,req.getPathTranslated());
            }
            else if (commandName.equals("SKIP")){
                skip(servletOut, serviceLogin, courCode,req.getPathTranslated());
            }
            else if (commandName.equals("INFO")){
                infoPage(servletOut,serviceLogin,courCode,req.getPathTranslated());
            }
            else if (commandName.equals("CANCEL")){
                // CANCEL renders no template. The browser script steps back two pages in history.
                servletOut.println("<script language=JavaScript> history.go(-2);</script>");
            }
            else if (commandName.equals("EDIT")){
                editServiceRecord(servletOut, serviceLogin, courCode, req.getPathTranslated(),req.getParameter("accesscode"));
            }
            else if (commandName.equals("DELETE")){
                deleteService(servletOut,serviceLogin, courCode, req.getPathTranslated(),req.getParameter("accesscode"),req.getParameter("answer"));
            }
            else if (commandName.equals("UPDATE")){
                // UPDATE and ADD first turn the form into a dbStudent. readServiceFields throws on
                // empty required fields before anything is stored.
                updateService(servletOut, serviceLogin, courCode, readServiceFields(req), req.getPathTranslated());
            }
            else if(commandName.equals("ADD")){
                addService(servletOut, serviceLogin, courCode, readServiceFields(req), req.getPathTranslated());
            }
            else if (commandName.equals("BEFORELOGIN")){
                serviceMenu(servletOut,serviceLogin,req.getPathTranslated());
            }
            else if ("".equals("ACCESS")){
                accessPage(servletOut,serviceLogin,courCode,req.getPathTranslated(),req.getParameter("lgn"),req.getParameter("pwd"));
            }
            else if ("".indexOf("Personal Info Access") >= 0){
                personalInfo(servletOut,serviceLogin, courCode,req.getPathTranslated(), "don't reload");
            }
            else if ("".indexOf("Personal Info Access") >= 0){
                personalInfo(servletOut,serviceLogin, courCode,req.getPathTranslated(), "don't reload");
            }
            else if ("".indexOf("Personal Record Update") >= 0){
                personalRecordUpdate(servletOut, serviceLogin,courCode, req.getPathTranslated());
            }
            else if ("".equals("UPDATE")){
                serviceUpdate(servletOut, serviceLogin,courCode, readServiceFields(req),req.getPathTranslated());
            }
            else if ("".indexOf("Course Grades Access") >= 0){
                showGrades(servletOut, serviceLogin, courCode,req.getPathTranslated());
            }
            else if ("".indexOf("Password Change") >= 0){
                changePasswordPage(servletOut, serviceLogin, courCode,req.getPathTranslated());
            }
            else if ("".indexOf("Post Office") >= 0){
                postOffice(servletOut, serviceLogin, courCode, req.getPathTranslated());
            }
            else if ("".indexOf("Class List") >= 0){
                classList(servletOut,serviceLogin,courCode,req.getPathTranslated());
            }
            else if ("".equals("CHANGE")){
                changePassword(servletOut,serviceLogin,courCode,req.getParameter("gspwd"), req.getPathTranslated());
            }
            else if ("".indexOf("Course Survey") >= 0){
                surveyMenu(servletOut,serviceLogin,courCode,req.getPathTranslated());
            }
            else if ("".equals("FILL SURVEY")){
                surveyPage(servletOut,serviceLogin,courCode,req.getPathTranslated(),req.getParameter("surveyname"));
            }
            else if ("".equals("SURVEYCOMPLETE")){
                storeSurvey(servletOut,serviceLogin,courCode,req.getPathTranslated(), req.getParameter("surveyname"), req.getParameter("survey"));
            }
        }
        catch(Exception e) {
            // Errors from the permission check, from parsing and from handlers all end here.
            // Several handlers throw messages that already contain HTML such as <h2> with escaped
            // values, and gSystem.error writes them to the same stream.
            gSystem.error(servletOut,e);
        }
        servletOut.close();
    }
    
    /**
     * Builds a dbStudent from form parameters in the layout that add and StudentCache.update take.
     * Only the five fields tested below are required.
     */
    public dbStudent readServiceFields(HttpServletRequest req) throws Exception{
        String acCode;
        String firstName;
        String midName;
        String lastName;
        String gsPwd;
        String gsConfirmPwd;
        dbStudent student = new dbStudent();

        acCode = req.getParameter("accesscode");
        firstName = req.getParameter("firstname");
        midName = req.getParameter("midname");
        lastName = req.getParameter("lastname");
        gsPwd = req.getParameter("gspwd");
        gsConfirmPwd = req.getParameter("confirmgspwd");

        // Each of these five parameters is compared to the empty string. If any is empty, the user
        // sees the message about the fields in red.
        if(acCode.equals("") || firstName.equals("") || lastName.equals("") || gsPwd.equals("") || gsConfirmPwd.equals(""))
            throw new Exception("Please enter in all the fields in red!");

        // The remaining fields are copied as sent, so a parameter absent from the form is stored
        // as null.
        student.fields.put("course",req.getParameter("course"));
        student.fields.put("idnum",req.getParameter("idnum"));
        student.fields.put("serviceid",req.getParameter("serviceid"));
        student.fields.put("class",req.getParameter("class"));
        student.fields.put("email",req.getParameter("email"));
        student.fields.put("dept",req.getParameter("dept"));
        student.fields.put("url",req.getParameter("url"));
        student.fields.put("picurl",req.getParameter("picurl"));
        student.fields.put("systemslogin",req.getParameter("systemslogin"));
        student.fields.put("systemspwd",req.getParameter("systemspwd"));

        // "oldaccesscode" carries the code the record had when editServiceRecord built the form,
        // so the submitted "accesscode" may differ from it.
        student.fields.put("oldaccesscode",req.getParameter("oldaccesscode"));
        student.fields.put("accesscode",acCode);
        student.fields.put("firstname",firstName);
        student.fields.put("midname",midName);
        student.fields.put("lastname",lastName);

        student.fields.put("gspwd",gsPwd);
        // setIdentification runs only after gspwd is in the field table; changePassword keeps the
        // same order.
        student.setIdentification();

        return student;
    }

    /**
     * gSystem.globalValues and then Configuration.readConfiguration write into the same table, so
     * if a key is set by both, the configuration value is the one rendered.
     */
    void currentSettingsPage(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        Configuration.readConfiguration(aTable);
        Parser.parseHtml(htmlFile,aTable,servletOut,null);
    }

    /**
     * Renders the page at the request's translated path with global values only, no course.
     */
    void serviceMenu(ServletOutputStream servletOut,String sl,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        Parser.parseHtml(htmlFile,aTable,servletOut,null);
    }

    /**
     * By default five columns are selected, and the parser gets the same five names. With
     * showEmail, every column is selected and the names come from getFieldNames, so the parser's
     * list still matches the result set. Rows are ordered by last name, then first name, with an
     * empty filter.
     */
    void listServices(ServletOutputStream servletOut,String sl, String course,String htmlFile,boolean showEmail) throws Exception,IOException {
        ResultSet rs;
        dbStudent student;
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        aTable.put("course",course);
        String fieldNames = "accesscode,firstname,midname,lastname,url";
        String selectNames = fieldNames;
        student = new dbStudent();
        if(showEmail){
            fieldNames = student.getFieldNames();
            selectNames = "*";
        }
        rs = student.records(selectNames,"","lastname,firstname");
        Parser.parseHtml(htmlFile,aTable,servletOut,new RecordParser(rs,fieldNames));
    }

    /**
     * The course is put into the table before the global values, so a global value with the key
     * "course" would replace it.
     */
    void infoPage(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        aTable.put("course",course);
        gSystem.globalValues(aTable,sl);
        Parser.parseHtml(htmlFile,aTable,servletOut,null);
    }

    void browseService(ServletOutputStream servletOut,String sl,String course,
    String htmlFile,String acCode,String reloadFlag) throws Exception,IOException {
        // Codes shorter than three characters are rejected, e.g. "ab" throws and "abc" goes on.
        // The code is HTML-escaped before it enters the message.
        if(acCode.length()<3)
            throw new Exception("<h2>ERROR:Illegal service login name '" + Util.escapeHtml(acCode) + "'.</h2>");
        try{
			
            // The cached record's field table becomes the template table. Global values, course
            // and reload are written into it afterwards, so they replace record fields with the
            // same keys.
            Hashtable aTable = StudentCache.get(acCode,course).getFields();
            gSystem.globalValues(aTable,sl);
            aTable.put("course",course);
	    aTable.put("reload",reloadFlag);
            Parser.parseHtml(htmlFile,aTable,servletOut,null);
        } catch (Exception e) {
            // Any failure in lookup or rendering is wrapped with the escaped code. The inner
            // message is included as it is.
            throw new Exception("<h2>ERROR at browsing service " + Util.escapeHtml(acCode) + ": " + e.getMessage() + "</h2>");
        }
    }

    void newService(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        aTable.put("course",course);
        // htmlFile is used as a prefix, and a file name is appended to it. For example, a
        // translated path "/pages/" gives "/pages/new.html".
        Parser.parseHtml(htmlFile + "new.html",aTable,servletOut,null);
    }

    /**
     * accesscode and oldaccesscode both start as the current code. When the user edits accesscode
     * in the form, oldaccesscode still names the stored record.
     */
    void editServiceRecord(ServletOutputStream servletOut,String sl,String course,String htmlFile,String acCode) throws Exception,IOException {
        Hashtable aTable = StudentCache.get(acCode,course).getFields();
        gSystem.globalValues(aTable,sl);
	aTable.put("course",course);
        aTable.put("accesscode",acCode);
        aTable.put("oldaccesscode",acCode);
        Parser.parseHtml(htmlFile + "edit.html",aTable,servletOut,null);
    }

    /**
     * Deletion takes two requests. With no answer, confirm.html is shown with a hidden
     * comm=DELETE, course and accesscode, so the form posts back here with "answer". With YES, the
     * record is removed from the cache and htmlFile itself is rendered with a message. With NO,
     * the history script is written and htmlFile is still rendered with the global values only.
     * Any other answer renders htmlFile with the global values only.
     */
    void deleteService(ServletOutputStream servletOut,String sl,String course,String htmlFile,String acCode,String answer) throws Exception,IOException {
        String resultHtmlFile = htmlFile;
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        if(answer == null) {
            resultHtmlFile += "confirm.html";
            aTable.put("message","<br>Do you really want to delete the service <i>" + Util.escapeHtml(acCode) + "</i>?");
            aTable.put("actionurl","updatemessage.html");
            aTable.put("comm","DELETE");
	    aTable.put("course",course);
            aTable.put("accesscode",Util.escapeHtml(acCode));
        }
        else if(answer.equals("YES")) {
            StudentCache.delete(acCode,course);
            aTable.put("message","Service information has been succesfully deleted!");
        }
        else if(answer.equals("NO")) {
            servletOut.println("<script language=JavaScript> history.go(-2);</script>");
        }
        Parser.parseHtml(resultHtmlFile,aTable,servletOut,null);
    }

    /**
     * After student.add succeeds, the new record is shown through browseService with browse.html
     * and the "reload" flag. The catch also covers failures while browsing.
     */
    void addService(ServletOutputStream servletOut,String sl,String course,dbStudent student,String htmlFile) throws Exception,IOException {
		try {
			student.add();
			browseService(servletOut, sl, course, htmlFile+"browse.html",student.accesscode,"reload");
		} catch (Exception e) {
			String mess = e.getMessage();
			// A message containing "unique", such as a unique-constraint failure, is replaced with
			// a readable duplicate-login text. Other messages pass through unchanged.
			if(mess.indexOf("unique") >= 0)
				mess = new String("This service login id exists in the system. <br> Please try another one.");
			throw new Exception(mess);
		}
	}
    
    /**
     * Stores the edited record through StudentCache.update, then shows it again with browse.html
     * and "reload".
     */
    void updateService(ServletOutputStream servletOut,String sl,String course,dbStudent student,String htmlFile) throws Exception,IOException {
		try {
			Hashtable aTable = new Hashtable(); 
			gSystem.globalValues(aTable,sl);	 
			StudentCache.update(student);
			browseService(servletOut,sl,course,htmlFile + "browse.html", student.accesscode, "reload");
		}
		catch(Exception e) {
	    	// On failure, a page header is written before rethrowing, so the error output from
	    	// processInOut follows that header.
	    	servletOut.println(Html.header("Service Records"));
			String mess = e.getMessage();
			if(mess.indexOf("unique") >= 0)
				mess = new String("This service login id exists in the system. <br> Please try another one.");
			throw new Exception(mess);
		}
    }
    
    /**
     * Renders info.html under htmlFile, with course and the global values.
     */
    void skip(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable table = new Hashtable();
        gSystem.globalValues(table,sl);
        table.put("course",course);
        Parser.parseHtml(htmlFile + "info.html",table,servletOut,null);
    }

    /**
     * A successful StudentCache.accessCheck, with gSystem.DONTASKPWD, gives serviceMenu.html and
     * the login it returns. An exception whose message contains "GS:" gives denied.html with the
     * login "unknown". Any other exception is rethrown.
     */
    void accessPage(ServletOutputStream servletOut,String sl, String course,String htmlFile,String lgn,String pwd) throws Exception,IOException {
        String page = htmlFile;
        String userLogin;
        Hashtable aTable = new Hashtable();

        try {
            // The login returned here, not the "unum" value, is the one passed to globalValues
            // below.
            userLogin = StudentCache.accessCheck(course,lgn,pwd,gSystem.DONTASKPWD);
            page += "serviceMenu.html";
        }
        catch (Exception e) {
            if(e.getMessage().indexOf("GS:") < 0) throw e;
            page += "denied.html";
            userLogin ="unknown";
        }
        gSystem.globalValues(aTable,userLogin);
        aTable.put("course",course);
        Parser.parseHtml(page,aTable,servletOut,null);
    }

    /**
     * The record is looked up by the service login with getbyID, not by access code, so the page
     * shows the caller's own record.
     */
    void personalInfo(ServletOutputStream servletOut,String sl, String course,String htmlFile, String reloadFlag) throws Exception,IOException {
        try{
            Hashtable aTable = StudentCache.getbyID(sl,course).getFields();
            gSystem.globalValues(aTable,sl);
            aTable.put("course",course);
	    aTable.put("reload",reloadFlag);
            Parser.parseHtml(htmlFile + "browse.html",aTable,servletOut,null);
        } catch (Exception e) {
            throw new Exception("<h2>ERROR at browsing service " + Util.escapeHtml(sl) +e.getMessage() + "</h2>");
        }
    }

    /**
     * Opens edit.html filled with the caller's own record, found by service login.
     */
    void personalRecordUpdate(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = StudentCache.getbyID(sl,course).getFields();
        gSystem.globalValues(aTable,sl);
	aTable.put("course",course);
        Parser.parseHtml(htmlFile + "edit.html",aTable,servletOut,null);
    }

    /**
     * Applies form fields to the caller's own record. The stored accesscode, which is also written
     * as oldaccesscode, and the stored gspwd replace the submitted ones, so neither can be changed
     * through this path. The cached record then takes the whole new field table and goes through
     * updateService.
     */
    void serviceUpdate(ServletOutputStream servletOut,String sl, String course,dbStudent fieldsStudent,String htmlFile) throws Exception,IOException {
        dbStudent student = StudentCache.getbyID(sl,course);
        fieldsStudent.fields.put("oldaccesscode",student.fields.get("accesscode"));
        fieldsStudent.fields.put("accesscode",student.fields.get("accesscode"));
        fieldsStudent.fields.put("gspwd",student.fields.get("gspwd"));

        student.fields = fieldsStudent.fields;
        updateService(servletOut,sl,course,student,htmlFile);
    }

    /**
     * grades.html is filled from the caller's own record fields plus the global values and course.
     */
    void showGrades(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = StudentCache.getbyID(sl,course).getFields();
        gSystem.globalValues(aTable,sl);
        aTable.put("course",course);
        Parser.parseHtml(htmlFile + "grades.html",aTable,servletOut,null);
    }

    void postOffice(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
	aTable.put("course",course);
        // Whatever dbStudent.postOffice returns for the course is put into the template under the
        // key "office".
        aTable.put("office",new dbStudent().postOffice(course));
        Parser.parseHtml(htmlFile + "postOffice.html",aTable,servletOut,null);
    }

    void backupPage(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
		// Like infoPage, but the course is put in after the global values, so here the course
		// value wins.
		aTable.put("course",course);
        Parser.parseHtml(htmlFile,aTable,servletOut,null);
    }

    void majordomoPage(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable table = new Hashtable();
        gSystem.globalValues(table,sl);
	table.put("course",course);
        dbStudent student = new dbStudent();
        // majordomoList fills a three-slot array. Slot 0 goes to "emails", slot 1 to "nologin" and
        // slot 2 to "noemail"; the keys are not in slot order.
        String[] emailListsTo = new String[3];
        student.majordomoList(course, emailListsTo);
        table.put("emails",emailListsTo[0]);
        table.put("noemail",emailListsTo[2]);
        table.put("nologin",emailListsTo[1]);
        Parser.parseHtml(htmlFile,table,servletOut,null);
    }

    /**
     * The RecordParser gets the rows and the field names from the same course, so each row's
     * columns match the placeholders it fills.
     */
    void passwordAssignPage(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        aTable.put("course",course);
        dbStudent student = new dbStudent();
        Parser.parseHtml(htmlFile,aTable,servletOut,
        new RecordParser(student.classPasswordList(course),student.classPasswordListFields(course)));
    }

    /**
     * The password change goes through a new dbStudent, not the cache. StudentCache.revert is then
     * called for the same code and course. The result page is rendered with an empty table,
     * without global values.
     */
    void passwordAssign(ServletOutputStream servletOut,String sl,String course,
    String acCode,String login,String pwd,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        dbStudent student = new dbStudent();
        student.changePassword(acCode,course,login,pwd);
        StudentCache.revert(acCode,course);
        Parser.parseHtml(htmlFile,aTable,servletOut,null);
    }

    /**
     * The table starts from the caller's own record, and the class rows come from a separate
     * classList query for the course.
     */
    void classList(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = StudentCache.getbyID(sl,course).getFields();
        gSystem.globalValues(aTable,sl);
        aTable.put("course",course);
        dbStudent student = new dbStudent();
        Parser.parseHtml(htmlFile + "classList.html",aTable,servletOut,
        new RecordParser(student.classList(course),student.classListFields(course)));
    }

    /**
     * Opens password.html with the caller's own record, found by service login.
     */
    void changePasswordPage(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = StudentCache.getbyID(sl,course).getFields();
        gSystem.globalValues(aTable,sl);
        aTable.put("course",course);
        Parser.parseHtml(htmlFile + "password.html",aTable,servletOut,null);
    }

    /**
     * gspwd is set before setIdentification, matching readServiceFields. The change is then
     * written through StudentCache.update, and a failure there aborts before any page is rendered.
     */
    void changePassword(ServletOutputStream servletOut,String sl, String course,String pwd,String htmlFile) throws Exception,IOException {
        dbStudent student = StudentCache.getbyID(sl, course);
        student.fields.put("gspwd",pwd);
        student.setIdentification();
        StudentCache.update(student);
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        Parser.parseHtml(htmlFile,aTable,servletOut,null);
    }

    void surveyMenu(ServletOutputStream servletOut,String sl, String course,String htmlFile) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
	aTable.put("course",course);
        // Lists each survey name once for the course, with the course bound as a query parameter.
        // The template sits under "survey/" beneath htmlFile.
        ResultSet rs = new dbSurvey().records("DISTINCT surveyname","course=?","",course);
        Parser.parseHtml(htmlFile + "survey/surveyMenu.html",aTable,servletOut,new RecordParser(rs,"surveyname"));
    }

    void surveyPage(ServletOutputStream servletOut,String sl, String course,String htmlFile,String surName) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        aTable.put("course",course);
        // A survey name is required before its questions are loaded.
        if(surName == null)
                    throw new Exception("Please select an existing  survey first!");
        aTable.put("surveyname",surName);
        dbSurvey survey = new dbSurvey();
        Parser.parseHtml(htmlFile,aTable,servletOut,
        new RecordParser(survey.surveyQuestions(course,surName),survey.surveyQuestionsFields(course,surName)));
    }

    void storeSurvey(ServletOutputStream servletOut,String sl, String course,String htmlFile, String surName, String result) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        dbSurvey survey = new dbSurvey();
        // The result is saved under the access number that StudentCache.findAccessNumber finds for
        // the service login, not under the login itself.
        survey.saveSurvey(StudentCache.findAccessNumber(sl),course,surName,result);
        Parser.parseHtml(htmlFile,aTable,servletOut,null);
    }

    void systemSettings(ServletOutputStream servletOut,String sl,String htmlFile,HttpServletRequest req) throws Exception,IOException {
        Hashtable aTable = new Hashtable();
        gSystem.globalValues(aTable,sl);
        // Settings are read straight from the request. The page renders only if
        // Configuration.setConfiguration returns without throwing.
        Configuration.setConfiguration(req);
        Parser.parseHtml(htmlFile,aTable,servletOut,null);
    }
}
