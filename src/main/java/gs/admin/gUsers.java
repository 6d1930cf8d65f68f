/*
 * Administers user records through a servlet: GET and POST both go to processInOut, which reads
 * the "unum" and "comm" parameters, asks gSystem for permission on "USER_RECORDS:"+comm, and then
 * runs the handler for that command. Every handler fills a Hashtable of template values, starting
 * with gSystem.globalValues and adding its own keys. It then renders an HTML template through
 * Parser.parseHtml, usually at the request's translated path and in some cases at a sibling file
 * in the same directory. The frame handlers send back a framecomm value that names the record
 * command the frame should call next, such as NEWRECORD or EDITRECORD. Form input for ADD and
 * UPDATE is validated in readUserFields before the record reaches UserCache. Any exception from a
 * handler is reported through gSystem.error, and the stream is then closed.
 */
package gs.admin;

import gs.cache.UserCache;
import gs.db.dbStudent;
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

public class gUsers extends HttpServlet
{
  /**
   * Minimum lengths checked in readUserFields; browseUser also rejects logins shorter than
   * MIN_LOGIN_NAME_LENGTH before looking them up.
   */
  static public int MIN_LOGIN_NAME_LENGTH=3;
  static public int MIN_PASSWORD_LENGTH=3;
  /**
   * Used by processInOut only, to check the caller's permission before any handler runs.
   */
  public gSystem sys=new gSystem();


  /**
   * GET and POST share one path, so a command works the same from a link or a form.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res) 
  throws  IOException, ServletException
  {
    processInOut(req,res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) 
  throws IOException, ServletException
  {
    processInOut(req,res);
  }

  /** processInOut: 
  *  Dispatches the "comm" request parameter to the matching handler.
  */
  public void processInOut(HttpServletRequest req, HttpServletResponse res)
  throws  IOException, ServletException
  {
    //prepare streams:            
    res.setStatus(HttpServletResponse.SC_OK);
    // The content type is set before the output stream is obtained, so it applies to everything
    // written below.
    res.setContentType("text/html");
    ServletOutputStream out = res.getOutputStream();

    //Parse request:
    String unum=req.getParameter("unum");
    String comm=req.getParameter("comm");
    // Without a command the method returns before the permission check and writes nothing.
    if (comm==null) return;
 
    try
    {
      // The action checked is the command with a prefix: comm=SHOW checks "USER_RECORDS:SHOW"
      // under "ALL". A refusal throws, so no handler runs. A permitted but unknown command matches
      // no branch and writes nothing.
      sys.accessPermission(unum,"ALL","USER_RECORDS:"+comm);
      if (comm.equals("MAIN")) 
        returnMainPage(out, unum, req.getPathTranslated());
      else if (comm.equals("list")) 
        listUsers(out, unum, req.getPathTranslated(),false);
      else if (comm.equals("LISTALL")) 
        listUsers(out, unum, req.getPathTranslated(),true);
      else if (comm.equals("FRAME"))
        decideFrame(out,unum,req.getPathTranslated(),
        req.getParameter("framecomm"),req.getParameter("file"),req.getParameter("gslogin"));
      else if (comm.equals("SHOW"))
        browseUser(out,unum,req.getPathTranslated(),req.getParameter("gslogin"));
      else if (comm.equals("NEW"))
        newUserFrame(out,unum,req.getPathTranslated());
      else if (comm.equals("NEWRECORD"))
        newUserRecord(out,unum,req.getPathTranslated());
      else if (comm.equals("SKIP"))
        skip(out,unum,req.getPathTranslated());
      else if (comm.equals("INFO"))
        infoPage(out,unum,req.getPathTranslated());
      else if (comm.equals("CANCEL"))
        decideFrame(out,unum,req.getPathTranslated(),"SHOW","browse.html",req.getParameter("oldgslogin"));
      else if (comm.equals("EDIT"))
        editUserFrame(out,unum,req.getPathTranslated(),req.getParameter("gslogin"));
      else if (comm.equals("EDITRECORD"))
        editUserRecord(out,unum,req.getPathTranslated(),req.getParameter("gslogin"));
      else if (comm.equals("DELETE"))
        deleteUser(out,unum,req.getPathTranslated(),req.getParameter("gslogin"),req.getParameter("answer"));
      else if (comm.equals("UPDATE"))
        updateUser(out,unum,readUserFields(req),req.getPathTranslated());
      else if (comm.equals("ADD"))
        addUser(out, unum, readUserFields(req), req.getPathTranslated());
    }
    catch (Exception e) 
    {
      // Validation messages from readUserFields and the wrapped messages from addUser, updateUser
      // and browseUser all end up here.
      gSystem.error (out,e);
    }
    out.close();
  }


  /** readUserFields
  *  Builds a user record from the form fields, validating the required ones.
  */
  public dbUser readUserFields(HttpServletRequest req)
  throws Exception 
  {  
    dbUser of=new dbUser();
    String gslogin=req.getParameter("gslogin");
    String firstname=req.getParameter("firstname");
    String midname=req.getParameter("midname");
    String lastname=req.getParameter("lastname");
    String gspwd =req.getParameter("gspwd");
    // The checks below run in order: an empty required field first, then login length, then
    // password match, then password length. For example, gslogin "ab" with matching passwords
    // fails on length. A missing required parameter leaves a null here, and the equals call then
    // throws; processInOut catches that exception.
    String confirmgspwd =req.getParameter("confirmgspwd");

    //check integrity:
    if (gslogin.equals("") || firstname.equals("") || lastname.equals("") || 
        gspwd.equals("") || confirmgspwd.equals("") )
      throw new Exception("Please enter in all the fields in red!");
    else if (gslogin.length()<MIN_LOGIN_NAME_LENGTH)
      throw new Exception("Users' login names must be at least"+
      MIN_LOGIN_NAME_LENGTH+" digits long!");
    else if (!gspwd.equals(confirmgspwd))
      throw new Exception("Passwords do not match!");
    else if (gspwd.length()<MIN_PASSWORD_LENGTH)
      throw new Exception ("Password must be at least "+MIN_PASSWORD_LENGTH+" characters long!");

    // These fields are stored only after every check above has passed.
    of.fields.put("idnum",req.getParameter("idnum"));
    of.fields.put("privilige",req.getParameter("privilige"));
    of.fields.put("ACL",req.getParameter("access"));
    of.fields.put("email",req.getParameter("email"));
    // Single quotes in dept and comments become backticks, and newlines in url and picurl become
    // NUL characters, before the values are stored.
    of.fields.put("dept",req.getParameter("dept").replace('\'','`'));
    of.fields.put("url",req.getParameter("url").replace('\n','\0'));
    of.fields.put("picurl",req.getParameter("picurl").replace('\n','\0'));
    of.fields.put("phone",req.getParameter("phone"));
    of.fields.put("room",req.getParameter("room"));
    of.fields.put("systemslogin",req.getParameter("systemslogin"));
    of.fields.put("comments",req.getParameter("comments").replace('\'','`'));
    // Any exception while storing "reserved" is swallowed, so a failure on this field does not
    // abort the record.
    try {
      of.fields.put("reserved",req.getParameter("reserved"));
    } catch (Exception e) { }
    of.fields.put("oldgslogin",req.getParameter("oldgslogin"));
    of.fields.put("gslogin",gslogin);
    of.fields.put("firstname",firstname);
    of.fields.put("midname",midname);
    of.fields.put("lastname",lastname);
    of.fields.put("gspwd",gspwd);
    // Called only after every field, including gslogin, has been put in place.
    of.setIdentification();
    return of;
  }


  /** returnMainPage
  *  This is to return the main page.
  */
  void returnMainPage(ServletOutputStream out, String unum, String path)
  throws  Exception, IOException 
  {
    Hashtable ht=new Hashtable();
    gSystem.globalValues(ht,unum);
    // The main page gets only the global values; it has no user-specific keys.
    Parser.parseHtml(path,ht,out,null);
  }


  /** listUsers
  *  This is to list all the users' names.
  */
  void listUsers(ServletOutputStream out, String unum, String path, boolean listmode)
  throws  Exception, IOException 
  {
    Hashtable ht=new Hashtable();
    gSystem.globalValues(ht,unum);
    // order names the columns that RecordParser maps, in sequence, and fields names the columns
    // selected. LISTALL (listmode true) switches to every column, using the field names from
    // dbUser.
    String order="gslogin,firstname,midname,lastname,url";
    String fields=order;
    dbUser cu=new dbUser();
    if (listmode) 
    {
      order=cu.getFieldNames();
      fields="*";
    }
    // Rows come back sorted by lastname, then firstname.
    ResultSet rs=cu.records(fields,"","lastname,firstname");
    Parser.parseHtml(path,ht,out,new RecordParser(rs,order));
  }


  /** browseUser
  *  This is to show all the attributes of a user.
  */
  void browseUser(ServletOutputStream out,String unum, String path, String gslogin) 
  throws Exception,IOException
  {
    // The length check runs before the cache is touched, so a short name never reaches UserCache.
    // A missing gslogin throws here.
    if (gslogin.length() < MIN_LOGIN_NAME_LENGTH)
      throw new Exception("<h2>ERROR:Illegal user login name '"+Util.escapeHtml(gslogin)+"'.</h2>");
    try  {
      dbUser cu=UserCache.get(gslogin);
      Hashtable ht=cu.getFields();
      // The restricted list is derived from the stored ACL before the global values are merged
      // into the same table. It is then exposed to the template as "rcl".
      String rcl=dbUser.findRestrictedList((String)ht.get("ACL"));
      gSystem.globalValues(ht,unum);
      ht.put("rcl",rcl);

      Parser.parseHtml(path,ht,out,null);
    }
    catch (Exception e) {
       // Any failure in the lookup or the rendering is rethrown as one HTML message that carries
       // the escaped login and the inner message.
       throw new Exception("<h2>ERROR at browsing user "+Util.escapeHtml(gslogin)+": "+e.getMessage()+"</h2>");
    } 
  }

  /** newUserFrame
  */
  void newUserFrame(ServletOutputStream out, String unum, String path)
  throws  Exception, IOException 
  {
    Hashtable ht=new Hashtable();

    gSystem.globalValues(ht,unum);
    // NEWRECORD is the command that newUserRecord serves; "__new___" fills the gslogin slot
    // because no login exists yet.
    ht.put("framecomm","NEWRECORD");
    ht.put("gslogin","__new___");
    ht.put("file","new.html");
    Parser.parseHtml(path,ht,out,null);
  }

  /** newUserRecord
   *  Shows an empty user record form.
   */
  void newUserRecord(ServletOutputStream out, String unum, String path)
  throws Exception,IOException 
  {
    // Starts from the empty field set that dbUser supplies, so every record placeholder in the
    // form has a value.
    Hashtable ht=dbUser.getEmptyFields();
    gSystem.globalValues(ht,unum);
    ht.put("rcl",dbUser.findRestrictedList(""));
    Parser.parseHtml(path,ht,out,null);
  }



  /** editUserFrame
  */
  void editUserFrame(ServletOutputStream out,String unum, String path, String gslogin)
  throws Exception,IOException 
  {
    Hashtable ht=new Hashtable();

    gSystem.globalValues(ht,unum);
    // EDITRECORD is the command that editUserRecord serves, so the frame loads the record for this
    // login.
    ht.put("framecomm","EDITRECORD");
    ht.put("gslogin",Util.escapeHtml(gslogin));
    ht.put("file","edit.html");
    Parser.parseHtml(path,ht,out,null);
  }


  /** editUserRecord
   *  Shows the record of an existing user for editing.
   */
  void editUserRecord(ServletOutputStream out, String unum, String path, String gslogin) 
  throws Exception,IOException
  {
    // Unlike browseUser, this performs no length check; the login goes straight to the cache.
    dbUser cu=UserCache.get(gslogin);
    Hashtable ht=cu.getFields();
    gSystem.globalValues(ht,unum);
    ht.put("rcl",dbUser.findRestrictedList((String)ht.get("ACL")));
    Parser.parseHtml(path,ht,out,null);
  }



  /** deleteUser
  *  This is to delete a user record.
  */
  void deleteUser(ServletOutputStream out,String unum, String path,
  String gslogin,String answer) 
  throws Exception, IOException
  {
    String file;

    Hashtable ht=new Hashtable();
    gSystem.globalValues(ht,unum);
    // Deletion takes two requests. The first request has no answer and renders confirm.html beside
    // the requested page: "/a/users/del.html" becomes "/a/users/confirm.html". That page carries
    // comm DELETE and the login, so the reply comes back here with an answer. Any answer other
    // than YES or NO renders the page without deleting anything.
    if (answer==null)  
    {
      int i=path.lastIndexOf('/');
      file=path.substring(0,i)+"/confirm.html";       
      ht.put("message","<br>Do you really want to delete the user <i>"+Util.escapeHtml(gslogin)+"</i>?");
      ht.put("actionurl","updatemessage.html");
      ht.put("comm","DELETE");
      ht.put("gslogin",Util.escapeHtml(gslogin));
    }
    else
    {
      if (answer.equals("YES"))
      {
        UserCache.delete(gslogin);
        ht.put("message","User information has been succesfully deleted!");
      }
      else if (answer.equals("NO"))
      {
        // NO writes a script that goes back two history entries; the template is still rendered
        // after it, with no message.
        out.println ("<script language=JavaScript> history.go(-2);</script>");
      }
      file=path;
    }
    Parser.parseHtml(file,ht,out,null);
  }


  /** addUser:   
   *  Adds the user record and registers its password with htpasswd.
   */
  void addUser(ServletOutputStream out, String unum, dbUser cu, String path)
  throws Exception,IOException 
  {
    try 
    {
      // The new login is checked against dbStudent. Throwing "unique" reuses the catch below,
      // which turns any message containing "unique" into the duplicate-login text.
      if (dbStudent.existence(cu.gslogin)) throw new Exception("unique");
      Hashtable ht=new Hashtable();
      gSystem.globalValues(ht,unum);
      UserCache.add(cu);

      ht.put("message","User addition comleted successfully!");
      ht.put("reload","YES");
      ht.put("framecomm","SHOW");
      ht.put("gslogin",cu.gslogin);
      ht.put("file","browse.html");
      // The success page is rendered before the htpasswd command runs. Any failure of exec is
      // ignored, so the record and the page stand even if the password registration does not
      // happen.
      Parser.parseHtml(path,ht,out,null);
      try 
      {
         Runtime.getRuntime().exec (gSystem.htpasswdCommand(cu.gslogin,(String)cu.fields.get("gspwd")));
      }
      catch (Exception e) {}
    }
    catch (Exception e) 
    {  
      String message=e.getMessage();
      if (message.indexOf("unique")>=0) 
        message=new String("This user login id exists in the system. <br> Please try another one.");
      throw new Exception(message);
    }
  }


  /** updateUser:
   *  Updates the user record and its htpasswd entry.
  */
  void updateUser(ServletOutputStream out, String unum, dbUser cu, String path)
  throws Exception,IOException 
  {
    try 
    {
      // The same dbStudent check as in addUser runs on the submitted login before the cache is
      // updated.
      if (dbStudent.existence(cu.gslogin)) throw new Exception("unique");
      Hashtable ht=new Hashtable();
      gSystem.globalValues(ht,unum);
      UserCache.update(cu);
      ht.put("message","User update completed successfully!");
      ht.put("reload","YES");
      ht.put("framecomm","SHOW");
      ht.put("gslogin",cu.gslogin);
      ht.put("file","browse.html");
      Parser.parseHtml(path,ht,out,null);
      try
      {
        Runtime.getRuntime().exec (gSystem.htpasswdCommand(cu.gslogin,(String)cu.fields.get("gspwd")));
      }
      catch (Exception e) {}
    }
    catch (Exception e) 
    {  
      // The page header is written before the exception is rethrown, so the error report that
      // processInOut writes follows it.
      out.println (Html.header("User Records") );
      String message=e.getMessage();
      if (message.indexOf("unique")>=0) 
        message=new String("This user login id exists in the system. <br> Please try another one.");
      throw new Exception(message);
    }
  }

  /** skip
   *  Shows info.html from the directory of the requested page.
   */
  void skip(ServletOutputStream out, String unum, String path) 
  throws Exception,IOException
  {
    // Swaps the file name of the requested path for info.html in the same directory, e.g.
    // "/a/users/skip.html" becomes "/a/users/info.html".
    int i=path.lastIndexOf('/');
    path=path.substring(0,i)+"/info.html";
    Hashtable ht=new Hashtable();
    gSystem.globalValues(ht,unum);
    Parser.parseHtml(path,ht,out,null);
  }

  /** infoPage
   */
  void infoPage(ServletOutputStream out,String unum, String path) 
  throws  Exception,IOException 
  {
    Hashtable ht=new Hashtable();

    gSystem.globalValues(ht,unum);
    // Renders the requested page itself, with global values only.
    Parser.parseHtml(path,ht,out,null);
  }

  /** decideFrame
  */
  void decideFrame(ServletOutputStream out,String unum, String path,
  String framecomm, String file, String gslogin)
  throws Exception,IOException 
  {
    Hashtable ht=new Hashtable();

    gSystem.globalValues(ht,unum);
    // CANCEL comes through here with SHOW, browse.html and oldgslogin, so the frame returns to the
    // view of the login held before the edit.
    ht.put("framecomm",framecomm);
    ht.put("file",file);
    ht.put("gslogin",Util.escapeHtml(gslogin)); 
    Parser.parseHtml(path,ht,out,null);
  }

}
