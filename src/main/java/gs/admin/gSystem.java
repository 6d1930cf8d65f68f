/*
 * Holds the grading server's shared settings (base URLs, local paths, page look), its record
 * caches, its error and access log writers and an XML "global" element, all as static fields used
 * by the whole process. The constructor loads the configuration, then builds the global element
 * from the current field values, then creates the XSL processor. Pages receive the settings either
 * as template parameters from globalValues or as a copy of the global element via addGlobalTree,
 * so constructGlobalTree must have run before addGlobalTree. The log writers stay null until
 * openErrorLogFile or openAccessLogFile runs. accessPermission logs each request and then grants
 * or refuses it by matching keywords in the request message against the user's privilege number.
 */
package gs.admin;

import com.lotus.xsl.XMLParserLiaisonDefault;
import com.lotus.xsl.XSLProcessor;
import com.lotus.xsl.xml4j.ProcessXSL;

import gs.cache.AssignmentCache;
import gs.cache.CourseCache;
import gs.cache.StudentCache;
import gs.cache.UserCache;
import gs.conf.Configuration;
import gs.db.U;
import gs.db.database;
import gs.db.query;
import gs.html.Parser;
import gs.util.Util;
import gs.xml.xXML;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class gSystem {

	/**
	 * These URL and look fields are read when used by globalValues, but copied only once into the
	 * global element by constructGlobalTree, so a later change reaches addGlobalTree pages only
	 * after the tree is rebuilt.
	 */
	public static String host ="http://gradesys.example:5757";
	public static String home ="http://gradesys.example:5757/HtdocsGrdSys/";
	/**
	 * error() joins localdir, htdocs and admin with "error.html", giving
	 * "/home/grader/oserver/HtdocsGrdSys/admin/error.html" with these values, so each part must
	 * keep its trailing slash.
	 */
	public static String localdir ="/home/grader/oserver/";
	public static String images ="http://gradesys.example:5757/HtdocsGrdSys/images";
	public static String htdocs ="HtdocsGrdSys/";
	public static String help ="report/manuals/";
	public static String cgi="http://gradesys.example:5757/DB";
	public static String admin="admin/";
	public static String servlet="GS";
	/**
	 * htpasswd holds the command and its options as space-separated words, and htpasswdCommand
	 * appends pwdfile, login and password after them.
	 */
	public static String htpasswd="";
	public static String pwdfile="";
	public static String style="<link rel='stylesheet' type='text/css' href='/Grading/styles.css'>";
	public static String bgcolor="white";
	public static String background="none.gif";
	
	public static boolean DONTASKPWD=false;
	
	public static UserCache usr_cache;
	public static CourseCache crs_cache;
	public static StudentCache std_cache;
	public static AssignmentCache asgn_cache;
	/**
	 * Counts recordAccess calls since startup so that the access log is flushed on every fifth
	 * line; it is never reset.
	 */
	public static int acclcount=0;

	/**
	 * Both writers stay null until their open method succeeds, and they are opened in append mode
	 * so restarts keep older entries.
	 */
	public static PrintWriter errl=null;
	public static PrintWriter accl=null;
	/**
	 * Set to true only after the error log opened without an IOException; error(toclient,
	 * Exception) writes stack traces only while it is true.
	 */
	public static boolean ErrorLog = false;
	public static String ELogFile="/home/grader/oserver/GrdSys/servlets/gs/log/error_log.dat";

	public static boolean AccessLog = false;
	public static String AccessLogFile="/home/grader/oserver/GrdSys/servlets/gs/log/access_log.dat";


	public static Document tree;
	/**
	 * The "global" element built by constructGlobalTree; addGlobalTree copies it into other
	 * documents rather than moving it.
	 */
	public static Element root;
	public static xXML xml = new xXML();
	/**
	 * Created by initializeXML; each call replaces the processor shared by all callers.
	 */
	public static XSLProcessor p;
	public static String resultns; 
	public static Document emptydoc;
	


/**
 * Runs its three steps in order: the configuration is loaded before the tree copies the settings,
 * so the tree holds the loaded values. As every field is static, each new instance rebuilds root
 * and p for the whole process.
 */
public gSystem(){

	Configuration configuration = new Configuration();
	configuration.loadConfiguration();
	constructGlobalTree();
	initializeXML();
	
}

public static void initializeXML() {
	XMLParserLiaisonDefault xp = new ProcessXSL();
	// turn off XML parser validation
	xp.m_use_validation = false;
	// The processor wraps the liaison configured just above, so validation is off for every
	// transform it runs.
	p = new XSLProcessor(xp);				
	resultns = new String("DEBUG");
								       
}
	
/**
 * Adds the same eight settings the global element holds, plus "unum" set to the caller's id,
 * overwriting any entries already under those keys. Hashtable refuses null values, so a null auth
 * or null setting throws NullPointerException here.
 */
public static void globalValues(Hashtable parameterhashtable, String auth){ 

	parameterhashtable.put("host",host);
	parameterhashtable.put("help",help);
	parameterhashtable.put("cgi",cgi);
	parameterhashtable.put("servlet",servlet);
	parameterhashtable.put("images",images);
	parameterhashtable.put("style",style);
	parameterhashtable.put("bgcolor",bgcolor);
	parameterhashtable.put("background",background);
	parameterhashtable.put("unum",auth);

}

/**
 * Any exception is swallowed with only a marker line printed on standard output. Because root is
 * assigned before the children are added, a failure part-way leaves root as a partly filled
 * element.
 */
public static void constructGlobalTree(){

	try {
		Document xml_doc = xml.giveMeEmptyDocument();

		Element top = xml.makeMeRoot(xml_doc,"global");
		root = top;
			
		xml.addMyTextNode(xml_doc,top,"host",host);
		xml.addMyTextNode(xml_doc,top,"help",help);
		xml.addMyTextNode(xml_doc,top,"cgi",cgi);
		xml.addMyTextNode(xml_doc,top,"servlet",servlet);
		xml.addMyTextNode(xml_doc,top,"images",images);
		xml.addMyTextNode(xml_doc,top,"style",style);
		xml.addMyTextNode(xml_doc,top,"bgcolor",bgcolor);
		xml.addMyTextNode(xml_doc,top,"background",background);

		
	}catch(Exception e){System.out.println(";;;;;;");}

}

/**
 * The target document must already have a document element. importNode with deep set to true
 * copies root and all its text children into this document, since a DOM node cannot be appended to
 * a document other than the one that owns it.
 */
public static void addGlobalTree(Document xml_doc) throws Exception{

	
	Element top = xml_doc.getDocumentElement();

	top.appendChild(xml_doc.importNode(root,true));

}

/**
 * Adds <user><unum>auth</unum></user> as a new child of the document element.
 */
public static void addUserTree(Document xml_doc,String auth)throws Exception{

	Element top = xml_doc.getDocumentElement();
		
	Element rnode=xml.addMyNode(xml_doc,top,"user");

	xml.addMyTextNode(xml_doc,rnode,"unum",auth);
	
}


/**
 * Adds a <function> text element naming the requested function directly under the document
 * element.
 */
public static void addFunction(Document xml_doc,String function)throws Exception{

	Element top = xml_doc.getDocumentElement();

	xml.addMyTextNode(xml_doc,top,"function",function);

}

public static String[] htpasswdCommand(String login,String pwd){ // the words of HTPASSWD, then the password file, login and password, each one argument

	// Trimming first keeps leading or trailing spaces from producing empty words; e.g. "htpasswd
	// -b" splits into ["htpasswd", "-b"].
	String[] words=htpasswd.trim().split("\\s+");
	// copyOf pads the array with three null slots that the next lines fill, so "htpasswd -b" gives
	// ["htpasswd", "-b", pwdfile, login, pwd].
	String[] command=Arrays.copyOf(words,words.length+3);
	command[words.length]=pwdfile;
	command[words.length+1]=login;
	command[words.length+2]=pwd;
	return command;

}

/**
 * Empties the four record caches through their static clear methods and closes all open queries,
 * so the next lookups reload from the database.
 */
public static void clearMemory(){

	UserCache.clear();
	CourseCache.clear();
	StudentCache.clear();
	AssignmentCache.clear();
	query.closeAll();
	
}


/**
 * Only flushes the shared writers and does not close them; it runs only when an instance is
 * garbage-collected.
 */
protected void finalize() {

	if(errl!=null) errl.flush();
	if(accl!=null) accl.flush();
}




/*------------------------------- BEGIN: COSAS RELACIONADAS CON ERRORES------------------------*/
public static void error(ServletOutputStream toclient,String er)throws IOException,ServletException{

	try{

		// Parameters for the error.html template: the message under "error" plus the global
		// settings, with an empty user id.
		Hashtable parameterhashtable=new Hashtable();

		if (er==null) er="--NULL-MESSAGE--";//SI se pasa un mensaje === null que no imprima nulo a la salida
		
		parameterhashtable.put("error",er);

		gSystem.globalValues(parameterhashtable,"");
		Parser.parseHtml(localdir+htdocs+admin+"error.html",parameterhashtable,toclient,null);
	
	} catch (Exception e){

		// Fallback when the template cannot be rendered: writes a bare HTML heading with the
		// rendering exception's message straight to the client.
		toclient.println("<h2>ERROR : "+e.getMessage()+
		" while printing error page</h2> <font face=helvetica color=red> Please report to"+
		" <a href=\"mailto:admin@gradesys.example\">admin@gradesys.example</a>.<br></font>");
		
	}

}

/**
 * Shows the exception's message on the error page and then, if the error log is open, appends its
 * stack trace. A null message is replaced by the other overload's placeholder.
 */
public static void error(ServletOutputStream toclient,Exception e)throws IOException,ServletException{

	try{

		// Failures while rendering are discarded so that the stack trace is still logged below.
		error(toclient,e.getMessage());

	} catch (Exception exc){}

	if(!ErrorLog) return;
	
	e.printStackTrace(errl);
	
	// Flushing after each trace puts it in the file at once instead of leaving it in the writer's
	// buffer.
	errl.flush();

	

}

/**
 * An IOException leaves ErrorLog false and is rethrown as a plain Exception whose text includes an
 * HTML line break and the I/O message.
 */
public static void openErrorLogFile()throws Exception,IOException{ //abre el archive del log si hay problemas entonces lo contesta

	try{

	errl = new PrintWriter(new DataOutputStream(new FileOutputStream(ELogFile,true)));

	System.out.println("Error Log File opened! \n\t"+ELogFile);

	ErrorLog = true;

	}catch(IOException ioe){

		ErrorLog=false;

		String mss="Error Log File not opened properly, check your path please. <br>\n"+
		ioe.getMessage();
	
		System.out.println(mss);
	
		throw new Exception(mss);
	}


}


/**
 * If close throws, for example because errl is still null, the failure is printed and rethrown and
 * ErrorLog keeps its old value.
 */
public static void closeErrorLogFile()throws Exception{

	try{

	errl.close();

	ErrorLog = false;

	System.out.println("Error Log File closed!");

	}catch (Exception e){

		System.out.println("Error Log File could not be CLOSED properly\n"+e.getMessage());

		throw e;

	}
}

/*------------------------------- END: COSAS RELACIONADAS CON ERRORES------------------------*/




/*------------------------------- BEGIN: COSAS RELACIONADAS CON RECORD ACCESSES ------------------------*/


public static void recordAccess(String auth,String acl,String mes) throws IOException,ServletException{

	

	// The access log must have been opened first, because accl is used here without a null or
	// AccessLog check.
	acclcount++;
	
	String ct=new java.util.Date().toString();

	// Each entry is one pipe-separated line: message, user id, ACL entry, then the time as
	// Date.toString() prints it.
	accl.println(mes+"|"+auth+"|"+acl+"|"+ct);

	// Flushes on counts 5, 10, 15 and so on, so up to four of the latest entries can sit in the
	// buffer until the next flush or close.
	if((acclcount%5)==0) accl.flush();

}

/**
 * Mirrors openErrorLogFile for the access log: append mode, AccessLog true only on success,
 * IOException rethrown as Exception.
 */
public static void openAccessLogFile()throws Exception,IOException{ //abre el archive del log si hay problemas entonces lo contesta

	try{

	accl = new PrintWriter(new DataOutputStream(new FileOutputStream(AccessLogFile,true)));

	System.out.println("Access Log File opened! \n\t"+AccessLogFile);

	AccessLog = true;

	}catch(IOException ioe){

		AccessLog=false;

		String mss="Access Log File not opened properly, check your path please. <br>\n"+
		ioe.getMessage();
	
		System.out.println(mss);
	
		throw new Exception(mss);
	}


}


/**
 * As with closeErrorLogFile, a failed close is printed and rethrown and AccessLog is left
 * unchanged.
 */
public static void closeAccessLogFile()throws Exception{

	try{

	accl.close();

	AccessLog = false;

	System.out.println("Access Log File closed!");

	}catch (Exception e){

		System.out.println("Access Log File could not be CLOSED properly\n"+e.getMessage());

		throw e;

	}
}


/*------------------------------- END: COSAS RELACIONADAS CON RECORD ACCESSES ------------------------*/


public boolean accessPermission(String auth,String acl,String mes) throws Exception{ // [1] user id [2] required ACL entry [3] request message


	// Exam-open requests are granted before logging and before the user lookup, so they leave no
	// access log entry and need no known user.
	if((mes.indexOf("TAKEEXAM-OPEN"))>=0){ return true;  }


	// Every other request is logged before the decision, so refused requests appear in the access
	// log too.
	recordAccess(auth,acl,mes);

	database user=UserCache.get(auth);
	String acl_uam = (String)user.fields.get("ACL");
	// The privilege field must hold an integer string or parseInt throws. In the gate below,
	// smaller numbers mean more rights: a user passes if prv is at most U.SUPER, if the user's ACL
	// string contains the requested entry as a substring, if the requested entry contains "ALL",
	// or if the message mentions COURSE_RECORDS.
	int prv = Integer.parseInt((String)user.fields.get("privilige"));
	
	//////////////// Permission to USERS ///////////////////////
	if((prv<=U.SUPER) || (acl_uam.indexOf(acl)>=0) || (acl.indexOf("ALL")>=0) || (mes.indexOf("COURSE_RECORDS")>=0)){

		//Grading RECORD
		if((mes.indexOf("GRADING_RECORDS:"))>=0){

			// Tests run top to bottom with substring matching, so the first keyword found decides.
			// If that branch's privilege test fails, no later test is tried and control drops to
			// the refusal at the end.
			if ((mes.indexOf("GRMENU"))>=0){
				return true;
			}else if((mes.indexOf("Assignments listed"))>=0){
				return true;
			}else if((mes.indexOf("LISTASSIGNMENTS"))>=0){
				return true;
			}else if((mes.indexOf("INFO"))>=0){
				return true;
			}else if((mes.indexOf("GRADEASSIGNMENT"))>=0){
				// Changing grades or viewing one student's grades needs prv at or below U.TA; the
				// listing and statistics branches grant anyone past the gate.
				if(prv<=U.TA) return true;
			}else if((mes.indexOf("UPDATE_A_GRADE"))>=0){
				if(prv<=U.TA) return true;
			}else if((mes.indexOf("UPDATE_A_STUDENT"))>=0){
				if(prv<=U.TA) return true;
			}else if((mes.indexOf("SHOWSTUDENTSTDVIEWGRADES"))>=0){
				if(prv<=U.TA) return true;
			}else if((mes.indexOf("SHOWSTUDENTINSVIEWGRADES"))>=0){
				if(prv<=U.TA) return true;
			}else if((mes.indexOf("Students listed"))>=0){//permite el listado de estudiantes con o sin {}
				return true;
			}else if((mes.indexOf("LISTSTUDENTS"))>=0){//permite el listado de estudiantes con o sin {}
				return true;
			}else if((mes.indexOf("GRADESTUDENT"))>=0){
				if(prv<=U.TA) return true;
			}else if((mes.indexOf("Statistics"))>=0){
				return true;
			}else if((mes.indexOf("AVERAGE_ST"))>=0){
				return true;
			}else if((mes.indexOf("RANKS"))>=0){
				return true;
			}else if((mes.indexOf("RECALCULATE"))>=0){
				return true;
			}else if((mes.indexOf("GRADE_ST"))>=0){
				return true;
			}else if((mes.indexOf("Survey"))>=0){
				return true;
			}else if((mes.indexOf("LISTSURVEYS"))>=0){
				return true;
			}else if((mes.indexOf("SHOWSURVEY"))>=0){
				return true;
			}else if((mes.indexOf("Set Options"))>=0){
				return true;
			}else if( ((mes.indexOf("SETOPTION"))>=0) && (prv<=U.TA) ){
				return true;
			}
	
	
		}else if((mes.indexOf("QUIZZES:"))>=0){
			// Quiz, exam, question grader and question bank sections are granted to any user who
			// passed the gate, without a privilege test.
			return true;
		}else if((mes.indexOf("TAKEEXAM-USERS:"))>=0){
			return true;
		}else if((mes.indexOf("QUESTIONGRADER:"))>=0){
			return true;
		}else if((mes.indexOf("XQUESTIONS:"))>=0){
			return true;
		}else if((mes.indexOf("XQB:"))>=0){
			return true;
		}else if((mes.indexOf("ASSIGNMENT_RECORDS:"))>=0){
	
	
			// Viewing and navigation need prv at or below U.BROWSER, while SHOW and all changes
			// need U.TA.
			if(mes.indexOf("BROWSE")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("MAIN")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("LIST")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("LISTALL")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("SHOW")>=0){
				if(prv<=U.TA) return true;
			}else if(mes.indexOf("NEW")>=0){
				if(prv<=U.TA) return true;
			}else if(mes.indexOf("SKIP")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("INFO")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("CANCEL")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("EDIT")>=0){
				if (prv<=U.TA) return true;
			}else if(mes.indexOf("DELETE")>=0){
				if(prv<=U.TA) return true;
			}else if(mes.indexOf("UPDATE")>=0){
				if(prv<=U.TA) return true;
			}else if(mes.indexOf("ADD")>=0){
				if (prv<=U.TA) return true;
			}else if(mes.indexOf("BEFORELOGIN")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("Post Office")>=0){
				if (prv<=U.BROWSER) return true;
			}else if(mes.indexOf("Class List")>=0){
				if (prv<=U.BROWSER) return true;

			}else if(mes.indexOf("PUBLISH")>=0){
				if (prv<=U.TA) return true;
			}
	
		}else if((mes.indexOf("COURSE_RECORDS:"))>=0){
	
	
			// The gate admits any COURSE_RECORDS message whatever the ACL, so the privilege levels
			// here are the only check for course actions.
			if(mes.indexOf("BROWSE")>=0){
				if (prv<=U.BROWSER) return true;
			}else if(mes.indexOf("NEW COURSE")>=0){
				if (prv<=U.INSTRUCTOR) return true;
			}else if(mes.indexOf("INFO")>=0){
				if (prv<=U.BROWSER) return true;
			}else if (mes.indexOf("EDIT")>=0) {
				if (prv<=U.CO_INSTRUCTOR) return true;
			}else if(mes.indexOf("REMOVE")>=0){
				if (prv<=U.INSTRUCTOR) return true;
			}else if (mes.indexOf("UPDATE COURSE")>=0){
				if (prv<=U.CO_INSTRUCTOR) return true;
			}else if(mes.indexOf("ADD COURSE")>=0) {
				if (prv<=U.INSTRUCTOR) return true;
			}else if (mes.indexOf("GRDCUSTOMIZEFORM")>=0) {
				if (prv<=U.CO_INSTRUCTOR) return true;
			}else if (mes.indexOf("ADD(overwrite) GRADE")>=0) {
				if (prv<=U.CO_INSTRUCTOR) return true;
			}else if (mes.indexOf("DELETE GRADE")>=0) {
				if (prv<=U.CO_INSTRUCTOR) return true;
			}else if (mes.indexOf("QUESTIONS")>=0) {
				if (prv<=U.BROWSER) return true; 
			}else if (mes.indexOf("ADD(overwrite) question")>=0) {// Adding questions
				if (prv<=U.CO_INSTRUCTOR) return true;
			}else if (mes.indexOf("DELETE selected questions")>=0) { // deleting the selected questions
				if (prv<=U.CO_INSTRUCTOR) return true;
			}else if (mes.indexOf("QUESTIONNAIRE")>=0) { // show the Questionnaire
				if (prv<=U.BROWSER) return true;
			}else if (mes.indexOf("NEW SURVEY")>=0) {
				if (prv<=U.BROWSER) return true;
			}else if (mes.indexOf("PUBLIC'S VIEW")>=0) {
				if (prv<=U.BROWSER) return true;
			}else if (mes.indexOf("UPDATE SURVEY")>=0) {
				if (prv<=U.BROWSER) return true;
			}else if (mes.indexOf("ADD-OVERWRITE SURVEY")>=0) {
				if (prv<=U.CO_INSTRUCTOR) return true;
			}else if (mes.indexOf("DELETE SURVEY")>=0) {
				if (prv<=U.CO_INSTRUCTOR) return true;
			}
	
		}else if((mes.indexOf("STUDENT_RECORDS:"))>=0){
	
	
			// Uses the same keywords and levels as the assignment section.
			if (mes.indexOf("BROWSE")>=0){
				if (prv<=U.BROWSER) return true;
			}else if(mes.indexOf("MAIN")>=0){
				if (prv<=U.BROWSER) return true;
			}else if(mes.indexOf("LIST")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("LISTALL")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("SHOW")>=0){
				if(prv<=U.TA) return true;
			}else if(mes.indexOf("NEW")>=0){
				if(prv<=U.TA) return true;
			}else if(mes.indexOf("SKIP")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("INFO")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("CANCEL")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("EDIT")>=0){
				if (prv<=U.TA) return true;
			}else if(mes.indexOf("DELETE")>=0){
				if(prv<=U.TA) return true;
			}else if(mes.indexOf("UPDATE")>=0){
				if(prv<=U.TA) return true;
			}else if(mes.indexOf("ADD")>=0){
				if (prv<=U.TA) return true;
			}else if(mes.indexOf("BEFORELOGIN")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("Post Office")>=0){
				if(prv<=U.BROWSER) return true;
			}else if(mes.indexOf("Class List")>=0){
				if (prv<=U.BROWSER) return true;
			}
	
		}else if((mes.indexOf("USER_RECORDS:"))>=0){
			// Users at or below U.SUPER are granted at once. All others need "distinguished User"
			// in their comments field, which must not be null for these tests.
			if(prv<=U.SUPER) return true;
	
			String linkrec=(String)user.fields.get("comments");
	
			if ((mes.indexOf("MAIN"))>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("list")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("LISTALL")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("FRAME")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("SHOW")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("NEW")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("NEWRECORD")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("INFO")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("CANCEL")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("EDIT")>=0){
				if (linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("EDITRECORD")>=0){
				if (linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("DELETE")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("UPDATE")>=0){
				if(linkrec.indexOf("distinguished User")>=0) return true;
			}else if(mes.indexOf("ADD")>=0){
				if (linkrec.indexOf("distinguished User")>=0) return true;
			}
	
		}else if((mes.indexOf("SERVICE:"))>=0){
	
		// System Services is open to all past the gate; password assignment and list subscription
		// need U.SYSTEM, and Backup and PREFERENCES need U.SUPER.
		if ((mes.indexOf("Password Assignment"))>=0){
				if(prv<=U.SYSTEM) return true;
	
			}else if(mes.indexOf("System Services")>=0){
				return true;
	
			}else if(mes.indexOf("CHANGE")>=0){
				if (prv<=U.TA) return true;
	
			}else if(mes.indexOf("Preferences")>=0){
				if(prv<=U.TA) return true;
	
			}else if(mes.indexOf("PREFERENCES")>=0){
				if (prv<=U.SUPER) return true;
	
			}else if(mes.indexOf("Backup")>=0){
	
				if (prv<=U.SUPER) return true;
			
			}else if(mes.indexOf("Majordomo Subscription")>=0){
				if (prv<=U.SYSTEM) return true;

			}else if(mes.indexOf("Post Office")>=0){
				if (prv<=U.BROWSER) return true;

			}else if(mes.indexOf("Class List")>=0){
				if (prv<=U.BROWSER) return true;
			}
	
		}
			
	}

	 // Reached whenever no branch granted access. The message is HTML-escaped and ends with the
	 // privilege number, e.g. "P:5", so a caller can show it as a page.
	 throw new Exception("You do not have privileges to continue! "+ 
	 "<br>"+Util.escapeHtml(mes)+"<br>P:"+prv);

}





}
