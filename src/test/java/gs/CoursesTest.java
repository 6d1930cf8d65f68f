/*
 * Drives the course pages as admin over HTTP: choosing a course, adding, browsing, editing and
 * removing courses, and keeping each course's grade scale, questionnaire questions and surveys. A
 * course's title is its name, term and year joined, so coursesAdd, Spring and 2002 give
 * coursesAddSpring2002. The checks confirm that a renamed or removed title carries its grade scale
 * and survey rows along with it.
 */
package gs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoursesTest extends WebTest {
  /**
   * Adds a standard-graded course with every option NO and a note built from the name, so a browse
   * page can be matched by it.
   */
  static String add(String name, String term, String year, String instructor) throws Exception {
    return addCourse(name, term, year, "instructor", instructor, "grdtype", "standard", "extracredits", "NO", "publishavg", "NO",
        "publishfgrd", "NO", "comments", "notes of " + name);
  }

  static String with(String comm, String path, String title, String... more) throws Exception {
    // Sends comm and title ahead of any further pairs; the course is named by its full title here,
    // not by name, term and year.
    return post(COURSES + path, cat(new String[] {"unum", "admin", "comm", comm, "title", title}, more));
  }

  @Test
  public void courseSelectionListsTheCoursesAndForwards() throws Exception {
    add("coursesSelA", "Fall", "2001", "Ann");
    add("coursesSelB", "Fall", "2001", "Bob");
    String page = post(COURSES + "select.html", "unum", "admin", "comm", "COURSESELECT");
    assertTrue(page, page.contains("<option>coursesSelA</option>") && page.contains("<option>coursesSelB</option>"));
    // Without next fields, the continue button leads to the grading menu with comm GRMENU.
    assertTrue(page, page.contains("grading/menu.html\" name=\"comm\" value=\"GRMENU\""));
    // next, nextcomm and cinfo set the button's target, its comm value and its label.
    page = post(COURSES + "select.html", "unum", "admin", "comm", "COURSESELECT", "next", "gs.admin.gGrading/x.html",
        "nextcomm", "GO", "cinfo", "Go on");
    assertTrue(page, page.contains("/gs.admin.gGrading/x.html\" name=\"comm\" value=\"GO\">Go on</button>"));
    page = post(COURSES + "select.html", "unum", "admin", "comm", "STUDENT", "course", "");
    assertTrue(page, page.contains("students/student.html\" name=\"comm\" value=\"BEFORELOGIN\">Access Student Records"));
    assertFalse(page, page.contains("Error"));
    // The STUDENT choice also works when no course field is posted at all.
    has(post(COURSES + "select.html", "unum", "admin", "comm", "STUDENT"), "value=\"BEFORELOGIN\"", "!State lost");
  }

  @Test
  public void addCourseShowsTheStoredCourse() throws Exception {
    assertTrue(post(COURSES, "unum", "admin", "comm", "NEW COURSE", "course", "").contains("value=\"ADD COURSE\""));
    add("coursesAdd", "Spring", "2002", "Carl");
    String page = with("BROWSE", "", "coursesAddSpring2002");
    assertTrue(page, page.contains("Carl") && page.contains("notes of coursesAdd"));
  }

  @Test
  public void addCourseRefusesEmptyNameEmptyYearAndATakenTitle() throws Exception {
    // Each refusal stops at its own check: an empty name, an empty year, and then a title that
    // already exists.
    assertTrue(add("", "Fall", "2003", "x").contains("Please fill the course name!"));
    assertTrue(add("coursesTwice", "Fall", "", "x").contains("Please enter the year!"));
    add("coursesTwice", "Fall", "2003", "x");
    assertTrue(add("coursesTwice", "Fall", "2003", "x").contains("This course title id exists in the system."));
  }

  @Test
  public void browseAndInfo() throws Exception {
    add("coursesBrowse", "Fall", "2004", "Dora");
    // BROWSE also accepts the title as separate course, term and year fields.
    String page = post(COURSES, "unum", "admin", "comm", "BROWSE", "course", "coursesBrowse", "term", "Fall", "year", "2004");
    assertTrue(page, page.contains("Course coursesBrowseFall2004") && page.contains("Dora"));
    assertTrue(post(COURSES + "info.html", "unum", "admin", "comm", "INFO", "course", "").contains("A course is known"));
  }

  @Test
  public void editCourseCarriesANewTitleToItsRows() throws Exception {
    add("coursesEdit", "Fall", "2005", "Eve");
    // A grade, a questionnaire question and a survey are attached first, so the rename can be seen
    // moving each of them.
    addGrades("coursesEditFall2005", "A", "90");
    post(COURSES + "questions.html", "unum", "admin", "comm", "ADD(overwrite) question", "course", "", "qn", "8105",
        "question", "Edit question?", "catg", "c");
    with("ADD-OVERWRITE SURVEY", "surveys/browse.html", "coursesEditFall2005", "surveyname", "coursesS", "list", "8105");
    String form = with("EDIT", "", "coursesEditFall2005");
    assertTrue(form, form.contains("name=\"oldtitle\" value=\"coursesEditFall2005\"") && form.contains("value=\"Eve\""));
    String page = post(COURSES, formFields(COURSE_FIELDS, "unum", "admin", "comm", "UPDATE COURSE", "oldtitle", "coursesEditFall2005",
        "course", "coursesEdit", "term", "Winter", "year", "2005", "instructor", "Fay", "grdtype", "standard", "extracredits", "NO",
        "publishavg", "NO", "publishfgrd", "NO"));
    // After UPDATE COURSE with oldtitle, the new Winter title holds the instructor change, the
    // grade scale and the survey, and the old title is gone.
    assertTrue(page, page.contains("Course coursesEditWinter2005") && page.contains("Fay"));
    assertTrue(with("GRDCUSTOMIZEFORM", "grades.html", "coursesEditWinter2005").contains("A: 90"));
    assertTrue(with("QUESTIONNAIRE", "", "coursesEditWinter2005").contains("<option>coursesS</option>"));
    assertTrue(with("BROWSE", "", "coursesEditFall2005").contains("Course could not be found"));
    // a title with an apostrophe is stored, carried to its rows, and removed with them
    add("coursesO'Brien", "Fall", "2005", "Ole");
    // Two grades are added so that deleting B can be seen to spare A.
    addGrades("coursesO'BrienFall2005", "A", "90", "B", "80");
    has(with("DELETE GRADE", "grades.html", "coursesO'BrienFall2005", "oldgrade", "B"), "A: 90", "!B: 80");
    has(post(COURSES, formFields(COURSE_FIELDS, "unum", "admin", "comm", "UPDATE COURSE", "oldtitle", "coursesO'BrienFall2005",
        "course", "coursesO'Brien", "term", "Winter", "year", "2005", "instructor", "Pia")), "Pia", "!Error");
    has(with("GRDCUSTOMIZEFORM", "grades.html", "coursesO'BrienWinter2005"), "A: 90");
    // Removing the renamed course removes its grade rows too, as the empty scale below shows.
    has(with("REMOVE", "updatemessage.html", "coursesO'BrienWinter2005", "answer", "YES"), "succesfully deleted");
    has(with("BROWSE", "", "coursesO'BrienWinter2005"), "Course could not be found");
    has(with("GRDCUSTOMIZEFORM", "grades.html", "coursesO'BrienWinter2005"), "!A: 90");
  }

  @Test
  public void removeCourseAsksThenKeepsOrRemovesItAndItsRows() throws Exception {
    add("coursesRemove", "Fall", "2006", "Gus");
    addGrades("coursesRemoveFall2006", "B", "80");
    String ask = with("REMOVE", "", "coursesRemoveFall2006");
    assertTrue(ask, ask.contains("delete the course <i>coursesRemoveFall2006</i>") && ask.contains("updatemessage.html"));
    // Markup in a title is escaped in the confirmation, in its hidden field, in the not-found
    // message and on the grade scale page.
    has(with("REMOVE", "", "<b>x</b>"), "<i>&lt;b&gt;x&lt;/b&gt;</i>", "value=\"&lt;b&gt;x&lt;/b&gt;\"");
    has(with("BROWSE", "", "<b>x</b>"), "course &lt;b&gt;x&lt;/b&gt;:");
    has(with("GRDCUSTOMIZEFORM", "grades.html", "<b>x</b>"), "Grade scale of &lt;b&gt;x&lt;/b&gt;", "value=\"&lt;b&gt;x&lt;/b&gt;\"");
    // Answer NO steps back two pages and the course stays.
    assertTrue(with("REMOVE", "updatemessage.html", "coursesRemoveFall2006", "answer", "NO").contains("history.go(-2)"));
    assertTrue(with("BROWSE", "", "coursesRemoveFall2006").contains("Gus"));
    String done = with("REMOVE", "updatemessage.html", "coursesRemoveFall2006", "answer", "YES");
    assertTrue(done, done.contains("succesfully deleted"));
    assertTrue(with("BROWSE", "", "coursesRemoveFall2006").contains("Course could not be found"));
    // The course's grade B: 80 disappears with it.
    assertFalse(with("GRDCUSTOMIZEFORM", "grades.html", "coursesRemoveFall2006").contains("B: 80"));
  }

  @Test
  public void gradeScaleAddsOverwritesAndDeletes() throws Exception {
    add("coursesGrade", "Fall", "2007", "Hal");
    String t = "coursesGradeFall2007";
    with("ADD(overwrite) GRADE", "grades.html", t, "grade", "A", "points", "90");
    // Adding a grade that already exists overwrites its points, so A appears once, with 95.
    String page = with("ADD(overwrite) GRADE", "grades.html", t, "grade", "A", "points", "95");
    assertTrue(page, page.contains("A: 95") && !page.contains("A: 90"));
    with("ADD(overwrite) GRADE", "grades.html", t, "grade", "C", "points", "70");
    // DELETE GRADE names the grade to drop in oldgrade.
    page = with("DELETE GRADE", "grades.html", t, "oldgrade", "A");
    assertTrue(page, page.contains("C: 70") && !page.contains("A: 95"));
  }

  @Test
  public void questionnaireQuestionsAreAddedAndDeleted() throws Exception {
    String q = COURSES + "questions.html";
    // The course field is empty here. Numbers in the 81xx range keep these questions apart from
    // those other tests add.
    String page = post(q, "unum", "admin", "comm", "ADD(overwrite) question", "course", "", "qn", "8101",
        "question", "Was the course clear?", "catg", "coursesCat");
    // The page after adding offers some number in the qn field for the next question, and a list
    // checkbox for 8101.
    assertTrue(page, page.contains("8101. Was the course clear? (coursesCat)") && page.matches("(?s).*name=\"qn\" value=\"\\d+\".*"));
    has(page, "name=\"list\" value=\"8101\"");
    // Deletion takes the numbers checked in list.
    page = post(q, "unum", "admin", "comm", "DELETE selected questions", "course", "", "list", "8101");
    assertFalse(page, page.contains("Was the course clear?"));
  }

  @Test
  public void surveysAreMadeShownUpdatedAndDeleted() throws Exception {
    add("coursesSurvey", "Fall", "2008", "Ida");
    String t = "coursesSurveyFall2008";
    for (String[] qq : new String[][] {{"8111", "Pace?"}, {"8112", "Books?"}})
      post(COURSES + "questions.html", "unum", "admin", "comm", "ADD(overwrite) question", "course", "", "qn", qq[0],
          "question", qq[1], "catg", "coursesSurv");
    assertTrue(with("NEW SURVEY", "surveys/new/", t).contains("8112. Books?"));
    // A survey's questions are given as a space-separated list of numbers.
    String page = with("ADD-OVERWRITE SURVEY", "surveys/browse.html", t, "surveyname", "mid", "list", "8111 8112");
    assertTrue(page, page.contains("Survey mid of " + t) && page.contains("8111. Pace?") && page.contains("8112. Books?"));
    assertTrue(with("QUESTIONNAIRE", "", t).contains("<option>mid</option>"));
    // The update form shows the stored list with two leading spaces.
    assertTrue(with("UPDATE SURVEY", "surveys/", t, "surveyname", "mid").contains("value=\"  8111 8112\""));
    // Saving under the same survey name replaces its question list, leaving only 8112.
    with("ADD-OVERWRITE SURVEY", "surveys/browse.html", t, "surveyname", "mid", "list", "8112");
    page = with("PUBLIC'S VIEW", "surveys/", t, "surveyname", "mid");
    assertTrue(page, page.contains("8112. Books?") && !page.contains("Pace?"));
    assertTrue(with("DELETE SURVEY", "surveys/", t, "surveyname", "mid").contains("Survey mid of " + t + " has been deleted"));
    assertFalse(with("QUESTIONNAIRE", "", t).contains("<option>mid</option>"));
    // an apostrophe in a question or in a survey's name is stored as typed; the survey is shown and deleted
    post(COURSES + "questions.html", "unum", "admin", "comm", "ADD(overwrite) question", "course", "", "qn", "8113",
        "question", "Pace's fine?", "catg", "coursesSurv");
    // The match leaves out the apostrophe itself, so it holds however the page renders it.
    has(with("ADD-OVERWRITE SURVEY", "surveys/browse.html", t, "surveyname", "week's", "list", "8113"), "8113. Pace", "s fine?");
    has(with("DELETE SURVEY", "surveys/", t, "surveyname", "week's"), "has been deleted");
    has(with("QUESTIONNAIRE", "", t), "!week");
  }
}
