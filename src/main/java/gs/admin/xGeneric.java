/*
 * Serves as a base servlet for XML pages that are rendered with XSL. service requires "unum" and a
 * course. The course comes from the "course" parameter or is built from coursename, term and year.
 * The command is read from "comm", or from "dcomm" when "comm" is absent. RETURN is answered
 * directly; every other command passes a permission check and is then handed to serveCommand,
 * which subclasses override. The helpers turn request parameters into record fields, and parseXML
 * enriches a document with global, user and function trees before transforming it. parseXML keeps
 * parsed stylesheets in the static xht table, which all instances share.
 */
package gs.admin;

import com.lotus.xsl.XSLProcessor;
import com.lotus.xsl.xml4j.ProcessXSL;

import dom.DOMWriter;

import gs.db.xdatabase;
import gs.xml.dbXML2;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class xGeneric extends HttpServlet
{
  /**
   * Prefixes the log line and the permission action: station "S" with comm "LIST" checks "S:LIST".
   */
  String SERVICESTATION;  
  public static gSystem sys=new gSystem();

  //---XML---------------------------------------------------------
  public static String XSLHOME=gSystem.localdir+gSystem.htdocs;
  /**
   * The result namespace that parseXML passes to the processor; returnPage and returnXML use
   * gSystem.resultns instead.
   */
  public static String resultns=new String("DEBUG");
  /**
   * Parsed stylesheets keyed by file name, shared across all instances and requests. Entries are
   * only ever added.
   */
  public static Hashtable xht=new Hashtable();

  /** service: 
   * Main entry point for servlet services.
   *   This method determines the command and hands over the control
   * to serveCommand. 
   */
  public void service(HttpServletRequest req, HttpServletResponse res) 
  throws IOException, ServletException
  {

    //---INIT-----------------------------------------------
    //prepare streams:            
    res.setStatus(HttpServletResponse.SC_OK); 
    res.setContentType("text/html");
    // Normal output is written through this buffered writer; the error path below writes through
    // the raw response stream instead.
    PrintWriter out=new PrintWriter(res.getOutputStream());

    //Parse request:
    String unum=req.getParameter("unum");
    String comm=req.getParameter("comm");
    String course=req.getParameter("course");

    System.out.println(SERVICESTATION+":command  ------> {"+comm+"}"+"       unum  ------> {"+unum+"}");

    try
    {
      //case-1: no user number given.
      if (unum==null) 
         throw new Exception("State lost: Unknown  user!.");

      //case-2: no course given; build it from coursename, term and year.
      if (course==null) 
      {
        // The course id is built by concatenation: "CS1" + "F" + "99" gives "CS199F99" only if the
        // parts are laid out that way. A missing term or year adds the text "null".
        String coursename=req.getParameter("coursename");
        if (coursename==null) 
          throw new Exception("State lost: Unknown course or user!.");
        else
        {
          String term=req.getParameter("term");          
          String year=req.getParameter("year");          
          course=coursename+term+year;          
        }
      }

      //---Accept valid commands-------------------------------
      if (comm==null) comm=req.getParameter("dcomm");
      // If neither comm nor dcomm is present, nothing is served and the response stays empty.
      if (comm!=null)
      {
        // RETURN is the one command that skips the permission check.
        if (comm.equals("RETURN"))
 
          //case-3-commands: comm=RETURN
          //  ACCESS.check: -
          returnPage(out, unum, course, req.getPathTranslated());

        else 
        {
          //case-4-normal commands: ACCESS.check: YES
          sys.accessPermission(unum,course,SERVICESTATION + ":" + comm);
          serveCommand(out,unum,course,comm,req);
        }
      }
    }

    //---Request-HANDLING-ERR-CATCH----------------------------
    catch (Exception ex)
    {
      System.out.println("\n*!*Xx!@~`x--!/\\% Error catched. \n");

      // Buffered output is flushed before the error is written to the raw stream, so earlier page
      // content comes first.
      out.flush();

      ServletOutputStream oout=res.getOutputStream();
      gSystem.error (oout,ex);
      oout.flush();
      oout.close();

      ex.printStackTrace();
      ex.printStackTrace(out);
     }


    //---OUTPUT-------------------------------------------------
    out.flush();
    out.close();
  }


  /** serveCommand.
   *  Overridden by subclasses to execute the command.
   */

  public void serveCommand(PrintWriter out,String unum,String course, String comm, 
			     HttpServletRequest req)
    throws Exception
  {
  }


  /**
   * Builds a document rooted at "course" with the course name, global tree and user tree, then
   * transforms it with the stylesheet at the requested path. Unlike parseXML, it parses that
   * stylesheet on every call.
   */
  void returnPage(PrintWriter out, String unum, String course, String path) 
  throws Exception,IOException 
  {   

    Document xml=gSystem.xml.giveMeEmptyDocument();
    Element root=gSystem.xml.makeMeRoot(xml,"course");
    gSystem.xml.addMyTextNode(xml,root,"coursename",course);
    gSystem.addGlobalTree(xml);
    gSystem.addUserTree(xml,unum);

    System.out.println("--returnPage--------------------------------------------------[ "+path+" ]");
    // The document is echoed to standard output before the transformation.
    DOMWriter serializer=new DOMWriter("Default",false);
    serializer.print(xml);

    System.out.println("\n----------------------------------------------------[ "+path+" ]");

    //send IT : 
    Document xsl=gSystem.p.parseXML(path,0);
    gSystem.p.process(xml, xsl, gSystem.resultns, out);
  }

//----Generic-functions-----------------------------------------------------------------
  /**
     readFields:
     Collects the first value of each request parameter.
  */
  public Hashtable readFields(HttpServletRequest req)
    throws Exception 
  {  
    // Only the first value of a repeated parameter is kept, and single quotes become backticks.
    Hashtable ht=new Hashtable();
    for (Enumeration en = req.getParameterNames(); en.hasMoreElements();  ) 
    {
      String s=(String) en.nextElement();
      String v=req.getParameterValues(s)[0];
      v=v.replace('\'','`');
      ht.put(s,v);
    }
    return ht;
  }




  /* 
     cgi2Obj :
     Fills the given record with the request parameters.
  */
  public xdatabase cgi2Obj(HttpServletRequest req, xdatabase db) 
    throws Exception 
  {  
    // Replaces the record's fields entirely; any failure in setIdentification becomes the single
    // required-fields message.
    db.fields=readFields(req);
    try {
      db.setIdentification();
      return db;
    }
    catch (Exception e) {
      throw new Exception("Please enter  all the fields in red!");
    }
  }


  /** parseXML
   */
  void parseXML(PrintWriter out,String unum,  Document xml,    
                               String xslname,     String functionname)
    throws Exception, IOException
  {
   // A null stylesheet name becomes empty before it is resolved through getXSLFile2.
   if (xslname==null) xslname="";

   gSystem.addGlobalTree(xml);
   gSystem.addUserTree(xml,unum);
   gSystem.addFunction(xml,functionname);

    System.out.println("------parsexml--------------------------------------------[ "+functionname+" ]");
    DOMWriter serializer=new DOMWriter("Default",false);
    serializer.print(xml);
    System.out.println("\n--------------------------------------------------[ "+functionname+" ]");


   // to speed up; Do we have it?
   String xslfile=gSystem.xml.getXSLFile2(xml,xslname);
   // On the first use of a stylesheet file, it is parsed from XSLHOME and cached; later calls
   // reuse the parsed document.
   Document xslt=(Document)xht.get(xslfile);

   if (xslt == null)
   { 
     xslt = gSystem.p.parseXML(XSLHOME+xslfile,0);
     xht.put(xslfile,xslt);
   }

   // A new processor with validation turned off is built on every call; only the parsed stylesheet
   // is reused.
   ProcessXSL p=new  ProcessXSL();
   p.m_use_validation=false;
   XSLProcessor processor = new XSLProcessor (p);
   processor.process(xml, xslt,resultns, out); 
 }


  /** returnXML : 
      from statically created message xml file.
  */
  void returnXML(PrintWriter out, String message, String mystylesheet)
  throws Exception,IOException 
  {   
    Document xml=gSystem.xml.giveMeEmptyDocument();
    Element root=gSystem.xml.makeMeRoot(xml,"message");
    gSystem.xml.addMyTextNode(xml,root,"text",message);
    // The stylesheet name is resolved through dbXML2 and parsed on every call.
    String xslfile=dbXML2.getXSLFile(mystylesheet);
    Document xsl=gSystem.p.parseXML(xslfile,0);

    System.out.println("----returnxml----------------------------------------------[]");
    DOMWriter serializer=new DOMWriter("Default",false);
    serializer.print(xml);
    System.out.println("\n--------------------------------------------------[]");

    gSystem.p.process(xml, xsl, gSystem.resultns, out);
  }

}
