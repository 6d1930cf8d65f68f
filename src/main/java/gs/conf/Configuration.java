/*
 * Keeps the program's settings (site paths, log files, page style, password options, JDBC
 * connection details and cache sizes) in static fields of other classes and moves them between
 * those fields, a key/value text file and an HTTP form. The constructor picks the file path,
 * loadConfiguration fills the fields from the file once, setConfiguration overwrites them from a
 * submitted request and then calls saveConfiguration. saveConfiguration writes the table built by
 * readConfiguration, so the form keys, the file keys and the load keys must stay the same three
 * lists.
 */
package gs.conf;

import gs.admin.gAdmin;
import gs.admin.gSystem;
import gs.cache.AssignmentCache;
import gs.cache.CourseCache;
import gs.cache.StudentCache;
import gs.cache.UserCache;
import gs.db.JDBC;
import gs.db.query;
import gs.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class Configuration
{
   /**
    * The path read by loadConfiguration; setConfiguration sets it from the form, so an empty or
    * absent field leaves it empty or null.
    */
   public static String configurationFileLOAD = "configuration.dat";
   /**
    * The path written by saveConfiguration; loading the file can change it through its CONFILESAVE
    * entry.
    */
   public static String configurationFileSAVE = "configuration.dat";
   /**
    * Guards loadConfiguration so the file is applied at most once until something resets it to
    * false.
    */
   public static boolean LOADED;

  public Configuration()
  {
    // Both paths come from the "conf" system property, falling back to a fixed default.
    configurationFileSAVE=configurationFileLOAD=System.getProperty("conf",
         "/tmp/.a/configuration.dat");
    // Only the default path is replaced by a location found on the class path.
    if (configurationFileLOAD.equals("/tmp/.a/configuration.dat"))
    {
      String currentClassPath=System.getProperty("java.class.path");
      //assumption 1: current GrdSys is in the path
      int b=currentClassPath.indexOf("GrdSys");
      // Moves to just after the class path separator before "GrdSys". For
      // "/lib/x.jar:/opt/GrdSys/classes" this yields "/opt/" and the path
      // "/opt/GrdSys/conf/configuration.dat". With no earlier separator, lastIndexOf gives -1, so
      // a is 0.
      int a=currentClassPath.lastIndexOf(":",b)+1;
      if (b != -1) configurationFileLOAD=configurationFileSAVE=
		   currentClassPath.substring(a,b)+"GrdSys/conf/configuration.dat";
    }
  }

  /**
   * Applies a submitted settings form, reloading the named file first if one is given, then saves
   * the result.
   */
  public static void setConfiguration(HttpServletRequest request) throws Exception, IOException
  {
    configurationFileLOAD=request.getParameter("CONFILELOAD");
    if (configurationFileLOAD !=null && !configurationFileLOAD.equals(""))
    {
      // Clears the guard so loadConfiguration really rereads the file; the form values below then
      // overwrite whatever it loaded.
      LOADED=false;
      loadConfiguration();
    }
    configurationFileSAVE=request.getParameter("CONFILESAVE");

    gSystem.ELogFile=request.getParameter("ERRORLOGFILE");
    if (gSystem.ELogFile!=null && !gSystem.ELogFile.equals(""))
       gSystem.openErrorLogFile();
    else gSystem.closeErrorLogFile();

    gSystem.AccessLogFile=request.getParameter("ACCESSLOGFILE");
    if (gSystem.AccessLogFile!=null && !gSystem.AccessLogFile.equals(""))
       gSystem.openAccessLogFile();
    else gSystem.closeAccessLogFile();

    gSystem.host  = request.getParameter("HOST");
    gSystem.home  = request.getParameter("HOME");
    gSystem.images= request.getParameter("IMAGES");
    gSystem.htdocs= request.getParameter("HTDOCS");
    gSystem.help= request.getParameter("HELP");
    gSystem.localdir = request.getParameter("LOCALDIR");
    gSystem.cgi=  request.getParameter("CGI");
    gSystem.servlet=  request.getParameter("SERVLET");
    gSystem.bgcolor = request.getParameter("BGCOLOR");
    gSystem.background = request.getParameter("BACKGROUND");
    gSystem.style = request.getParameter("STYLE");
    gSystem.htpasswd = request.getParameter("HTPASSWD");
    gSystem.pwdfile = request.getParameter("PWDFILE");
    // The form and the file hold the opposite of DONTASKPWD, so "true" submitted sets the field to
    // false.
    gSystem.DONTASKPWD = ! (new Boolean(request.getParameter("DONTASKPWD"))).booleanValue();

    JDBC.uid=request.getParameter("JUID");
    JDBC.pwd=request.getParameter("JPWD");
    JDBC.driver=request.getParameter("DRIVER");
    String url=request.getParameter("URL");

    // On a URL change the four caches are emptied and all queries are closed before the new URL is
    // stored.
    if (JDBC.url!=url)
    {
       gs.cache.UserCache.clear();
       gs.cache.CourseCache.clear();
       gs.cache.StudentCache.clear();
       gs.cache.AssignmentCache.clear();
       query.closeAll();
    }

    JDBC.url=url;

    // A missing or non-numeric cache field throws NumberFormatException here, so saveConfiguration
    // is never reached.
    StudentCache.size     =Integer.parseInt(request.getParameter("SCACHE"));
    AssignmentCache.size  =Integer.parseInt(request.getParameter("ACACHE"));
    CourseCache.size      =Integer.parseInt(request.getParameter("CCACHE"));
    UserCache.size        =Integer.parseInt(request.getParameter("UCACHE"));
    StudentCache.EXPIRE   =Integer.parseInt(request.getParameter("EXPIRE"));

    saveConfiguration();
  }

  /**
   * Fills h with every setting as a string under its form and file key. CONFILELOAD is always
   * empty, so a saved file never names a file to load next.
   */
  public static void readConfiguration(Hashtable h) throws Exception, IOException
  {
    h.put("CONFILESAVE",Util.null2str(configurationFileSAVE));
    h.put("CONFILELOAD","");

    h.put("ERRORLOGFILE",Util.null2str(gSystem.ELogFile));
    h.put("ACCESSLOGFILE",Util.null2str(gSystem.AccessLogFile));

    h.put("HOST",Util.null2str(gSystem.host));
    h.put("HOME",Util.null2str(gSystem.home));
    h.put("IMAGES",Util.null2str(gSystem.images));
    h.put("HTDOCS",Util.null2str(gSystem.htdocs));
    h.put("HELP",Util.null2str(gSystem.help));
    h.put("LOCALDIR",Util.null2str(gSystem.localdir));
    h.put("CGI",Util.null2str(gSystem.cgi));
    h.put("SERVLET",Util.null2str(gSystem.servlet));

    h.put("DRIVER",Util.null2str(JDBC.driver));
    h.put("URL",Util.null2str(JDBC.url));
    h.put("JUID",Util.null2str(JDBC.uid));
    h.put("JPWD",Util.null2str(JDBC.pwd));

    h.put("SCACHE",Integer.toString(StudentCache.size));
    h.put("ACACHE",Integer.toString(AssignmentCache.size));
    h.put("CCACHE",Integer.toString(CourseCache.size));
    h.put("UCACHE",Integer.toString(UserCache.size));

    h.put("BGCOLOR",Util.null2str(gSystem.bgcolor));
    h.put("BACKGROUND",Util.null2str(gSystem.background));
    h.put("STYLE",Util.null2str(gSystem.style));
    h.put("HTPASSWD",Util.null2str(gSystem.htpasswd));
    h.put("PWDFILE",Util.null2str(gSystem.pwdfile));
    // Stored negated, matching how setConfiguration and loadConfiguration read it back.
    h.put("DONTASKPWD",((new Boolean(! gSystem.DONTASKPWD)).toString()));

    h.put("EXPIRE",Integer.toString(StudentCache.EXPIRE));
  }

  /**
   * Writes every entry of readConfiguration as two lines, key then value, in the table's own order
   * rather than a fixed one.
   */
  public static void saveConfiguration() throws Exception,IOException
  {
    PrintWriter out=null;
    try
    {
      out=new PrintWriter(new DataOutputStream(new FileOutputStream(configurationFileSAVE)));
    }
    catch (Exception e)
    {
      // An open failure is printed and rethrown as a plain Exception carrying the cause's message.
      String err="Configuration File not opened properly to save! <br>\n"+e.getMessage();
      System.out.println(err);
      throw new Exception(err);
    }
    Hashtable h= new Hashtable();
    readConfiguration(h);
    String key,value;
    // Relies on keys() and elements() of the same unchanged table listing entries in matching
    // order, so each key lines up with its value.
    for(Enumeration e1 = h.keys(), e2 = h.elements();  e1.hasMoreElements();)
    {
       key=(String)e1.nextElement();
       value=(String)e2.nextElement();
       out.println(key);
       out.println(value);
    }
    out.close();
  }

  /**
   * Reads key/value line pairs into a table, then copies each key that is present into its field
   * and leaves absent keys untouched.
   */
  public static void loadConfiguration()
  {
    if (LOADED) return;
    // Set before reading, so a failed load is not retried until LOADED is cleared.
    LOADED=true;
    System.out.println("Loading");
    try
    {
       Hashtable h= new Hashtable();
       File f = new File(configurationFileLOAD);
       String key,value="";
       if (f.isFile())
       {
          BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(f)));

          // file format: a key line followed by its value line; lines starting with '#' are skipped
          while ((key=in.readLine())!=null)
          {
           if (key.startsWith("#")) continue;
            // The value is the next line that does not start with '#'. A key at the end of the
            // file with no value after it is dropped, and a repeated key keeps its last value.
            while((value=in.readLine())!=null)
            {
              if (!value.startsWith("#"))
              {
                h.put(key,value);
                break;
              }
            }
          }
       }
       else System.out.println("Could not open the file "+configurationFileLOAD+"!");

       if ((value=(String)h.get((key="CONFILESAVE")))!=null) configurationFileSAVE=value;
       if ((value=(String)h.get((key="ERRORLOGFILE")))!=null)
        {
           gSystem.ELogFile=value;
        }
        // The log file is opened or closed by the current field even when the file has no
        // ERRORLOGFILE entry.
        if (gSystem.ELogFile!=null && !gSystem.ELogFile.equals(""))
           gSystem.openErrorLogFile();
        else gSystem.closeErrorLogFile();

        if ((value=(String)h.get((key="ACCESSLOGFILE")))!=null)
        {
               gSystem.AccessLogFile=value;
         }
         if (gSystem.AccessLogFile!=null && !gSystem.AccessLogFile.equals(""))
           gSystem.openAccessLogFile();
         else gSystem.closeAccessLogFile();

       if ((value=(String)h.get((key="HOST")))!=null)    gSystem.host=value;
       if ((value=(String)h.get((key="HOME")))!=null)    gSystem.home=value;
       if ((value=(String)h.get((key="IMAGES")))!=null)  gSystem.images=value;
       if ((value=(String)h.get((key="HTDOCS")))!=null)  gSystem.htdocs=value;
       if ((value=(String)h.get((key="HELP")))!=null)    gSystem.help=value;
       if ((value=(String)h.get((key="LOCALDIR")))!=null)gSystem.localdir=value;
       if ((value=(String)h.get((key="CGI")))!=null)     gSystem.cgi=value;
       if ((value=(String)h.get((key="SERVLET")))!=null) gSystem.servlet=value;

       if ((value=(String)h.get((key="BGCOLOR")))!=null)   gSystem.bgcolor=value;
       if ((value=(String)h.get((key="BACKGROUND")))!=null)gSystem.background=value;
       if ((value=(String)h.get((key="STYLE")))!=null)     gSystem.style=value;
       if ((value=(String)h.get((key="HTPASSWD")))!=null)  gSystem.htpasswd=value;
       if ((value=(String)h.get((key="PWDFILE")))!=null)   gSystem.pwdfile=value;
       if ((value=(String)h.get((key="DONTASKPWD")))!=null)
         gSystem.DONTASKPWD = ! (new Boolean(value)).booleanValue();

       if ((value=(String)h.get((key="DRIVER")))!=null)JDBC.driver=value;
       if ((value=(String)h.get((key="URL")))!=null)   JDBC.url=value;
       if ((value=(String)h.get((key="JUID")))!=null)  JDBC.uid=value;
       if ((value=(String)h.get((key="JPWD")))!=null)  JDBC.pwd=value;

       // A bad number ends the load in the empty catch below, so every later setting keeps its old
       // value.
       if ((value=(String)h.get((key="SCACHE")))!=null) StudentCache.size=Integer.parseInt(value);
       if ((value=(String)h.get((key="ACACHE")))!=null) AssignmentCache.size=Integer.parseInt(value);
       if ((value=(String)h.get((key="CCACHE")))!=null) CourseCache.size=Integer.parseInt(value);
       if ((value=(String)h.get((key="UCACHE")))!=null) UserCache.size=Integer.parseInt(value);
       if ((value=(String)h.get((key="EXPIRE")))!=null)
          StudentCache.EXPIRE=Integer.parseInt(value);

       // When the file contains this key, its value is passed to gAdmin.insertFirstUser, and any
       // failure is ignored so loading goes on.
       if ((value=(String)h.get((key="FIRST_TIME_PASSWORD")))!=null)
       {
            try
            {
              gAdmin.insertFirstUser(value);
            }
            catch  (Exception e){}
       }
       // If the stored key differs from this literal, the process exits with status 1.
       if (!(value=(String)h.get((key="LICENCE_KEY"))).equals("YOUR_LICENCE_KEY"))
       {
         System.out.println("Invalid key!\n");
         System.exit(1);
       }
       else System.out.println("Licence KEY is approved..\n");

       System.out.println("Configurations  are loaded from "+configurationFileLOAD+"\n");
    }
    catch (Exception e)
    {
    }
  }
}
