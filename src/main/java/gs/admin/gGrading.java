/*
 * Serves the grading pages of a course. Each GET or POST is routed by its comm parameter to one
 * method, after an access check for the user and course. That method fills a Hashtable with values
 * and renders an HTML template through Parser. Listing pages hand a RecordParser to
 * Parser.parseHtml. Per-row pages split the template themselves: parseHtmlOpen, then
 * parseHtmlUntilRecord to write the head and get the repeated record line, then parseLine once per
 * row, then parseHtmlAfterRecord for the tail. Edits are built from request parameters and written
 * through dbGrade, AssignmentCache and CourseCache before the updated page is rendered. The user's
 * numeric privilege decides which comments and remarks each view shows.
 */
package gs.admin;

import gs.cache.AssignmentCache;
import gs.cache.CourseCache;
import gs.cache.StudentCache;
import gs.cache.UserCache;
import gs.db.U;
import gs.db.database;
import gs.db.dbAssignment;
import gs.db.dbCourse;
import gs.db.dbGrade;
import gs.db.dbStudent;
import gs.db.dbSurvey;
import gs.html.Html;
import gs.html.Parser;
import gs.html.RecordParser;
import gs.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class gGrading extends HttpServlet {
   /**
    * Used here only for the per-request permission check; the other gSystem calls in this class go
    * through the class itself.
    */
   public gSystem sys = new gSystem();
   
  /**
   * Both HTTP methods share one handler, so the grading forms may submit with either method.
   */
  public void doPost( HttpServletRequest request, HttpServletResponse response )
  throws IOException, ServletException {
    processInOut( request, response );
  }

  public void doGet( HttpServletRequest request, HttpServletResponse response )
  throws IOException, ServletException {
    processInOut( request, response );
  }

  public void processInOut( HttpServletRequest request,
  HttpServletResponse response )
  throws IOException, ServletException {
    // Status and content type are set before any command runs. A failed command is therefore still
    // sent as an HTML page with status 200, written by gSystem.error in the catch below.
    response.setStatus(HttpServletResponse.SC_OK);
    response.setContentType("text/html");
    ServletOutputStream os = response.getOutputStream();
    String htmlpath = request.getPathTranslated();
    String unum = request.getParameter("unum");
    String comm = request.getParameter("comm");
    String course = request.getParameter("course");
    // A request without comm gets an empty response; nothing is dispatched.
    if (comm == null) return;

    // Check the user; if the user is logged off no access
    try {
      // State lost
      if (course == null || unum == null) {
        // When course or unum is missing, the course key is rebuilt by concatenating coursename,
        // term and year, so "X", "T" and "Y" give "XTY". A missing unum or coursename still aborts
        // with the state-lost message.
        String coursename = request.getParameter("coursename");
        if (coursename == null || unum == null)
          throw new Exception("State lost: Unknown course or user!.");
        String term = request.getParameter("term");
        String year = request.getParameter("year");
        course = coursename + term + year;
      }
      // The check runs before any command. Its key is built from the raw comm value, for example
      // "GRADING_RECORDS:GRMENU".
      sys.accessPermission(unum,course,"GRADING_RECORDS:" + comm);
      // The first matching branch wins, and a comm that matches none writes nothing. Substring
      // tests (indexOf) match button captions, while exact tests match command codes. The order
      // matters: "SETOPTIONS" is tested before "SETOPTION" because every "SETOPTIONS" command also
      // contains "SETOPTION". Arguments such as readGradingFields(request) are evaluated before
      // the target method runs.
      if (comm.equals("GRMENU"))
        returnHTMLPage(os,unum,course,htmlpath);
      else if (comm.indexOf("Assignments listed") >=0)
        returnHTMLPage(os,unum,course,htmlpath + "assignments.html");
      else if (comm.indexOf("Students listed") >=0)
        returnHTMLPage(os,unum,course,htmlpath + "students.html");
      else if (comm.equals("INFO"))
        infoPage(os,unum,course,htmlpath);
      else if (comm.equals("LISTASSIGNMENTS"))
        listAssignments(os,unum,course,htmlpath);
      else if (comm.equals("LISTSTUDENTS"))
        listStudents(os,unum,course,htmlpath);
      else if (comm.equals("GRADEASSIGNMENT"))
        gradeAssignment(os,unum,course,
        request.getParameter("assignid"),htmlpath);
      else if (comm.equals("GRADESTUDENT"))
        gradeStudent(os,unum,course,
        request.getParameter("accesscode"),htmlpath);
      else if (comm.equals("UPDATE_A_GRADE"))
        updateAssignmentGrade(os,unum,course,htmlpath,
        readGradingFields(request));
      else if (comm.equals("UPDATE_A_STUDENT"))
        updateStudentGrades(os,unum,course,htmlpath,request);
      else if (comm.indexOf("Statistics") >=0)
        returnHTMLPage(os,unum,course,htmlpath + "statistics.html");
      else if (comm.equals("AVERAGE_ST"))
        prepareGradeSts(os,unum,course,htmlpath,"average");
      else if (comm.equals("GRADE_ST"))
        prepareGradeSts(os,unum,course,htmlpath,
        request.getParameter("assignid"));
      else if (comm.equals("RANKS"))
        ranks(os,unum,course,htmlpath);
      else if (comm.equals("RECALCULATE_AVG"))
        recalculate(os,unum,course,htmlpath);
      else if (comm.indexOf("Survey") >=0)
        returnHTMLPage(os,unum,course,htmlpath + "surveys.html");
      else if (comm.equals("LISTSURVEYS"))
        listSurveys(os,unum,course,htmlpath);
      else if (comm.equals("SHOWSURVEY"))
        showSurveyResults(os,unum,course,htmlpath,
        request.getParameter("surveyname"));
      else if (comm.indexOf("Set Options") >=0)
        returnHTMLPage(os,unum,course,htmlpath + "options.html");
      else if (comm.indexOf("SETOPTIONS") >=0)
        currentOptions(os,unum,course,htmlpath);
      else if (comm.indexOf("SETOPTION") >=0)
        setOption(os,unum,course,htmlpath,comm,
        request.getParameter("prefer"));
      else if (comm.equals("SHOWSTUDENTSTDVIEWGRADES"))
        showGrades(os,unum,course,
        request.getParameter("accesscode"),
        htmlpath,"","STUDENT");
      else if (comm.equals("SHOWSTUDENTINSVIEWGRADES"))
        showGrades(os,unum,course,
        request.getParameter("accesscode"),
        htmlpath,"","INS");
      else if (comm.equals("LISTALL"))
        listGradings(os,unum,course,
        request.getPathTranslated(),true,"");
      else if (comm.equals("NEW"))
        newGrading(os,unum,course,request.getPathTranslated());
      else if (comm.equals("ADD"))
        addGrading(os,unum,course,readGradingFields(request),
        request.getPathTranslated());
      else if (comm.equals("SHOW"))
        browseGrading(os,unum,request.getParameter("assignid"),
        course,request.getPathTranslated(),"don't reload");
      else if (comm.equals("SKIP"))
        skip(os,unum,course,request.getPathTranslated());
      else if (comm.equals("CANCEL"))
        os.println("<script language=JavaScript> history.go(-2);</script>");
      else if (comm.equals("EDIT"))
        editGradingRecord(os,unum,request.getParameter("assignid"),
        course,request.getPathTranslated());
      else if (comm.equals("DELETE"))
        deleteGrading(os,unum,request.getParameter("assignid"),
        course,request.getPathTranslated(),
        request.getParameter("answer"));
      else if (comm.equals("UPDATE"))
        updateGrading(os,unum,course,readGradingFields(request),
        request.getPathTranslated());
      else if (comm.equals("PUBLISH"))
        publish(os,unum,request.getParameter("assignid"),
        course,request.getParameter("publish"),request.getPathTranslated());
    }
    catch (Exception e) {
      // Every exception from the access check or a command ends here. The stack trace goes to the
      // server log, and both the exception and its message are written into the page.
      e.printStackTrace();
      gSystem.error(os,e);
      gSystem.error(os,e.getMessage());
    }
    // Reached after both the normal path and the error path, so the response stream is closed once
    // per handled request.
    os.close();
  }

  /** Just updates the grade of a student */
  void updateStudentGrades(ServletOutputStream os,
  String unum,
  String course,
  String path,
  HttpServletRequest request)
  throws Exception {
    // Privilege is stored as a numeric string, and a lower number means more rights. Any value
    // below U.TA is treated as instructor here and in the other views.
    int priv=Integer.parseInt(((String)UserCache.get(unum).fields.get("privilige")) );
    // Privileges above TA may also write the secret comments and remarks
    boolean isInstructor = (priv < U.TA ? true : false);
    // ids is the comma-separated list of assignment ids that gradeStudent writes into the form.
    // Each id n selects the fields named gradeN, egradeN, partialsN and so on, so "1,4" reads
    // grade1 and grade4. A missing ids or text parameter throws NullPointerException, which
    // processInOut reports.
    String list = request.getParameter("ids");
    StringTokenizer st = new StringTokenizer(list,",");
    String accesscode = request.getParameter("accesscode");
    // One dbGrade is reused for every id, and each key is overwritten on each pass. After the loop
    // it still holds the last id's fields, to which the remarks, final grade and average are added
    // for updatePerformance.
    dbGrade sg = new dbGrade();
    while (st.hasMoreElements()) {
      String id = st.nextToken();
      sg.fields.put("assignid", id);
      sg.fields.put("accesscode", accesscode);
      sg.fields.put("course", course);
      sg.fields.put("grade",
        request.getParameter("grade"+id));
      sg.fields.put("egrade",
        request.getParameter("egrade"+id));
      // Single quotes in free text are turned into backticks before storing, here and for every
      // text field below.
      sg.fields.put("partials",
        request.getParameter("partials"+id).replace('\'','`'));
      sg.fields.put("comment",
        request.getParameter("comment"+id).replace('\'','`'));
      sg.fields.put("tacomment",
        request.getParameter("tacomment"+id).replace('\'','`'));
      // The TA form has no secret comment field. For TAs the key is never set, and update receives
      // isInstructor as false.
      if (isInstructor)
        sg.fields.put("secretcomment",
          request.getParameter("secretcomment"+id).replace('\'','`'));
      sg.fields.put("grbase",
        request.getParameter("grbase"+id));
      sg.fields.put("weight",
        request.getParameter("weight"+id));
      // The base and weight typed on the student form are also written to the cached assignment.
      // This changes them for the assignment as a whole, not just for this student.
      dbAssignment assg = AssignmentCache.get(id,course);
      assg.fields.put("oldassignid",id);
      assg.fields.put("grbase",
        request.getParameter("grbase"+id));
      assg.fields.put("weight",
        request.getParameter("weight"+id));
      AssignmentCache.update(assg);
      // setIdentification comes after this id's fields are put and before update, which writes the
      // grade row.
      sg.setIdentification();
      sg.update(isInstructor);
    }
    sg.fields.put("remark", request.getParameter("remark").replace('\'','`'));
    sg.fields.put("taremark", request.getParameter("taremark").replace('\'','`'));
    if (isInstructor)
      sg.fields.put("secretremark",
        request.getParameter("secretremark").replace('\'','`'));
    sg.fields.put("finalgrade", request.getParameter("finalgrade"));
    sg.fields.put("average", request.getParameter("average"));
    sg.updatePerformance(isInstructor);
    // Re-renders the saved sheet in staff view, passing WRITEAVERAGE on to
    // studentPerformanceReadSet.
    showGrades(os,unum,course,accesscode,path,"WRITEAVERAGE","INS");
  }
  /**
   * Builds a dbGrade from a single-assignment grade form for UPDATE_A_GRADE, ADD and UPDATE. As a
   * side effect it writes the form's base and weight to the cached assignment, before the caller
   * stores the grade itself.
   */
  public dbGrade readGradingFields(HttpServletRequest request)
  throws Exception {
    dbGrade g = new dbGrade();
    String assignidstr = request.getParameter("assignid");
    String coursestr = request.getParameter("course");
    String accesscodestr = request.getParameter("accesscode");
    // An empty id is rejected with a message meant for the user. An absent assignid parameter
    // throws NullPointerException instead.
    if (assignidstr.equals("")) {
      throw new Exception("Please enter grading id!");
    }
    else {
      g.fields.put("assignid",assignidstr);
      g.fields.put("accesscode",accesscodestr);
      g.fields.put("course",coursestr); // this is the course

      g.fields.put("grade", request.getParameter("grade"));
      g.fields.put("egrade", request.getParameter("egrade"));

      g.fields.put("partials", 
                   request.getParameter("partials").replace('\'','`'));
      g.fields.put("comment", 
                   request.getParameter("comment").replace('\'','`'));
      g.fields.put("tacomment",
                   request.getParameter("tacomment").replace('\'','`'));

      // When the form carries no secretcomment, as on the TA form, the value returned by
      // getSecretComment for this student, assignment and course is used. This keeps the key set
      // either way.
      String temp = request.getParameter("secretcomment");
      if (temp != null)
        g.fields.put("secretcomment", temp.replace('\'','`'));
      else
        g.fields.put("secretcomment", 
                     g.getSecretComment(accesscodestr,assignidstr,coursestr));

      g.fields.put("grbase", request.getParameter("grbase"));
      g.fields.put("weight", request.getParameter("weight"));

      dbAssignment assg = AssignmentCache.get(assignidstr, coursestr);
      assg.fields.put("oldassignid",assignidstr);
      assg.fields.put("grbase",request.getParameter("grbase"));
      assg.fields.put("weight",request.getParameter("weight"));
      AssignmentCache.update(assg);
      g.setIdentification();
      return g;
    }
  }

  //
  // -----------------------------------------------------------
  //

  /** Parses the given HTML page with the global values and the course */
  void returnHTMLPage(ServletOutputStream os,
                      String unum,
                      String course,
                      String filename)
  throws Exception, IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    Parser.parseHtml(filename,ht,os,null);
  }

  // ----------------------------------------------
  void listAssignments(ServletOutputStream os,
                       String unum,
                       String course,
                       String htmlpath)
  throws Exception,IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    // The row list and its field names feed a RecordParser, which repeats the template's record
    // section once per assignment.
    dbAssignment g = new dbAssignment(course);
    Parser.parseHtml(htmlpath,ht,os,new RecordParser(
      g.listAssignments(false),
      g.listAssignmentsFields(false)));
  }
  // ----------------------------------------------
  void listStudents(ServletOutputStream os,
                    String unum,
                    String course,
                    String htmlpath)
  throws Exception,IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    dbStudent dbS = new dbStudent(course);
    Parser.parseHtml(htmlpath,ht,os,new RecordParser(
      dbS.listStudents(false),dbS.listStudentsFields(false)));
  }
  // ------------ all ------------------------------
  /* Grading form of one assignment for all of the students of the course. */
  void gradeAssignment(ServletOutputStream os,
                       String unum,
                       String course,
                       String assignid,
                       String htmlpath)
  throws Exception, IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    dbGrade sg = new dbGrade(course,assignid);
    String viewer = "";
    int priv=Integer.parseInt(((String)UserCache.get(unum).fields.get("privilige")) );
    String customizedGradesHTML = "";
    // Below U.TA the viewer is "NONE": the TA comment field is shown as a text box and the secret
    // comment column is named. TA and higher privileges get a hidden TA field and no secret
    // column.
    if (priv < U.TA) {
      viewer = "NONE";
      ht.put("hiddenta","text");
      ht.put("sc","secretcomment");
    }
    else if (priv >= U.TA) {
      viewer = "TA";
      ht.put("hiddenta","hidden");
      ht.put("sc","");
    }
    else {
      viewer = "STUDENT";
      ht.put("hiddenta","hidden");
      ht.put("sc","");
    }
    // Parse up to assignment record
    BufferedReader br = Parser.parseHtmlOpen(htmlpath);
    // Writes the template up to its record section and returns that section's line, which is
    // filled once per student below.
    String record = Parser.parseHtmlUntilRecord(ht,os,br);
    // Run over the grades of all of the students for this assignment
    RecordParser aRp = new RecordParser(sg.openAssignmentGrades(),
      sg.assignmentGradesFields());
    //  get course info
    database course_ = CourseCache.get(course);
    // grading type
    boolean customized = false;
    // A grdtype of "customized" switches grade inputs from text boxes to selects. The course's
    // option list is fetched once, before the loop, and reused for every row.
    if (((String)course_.fields.get("grdtype")).equals("customized")) {
      customized = true;
      // Customized grade options
      customizedGradesHTML = sg.courseCustomizedGradesHtml();
    }
    // handleRecord loads the next student row into ht and returns false after the last one.
    // getStudentGrade then adds that student's grade fields as allowed for the viewer.
    while (aRp.handleRecord(ht)) {
      // Gather the record
      sg.getStudentGrade(viewer,ht);

      if (customized) {  // Because customizedGradesHTML loaded ahead
        // The current value becomes the first, preselected option, followed by the course's option
        // list. A current grade "B" gives "<select name=grade><option>B" plus that list.
        ht.put("gradehtml",
               "<select name=grade><option>"+(String)ht.get("grade")+
               customizedGradesHTML);
        ht.put("egradehtml",
               "<select name=egrade><option>"+(String)ht.get("egrade")+
               customizedGradesHTML);
        ht.put("grbasehtml",
               "<select name=grbase onChange=selectAllGB(this.form.GB.options.selectedIndex) ><option>"+
               (String)ht.get("grbase")+
               customizedGradesHTML);
      }
      else {
        ht.put("gradehtml",
               "<input name=grade size=3 value="+(String)ht.get("grade")+" >");
        ht.put("egradehtml",
               "<input name=egrade size=3 value="+(String)ht.get("egrade")+" >");
        // Changing a base box calls the page script setAllGB with the new value; the base select
        // above calls selectAllGB with the chosen index.
        ht.put("grbasehtml",
               "<input name=grbase size=3 value=\""+(String)ht.get("grbase")+
               "\" onChange=setAllGB(this.form.grbase.value)>");
    }
      Parser.parseLine(ht,record,os);
    }
    // Grades are closed after the last row and before the template tail is written.
    sg.closeAssignmentGrades();
    Parser.parseHtmlAfterRecord(ht,os,br);
  }

  void updateAssignmentGrade(ServletOutputStream os,
                             String unum,
                             String course,
                             String htmlpath,
                             dbGrade s)
  throws Exception {
    s.update(true);
    showGrades(os,unum,course,s.accesscode,htmlpath,"WRITEAVERAGE","");
  }

  /**
   * Renders one student's grade sheet, one line per course assignment. Viewer "STUDENT" uses the
   * course's publish flags and hides unpublished assignments. Any other viewer is resolved by
   * privilege. justWriteAverage is handed unchanged to studentPerformanceReadSet.
   */
  public void showGrades(ServletOutputStream os,
                         String unum,
                         String course,
                         String accesscode,
                         String htmlpath,
                         String justWriteAverage,
                         String viewer) // "STUDENT" for the student's view, otherwise the instructor's
  throws Exception{
    // Student's personal info
    Hashtable ht = StudentCache.get(accesscode,course).getFields();
    // Selected student fields are put into a new table, so the puts below go there rather than
    // into the table returned by StudentCache.
    Hashtable htX = new Hashtable();
    htX.put("firstname", ht.get("firstname"));
    htX.put("midname", ht.get("midname"));
    htX.put("lastname", ht.get("lastname"));
    htX.put("dept", ht.get("dept"));
    htX.put("class", ht.get("class"));
    htX.put("url", ht.get("url"));
    htX.put("email", ht.get("email"));
    htX.put("accesscode", accesscode);
    gSystem.globalValues(htX,unum);
    htX.put("course",course);
    // Get assgn info and grade
    dbGrade sg = new dbGrade(course);
    String viewer_string="";

    htX.put("tacomment","");
    htX.put("secretcomment","");
    // In the student view, the course settings decide whether the average and final grade appear,
    // and both comment columns are hidden.
    if (viewer.equals("STUDENT")) {
      viewer_string = "STUDENT";
      database course_ = CourseCache.get(course);
      htX.put("publishAVG", course_.fields.get("publishavg"));
      htX.put("publishFGR", course_.fields.get("publishfgrd"));
      htX.put("hiddenta","true"); // No display ta comment
      htX.put("hiddenins","true");
    }
    else { // Instructor or TA view
      htX.put("studentview","YES");
      int priv=Integer.parseInt(((String)UserCache.get(unum).fields.get("privilige")) );
      // In staff view, below U.TA sees everything under viewer "NONE". A TA sees TA comments but
      // not instructor ones. Both see the extra credit, average and final grade.
      if (priv < U.TA) {
        viewer_string = "NONE";
        htX.put("hiddenta","false");
        htX.put("hiddenins","false");
      }
      else if (priv >= U.TA) {
        viewer_string = "TA";
        htX.put("hiddenta","false");
        htX.put("hiddenins","true");
      }
      else {
        return;
      }
      htX.put("publishECR","YES");
      htX.put("publishAVG","YES");
      htX.put("publishFGR","YES");
    }
    // Parse up to assignment record
    BufferedReader br = Parser.parseHtmlOpen(htmlpath);
    String record = Parser.parseHtmlUntilRecord(htX,os,br);
    // Run over all of the assignments of the course
    RecordParser aRp = new RecordParser(sg.assignments(),
      sg.assignmentsFields());
    htX.put("accesscode",accesscode);
    // open all records for reading:
    ResultSet rs = sg.getStudentGrades(viewer_string,htX);
    // The grade rows are read alongside the assignment list. The first next() primes the cursor,
    // and fetchStudentGrade receives the pending-row flag and returns the updated flag for the
    // next assignment.
    boolean rsHasRecords = rs.next();
    while (aRp.handleRecord(htX)) {
      sg.assignid = (String)htX.get("assignid");
      // If viewer is student, potentially need to conceal assignments
      if (viewer.equals("STUDENT")) {
        dbAssignment a = AssignmentCache.get(sg.assignid,course);
        // For students, an unpublished assignment is skipped before fetchStudentGrade runs, so it
        // gets no printed line.
        if (a.fields.get("publish").equals("NO")) // is not published, hide
          continue;
      }
      // Gather the record
      rsHasRecords = sg.fetchStudentGrade(rs,viewer_string,htX,sg.assignid,rsHasRecords);
      Parser.parseLine(htX,record,os);
    }
    // Student performance
    sg.studentPerformanceReadSet(accesscode,htX,justWriteAverage);
    sg.closeDB();
    // Removing keys after they were read keeps the template from printing them. TAs lose the
    // secret remark, and students also lose the TA remark.
    if (viewer_string.equals("TA")) // not to print this for a TA
      htX.remove("secretremark");
    if (viewer_string.equals("STUDENT")) {
      htX.remove("secretremark");
      htX.remove("taremark");
    }
    Parser.parseHtmlAfterRecord(htX,os,br);
  }
  // ----- all -------------------------------------
  // Grading form of all assignments for one student
  void gradeStudent(ServletOutputStream os,
                    String unum,
                    String course,
                    String studentID,
                    String htmlpath)
  throws Exception, IOException {
    // Gets student info from database
    Hashtable ht = StudentCache.get(studentID,course).getFields();
    // As in showGrades, the selected student fields go into a new table that also receives the
    // template values.
    Hashtable htX = new Hashtable();
    htX.put("firstname", ht.get("firstname"));
    htX.put("midname", ht.get("midname"));
    htX.put("lastname", ht.get("lastname"));
    htX.put("dept", ht.get("dept"));
    htX.put("class", ht.get("class"));
    htX.put("email", ht.get("email"));
    htX.put("accesscode", ht.get("accesscode"));
    gSystem.globalValues(htX,unum);
    htX.put("course",course);
    dbGrade sg = new dbGrade(course);
    // The dbGrade is opened here and closed after the performance values are read.
    sg.openDB();
    String studentviewer = "";
    int priv=Integer.parseInt(((String)UserCache.get(unum).fields.get("privilige")) );
    // Below U.TA, the TA field is visible and the secret comment and secret remark fields are
    // named. For TAs the TA field is hidden, no secret comment is named, and sr stays unset.
    if (priv < U.TA) {
      studentviewer = "NONE";
      htX.put("hiddenta","text");
      htX.put("sc","secretcomment");
      htX.put("sr","secretremark");
    }
    else if (priv >= U.TA) {
      studentviewer = "TA";
      htX.put("hiddenta","hidden");
      htX.put("sc","");
    }
    // Get assignmentinfo from database
    // Parse up to assignment record
    BufferedReader br = Parser.parseHtmlOpen(htmlpath);
    String record = Parser.parseHtmlUntilRecord(htX,os,br);
    // Run over all of the assignments of the course
    RecordParser aRp = new RecordParser(sg.assignments(),
      sg.assignmentsFields());
    // Get student's grading(s) records --
    htX.put("accesscode",studentID);

    String customizedGradesHTML="";
    String idsList = "";
    // grading type
    database course_ = CourseCache.get(course);
    boolean customized = false;
    if (((String)course_.fields.get("grdtype")).equals("customized")) {
      customized = true;
      // Customized grade options
      customizedGradesHTML = sg.courseCustomizedGradesHtml();
    }

    ResultSet rs = sg.getStudentGrades(studentviewer,htX);
    boolean hasRecords = rs.next();
    while (aRp.handleRecord(htX)) {
      sg.assignid = (String)htX.get("assignid");
      String assID = sg.assignid;
      // Each id is prefixed with a comma, so assignments 1, 2 and 5 give ",1,2,5". This is trimmed
      // to "1,2,5" after the loop and posted as ids for UPDATE_A_STUDENT.
      idsList = idsList + "," + sg.assignid;
      // Gather the record
      hasRecords = sg.fetchStudentGrade(rs, studentviewer, htX, sg.assignid, hasRecords);
      if (customized) {  // Because customizedGradesHTML loaded ahead
        // Input names carry the assignment id (grade5, egrade5, grbase5) so one form can post
        // every row. updateStudentGrades reads them back by the same names.
        htX.put("gradehtml","<select name=grade"+assID+"><option>"+(String)htX.get("grade")+
                customizedGradesHTML);
        htX.put("egradehtml","<select name=egrade"+assID+"><option>"+(String)htX.get("egrade")+
                customizedGradesHTML);
        htX.put("grbasehtml","<select name=grbase"+assID+"  ><option>"+
                (String)htX.get("grbase")+ customizedGradesHTML);
      }
      else {
        htX.put("gradehtml","<input name=grade"+assID+" size=3 value="+(String)htX.get("grade")+" >");
        htX.put("egradehtml","<input name=egrade"+assID+" size=3 value="+(String)htX.get("egrade")+" >");
        htX.put("grbasehtml","<input name=grbase"+assID+
                " size=3 value="+(String)htX.get("grbase")+">");
      }
      // n carries the row's assignment id into the template.
      htX.put("n",sg.assignid);
      Parser.parseLine(htX,record,os);
    }
    // Student performance
    sg.studentPerformanceReadSet(studentID,htX,"JUSTREAD");
    sg.closeDB();
    if (idsList.length() > 0) idsList = idsList.substring(1);
    htX.put("ids",idsList);
    // not to print this for a TA
    if (priv >= U.TA) htX.remove("secretremark");
    Parser.parseHtmlAfterRecord(htX,os,br);
  }

  // -----------------------------------------------------------------

  void listGradings(
    ServletOutputStream os,
    String unum,
    String course,
    String pathTranslated,
    boolean all, String reload) throws Exception, IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    ht.put("reload",reload);
    new dbGrade(course);
  }
  // -----------------------------------------------------------------
  void infoPage(
    ServletOutputStream os,
    String unum,
    String course,
    String pathTranslated)
  throws Exception, IOException {
    Hashtable ht = new Hashtable();
    ht.put("course",course);
    gSystem.globalValues(ht,unum);
    Parser.parseHtml(pathTranslated,ht,os,null);
  }
  // -----------------------------------------------------------------
  void browseGrading(ServletOutputStream os,
                     String unum,
                     String assignID,
                     String course,
                     String htmlPath,
                     String reload)
  throws Exception, IOException {
    Hashtable ht;
    try {
      // Any failure, including a missing assignment or a missing type field, is rethrown as one
      // exception. Its message is an HTML heading with the id and the cause escaped.
      dbAssignment d = AssignmentCache.get(assignID,course);
      ht = d.getFields();
      gSystem.globalValues(ht,unum);
      ht.put("course",course);
      ht.put("assignid",assignID);
      ht.put("reload", reload);
      // Type "A" is displayed as "Grading"; any other type is shown as stored.
      if (ht.get("type").equals("A"))
        ht.put("type_html","Grading");
      else {
        ht.put("type_html",ht.get("type"));
      }
      Parser.parseHtml(htmlPath+"browse.html",ht,os,null);
    }
    catch(Exception e) {
      String s = "<h2>ERROR at browsing grading " + Util.escapeHtml(assignID) +
      ": " + Util.escapeHtml(e.getMessage()) + "</h2>";
      throw new Exception(s);
    }
  }
  // -----------------------------------------------------------------
  void newGrading(ServletOutputStream os,
                  String unum,
                  String course,
                  String htmlPath)
  throws Exception, IOException {
    // find out Max ID
    dbGrade stable = new dbGrade(course);
    // The proposed id is the highest existing one plus one, so a maximum of 7 offers "8" on
    // new.html.
    String nextID = Integer.toString(stable.findMaxAI()+1);
    String grbaseStr = "";
    String reason = "";
    dbCourse cc = CourseCache.get(course);
    // Customized courses get a select of the course's grades as the base, and others get a blank
    // numeric box. optionstr tells the page which case applies.
    if (cc.gradingType().equals("customized")) {
      reason = "Customized grades";
      grbaseStr = "<select name=grbase><option>"+cc.customizedGradesHtml() + "</select>";
    }
    else {
      reason = "Numeric option selected";
      grbaseStr = "<input name=grbase size=5 value=>";
    }
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    ht.put("optionstr",reason);
    ht.put("next",nextID);
    ht.put("grbase",grbaseStr);
    Parser.parseHtml(htmlPath+"new.html",ht,os,null);
  }
  // -----------------------------------------------------------------
  void editGradingRecord(ServletOutputStream os,
                         String unum,
                         String assignID,
                         String course,
                         String htmlPath)
  throws Exception, IOException {
  }
  // -----------------------------------------------------------------
  void deleteGrading(ServletOutputStream os,
                     String unum,
                     String assignID,
                     String course,
                     String htmlPath,
                     String answer)
  throws Exception, IOException {
    String thisp = htmlPath;
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    // Three states. With no answer, the confirm page is shown and posts DELETE back with the
    // escaped id. "YES" deletes through AssignmentCache. "NO" writes a script that goes two pages
    // back. In every case the page at thisp is then rendered, and only the first step points it at
    // confirm.html.
    if (answer == null) {
      thisp += "confirm.html";
      ht.put("message",
        "<br>Do you really want to delete the grading <i>"+Util.escapeHtml(assignID)+"</i>?");
      ht.put("actionurl","updatemessage.html");
      ht.put("comm","DELETE");
      ht.put("assignid",Util.escapeHtml(assignID));
    }
    else if (answer.equals("YES")) {
      AssignmentCache.delete(assignID,course);
      ht.put("message","Grading information has been succesfully deleted!");
    }
    else if (answer.equals("NO")) {
      os.println("<script language=JavaScript> history.go(-2);</script>");
    }
    Parser.parseHtml(thisp,ht,os,null);
  }
  // -----------------------------------------------------------------
  void addGrading(ServletOutputStream os,
                  String unum,
                  String course,
                  dbGrade s,
                  String htmlPath
      )
  throws Exception, IOException {
    try {
      // After a successful add, the new record's browse page is shown with "reload".
      s.add(true);
      browseGrading(os,unum,s.assignid, course,htmlPath,"reload");
    }
    catch(Exception e) {
      // A database message containing "unique" is replaced with a readable duplicate-id message;
      // any other message passes through. Both are rethrown to processInOut, which writes them to
      // the page.
      String errorString = e.getMessage();
      // tell the user it is unique identification
      if (errorString.indexOf("unique") >= 0)
        errorString = new String("This grading login id exists in the system. <br> Please try another one.");
      throw new Exception(errorString);
    }
  }
  // -----------------------------------------------------------------
  void updateGrading(ServletOutputStream os,
                     String unum,
                     String course,
                     dbGrade s,
                     String htmlPath)
  throws Exception, IOException {
    try {
      Hashtable ht = new Hashtable();
      gSystem.globalValues(ht,unum);
      s.update(true);
      browseGrading(os,unum,s.assignid, course, htmlPath, "reload");
    }
    catch (Exception e) {
      // The header is written before rethrowing, so the error text from processInOut appears under
      // the Grading Records heading.
      os.println(Html.header("Grading Records"));
      String errorString = e.getMessage();
      // tell the user it is unique identification
      if (errorString.indexOf("unique") >= 0)
        errorString = new String("This grading login id exists in the system. <br> Please try another one.");
      throw new Exception(errorString);
    }
  }
  // -----------------------------------------------------------------
  // Shows the info page
  void skip(ServletOutputStream os,
            String unum,
            String course,
            String htmlPath )
  throws Exception, IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    Parser.parseHtml(htmlPath + "info.html",ht,os,null);
  }
  // -----------------------------------------------------------------
  void publish(ServletOutputStream os,
               String unum,
               String assignID,
               String course,
               String publishOption,
               String htmlPath)
  throws Exception, IOException {
  }

  /**
   * Sorts in place in ascending order and stops after the first pass with no swap. For [3, 1, 2],
   * the first pass swaps twice to reach [1, 2, 3], and the next pass swaps nothing and returns. An
   * empty array never enters the loop.
   */
  void  sort(double[] list) throws Exception {
    // bubble sort, ascending
    int j ;
    boolean flipped = true ;
    int bound = list.length;
    // Each pass moves the largest remaining value to index bound, so the following pass can stop
    // one place earlier.
    while (--bound >= 0) {
      flipped = false ;
      for (j=0; j < bound; j++)
        if (list[j] > list[j+1]) {
          double tt = list[j] ;
          list[j] = list[j+1] ;
          list[j+1] = tt ;
          flipped = true ;
        }
      if (!flipped )       return ;
    }
  }
  // ----------------------------------------------------------------
  void prepareGradeSts(ServletOutputStream os,
                       String unum,
                       String course,
                       String htmlPath,
                       String gradeOption)
  throws Exception,IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    dbGrade g = new dbGrade(course);
    g.openDB();
    // gradeOption "average" reads every student's average; any other value is taken as an
    // assignment id and reads that assignment's grades. A customized course gives a count per
    // grade label, while a numeric one gives one sorted bar per value.
    boolean customCheck = g.checkGradeCustomization();
    String columnName = null;
    ResultSet r = null;
    if (gradeOption.equals("average")) {
      columnName = "average";
      r = g.allAverages();
      ht.put("type","Average");
      ht.put("explain","");
    }
    else {
      columnName = "grade";
      r = g.allGrades(gradeOption);
      ht.put("type","Individual Assignment (#"+gradeOption+")");
      ht.put("explain","Please note that extra grades are not included here.");
    }
    if (customCheck) {
      // count the occurrences of each grade
      while (r.next()) {
        String d = r.getString(columnName);
        if (d==null) d="";
        Integer I = (Integer)ht.get(d);
        if (I == null) I = new Integer(1);
        else I = new Integer(I.intValue() + 1);
        ht.put(d,I);
      }
      BufferedReader bfr = Parser.parseHtmlOpen(htmlPath + "displayStatisticsCustomized.html");
      String rec = Parser.parseHtmlUntilRecord(ht,os,bfr);
      ResultSet rs = g.getCustomizedGrades();
      // Every grade offered by the course gets one line, in the order getCustomizedGrades returns
      // them, with "0" when nobody has that grade.
      while (rs.next()) {
        String tvalue = rs.getString("grade");
        if (tvalue == null) tvalue = "";
        Integer I = (Integer)ht.get(tvalue);
        String ss = "0";
        if (I != null) ss = I.toString();
        ht.put("value",tvalue);
        ht.put("valueHeight",ss);
        Parser.parseLine(ht,rec,os);
      }
      Parser.parseHtmlAfterRecord(ht,os,bfr);
    }
    else {
      Vector vector = new Vector();
      int num = 0;
      while (r.next()) {
        // A value whose getDouble throws is left out and not counted, so num matches the number of
        // doubles copied below.
        try {
          vector.addElement(new Double(r.getDouble(columnName)));
          num++;
        }
        catch (Exception e) {     //Could be null or < 1 or non numeric here
        }
      }
      double[] stuff = new double[num];
      Enumeration en = vector.elements();
      int i =0;
      while (en.hasMoreElements()) {
        stuff[i++] = ((Double)en.nextElement()).doubleValue();
      }
      this.sort(stuff);
      BufferedReader bfr = Parser.parseHtmlOpen(htmlPath + "displayStatisticsNumeric.html");
      String rec = Parser.parseHtmlUntilRecord(ht,os,bfr);
      for (int k =0; k < stuff.length; k++ ) {
        // The label is the value truncated to an int, and the bar height is one plus twice the
        // value, truncated. So 87.5 gives "87" with height 176.
        ht.put("value",Integer.toString((int)stuff[k]));
        ht.put("valueHeight",Integer.toString(1+(int)(2.0*stuff[k])));
        Parser.parseLine(ht,rec,os);
      }
      Parser.parseHtmlAfterRecord(ht,os,bfr);
    }
  }
  // ----------------------------------------------------------------
  void ranks(ServletOutputStream os,
             String unum,
             String course,
             String htmlPath)
  throws Exception,IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    dbGrade g = new dbGrade(course);
    boolean customCheck = g.checkGradeCustomization();
    Hashtable htm = new Hashtable();
    Hashtable htv = new Hashtable();
    // For customized courses, htm maps each grade label to a number used for sorting, and htv maps
    // that number back to the label for display.
    if (customCheck) g.getCustomizedGradePairs(course,htm);
    ResultSet r = g.ranks();
    Vector v = new Vector();
    Hashtable h = new Hashtable();
    int counter = 0;
    int index =0;
    while (r.next()) {
      try {
        Double average = null;
        if (customCheck) {
          String tempstring = r.getString("average");
          // A label missing from htm gives a null key, and Hashtable.put then throws
          // NullPointerException. The catch below swallows it, so that student is not ranked.
          average = (Double)htm.get((tempstring==null?"":tempstring));
          htv.put(average,(r.getString("average")==null?"":r.getString("average")));
        }
        else {
          average = new Double(r.getDouble("average"));
        }
        String s = (r.getString("firstname")==null?"":r.getString("firstname")) + " " +
          (r.getString("midname")==null?"":r.getString("midname")) + " " +
          (r.getString("lastname")==null?"":r.getString("lastname"));
        String nameWAccess = (r.getString("accesscode")==null?"":r.getString("accesscode")) + " > " +
          "<b> " + s;
        // h groups names by average, so students with equal averages share one list. v holds one
        // entry per student, so counter equals the length of the sorted array.
        Vector vtemp = (Vector)h.get(average);
        if (vtemp == null) vtemp = new Vector();
        vtemp.addElement(nameWAccess);
        h.put(average,vtemp);
        v.addElement(average);
        counter++;
      }
      catch (Exception e) {     //Could be null or < 1 or non numeric here
      }
    }
    double[] stuff = new double[counter];
    Enumeration en = v.elements();
    index =0;
    while (en.hasMoreElements()) {
      stuff[index++] = ((Double)en.nextElement()).doubleValue();
    }
    this.sort(stuff);
    // When we get here, the array is in ascending order.
    BufferedReader bfr = Parser.parseHtmlOpen(htmlPath);
    String rec = Parser.parseHtmlUntilRecord(ht,os,bfr);
    // k steps back once per printed name, skipping equal averages
    if (customCheck)
      for (int k=counter-1; k >= 0; ) {
        Double xx = new Double(stuff[k]);
        ht.put("value",htv.get(xx));
        Enumeration names = ((Vector)h.get(xx)).elements();
        while (names.hasMoreElements()) {
          ht.put("accesscodename",names.nextElement());
          Parser.parseLine(ht,rec,os);
          k--;
        }
      }
    else
      for (int k=counter-1; k >= 0; ) {
        // The numeric ranking shows each average truncated to an int.
        ht.put("value",Integer.toString((int)stuff[k]));
        Enumeration names = ((Vector)h.get(new Double(stuff[k]))).elements();
        while (names.hasMoreElements()) {
          ht.put("accesscodename",names.nextElement());
          Parser.parseLine(ht,rec,os);
          k--;
        }
      }
    Parser.parseHtmlAfterRecord(ht,os,bfr);
  }
  // ----------------------------------------------------------------
  void recalculate(ServletOutputStream os,
                   String unum,
                   String course,
                   String htmlPath)
  throws Exception, IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    dbGrade sg = new dbGrade(course);
    // The count returned by calculateAllaverages is shown on the page as numofstd.
    int counter = sg.calculateAllaverages();
    ht.put("numofstd",Integer.toString(counter));
    Parser.parseHtml(htmlPath,ht,os,null);
  }
  // ----------------------------------------------------------------
  // List surveys
  void listSurveys(ServletOutputStream os,
                       String unum,
                       String course,
                       String htmlpath)
  throws Exception,IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);
    dbSurvey g = new dbSurvey(course);
    Parser.parseHtml(htmlpath,ht,os,new RecordParser(
      g.listSurveys(false),
      g.listSurveysFields(false)));
  }
  // ----------------------------------------------
  void showSurveyResults(ServletOutputStream os,
                               String unum,
                               String course,
                               String htmlpath,
                               String surveyname)
  throws Exception,IOException {
    Hashtable ht = new Hashtable();
    gSystem.globalValues(ht,unum);
    ht.put("surveyname",surveyname);
    ht.put("course",course);
    BufferedReader bfr = Parser.parseHtmlOpen(htmlpath);
    String rec = Parser.parseHtmlUntilRecord(ht,os,bfr);
    // One record : Qquestion and answers
    dbSurvey ts = new dbSurvey();
    RecordParser rp = new RecordParser(ts.surveyQuestions(course, surveyname),
      ts.surveyQuestionsFields(course,surveyname));
    // get all answers, set up hashtables as necessary
    dbGrade g = new dbGrade(course);
    // Answer data is loaded into the shared table before the questions are walked, so each
    // question line can draw on it.
    g.surveyAnswers(ht,course,surveyname);
    // add the category rows
    String categoryold = "";
    // Maps the empty key to an empty string, so a lookup under an empty name yields empty text.
    ht.put("","");
    while (rp.handleRecord(ht)){
      String category = (String)ht.get("category");
      // Each time a question's category differs from the previous question's, the current table is
      // closed and a new heading and table are opened, with answer columns 0 to 4.
      if (!categoryold.equals(category)) { // CATEGORY TABLE
        categoryold = category;
        ht.put("categoryhtml","</TABLE><h2>"+categoryold+"</h2>" +
          "<TABLE bgcolor=pink>"+
          "<tr><td width=300></td>" +
          "<td width=15><b>0</td>" +
          "<td width=15><b>1</td>" +
          "<td width=15 ><b> 2</td>" +
          "<td width=15 ><b> 3</b></td>" +
          "<td width=15><b>4</td></tr>");
      }
      else {
        ht.put("categoryhtml","");
      }
      // start repeats the question id for the template.
      ht.put("start",ht.get("qid"));
      Parser.parseLine(ht, rec, os);
    } // end of the new record handling
    Parser.parseHtmlAfterRecord(ht,os,bfr);
  }
  // ----------------------------------------------------------------
  // INFO page and OPTIONS
  void currentOptions(ServletOutputStream os,
                      String unum,
                      String course,
                      String htmlpath)
  throws Exception, IOException {
    database s = CourseCache.get(course);
    Hashtable ht = s.getFields();
    gSystem.globalValues(ht,unum);
    ht.put("course",course);

    // For each of the three flags, the toYESNO key holds the opposite value, which is what the
    // toggle on the page would set. The colour keys show green when the flag is YES and red
    // otherwise. A missing flag throws NullPointerException.
    if (((String)ht.get("extracredits")).equals("YES")) {
      ht.put("toYESNOextra","NO");
      ht.put("redgreenextra_light","green_light");
      ht.put("grayredextra","gray");
      ht.put("graygreenextra","#09e009");
    }
    else {
      ht.put("toYESNOextra","YES");
      ht.put("redgreenextra_light","red_light");
      ht.put("grayredextra","red");
      ht.put("graygreenextra","gray");
    }
    // publish average
    if (((String)ht.get("publishavg")).equals("YES")) {
      ht.put("toYESNOpavg","NO");
      ht.put("redgreenpavg_light","green_light");
      ht.put("grayredpavg","gray");
      ht.put("graygreenpavg","#09e009");
    }
    else {
      ht.put("toYESNOpavg","YES");
      ht.put("redgreenpavg_light","red_light");
      ht.put("grayredpavg","red");
      ht.put("graygreenpavg","gray");
    }
    //publish final grade
    if (((String)ht.get("publishfgrd")).equals("YES")) {
      ht.put("toYESNOpfg","NO");
      ht.put("redgreenpfg_light","green_light");
      ht.put("grayredpfg","gray");
      ht.put("graygreenpfg","#09e009");
    }
    else {
      ht.put("toYESNOpfg","YES");
      ht.put("redgreenpfg_light","red_light");
      ht.put("grayredpfg","red");
      ht.put("graygreenpfg","gray");
    }
    Parser.parseHtml(htmlpath,ht,os,null);
  }

  void setOption(ServletOutputStream os,
                 String unum,
                 String course,
                 String htmlpath,
                 String comm,
                 String prefer)
  throws Exception, IOException {
    dbCourse course_ = CourseCache.get(course);
    // The first name found in comm picks the setting. A comm that names none still writes the
    // course back unchanged.
    if (comm.indexOf("EXTRACR") >=0)
      course_.fields.put("extracredits",prefer);
    else
      if (comm.indexOf("PUBLISHAVG") >=0)
        course_.fields.put("publishavg",prefer);
    else
     if (comm.indexOf("PUBLISHFGR") >=0)
       course_.fields.put("publishfgrd",prefer);
    // The cache update receives the course key under oldtitle.
    course_.fields.put("oldtitle",course);
    CourseCache.update(course_);
    // Re-renders the options page from the updated course.
    currentOptions(os,unum,course,htmlpath);
  }

}
