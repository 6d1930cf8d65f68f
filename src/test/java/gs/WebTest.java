package gs;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.mozilla.javascript.Context;

/** Starts the real webapp once, in embedded Tomcat on a fresh database, for every test. */
public abstract class WebTest {
  /**
   * One database per JVM process, named by its pid, so concurrent runs do not share one.
   */
  static final String DATABASE = "grdsys_test_" + ProcessHandle.current().pid();
  static final String COURSES = "/gs.admin.gCourses/HtdocsGrdSys/courses/", STUDENTS = "/gs.admin.gStudents/HtdocsGrdSys/students/",
      ASSIGNMENTS = "/gs.admin.gAssignments/HtdocsGrdSys/assignments/", USERS = "/gs.admin.gUsers/HtdocsGrdSys/users/";
  /** The fields gs.admin.gCourses.readCourseFields reads. */
  static final String COURSE_FIELDS = "course term year instructor insurl insemail coinstructor coinsurl coinsemail ta taurl taemail"
      + " team url logourl grdtype oldtitle extracredits publishavg publishfgrd comments";
  /** The fields gs.admin.gStudents.readStudentFields reads. */
  static final String STUDENT_FIELDS = "course accesscode oldaccesscode firstname midname lastname gspwd confirmgspwd idnum studentid"
      + " class email dept url picurl systemslogin systemspwd";
  /** The fields gs.admin.gAssignments.readAssignmentFields reads, but oldassignid: without it the id stays. */
  static final String ASSIGNMENT_FIELDS = "assignid course type grbase weight notes partials publish url commenturl";
  /** The fields gs.admin.gUsers.readUserFields reads. */
  static final String USER_FIELDS = "gslogin oldgslogin firstname midname lastname gspwd confirmgspwd idnum privilige access email"
      + " dept url picurl phone room systemslogin comments reserved";
  static String base;

  @BeforeClass
  public static void startOnce() throws Exception {
    // Every subclass's @BeforeClass calls this. A set base means the server is already up in this
    // JVM.
    if (base != null) return;
    int port;
    // Port 0 lets the OS pick a free port; the socket closes before Tomcat binds it.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    base = "http://localhost:" + port;
    // Each key has a line of its own, with its value on the next. Every key must be present: a
    // missing one gives -1, and set(0, ...) replaces the first line.
    List<String> lines = Files.readAllLines(Paths.get("conf/configuration.dat"));
    lines.set(lines.indexOf("URL") + 1, "jdbc:postgresql://127.0.0.1:5432/" + DATABASE);
    lines.set(lines.indexOf("CGI") + 1, base);
    lines.set(lines.indexOf("HOST") + 1, base);
    File conf = File.createTempFile("grdsys", ".dat");
    Files.write(conf.toPath(), lines);
    // A database left by an earlier process with the same pid is dropped first; the hook drops
    // this run's database on exit.
    dropDatabase(DATABASE);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> dropDatabase(DATABASE)));
    Launcher.start(conf.getPath());
  }

  static void dropDatabase(String db) {
    try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
      // FORCE ends other sessions still connected, which would otherwise block the drop.
      c.createStatement().execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
    } catch (Exception e) {
      // Rethrown unchecked so it can run inside the shutdown hook's lambda.
      throw new RuntimeException(e);
    }
  }

  /** A connection to the test database. */
  static Connection database() throws Exception {
    return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DATABASE, "postgres", "");
  }

  /** Posts the name, value pairs to the path, as a page's form does, and returns the page. */
  static String post(String path, String... params) throws Exception {
    StringBuilder body = new StringBuilder();
    // Params alternate name and value, and an odd count throws. A repeated name is sent each time
    // it appears.
    for (int i = 0; i < params.length; i += 2)
      body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
          .append(URLEncoder.encode(params[i + 1], "UTF-8"));
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes("UTF-8")); }
    ByteArrayOutputStream page = new ByteArrayOutputStream();
    // A page with status 400 or more is read from the error stream rather than throwing.
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) { in.transferTo(page); }
    return page.toString("UTF-8");
  }

  /** The name, value pairs of a form: each of the space-separated fields, blank unless given, and the other given pairs. */
  static String[] formFields(String fields, String... given) {
    // A LinkedHashMap keeps the fields' order. A given name already among them keeps its place,
    // and a new one goes at the end. For example, fields "a b" given b=1, c=2 gives a="", b=1,
    // c=2.
    Map<String, String> form = new LinkedHashMap<>();
    for (String field : fields.split(" ")) form.put(field, "");
    for (int i = 0; i < given.length; i += 2) form.put(given[i], given[i + 1]);
    List<String> pairs = new ArrayList<>();
    form.forEach((name, value) -> { pairs.add(name); pairs.add(value); });
    return pairs.toArray(new String[0]);
  }

  /** Adds the course name+term+year through gCourses, the fields blank unless given as name, value pairs; returns the page. */
  static String addCourse(String name, String term, String year, String... fields) throws Exception {
    return post(COURSES, formFields(COURSE_FIELDS,
        cat(new String[] {"comm", "ADD COURSE", "unum", "admin", "course", name, "term", term, "year", year}, fields)));
  }

  /** Adds the grades of the course title's scale, as grade, points pairs, through gCourses. */
  static void addGrades(String title, String... gradesAndPoints) throws Exception {
    for (int i = 0; i < gradesAndPoints.length; i += 2)
      post(COURSES + "grades.html", "comm", "ADD(overwrite) GRADE", "unum", "admin", "title", title,
          "grade", gradesAndPoints[i], "points", gradesAndPoints[i + 1]);
  }

  /** Adds the student, password secret1, through gStudents, the fields blank unless given as name, value pairs; returns the page. */
  static String addStudent(String course, String accesscode, String... fields) throws Exception {
    return post(STUDENTS, formFields(STUDENT_FIELDS, cat(new String[] {"comm", "ADD", "unum", "admin", "course", course,
        "accesscode", accesscode, "gspwd", "secret1", "confirmgspwd", "secret1"}, fields)));
  }

  /** Signs the student in as the student menu does; returns the id it hands out. */
  static String signIn(String course, String accesscode, String password) throws Exception {
    String menu = post(STUDENTS, "request", "ACCESS", "unum", accesscode, "course", course, "lgn", accesscode, "pwd", password);
    // The id may be negative.
    Matcher m = Pattern.compile("name=\"unum\" value=\"(-?\\d+)\"").matcher(menu);
    assertTrue(menu, m.find());
    return m.group(1);
  }

  /** Adds the assignment through gAssignments, the fields blank unless given as name, value pairs; returns the page. */
  static String addAssignment(String course, String assignid, String... fields) throws Exception {
    return post(ASSIGNMENTS, formFields(ASSIGNMENT_FIELDS,
        cat(new String[] {"comm", "ADD", "unum", "admin", "course", course, "assignid", assignid}, fields)));
  }

  /** Adds the user, password secret1, through gUsers, the fields blank unless given as name, value pairs; returns the page. */
  static String addUser(String gslogin, String... fields) throws Exception {
    return post(USERS, formFields(USER_FIELDS, cat(new String[] {"comm", "ADD", "unum", "admin", "gslogin", gslogin,
        "gspwd", "secret1", "confirmgspwd", "secret1"}, fields)));
  }

  /** The page as a browser shows it: each script replaced by what it writes with document.write. */
  static String shown(String page) {
    // (?s) lets a script span lines, and the lazy group stops at the first </script>.
    Matcher script = Pattern.compile("(?s)<script[^>]*>(.*?)</script>").matcher(page);
    StringBuffer shown = new StringBuffer();
    Context js = Context.enter();
    try {
      // Each script runs in a fresh scope against a stub document that collects what it writes, so
      // a script that writes nothing becomes empty. quoteReplacement keeps $ and \ in the output
      // literal.
      while (script.find())
        script.appendReplacement(shown, Matcher.quoteReplacement(Context.toString(js.evaluateString(js.initStandardObjects(),
            "var document = {page: '', write: function(s) { this.page += s; }};\n" + script.group(1) + "\ndocument.page", "page", 1, null))));
    } finally {
      Context.exit();
    }
    return script.appendTail(shown).toString();
  }

  /** Asserts that the page holds each part, or, for a part starting with "!", does not hold the rest of it. */
  static void has(String page, String... parts) {
    for (String part : parts)
      assertTrue(part + " in " + page, part.startsWith("!") ? !page.contains(part.substring(1)) : page.contains(part));
  }

  /** Asserts that the regex matches a part of the page. */
  static void matches(String page, String regex) {
    // String.matches must match the whole page, hence .* on both sides, and (?s) lets them cross
    // lines.
    assertTrue(page, page.matches("(?s).*" + regex + ".*"));
  }

  /** The array a followed by b. */
  static String[] cat(String[] a, String... b) {
    // For example, {"a", "b"} and "c" give {"a", "b", "c"}.
    String[] c = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }
}
