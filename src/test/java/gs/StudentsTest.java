package gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class StudentsTest extends WebTest {
  static final String S = "/gs.admin.gStudents/HtdocsGrdSys/students/", C = "/gs.admin.gCourses/HtdocsGrdSys/courses/";

  static String course(String name, String notes) throws Exception {
    String[] p = {"comm", "ADD COURSE", "unum", "admin", "course", name, "term", "Fall", "year", "2024", "comments",
        notes, "instructor", "Prof " + name};
    for (String f : "insurl insemail coinstructor coinsurl coinsemail ta taurl taemail team url logourl grdtype oldtitle extracredits publishavg publishfgrd".split(" ")) p = cat(p, f, "");
    post(C, p);
    return name + "Fall2024";
  }

  static String[] cat(String[] a, String... b) {
    String[] c = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }

  static String[] fields(String how, String key, String co, String acc, String pwd, String pwd2, String last) {
    return new String[] {how, key, "unum", "admin", "course", co, "idnum", "", "oldaccesscode", "", "accesscode", acc, "gspwd", pwd,
        "confirmgspwd", pwd2, "firstname", "Ann" + last, "midname", "", "lastname", last, "studentid", "7",
        "class", "4", "email", last + "@mail.test", "dept", "CS", "url", "", "picurl", "", "systemslogin", "",
        "systemspwd", ""};
  }

  static String add(String co, String acc, String pwd, String last) throws Exception {
    return post(S, fields("comm", "ADD", co, acc, pwd, pwd, last));
  }

  static String comm(String co, String comm, String... more) throws Exception {
    String[] p = cat(new String[] {"comm", comm, "unum", "admin", "course", co}, more);
    return post(S + (comm.startsWith("LIST") ? "list.html" : comm.equals("MAIN") ? "main.html" : ""), p);
  }

  static String signIn(String co, String acc, String pwd) throws Exception {
    String menu = post(S, "request", "ACCESS", "unum", acc, "course", co, "lgn", acc, "pwd", pwd);
    Matcher m = Pattern.compile("name=\"unum\" value=\"(-?\\d+)\"").matcher(menu);
    assertTrue(menu, m.find());
    return m.group(1);
  }

  static String ask(String co, String id, String request, String path, String... more) throws Exception {
    return post(S + path, cat(new String[] {"request", request, "unum", id, "course", co}, more));
  }

  static int answers(String co, String acc) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/grdsys_test_"
        + ProcessHandle.current().pid(), "postgres", "")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM answers WHERE course='" + co + "' AND accesscode='" + acc + "'");
      rs.next();
      return rs.getInt(1);
    }
  }

  static void survey(String co, int q) throws Exception {
    for (int i = q; i < q + 2; i++)
      post(C, "comm", "ADD(overwrite) question", "unum", "admin", "title",
          co, "qn", "" + i, "question", "Question " + i + " liked?", "catg", "General");
    post(C, "comm", "ADD-OVERWRITE SURVEY", "unum", "admin", "title", co,
        "surveyname", "intro", "list", q + " " + (q + 1));
  }

  @Test
  public void beforeLoginMainInfoSkipAndCancel() throws Exception {
    String co = course("StuMain", "");
    String before = post(S + "student.html", "comm", "BEFORELOGIN", "unum", "admin", "coursename", "StuMain",
        "term", "Fall", "year", "2024");
    assertTrue(before, before.contains("Prof StuMain") && before.contains("StuMain Fall 2024"));
    assertTrue(comm(co, "MAIN").contains("<h1>Students of StuMainFall2024</h1>"));
    assertTrue(post(S + "info.html", "comm", "INFO", "unum", "admin", "course", co).contains("Student records of " + co));
    assertTrue(comm(co, "SKIP").contains("Student records of " + co));
    assertTrue(comm(co, "CANCEL").contains("history.go(-2)"));
  }

  @Test
  public void staffAddsAndListsStudents() throws Exception {
    String co = course("StuList", "");
    String shown = add(co, "stl1", "secret1", "Lovelace");
    assertTrue(shown, shown.contains("<td>Lovelace</td>") && shown.contains("<td>Lovelace@mail.test</td>"));
    add(co, "stl2", "secret2", "Hopper");
    String list = comm(co, "LIST");
    assertTrue(list, list.matches("(?s).*<td>stl2</td><td>AnnHopper</td><td></td><td>Hopper</td>.*<td>stl1</td>.*"));
    String all = post(S + "listall.html", "comm", "LISTALL", "unum", "admin", "course", co);
    assertTrue(all, all.contains("<td>Hopper@mail.test</td>") && all.contains("<td>Lovelace@mail.test</td>"));
  }

  @Test
  public void addRefusesBadFieldsAndTakenLogins() throws Exception {
    String co = course("StuChk", ""), other = course("StuChk2", "");
    add(co, "stc1", "secret1", "Taken");
    assertTrue(post(S, fields("comm", "ADD", co, "stc2", "secret1", "secret1", "")).contains("all the fields in red"));
    assertTrue(add(co, "s", "secret1", "Short").contains("at least 2"));
    assertTrue(post(S, fields("comm", "ADD", co, "stc2", "secret1", "secret9", "Diff")).contains("do not match"));
    assertTrue(add(co, "stc2", "abc", "Pwd").contains("at least 5 characters"));
    assertTrue(add(co, "stc1", "secret1", "Again").contains("exists in the system"));
    assertTrue(add(other, "stc1", "secretX", "Other").contains("your password did not match"));
    assertTrue(add(other, "stc1", "secret1", "Other").contains("<td>Other</td>"));
    assertTrue(add(co, "admin", "secret1", "User").contains("This accesscode exists in the system"));
  }

  @Test
  public void staffShowsEditsUpdatesAndDeletesAStudent() throws Exception {
    String co = course("StuEdit", "");
    add(co, "ste1", "secret1", "Curie");
    add(co, "ste2", "secret2", "Noether");
    String show = post(S + "browse.html", "comm", "SHOW", "unum", "admin", "course", co, "accesscode", "ste1");
    assertTrue(show, show.contains("<td>Curie</td>"));
    String edit = comm(co, "EDIT", "accesscode", "ste1");
    assertTrue(edit, edit.contains("name=\"lastname\" value=\"Curie\"") && edit.contains("name=\"oldaccesscode\" value=\"ste1\""));
    String[] f = fields("comm", "UPDATE", co, "ste1", "secret1", "secret1", "Sklodowska");
    f[9] = "ste1";
    String updated = post(S, f);
    assertTrue(updated, updated.contains("<td>Sklodowska</td>"));
    assertTrue(comm(co, "LIST").contains("<td>Sklodowska</td>"));
    assertTrue(comm(co, "DELETE", "accesscode", "ste1").contains("delete the student <i>ste1</i>"));
    assertTrue(post(S + "updatemessage.html", "comm", "DELETE", "unum", "admin", "course", co, "accesscode", "ste1",
        "answer", "YES").contains("succesfully deleted"));
    String list = comm(co, "LIST");
    assertTrue(list, !list.contains("Sklodowska") && list.contains("<td>Noether</td>"));
  }

  @Test
  public void postOfficeAndClassListForStaffAndStudents() throws Exception {
    String co = course("StuPost", "");
    add(co, "stp1", "secret1", "Babbage");
    add(co, "stp2", "secret2", "Turing");
    for (String page : new String[] {comm(co, "Post Office"), comm(co, "Class List"),
        ask(co, signIn(co, "stp1", "secret1"), "Post Office", ""), ask(co, signIn(co, "stp2", "secret2"), "Class List", "")})
      assertTrue(page, page.contains("Babbage@mail.test") && page.contains("Turing@mail.test"));
  }

  @Test
  public void studentSignsInFromTheEntryPageOrIsDenied() throws Exception {
    String co = course("StuSign", "");
    add(co, "sts1", "secret1", "Ritchie");
    add(co, "sts2", "secret2", "Thompson");
    String auth = post(S + "login.html", "v1", "sts1", "v2", co);
    assertTrue(auth, auth.contains("name=\"lgn\" value=\"sts1\"") && auth.contains("value=\"" + co + "\""));
    String id = signIn(co, "sts1", "secret1");
    String menu = post(S, "request", "ACCESS", "unum", "sts2", "course", co, "lgn", "sts2", "pwd", "secret2");
    assertTrue(menu, menu.contains("Personal Info Access") && !menu.contains(id)
        && menu.contains("/gs.admin.xTakeExam/HtdocsGrdSys/exams/?comm=LIST&unum="));
    String denied = post(S, "request", "ACCESS", "unum", "sts1", "course", co, "lgn", "sts1", "pwd", "secret2");
    assertTrue(denied, denied.contains("Access denied"));
    assertTrue(post(S, "request", "ACCESS", "unum", "x", "course", co, "lgn", "nobody", "pwd", "x").contains("Access denied"));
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
    String[] f = fields("request", "UPDATE", co, "sto2", "secret2", "secret2", "Johnson");
    f[3] = id; f[f.length - 11] = "katherine@nasa.test";
    assertTrue(post(S, f).contains("<td>katherine@nasa.test</td>"));
    assertTrue(ask(co, id, "Personal Info Access", "").contains("<td>katherine@nasa.test</td>"));
  }

  @Test
  public void studentSeesOnlyPublishedGrades() throws Exception {
    String co = course("StuGrd", "");
    add(co, "stg1", "secret1", "Knuth");
    add(co, "stg2", "secret2", "Dijkstra");
    for (String[] a : new String[][] {{"1", "Homework", "YES"}, {"2", "Midterm", "NO"}})
      post("/gs.admin.gAssignments/HtdocsGrdSys/assignments/", "comm", "ADD", "unum", "admin", "course", co,
          "assignid", a[0], "type", a[1], "grbase", "100", "weight", "10", "notes", "", "partials", "",
          "publish", a[2], "url", "", "commenturl", "");
    String grades = ask(co, signIn(co, "stg1", "secret1"), "Course Grades Access", "");
    assertTrue(grades, grades.contains("AnnKnuth") && grades.contains("<td>1</td><td>Homework</td>")
        && !grades.contains("Midterm"));
  }

  @Test
  public void studentChangesPassword() throws Exception {
    String co = course("StuPwd", "");
    add(co, "stw1", "secret1", "Liskov");
    add(co, "stw2", "secret2", "Goldberg");
    String id = signIn(co, "stw1", "secret1");
    assertTrue(ask(co, id, "Password Change", "").contains("Password change for stw1"));
    assertTrue(ask(co, id, "CHANGE", "changed.html", "gspwd", "newpass1").contains("has been changed"));
    signIn(co, "stw1", "newpass1");
    assertTrue(post(S, "request", "ACCESS", "unum", "stw1", "course", co, "lgn", "stw1", "pwd", "secret1").contains("Access denied"));
    signIn(co, "stw2", "secret2");
  }

  @Test
  public void studentFillsASurvey() throws Exception {
    String co = course("StuSrv", "");
    survey(co, 81031);
    add(co, "stv1", "secret1", "Wirth");
    add(co, "stv2", "secret2", "Hoare");
    String id = signIn(co, "stv2", "secret2");
    assertTrue(ask(co, id, "Course Survey", "").contains("name=\"surveyname\" value=\"intro\""));
    String form = ask(co, id, "FILL SURVEY", "survey/fill.html", "surveyname", "intro");
    assertTrue(form, form.contains("q81032 (General): Question 81032 liked?"));
    assertTrue(ask(co, id, "SURVEYCOMPLETE", "survey/done.html", "surveyname", "intro", "survey",
        "answer q81031 yes end\nanswer q81032 yes end").contains("stored"));
    assertEquals(2, answers(co, "stv2"));
    assertEquals(0, answers(co, "stv1"));
  }

  @Test
  public void studentRegistersUnlessRegistrationIsClosed() throws Exception {
    String co = course("StuReg", "");
    survey(co, 81033);
    add(co, "str1", "secret1", "Kay");
    String form = post(S + "register.html", "request", "FILL SURVEY", "unum", "str2", "course", co, "surveyname", "intro");
    assertTrue(form, form.contains("Question 81034 liked?") && form.contains("value=\"REGISTRATION\""));
    String[] f = fields("request", "REGISTRATION", co, "str2", "secret2", "secret2", "Perlman");
    f[3] = "str2";
    String[] g = cat(f, "surveyname", "intro", "survey", "a q81033 yes b");
    assertTrue(post(S + "registered.html", g).contains("You are registered in " + co));
    assertTrue(ask(co, signIn(co, "str2", "secret2"), "Personal Info Access", "").contains("<td>Perlman</td>"));
    assertEquals(1, answers(co, "str2"));
    assertTrue(comm(co, "LIST").contains("<td>Kay</td>"));
    String closed = course("StuRegX", "<command>close registration</command>");
    f[5] = closed;
    String refused = post(S + "registered.html", cat(f, "surveyname", "", "survey", ""));
    assertTrue(refused, refused.contains("registration is closed"));
    assertFalse(comm(closed, "LIST").contains("Perlman"));
  }
}
