/*
 * Drives the grading pages as admin and as a second user with course access. It covers grading one
 * assignment for the class or one student on all assignments, the instructor's and the student's
 * views, statistics, ranks, options and survey results. Fixtures build small courses on a numeric
 * or a customized letter scale. Each test checks the averages the pages print against figures
 * worked out by hand in the comments.
 */
package gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class GradingTest extends WebTest {
  /**
   * The grading servlet's pages; the g helper and the grade posts all go here.
   */
  static final String G = "/gs.admin.gGrading/HtdocsGrdSys/grading/";

  static String course(String name, String grdtype, String extra, String avg, String fgr) throws Exception {
    addCourse(name, "F", "2024", "grdtype", grdtype, "extracredits", extra, "publishavg", avg, "publishfgrd", fgr);
    // The term is F, so GRDA gives the title GRDAF2024.
    return name + "F2024";
  }

  static void student(String c, String code, String first, String last) throws Exception {
    addStudent(c, code, "oldaccesscode", code, "firstname", first, "lastname", last);
  }

  static void assignment(String c, String id, String grbase, String weight, String publish) throws Exception {
    addAssignment(c, id, "type", "A", "grbase", grbase, "weight", weight, "publish", publish);
  }

  /** Students s1 (Ann Alpha), s2 (Bob Beta), assignments 1 (base 100), 2 (base 50). */
  static String numeric(String name, String w1, String w2) throws Exception {
    String c = course(name, "numeric", "NO", "YES", "YES");
    student(c, name + "s1", "Ann", "Alpha");
    student(c, name + "s2", "Bob", "Beta");
    assignment(c, "1", "100", w1, "YES");
    assignment(c, "2", "50", w2, "YES");
    return c;
  }

  /** The same, on the scale A 4, B 3, C 2 points. */
  static String customized(String name) throws Exception {
    String c = course(name, "customized", "NO", "YES", "YES");
    addGrades(c, "A", "4", "B", "3", "C", "2");
    student(c, name + "s1", "Ann", "Alpha");
    student(c, name + "s2", "Bob", "Beta");
    // Both assignments take A, the top grade, as their base, and have no weight.
    assignment(c, "1", "A", "", "YES");
    assignment(c, "2", "A", "", "YES");
    return c;
  }

  static String grade(String c, String id, String code, String grade, String egrade, String grbase, String weight)
      throws Exception {
    // Grades one student on one assignment. The comment and secret comment are ok and sc followed
    // by the id, so later checks can find them.
    return post(G + "grades.html", formFields("partials tacomment", "comm", "UPDATE_A_GRADE", "unum", "admin", "course", c,
        "assignid", id, "accesscode", code, "grade", grade, "egrade", egrade, "comment", "ok" + id, "secretcomment", "sc" + id,
        "grbase", grbase, "weight", weight));
  }

  /** Grades GRDSs2 90/100 and 30/50, with remarks and a final grade. */
  static String updateStudent(String c, String unum, String secret, String secretremark) throws Exception {
    return post(G + "grades.html", formFields(
        "egrade1 partials1 tacomment1 weight1 egrade2 partials2 comment2 tacomment2 secretcomment2 weight2 taremark average",
        "comm", "UPDATE_A_STUDENT", "unum", unum, "course", c, "accesscode", "GRDSs2", "ids", "1,2", "grade1", "90",
        "comment1", "fine", "secretcomment1", secret, "grbase1", "100", "grade2", "30", "grbase2", "50",
        "remark", "keep up", "secretremark", secretremark, "finalgrade", "B"));
  }

  /**
   * Unlike the other helpers, g puts the extra pairs before comm, unum and course.
   */
  static String g(String file, String comm, String c, String... more) throws Exception {
    return post(G + file, cat(more, "comm", comm, "unum", "admin", "course", c));
  }

  @Test
  public void theMenuOpensFromTheCourseSelectionAndLeadsToItsPages() throws Exception {
    String c = numeric("GRDM", "", "");
    // The menu takes the course as name, term and year and puts the joined title into its form;
    // its buttons post their label as comm.
    has(post(G + "menu.html", "comm", "GRMENU", "unum", "admin", "coursename", "GRDM", "term", "F", "year", "2024"), "value=\"" + c + "\"", "value=\"Assignments listed\"");
    has(g("", "Assignments listed", c), "value=\"LISTASSIGNMENTS\"");
    has(g("", "Students listed", c), "value=\"LISTSTUDENTS\"");
    has(g("info.html", "INFO", c), "Grading: " + c, "value=\"GRMENU\"");
  }

  @Test
  public void theListsShowTheAssignmentsAndTheStudents() throws Exception {
    String c = numeric("GRDL", "", "");
    has(g("listAssignments.html", "LISTASSIGNMENTS", c), "comm=GRADEASSIGNMENT", "assignid=1\">1<", "assignid=2\">2<");
    // Names are shown with two spaces between first and last name.
    has(g("listStudents.html", "LISTSTUDENTS", c), "accesscode=GRDLs1\">GRDLs1<", "Bob  Beta");
  }

  @Test
  public void anAssignmentIsGradedForTheClass() throws Exception {
    String c = numeric("GRDA", "", "");
    grade(c, "2", "GRDAs1", "40", "", "50", "");
    // Only s1 has a grade, shown as 40 with its secret comment sc2 in the form; s2 is listed too.
    has(g("gradeAssignment.html", "GRADEASSIGNMENT", c, "assignid", "2"), "GRDAs1: Ann  Alpha", "GRDAs2: Bob  Beta", "<input name=grade size=3 value=40 >", "name=\"secretcomment\" value=\"sc2\"");
    has(grade(c, "1", "GRDAs1", "70", "", "100", ""), // (70/100 + 40/50) / 2 = 75%
        "<td>70</td>", "Average: 75 ");
    String cc = customized("GRDK");
    addGrades(cc, "<b>D</b>", "1");
    // A grade added later with fewer points, <b>D</b> at 1, comes first in the select, escaped,
    // and the scale runs up to A.
    has(g("gradeAssignment.html", "GRADEASSIGNMENT", cc, "assignid", "1"), "<select name=grade><option><option> &lt;b&gt;D&lt;/b&gt;<option> C<option> B<option> A</select>");
    // a course title with an apostrophe: grades, remarks, averages and ranks are kept; the student row is made directly
    String o = course("GRDO'B", "numeric", "NO", "YES", "YES");
    try (Connection db = database()) {
      // The course title goes in as a bound parameter, so its apostrophe needs no quoting.
      PreparedStatement s = db.prepareStatement("INSERT INTO students (accesscode, course, firstname, lastname) VALUES ('GRDOs1', ?, 'Ann', 'Alpha')");
      s.setString(1, o);
      s.executeUpdate();
      assignment(o, "1", "100", "", "YES");
      grade(o, "1", "GRDOs1", "80", "", "100", "");
      has(g("gradeAssignment.html", "GRADEASSIGNMENT", o, "assignid", "1"), "GRDOs1: Ann  Alpha", "value=80 >", "value=\"sc1\"");
      String page = post(G + "grades.html", formFields("egrade1 partials1 comment1 tacomment1 secretcomment1 weight1 taremark secretremark average",
          "comm", "UPDATE_A_STUDENT", "unum", "admin", "course", o, "accesscode", "GRDOs1", "ids", "1", "grade1", "80", "grbase1", "100",
          "remark", "keep up", "finalgrade", "B"));
      has(page, "keep up", "!GrdSys error");
      // Reads the stored remark and final grade straight from the performances table.
      ResultSet r = db.createStatement().executeQuery("SELECT remark, finalgrade FROM performances WHERE accesscode='GRDOs1'");
      assertTrue(r.next());
      assertEquals("keep up B", r.getString(1) + " " + r.getString(2));
      // Recalculation finds the one student, and the ranks list GRDOs1 with an average of 80.
      has(g("recalculate.html", "RECALCULATE_AVG", o), "averages of 1 students");
      matches(g("ranks.html", "RANKS", o), "<td>80</td><td>GRDOs1 ");
    }
  }

  @Test
  public void aStudentIsGradedOnAllAssignmentsAndSecretsAreForInstructorsOnly() throws Exception {
    String c = numeric("GRDS", "", "");
    // For admin, the form names the assignment ids as 1,2 and offers secret comment fields.
    has(g("gradeStudent.html", "GRADESTUDENT", c, "accesscode", "GRDSs2"), "name=\"ids\" value=\"1,2\"", "name=\"secretcomment1\"");
    has(updateStudent(c, "admin", "hush", "sr"), // (90/100 + 30/50) / 2 = 75%
        "<td>fine</td>", "<td>hush</td>", "Average: 75 ", "Final grade: B ", "Remark: keep up", "Secret remark: sr");
    // grdta is a user with privilege 4 and access to this course; the checks below show that it
    // sees no secret comments or remarks.
    addUser("grdta", "firstname", "T", "lastname", "A", "privilige", "4", "access", c, "oldgslogin", "grdta");
    has(post(G + "gradeStudent.html", "comm", "GRADESTUDENT", "unum", "grdta", "course", c, "accesscode", "GRDSs2"),
        "<input type=\"hidden\" name=\"1\" value=\"\">", "!hush");
    // The second user's update shows no secrets and does not store its changed ones, since the
    // instructor view after it still holds hush and sr.
    has(shown(updateStudent(c, "grdta", "changed", "changed")), "!hush", "!changed", "TA remark: ", "!Secret remark", "!null");
    has(g("grades.html", "SHOWSTUDENTINSVIEWGRADES", c, "accesscode", "GRDSs2"), "<td>hush</td>", "Secret remark: sr");
    has(shown(g("grades.html", "SHOWSTUDENTSTDVIEWGRADES", c, "accesscode", "GRDSs2")), "Average: 75 ", "Final grade: B ", "!hush");
  }

  @Test
  public void theStudentsViewShowsPublishedAssignmentsOnly() throws Exception {
    String c = numeric("GRDV", "", "");
    grade(c, "1", "GRDVs1", "80", "", "100", "");
    grade(c, "2", "GRDVs1", "20", "", "50", "");
    // Both assignments were made with publish YES, so PUBLISH with publish YES turns assignment 2
    // to NO and hides its 20 from the student.
    post(ASSIGNMENTS, "comm", "PUBLISH", "unum", "admin", "course", c, "assignid", "2", "publish", "YES");
    // The student view counts only assignment 1, so the average is 80, and it shows no TA or
    // secret remark.
    has(shown(g("grades.html", "SHOWSTUDENTSTDVIEWGRADES", c, "accesscode", "GRDVs1")),
        "<td>80</td>", "!<td>20</td>", "!sc1", "Average: 80 ", "Final grade: ", "!TA remark", "!Secret remark", "!null");
    for (String option : new String[] {"PUBLISHAVG", "PUBLISHFGR"})
      g("setOptions.html", "SETOPTION " + option, c, "prefer", "NO");
    has(shown(g("grades.html", "SHOWSTUDENTSTDVIEWGRADES", c, "accesscode", "GRDVs1")), "<td>80</td>", "!Average", "!Final grade", "!null");
    has(shown(g("grades.html", "SHOWSTUDENTINSVIEWGRADES", c, "accesscode", "GRDVs1")),
        "<td>20</td>", "<td>sc1</td>", "Average: 80 ", "Final grade: ", "TA remark: ", "Secret remark: ");
  }

  @Test
  public void statisticsRanksAndRecalculationFollowTheAverages() throws Exception {
    String c = numeric("GRDT", "", "");
    grade(c, "1", "GRDTs1", "90", "", "100", "");
    grade(c, "2", "GRDTs1", "35", "", "50", ""); // (90 + 70) / 2 = 80
    grade(c, "1", "GRDTs2", "60", "", "100", ""); // 60, assignment 2 not graded
    student(c, "GRDTs3", "Cid", "Gamma"); // no grades: NAP, left out
    // All three students are recalculated, even the one with no grades.
    has(g("recalculate.html", "RECALCULATE_AVG", c), "averages of 3 students");
    has(g("", "Statistics", c), "value=\"AVERAGE_ST\"");
    // Averages are listed from lowest up; GRDTs3 has none and is missing.
    matches(g("", "AVERAGE_ST", c), "<td>60</td></tr>\\s*<tr><td>80</td></tr>\\s*</table>");
    matches(g("", "GRADE_ST", c, "assignid", "1"), "<td>60</td></tr>\\s*<tr><td>90</td></tr>\\s*</table>");
    // Ranks run from the highest average down, 80 before 60.
    matches(g("ranks.html", "RANKS", c), "<td>80</td><td>GRDTs1 .*<td>60</td><td>GRDTs2 > <b> Bob  Beta</td></tr>\\s*</table>");
    String cc = customized("GRDU");
    grade(cc, "1", "GRDUs1", "A", "", "A", "");
    grade(cc, "2", "GRDUs1", "B", "", "A", ""); // (4 + 3) / 2 = 3.5: B
    grade(cc, "1", "GRDUs2", "C", "", "A", "");
    has(grade(cc, "2", "GRDUs2", "B", "", "A", ""), "Average: C "); // 2.5: C
    // Counts per grade: one student averages C, one averages B, and none averages A.
    has(g("", "AVERAGE_ST", cc), "<td>C</td><td>1</td>", "<td>B</td><td>1</td>", "<td>A</td><td>0</td>");
    // Both students got B on assignment 2.
    has(g("", "GRADE_ST", cc, "assignid", "2"), "<td>B</td><td>2</td>");
    matches(g("ranks.html", "RANKS", cc), "<td>B</td><td>GRDUs1 .*<td>C</td><td>GRDUs2 ");
  }

  @Test
  public void averagesFollowWeightsExtraCreditsAndBases() throws Exception {
    String c = numeric("GRDW", "30", "70");
    // The extra grade of 10 on assignment 1 counts only once extra credits are on.
    grade(c, "1", "GRDWs1", "80", "10", "100", "30");
    // extra credits off: 80% * 30 + 90% * 70 = 87
    has(grade(c, "2", "GRDWs1", "45", "", "50", "70"), "Average: 87 (published: YES, weighted: YES");
    g("setOptions.html", "SETOPTION EXTRACR", c, "prefer", "YES");
    // extra credits on: 90% * 30 + 90% * 70 = 90
    has(grade(c, "2", "GRDWs1", "45", "", "50", "70"), "Average: 90 ");
    grade(c, "2", "GRDWs2", "40", "", "50", "70");
    matches(grade(c, "1", "GRDWs2", "50", "", "100", ""), "Average: NAP [wW] "); // weighted mixed with unweighted
    has(grade(c, "1", "GRDWs2", "50", "", "0", "30"), "Average: NAP:/0 "); // base 0
  }

  @Test
  public void surveyResultsCountTheAnswers() throws Exception {
    String c = numeric("GRDQ", "", "");
    for (String[] q : new String[][] {{"7601", "Pace ok?", "Teaching"}, {"7602", "Labs useful?", "Labs"}})
      post(COURSES + "questions.html", "comm", "ADD(overwrite) question", "unum", "admin", "title", c, "qn", q[0], "question", q[1], "catg", q[2]);
    // The survey mid holds questions 7601 and 7602, which carry the categories Teaching and Labs.
    post(COURSES, "comm", "ADD-OVERWRITE SURVEY", "unum", "admin", "title", c, "surveyname", "mid", "list", "7601 7602");
    for (String[] a : new String[][] {{"GRDQs1", "3", "4"}, {"GRDQs2", "3", "1"}}) {
      String id = signIn(c, a[0], "secret1");
      // Each answer is written as answer, the question number, the value and end; s1 gives 3 and
      // 4, and s2 gives 3 and 1.
      post(STUDENTS + "survey/done.html", "request", "SURVEYCOMPLETE", "unum", id, "course", c,
          "surveyname", "mid", "survey", "answer q7601 " + a[1] + " end answer q7602 " + a[2] + " end");
    }
    has(g("", "Survey", c), "value=\"LISTSURVEYS\"");
    has(g("listSurveys.html", "LISTSURVEYS", c), "surveyname=mid\">mid</a>");
    // Results have one column per value from 0 to 4. Both 3s put a 2 in the fourth cell, while the
    // 1 and the 4 each put a 1 in the second and fifth cells. Each category gets its own heading.
    has(g("surveyResults.html", "SHOWSURVEY", c, "surveyname", "mid"), "Pace ok?</td><td></td><td></td><td></td><td>2</td><td></td>", "Labs useful?</td><td></td><td>1</td><td></td><td></td><td>1</td>", "<h2>Labs</h2>");
  }

  @Test
  public void optionsAreShownAndSet() throws Exception {
    String c = course("GRDO", "numeric", "NO", "YES", "NO");
    has(g("", "Set Options", c), "value=\"SETOPTIONS\"");
    has(g("setOptions.html", "SETOPTIONS", c), "Extra credits: NO ", "Publish averages: YES ", "Publish final grades: NO ");
    // Each entry is an option name and the value sent as prefer, flipping all three from the
    // course's initial settings.
    for (String o : new String[] {"EXTRACR YES", "PUBLISHAVG NO", "PUBLISHFGR YES"})
      g("setOptions.html", "SETOPTION " + o.split(" ")[0], c, "prefer", o.split(" ")[1]);
    has(g("setOptions.html", "SETOPTIONS", c), "Extra credits: YES ", "Publish averages: NO ", "Publish final grades: YES ");
  }
}
