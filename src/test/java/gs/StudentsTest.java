/*
 * Drives the gStudents pages end to end, both as staff (unum admin) and as signed-in students, on
 * courses that each test creates under its own name, so tests sharing one database do not clash.
 * fields builds a full student form, add posts it as ADD, comm posts a staff command, and ask
 * posts a student request that carries the id handed out by signIn. answers and connections query
 * the database directly for what no page shows. Each test first makes its course, then its
 * students, and only then signs in.
 */
package gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class StudentsTest extends WebTest {
  /**
   * Adds the course with notes in its comments field and returns the key the pages use; for
   * example, "StuMain" becomes "StuMainFall2024".
   */
  static String course(String name, String notes) throws Exception {
    addCourse(name, "Fall", "2024", "comments", notes, "instructor", "Prof " + name);
    return name + "Fall2024";
  }

  /** The student form of Ann+last, sent as the command how=key; more name, value pairs override its fields. */
  static String[] fields(String how, String key, String co, String acc, String pwd, String pwd2, String last, String... more) {
    // how and key are not in STUDENT_FIELDS, so they go in as extra pairs, such as comm=ADD or
    // request=UPDATE. The separate pwd and pwd2 let a test send passwords that differ. Pairs in
    // more override these because formFields writes later pairs over earlier ones; for example,
    // "firstname", "<b>Al</b>" replaces "AnnO'Hara", and "unum", id replaces admin.
    return formFields(STUDENT_FIELDS, cat(new String[] {how, key, "unum", "admin", "course", co, "accesscode", acc, "gspwd", pwd,
        "confirmgspwd", pwd2, "firstname", "Ann" + last, "lastname", last, "studentid", "7", "class", "4", "email", last + "@mail.test",
        "dept", "CS"}, more));
  }

  static String add(String co, String acc, String pwd, String last) throws Exception {
    return post(STUDENTS, fields("comm", "ADD", co, acc, pwd, pwd, last));
  }

  static String comm(String co, String comm, String... more) throws Exception {
    String[] p = cat(new String[] {"comm", comm, "unum", "admin", "course", co}, more);
    // LIST and LISTALL go to list.html and MAIN goes to main.html; any other command, such as
    // "Post Office", posts to the students root.
    return post(STUDENTS + (comm.startsWith("LIST") ? "list.html" : comm.equals("MAIN") ? "main.html" : ""), p);
  }

  static String ask(String co, String id, String request, String path, String... more) throws Exception {
    // Here unum is the signed-in id rather than the access code, and an empty path posts to the
    // students root.
    return post(STUDENTS + path, cat(new String[] {"request", request, "unum", id, "course", co}, more));
  }

  static int answers(String co, String acc) throws Exception {
    try (Connection c = database()) {
      ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM answers WHERE course='" + co + "' AND accesscode='" + acc + "'");
      // count(*) without GROUP BY yields exactly one row, so a single next() reaches it.
      rs.next();
      return rs.getInt(1);
    }
  }

  /** The connections open to the test database. */
  static int connections() throws Exception {
    try (Connection c = database()) {
      // pg_stat_activity has one row per backend; the count includes this query's own connection,
      // which is the same on both sides of a comparison.
      ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM pg_stat_activity WHERE datname='" + DATABASE + "'");
      rs.next();
      return rs.getInt(1);
    }
  }

  /**
   * Adds questions q and q+1 to the course, then the survey "intro" listing their numbers
   * separated by a space; for example, q=81031 gives the list "81031 81032".
   */
  static void survey(String co, int q) throws Exception {
    for (int i = q; i < q + 2; i++)
      post(COURSES, "comm", "ADD(overwrite) question", "unum", "admin", "title",
          co, "qn", "" + i, "question", "Question " + i + " liked?", "catg", "General");
    post(COURSES, "comm", "ADD-OVERWRITE SURVEY", "unum", "admin", "title", co,
        "surveyname", "intro", "list", q + " " + (q + 1));
  }

  @Test
  public void beforeLoginMainInfoSkipAndCancel() throws Exception {
    String co = course("StuMain", "");
    // BEFORELOGIN takes the course name, term and year separately rather than the combined key,
    // and shows the instructor set by course().
    String before = post(STUDENTS + "student.html", "comm", "BEFORELOGIN", "unum", "admin", "coursename", "StuMain",
        "term", "Fall", "year", "2024");
    assertTrue(before, before.contains("Prof StuMain") && before.contains("StuMain Fall 2024"));
    assertTrue(comm(co, "MAIN").contains("<h1>Students of StuMainFall2024</h1>"));
    assertTrue(post(STUDENTS + "info.html", "comm", "INFO", "unum", "admin", "course", co).contains("Student records of " + co));
    assertTrue(comm(co, "SKIP").contains("Student records of " + co));
    // CANCEL answers with a script that steps back two pages.
    assertTrue(comm(co, "CANCEL").contains("history.go(-2)"));
  }

  @Test
  public void staffAddsAndListsStudents() throws Exception {
    String co = course("StuList", "");
    String shown = add(co, "stl1", "secret1", "Lovelace");
    assertTrue(shown, shown.contains("<td>Lovelace</td>") && shown.contains("<td>Lovelace@mail.test</td>"));
    add(co, "stl2", "secret2", "Hopper");
    String list = comm(co, "LIST");
    // The .* between the rows requires stl2's row to come before stl1's.
    matches(list, "<td>stl2</td><td>AnnHopper</td><td></td><td>Hopper</td>.*<td>stl1</td>");
    String all = post(STUDENTS + "listall.html", "comm", "LISTALL", "unum", "admin", "course", co);
    assertTrue(all, all.contains("<td>Hopper@mail.test</td>") && all.contains("<td>Lovelace@mail.test</td>"));
    try (Connection c = database()) { // a course whose name has an apostrophe
      // The apostrophe is doubled inside the SQL literal, so the course key stored is
      // O'StuListFall2024; LIST must then find a row under a key that contains a quote.
      c.createStatement().execute("INSERT INTO students (accesscode,course,firstname,lastname) VALUES ('stl3','O''StuListFall2024','Ann','Kay')");
    }
    has(comm("O'StuListFall2024", "LIST"), "<td>stl3</td><td>Ann</td>");
  }

  @Test
  public void addRefusesBadFieldsAndTakenLogins() throws Exception {
    String co = course("StuChk", ""), other = course("StuChk2", "");
    add(co, "stc1", "secret1", "Taken");
    // An empty last name leaves lastname blank, so the form is refused as incomplete.
    assertTrue(post(STUDENTS, fields("comm", "ADD", co, "stc2", "secret1", "secret1", "")).contains("all the fields in red"));
    assertTrue(add(co, "s", "secret1", "Short").contains("at least 2"));
    assertTrue(post(STUDENTS, fields("comm", "ADD", co, "stc2", "secret1", "secret9", "Diff")).contains("do not match"));
    assertTrue(add(co, "stc2", "abc", "Pwd").contains("at least 5 characters"));
    assertTrue(add(co, "stc1", "secret1", "Again").contains("exists in the system"));
    assertTrue(add(other, "stc1", "secretX", "Other").contains("your password did not match"));
    assertTrue(add(other, "stc1", "secret1", "Other").contains("<td>Other</td>"));
    // An access code equal to a staff login is refused as well.
    assertTrue(add(co, "admin", "secret1", "User").contains("This accesscode exists in the system"));
  }

  @Test
  public void staffShowsEditsUpdatesAndDeletesAStudent() throws Exception {
    String co = course("StuEdit", "");
    add(co, "ste1", "secret1", "Curie");
    add(co, "ste2", "secret2", "Noether");
    String show = post(STUDENTS + "browse.html", "comm", "SHOW", "unum", "admin", "course", co, "accesscode", "ste1");
    assertTrue(show, show.contains("<td>Curie</td>"));
    String edit = comm(co, "EDIT", "accesscode", "ste1");
    // The edit form carries oldaccesscode, so an UPDATE can find the record even when it changes
    // the access code itself.
    assertTrue(edit, edit.contains("name=\"lastname\" value=\"Curie\"") && edit.contains("name=\"oldaccesscode\" value=\"ste1\""));
    signIn(co, "ste1", "secret1");
    // Renames ste1 to ste3; afterwards SHOW no longer finds ste1 and ste1's password no longer
    // signs in.
    String updated = post(STUDENTS, fields("comm", "UPDATE", co, "ste3", "secret1", "secret1", "Sklodowska", "oldaccesscode", "ste1"));
    assertTrue(updated, updated.contains("<td>Sklodowska</td>"));
    assertTrue(comm(co, "LIST").contains("<td>Sklodowska</td>"));
    has(post(STUDENTS + "browse.html", "comm", "SHOW", "unum", "admin", "course", co, "accesscode", "ste1"), "StudentNotFound");
    has(post(STUDENTS, "request", "ACCESS", "unum", "ste1", "course", co, "lgn", "ste1", "pwd", "secret1"), "Access denied");
    signIn(co, "ste3", "secret1");
    assertTrue(comm(co, "DELETE", "accesscode", "ste3").contains("delete the student <i>ste3</i>"));
    // The code is echoed HTML-escaped both in the question and in the hidden field.
    has(comm(co, "DELETE", "accesscode", "<b>ste3</b>"), "<i>&lt;b&gt;ste3&lt;/b&gt;</i>", "value=\"&lt;b&gt;ste3&lt;/b&gt;\"");
    has(post(STUDENTS + "browse.html", "comm", "SHOW", "unum", "admin", "course", co, "accesscode", "<b>ste1</b>"), "student &lt;b&gt;ste1&lt;/b&gt;:");
    assertTrue(post(STUDENTS + "updatemessage.html", "comm", "DELETE", "unum", "admin", "course", co, "accesscode", "ste3",
        "answer", "YES").contains("succesfully deleted"));
    String list = comm(co, "LIST");
    assertTrue(list, !list.contains("Sklodowska") && list.contains("<td>Noether</td>"));
  }

  @Test
  public void postOfficeAndClassListForStaffAndStudents() throws Exception {
    String co = course("StuPost", "");
    add(co, "stp1", "secret1", "Babbage");
    add(co, "stp2", "secret2", "Turing");
    // Staff issue both commands, and each signed-in student issues one request; each of the four
    // pages must list both students' e-mails.
    for (String page : new String[] {comm(co, "Post Office"), comm(co, "Class List"),
        ask(co, signIn(co, "stp1", "secret1"), "Post Office", ""), ask(co, signIn(co, "stp2", "secret2"), "Class List", "")})
      assertTrue(page, page.contains("Babbage@mail.test") && page.contains("Turing@mail.test"));
    // markup or an apostrophe in a student's or a staff member's name is written as text by the page's script
    post(STUDENTS, fields("comm", "ADD", co, "stp3", "secret3", "secret3", "O'Hara", "firstname", "<b>Al</b>"));
    // Staff with privilige 2 and access to the course appear in the Post Office list.
    addUser("stpstaff", "firstname", "D'Arcy", "lastname", "Staff", "privilige", "2", "access", co);
    addUser("stpsys", "firstname", "Sys", "lastname", "Admin", "privilige", "5", "access", co); // no group: not listed
    // shown runs each page script so the names written by document.write can be checked; "!Sys"
    // asserts that the text is absent.
    for (String page : new String[] {comm(co, "Post Office"), ask(co, signIn(co, "stp3", "secret3"), "Post Office", "")})
      has(shown(page), "D&#39;Arcy  Staff", "&lt;b&gt;Al&lt;/b&gt;", "Babbage@mail.test", "!Sys");
  }

  @Test
  public void studentSignsInFromTheEntryPageOrIsDenied() throws Exception {
    String co = course("StuSign", "");
    add(co, "sts1", "secret1", "Ritchie");
    add(co, "sts2", "secret2", "Thompson");
    // login.html fills v1 and v2 into the sign-in form as the login and the course.
    String auth = post(STUDENTS + "login.html", "v1", "sts1", "v2", co);
    assertTrue(auth, auth.contains("name=\"lgn\" value=\"sts1\"") && auth.contains("value=\"" + co + "\""));
    String id = signIn(co, "sts1", "secret1");
    String menu = post(STUDENTS, "request", "ACCESS", "unum", "sts2", "course", co, "lgn", "sts2", "pwd", "secret2");
    // The id given to sts2 differs from sts1's, and the menu links to the exam list.
    assertTrue(menu, menu.contains("Personal Info Access") && !menu.contains(id)
        && menu.contains("/gs.admin.xTakeExam/HtdocsGrdSys/exams/?comm=LIST&unum="));
    // A right access code with another student's password is denied, and so is an unknown login.
    String denied = post(STUDENTS, "request", "ACCESS", "unum", "sts1", "course", co, "lgn", "sts1", "pwd", "secret2");
    assertTrue(denied, denied.contains("Access denied"));
    assertTrue(post(STUDENTS, "request", "ACCESS", "unum", "x", "course", co, "lgn", "nobody", "pwd", "x").contains("Access denied"));
  }

  @Test
  public void studentSeesAndUpdatesOwnRecord() throws Exception {
    String co = course("StuSelf", "");
    add(co, "sto1", "secret1", "Hamilton");
    add(co, "sto2", "secret2", "Johnson");
    String id = signIn(co, "sto2", "secret2");
    String info = ask(co, id, "Personal Info Access", "");
    assertTrue(info, info.contains("<td>Johnson</td>") && !info.contains("Hamilton"));
    assertTrue(ask(co, id, "Personal Record Update", "").contains("name=\"email\" value=\"Johnson@mail.test\""));
    // A student UPDATE is sent under the request key, and its unum is overridden by the signed-in
    // id.
    assertTrue(post(STUDENTS, fields("request", "UPDATE", co, "sto2", "secret2", "secret2", "Johnson", "unum", id,
        "email", "katherine@nasa.test")).contains("<td>katherine@nasa.test</td>"));
    assertTrue(ask(co, id, "Personal Info Access", "").contains("<td>katherine@nasa.test</td>"));
  }

  @Test
  public void studentSeesOnlyPublishedGrades() throws Exception {
    String co = course("StuGrd", "");
    add(co, "stg1", "secret1", "Knuth");
    add(co, "stg2", "secret2", "Dijkstra");
    for (String[] a : new String[][] {{"1", "Homework", "YES"}, {"2", "Midterm", "NO"}})
      addAssignment(co, a[0], "type", a[1], "grbase", "100", "weight", "10", "publish", a[2]);
    // Gives stg1 a grade only on the published Homework assignment.
    GradingTest.grade(co, "1", "stg1", "80", "", "100", "10");
    String id = signIn(co, "stg1", "secret1");
    // The NO pass runs first: both publish options are set to the same value, and the average and
    // final grade must appear exactly when it is YES.
    for (String publish : new String[] {"NO", "YES"}) {
      for (String option : new String[] {"PUBLISHAVG", "PUBLISHFGR"})
        GradingTest.g("setOptions.html", "SETOPTION " + option, co, "prefer", publish);
      String grades = shown(ask(co, id, "Course Grades Access", ""));
      // Midterm has publish NO and must never appear; no cell may print "null".
      assertTrue(grades, grades.contains("AnnKnuth") && grades.contains("<td>1</td><td>Homework</td><td>100</td><td>10</td><td>80</td>")
          && !grades.contains("Midterm") && !grades.contains("null"));
      assertTrue(grades, grades.contains("Average: 80") == publish.equals("YES") && grades.contains("Final grade: ") == publish.equals("YES"));
    }
  }

  @Test
  public void studentChangesPassword() throws Exception {
    String co = course("StuPwd", "");
    add(co, "stw1", "secret1", "Liskov");
    add(co, "stw2", "secret2", "Goldberg");
    String id = signIn(co, "stw1", "secret1");
    assertTrue(ask(co, id, "Password Change", "").contains("Password change for stw1"));
    // The new password contains an apostrophe; the new password then signs in, the old one is
    // denied, and stw2's password is unaffected.
    assertTrue(ask(co, id, "CHANGE", "changed.html", "gspwd", "new'pass1").contains("has been changed"));
    signIn(co, "stw1", "new'pass1");
    assertTrue(post(STUDENTS, "request", "ACCESS", "unum", "stw1", "course", co, "lgn", "stw1", "pwd", "secret1")
        .contains("Access denied"));
    signIn(co, "stw2", "secret2");
  }

  @Test
  public void studentFillsASurvey() throws Exception {
    String co = course("StuSrv", "");
    // Questions 81031 and 81032 belong to this test; studentRegistersUnlessRegistrationIsClosed
    // uses 81033 and 81034.
    survey(co, 81031);
    add(co, "stv1", "secret1", "Wirth");
    add(co, "stv2", "secret2", "Hoare");
    String id = signIn(co, "stv2", "secret2");
    assertTrue(ask(co, id, "Course Survey", "").contains("name=\"surveyname\" value=\"intro\""));
    String form = ask(co, id, "FILL SURVEY", "survey/fill.html", "surveyname", "intro");
    assertTrue(form, form.contains("q81032 (General): Question 81032 liked?"));
    // One answer per line, in the form "answer qN value end", so two rows are stored for stv2 and
    // none for stv1.
    String answers = "answer q81031 yes end\nanswer q81032 it's end";
    assertTrue(ask(co, id, "SURVEYCOMPLETE", "survey/done.html", "surveyname", "intro", "survey", answers).contains("stored"));
    assertEquals(2, answers(co, "stv2"));
    assertEquals(0, answers(co, "stv1"));
    // sent again, each answer fails as a duplicate; the failing inserts leave no connection open
    int open = connections();
    for (int i = 0; i < 3; i++)
      ask(co, id, "SURVEYCOMPLETE", "survey/done.html", "surveyname", "intro", "survey", answers);
    assertEquals(open, connections());
    assertEquals(2, answers(co, "stv2"));
  }

  @Test
  public void studentRegistersUnlessRegistrationIsClosed() throws Exception {
    String co = course("StuReg", "");
    survey(co, 81033);
    add(co, "str1", "secret1", "Kay");
    // str2 is not a student yet: the register page shows the survey and sets REGISTRATION as the
    // next request.
    String form = post(STUDENTS + "register.html", "request", "FILL SURVEY", "unum", "str2", "course", co, "surveyname", "intro");
    assertTrue(form, form.contains("Question 81034 liked?") && form.contains("value=\"REGISTRATION\""));
    // Registration posts the whole student form together with one survey answer, so exactly one
    // answers row is stored for str2.
    assertTrue(post(STUDENTS + "registered.html", fields("request", "REGISTRATION", co, "str2", "secret2", "secret2", "Perlman",
        "unum", "str2", "surveyname", "intro", "survey", "a q81033 yes b")).contains("You are registered in " + co));
    assertTrue(ask(co, signIn(co, "str2", "secret2"), "Personal Info Access", "").contains("<td>Perlman</td>"));
    assertEquals(1, answers(co, "str2"));
    assertTrue(comm(co, "LIST").contains("<td>Kay</td>"));
    // The course notes carry the command that closes registration; the refused student must then
    // be missing from its list.
    String closed = course("StuRegX", "<command>close registration</command>");
    String refused = post(STUDENTS + "registered.html", fields("request", "REGISTRATION", closed, "str2", "secret2", "secret2", "Perlman",
        "unum", "str2", "surveyname", "", "survey", ""));
    assertTrue(refused, refused.contains("registration is closed"));
    assertFalse(comm(closed, "LIST").contains("Perlman"));
  }
}
