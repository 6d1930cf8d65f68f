/*
 * Exercises the assignments pages through HTTP posts as admin. Each test makes its own course and
 * adds assignments with addAssignment. It then checks the HTML returned by listing, showing,
 * editing, updating, deleting and publishing them. The helpers fix most form fields, so a test
 * names only the values it checks.
 */
package gs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AssignmentsTest extends WebTest {
  /** Creates the course name+Fall+2024 through gCourses and returns its title. */
  static String course(String name, String grdtype) throws Exception {
    addCourse(name, "Fall", "2024", "grdtype", grdtype);
    return name + "Fall2024";
  }

  /**
   * Every assignment gets type A, base 100, two partials and URLs built from its id. The notes
   * hold an apostrophe, which the pages later show as a backtick (Homework 2`s notes).
   */
  static String add(String course, String id, String weight, String publish) throws Exception {
    return addAssignment(course, id, "type", "A", "weight", weight, "grbase", "100", "partials", "2", "publish", publish,
        "url", "http://hw/" + id, "commenturl", "http://cm/" + id, "notes", "Homework " + id + "'s notes");
  }

  /**
   * Posts to a page under ASSIGNMENTS as admin for the given course; more holds further name-value
   * pairs.
   */
  static String go(String page, String course, String... more) throws Exception {
    return post(ASSIGNMENTS + page, cat(new String[] {"unum", "admin", "course", course}, more));
  }

  @Test
  public void mainInfoSkipAndCancelPages() throws Exception {
    String c = course("asgMain", "numeric");
    String main = post(ASSIGNMENTS + "main.html", "comm", "MAIN", "unum", "admin", "coursename", "asgMain", "term", "Fall", "year", "2024");
    assertTrue(main, main.contains("Assignments of " + c) && main.contains("value=\"LIST\"") && main.contains("value=\"NEW\""));
    assertTrue(go("info.html", c, "comm", "INFO").contains("Assignments of " + c));
    assertTrue(go("", c, "comm", "SKIP").contains("Assignments of " + c));
    // CANCEL answers with a script that steps two pages back in the browser history instead of a
    // page of its own.
    assertTrue(go("", c, "comm", "CANCEL").contains("history.go(-2)"));
  }

  @Test
  public void listAndListAllShowTheCourseAssignments() throws Exception {
    String c = course("asgList", "numeric");
    add(c, "1", "10", "YES");
    add(c, "2", "20", "NO");
    String list = go("list.html", c, "comm", "LIST");
    // The list shows, per assignment and in this order, the id link, type, publish link, URL and
    // comment URL; listall adds weight, base, partials and notes.
    matches(list, "assignid=1\">1</a></td><td>A</td>.*>YES</a></td><td>http://hw/1</td><td>http://cm/1</td>.*"
        + "assignid=2\">2</a></td><td>A</td>.*>NO</a></td><td>http://hw/2</td>");
    String all = go("listall.html", c, "comm", "LISTALL");
    assertTrue(all, all.contains("<td>A</td><td>20</td><td>100</td><td>2</td><td>NO</td><td>http://hw/2</td><td>http://cm/2</td><td>Homework 2`s notes</td>"));
  }

  @Test
  public void newOffersTheNextIdAndTheCourseGradeBase() throws Exception {
    String c = course("asgNew", "numeric");
    add(c, "1", "10", "YES");
    add(c, "4", "20", "NO");
    String form = go("", c, "comm", "NEW");
    // Ids 1 and 4 exist, so the form offers 5, one above the highest, not the gap at 2; a numeric
    // course leaves the base field empty.
    assertTrue(form, form.contains("name=\"assignid\" value=\"5\"") && form.contains("<input name=grbase size=5 value=>"));
    String cu = course("asgNewCust", "customized");
    addGrades(cu, "A", "4", "B", "3", "<b>C</b>", "2");
    form = go("", cu, "comm", "NEW");
    // On a customized scale the base is a select: an empty option, then the grades from fewest
    // points up (C 2, B 3, A 4), with markup in a grade name escaped.
    assertTrue(form, form.contains("name=\"assignid\" value=\"1\"") && form.contains("<select name=grbase><option><option>&lt;b&gt;C&lt;/b&gt;<option>B<option>A</select>"));
  }

  @Test
  public void addStoresAndShowsTheAssignment() throws Exception {
    String c = course("asgAdd", "numeric");
    add(c, "1", "10", "YES");
    String page = add(c, "2", "20", "NO");
    assertTrue(page, page.contains("Assignment 2 of " + c) && page.contains("<td>Weight</td><td>20</td>")
        && page.contains("<td>Notes</td><td>Homework 2`s notes</td>"));
    assertTrue(go("listall.html", c, "comm", "LISTALL").contains("<td>20</td><td>100</td><td>2</td><td>NO</td>"));
  }

  @Test
  public void addRefusesAnEmptyIdAndAnIdTakenTwice() throws Exception {
    String c = course("asgAddErr", "numeric");
    add(c, "1", "10", "YES");
    assertTrue(add(c, "", "10", "YES").contains("Please enter assignment id!"));
    String twice = add(c, "1", "30", "NO");
    assertTrue(twice, twice.contains("This assignment login id exists in the system."));
    // The refused duplicate must leave nothing behind: no row with weight 30 appears.
    assertFalse(go("listall.html", c, "comm", "LISTALL").contains("<td>30</td>"));
  }

  @Test
  public void showDisplaysTheStoredAssignment() throws Exception {
    String c = course("asgShow", "numeric");
    add(c, "1", "10", "YES");
    add(c, "2", "20", "NO");
    String page = go("", c, "comm", "SHOW", "assignid", "1");
    // The stored type code A is shown spelled out as Assignment.
    assertTrue(page, page.contains("Assignment 1 of " + c) && page.contains("<td>Type</td><td>Assignment</td>")
        && page.contains("<td>Weight</td><td>10</td>") && page.contains("<td>URL</td><td>http://hw/1</td>"));
  }

  @Test
  public void editFormHoldsTheStoredValues() throws Exception {
    String c = course("asgEdit", "numeric");
    add(c, "1", "10", "YES");
    add(c, "2", "20", "NO");
    String form = go("", c, "comm", "EDIT", "assignid", "2");
    assertTrue(form, form.contains("name=\"oldassignid\" value=\"2\"") && form.contains("name=\"weight\" value=\"20\"")
        && form.contains("<input name=grbase size=5 value=100>") && form.contains("<select name=\"publish\"><option>NO<option>YES</select>")
        && form.contains("<textarea name=\"notes\">Homework 2`s notes</textarea>"));
  }

  @Test
  public void updateStoresTheChangesAndANewId() throws Exception {
    String c = course("asgUpdate", "numeric");
    add(c, "1", "10", "YES");
    add(c, "2", "20", "NO");
    go("", c, "comm", "SHOW", "assignid", "2");
    String page = go("", c, "comm", "UPDATE", "oldassignid", "2", "assignid", "7", "type", "A", "weight", "25",
        "grbase", "50", "partials", "3", "publish", "YES", "url", "u7", "commenturl", "c7", "notes", "changed");
    assertTrue(page, page.contains("Assignment 7 of " + c) && page.contains("<td>Weight</td><td>25</td>"));
    String all = go("listall.html", c, "comm", "LISTALL");
    assertTrue(all, all.contains("assignid=7\">7</a></td><td>A</td><td>25</td><td>50</td><td>3</td><td>YES</td><td>u7</td><td>c7</td><td>changed</td>")
        && !all.contains("assignid=2\"") && all.contains("assignid=1\""));
    // The update renamed assignment 2 to 7: the old id no longer resolves and the new one holds
    // the changed weight.
    has(go("", c, "comm", "SHOW", "assignid", "2"), "AssignmentNotFound");
    has(go("", c, "comm", "SHOW", "assignid", "7"), "<td>Weight</td><td>25</td>");
    // an apostrophe in the course title, the type and the url
    String o = course("asgO'Brien", "numeric");
    has(addAssignment(o, "1", "type", "Lab's", "weight", "10", "url", "http://hw/it's"), "<td>Weight</td><td>10</td>");
    // Empty base, partials, comment URL and notes are accepted in an update.
    go("", o, "comm", "UPDATE", "oldassignid", "1", "assignid", "2", "type", "Lab's", "weight", "15", "grbase", "", "partials", "",
        "publish", "YES", "url", "u", "commenturl", "", "notes", "");
    has(go("list.html", o, "comm", "LIST"), "assignid=2\">2</a></td><td>Lab", "!assignid=1\"");
    has(go("updatemessage.html", o, "comm", "DELETE", "assignid", "2", "answer", "YES"), "succesfully deleted");
    has(go("list.html", o, "comm", "LIST"), "!assignid=2\"");
  }

  @Test
  public void deleteAsksThenDeletesOrGoesBack() throws Exception {
    String c = course("asgDelete", "numeric");
    add(c, "1", "10", "YES");
    add(c, "2", "20", "NO");
    GradingTest.student(c, "asgDel1", "Ann", "Alpha");
    // Assignment 2 gets a grade of 40 with comment ok2, so the end of the test can check that
    // deleting the assignment also dropped its grades.
    GradingTest.grade(c, "2", "asgDel1", "40", "", "100", "20");
    String ask = go("", c, "comm", "DELETE", "assignid", "2");
    assertTrue(ask, ask.contains("delete the assignment <i>2</i>") && ask.contains("assignments/updatemessage.html"));
    // Markup in an id is echoed escaped, both in the question and in the hidden field that carries
    // it to the confirmation page.
    has(go("", c, "comm", "DELETE", "assignid", "<b>2</b>"), "<i>&lt;b&gt;2&lt;/b&gt;</i>", "value=\"&lt;b&gt;2&lt;/b&gt;\"");
    has(go("", c, "comm", "SHOW", "assignid", "<b>2</b>"), "assignment &lt;b&gt;2&lt;/b&gt;:", "!<b>2</b>");
    // Answer NO goes back two pages and keeps the assignment, as the following list shows.
    assertTrue(go("updatemessage.html", c, "comm", "DELETE", "assignid", "2", "answer", "NO").contains("history.go(-2)"));
    assertTrue(go("list.html", c, "comm", "LIST").contains("assignid=2\""));
    assertTrue(go("updatemessage.html", c, "comm", "DELETE", "assignid", "2", "answer", "YES").contains("succesfully deleted"));
    String list = go("list.html", c, "comm", "LIST");
    assertTrue(list, !list.contains("assignid=2\"") && list.contains("assignid=1\""));
    // Re-adding id 2 gives the student a blank grade and no comment, so the old grade did not
    // survive the delete.
    add(c, "2", "20", "NO");
    has(post(GradingTest.G + "gradeAssignment.html", "comm", "GRADEASSIGNMENT", "unum", "admin", "course", c, "assignid", "2"),
        "asgDel1: Ann  Alpha", "value= >", "!value=40", "!ok2");
  }

  @Test
  public void publishTurnsYesAndNo() throws Exception {
    String c = course("asgPublish", "numeric");
    add(c, "1", "10", "NO");
    add(c, "2", "20", "NO");
    // The publish field carries the current state and PUBLISH turns it over: NO becomes YES, and
    // each link then offers the opposite value for the next click.
    String list = go("list.html", c, "comm", "PUBLISH", "assignid", "1", "publish", "NO");
    assertTrue(list, list.contains("assignid=1&publish=YES\">YES") && list.contains("assignid=2&publish=NO\">NO"));
    list = go("list.html", c, "comm", "PUBLISH", "assignid", "1", "publish", "YES");
    assertTrue(list, list.contains("assignid=1&publish=NO\">NO"));
  }
}
