/*
 * Drives the quiz administration servlets over HTTP: the quiz list and quiz records, the questions
 * of a quiz, and the shared question bank, all against one course created once for the class.
 * Every request goes through x, which builds the servlet path and puts the admin user and course
 * pairs in front of the test's own name/value pairs. The helpers quiz, qn and qb pick the servlet,
 * and bank also pins the quiz name to QZ-B. Tests create data through the add helpers or by direct
 * SQL, then check the returned HTML for fragments with has, often using td for one two-cell field
 * row. All tests share the course and its tables, so most of them use their own quiz names and
 * question ids to keep their results apart.
 */
package gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuizzesTest extends WebTest {
  /**
   * Course key sent as the course field: the name, term and year passed to addCourse below, joined
   * together.
   */
  static final String C = "QZ101Fall2030";
  /**
   * One extra answer that the answer tests append to D's detail.
   */
  static final String G = "<answer><text>Green</text><val>1</val></answer>";
  /**
   * Two-answer detail XML. Pages render each answer as its text followed by its val in
   * parentheses, e.g. "<li>Red (5)</li>".
   */
  static final String D = "<detail><answer><text>Red</text><val>5</val></answer><answer><text>Blue</text><val>0</val></answer></detail>";

  @BeforeClass
  public static void course() throws Exception {
    startOnce();
    addCourse("QZ101", "Fall", "2030");
  }

  static String x(String servlet, String... p) throws Exception {
    // Parameters are alternating names and values, joined with the fixed pairs. For example,
    // quiz("comm", "LIST") posts unum=admin, course=QZ101Fall2030 and comm=LIST to
    // /gs.admin.xQuizzes/HtdocsGrdSys/quizzes/.
    return post("/gs.admin." + servlet + "/HtdocsGrdSys/quizzes/", cat(new String[] {"unum", "admin", "course", C}, p));
  }
  /**
   * Matches how the show pages render one stored field, e.g. td("points", "15") gives
   * "<td>points</td><td>15</td>".
   */
  static String td(String name, String value) { return "<td>" + name + "</td><td>" + value + "</td>"; }
  static String quiz(String... p) throws Exception { return x("xQuizzes", p); }
  static String qn(String... p) throws Exception { return x("xQuestions", p); }
  static String qb(String... p) throws Exception { return x("xQuestionBank", p); }
  /**
   * Every bank question is therefore filed under quiz name QZ-B; the metadata test expects "quiz
   * QZ-B, " followed by the course.
   */
  static String bank(String... p) throws Exception { return qb(cat(new String[] {"quizname", "QZ-B"}, p)); }

  static String addQuiz(String name, String points) throws Exception {
    return quiz("comm", "ADD", "quizname", name, "points", points, "duration", "30", "publish", "YES");
  }
  static String addQuestion(String quiz, String qid, String title) throws Exception {
    // Defaults for every helper-made question are type mc, category cat and 5 points, with text
    // "Text of " plus the title.
    return qn("comm", "ADD", "quizname", quiz, "qid", qid, "qtitle", title, "category", "cat", "type", "mc", "points", "5", "qtext", "Text of " + title);
  }
  static String addBank(String qid, String title) throws Exception {
    return bank("comm", "ADD", "qid", qid, "category", "bcat", "qset", "s1", "qtitle", title, "type", "mc", "points", "4", "qtext", "Bank " + title);
  }

  @Test public void listShowsTheCoursesQuizzes() throws Exception {
    addQuiz("QZ-L1", "10"); addQuiz("QZ-L2", "20");
    has(quiz("comm", "LIST"), ">QZ-L1</a>", ">QZ-L2</a>", "Quizzes of " + C);
  }

  @Test public void showQuizShowsItsFields() throws Exception {
    addQuiz("QZ-S1", "15");
    has(quiz("comm", "SHOWQUIZ", "quizname", "QZ-S1"), "Quiz QZ-S1 of " + C, td("points", "15"));
  }

  @Test public void newAndEditQuizGiveTheForm() throws Exception {
    has(quiz("comm", "NEW"), "value=\"ADD\"", "name=\"quizname\"", "name=\"settings\"");
    addQuiz("QZ-E1", "12");
    // The edit form carries the current name in a hidden oldquizname field, so UPDATE can find the
    // record even when quizname is changed.
    has(quiz("comm", "EDIT", "quizname", "QZ-E1"), "value=\"UPDATE\"", "name=\"oldquizname\" type=\"hidden\" value=\"QZ-E1\"", "name=\"points\" value=\"12\"");
  }

  @Test public void addQuizStoresThePostedFields() throws Exception {
    // The settings field is posted as XML, and the show page displays only its inner text, "keep".
    has(quiz("comm", "ADD", "quizname", "QZ-A1", "startyear", "2030", "points", "9", "settings", "<settings><a>keep</a></settings>"), td("startyear", "2030"), td("settings", "keep"));
    has(quiz("comm", "LIST"), ">QZ-A1</a>");
  }

  @Test public void updateQuizStoresTheFormAndRenames() throws Exception {
    addQuiz("QZ-U1", "10");
    addQuestion("QZ-U1", "1", "Moved");
    // Renaming also moves the quiz's questions: the question added under QZ-U1 is listed under
    // QZ-U2 afterwards.
    has(quiz("comm", "UPDATE", "oldquizname", "QZ-U1", "quizname", "QZ-U2", "points", "30", "publish", "NO"), "Quiz QZ-U2", td("points", "30"), td("publish", "NO"));
    has(qn("comm", "LISTQUESTIONS", "quizname", "QZ-U2"), ">Moved</a>");
  }

  @Test public void deleteQuizRemovesIt() throws Exception {
    addQuiz("QZ-D1", "10");
    has(quiz("comm", "DELETE", "quizname", "QZ-D1"), "succesfully deleted");
    assertFalse(quiz("comm", "LIST").contains(">QZ-D1</a>"));
  }

  @Test public void globalTreeGoesIntoThePagesOwnDocument() throws Exception {
    // Both of two consecutive RETURN requests must answer with a link back to the quiz servlet
    // under the server base.
    for (int i = 0; i < 2; i++)
      has(post("/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/menu.xsl", "comm", "RETURN", "unum", "admin", "course", C), base + "/gs.admin.xQuizzes/");
    org.w3c.dom.Document page = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    page.appendChild(page.createElement("course"));
    // addGlobalTree must put a "global" element as the first child of the root of the document it
    // is given, here a new document whose root is a bare course element.
    gs.admin.gSystem.addGlobalTree(page);
    assertEquals("global", page.getDocumentElement().getFirstChild().getNodeName());
  }

  @Test public void cancelGoesBack() throws Exception {
    // CANCEL on each of the three servlets answers with a script that steps two pages back in the
    // browser history.
    has(quiz("comm", "CANCEL"), "history.go(-2)");
    has(qn("comm", "CANCEL"), "history.go(-2)");
    has(qb("comm", "CANCEL"), "history.go(-2)");
  }

  static void addAssignment(String id, String type) throws Exception {
    addAssignment(C, id, "type", type, "grbase", "100", "weight", "10", "notes", "notes" + id, "publish", "YES");
  }

  @Test public void includeIntoAverage1ListsTheAssignments() throws Exception {
    addQuiz("QZ-I1", "10");
    addAssignment("61", "Q");
    // Step one of the transfer lists the course's assignments, with id, type and notes, and offers
    // the button for step two.
    has(quiz("comm", "INCLUDEINTOAVERAGE1", "quizname", "QZ-I1"), td("61", "Q"), "notes61", "value=\"INCLUDEINTOAVERAGE2\"");
  }

  @Test public void includeIntoAverage2MovesTheScoresIntoAQuizAssignment() throws Exception {
    addQuiz("QZ-I2", "10");
    addAssignment("62", "Q");
    try (Connection c = database()) {
      // Exam grade 8 for student qzstudent on quiz QZ-I2, written straight into the table so the
      // transfer has a score to move.
      c.createStatement().execute("INSERT INTO exam_grades VALUES ('qzstudent', '" + C + "', 'QZ-I2', 8)");
      String page = quiz("comm", "INCLUDEINTOAVERAGE2", "quizname", "QZ-I2", "assignid", "62", "type", "Q", "mode", "OW");
      has(page, "transfered into assignment62");
      ResultSet r = c.createStatement().executeQuery("SELECT grade, comment FROM grades WHERE accesscode='qzstudent' AND assignid=62");
      assertTrue(r.next());
      // The grade is copied and the comment is set to the quiz name, so the row reads "8 QZ-I2".
      assertEquals("8 QZ-I2", r.getString(1) + " " + r.getString(2));
      // A target of type A is refused; only quiz-type assignments may receive the scores.
      page = quiz("comm", "INCLUDEINTOAVERAGE2", "quizname", "QZ-I2", "assignid", "63", "type", "A", "mode", "OW");
      has(page, "restricted only to 'QUIZ' type");
    }
  }

  @Test public void aQuizNameAndQuestionTextWithAnApostropheWork() throws Exception {
    try (Connection c = database()) {
      // In the SQL literal the apostrophe is doubled, so the stored name is Tom's quiz. The HTTP
      // parameters below carry the single quote as typed, and each command must still find the
      // records.
      c.createStatement().execute("INSERT INTO quizzes (course, quizname, points) VALUES ('" + C + "', 'Tom''s quiz', '7')");
      c.createStatement().execute("INSERT INTO xquestions (course, quizname, qid, qtitle, type, points, qtext) VALUES ('" + C + "', 'Tom''s quiz', 1, 'Apos', 'mc', 2, 'It''s true')");
    }
    has(quiz("comm", "SHOWQUIZ", "quizname", "Tom's quiz"), td("points", "7"));
    has(qn("comm", "LISTQUESTIONS", "quizname", "Tom's quiz"), ">Apos</a>", "It's true");
    has(qn("comm", "RECYCLE", "quizname", "Tom's quiz", "qid", "1"), "stored in the question bank", td("qtext", "It's true"));
    has(qn("comm", "DELETE", "quizname", "Tom's quiz", "qid", "1"), "succesfully deleted");
    has(quiz("comm", "DELETE", "quizname", "Tom's quiz"), "succesfully deleted");
    // After deleting the question and the quiz, no row with the name remains in the list.
    assertFalse(quiz("comm", "LIST").contains("Tom"));
  }

  @Test public void listQuestionsShowsTheQuizQuestions() throws Exception {
    addQuestion("QZ-Q1", "1", "First"); addQuestion("QZ-Q1", "2", "Second");
    has(qn("comm", "LISTQUESTIONS", "quizname", "QZ-Q1"), ">First</a>", ">Second</a>", "Text of Second");
  }

  @Test public void metadataShowsTheQuestion() throws Exception {
    addQuestion("QZ-Q2", "4", "Meta");
    has(qn("comm", "METADATA", "quizname", "QZ-Q2", "qid", "4"), td("qtitle", "Meta"), td("points", "5"));
  }

  @Test public void questionAndJustQuestionShowTheAnswers() throws Exception {
    addQuestion("QZ-Q3", "1", "Colour");
    // SAVE stores both the answer detail and the option XML, which the two display commands then
    // read.
    qn("comm", "SAVE", "quizname", "QZ-Q3", "qid", "1", "detail", D, "option", "<option><scoring>nc</scoring></option>");
    String page = qn("comm", "QUESTION", "quizname", "QZ-Q3", "qid", "1");
    has(page, "<li>Red (5)</li>", "value=\"ADDANSWER\"");
    page = qn("comm", "JUSTQUESTION", "quizname", "QZ-Q3", "qid", "1");
    // JUSTQUESTION shows the answers without the SAVE button, unlike QUESTION.
    assertTrue(page, page.contains("<li>Blue (0)</li>") && !page.contains("value=\"SAVE\""));
  }

  @Test public void newAndEditQuestionGiveTheForm() throws Exception {
    // A new question form starts with 0 points.
    has(qn("comm", "NEW", "quizname", "QZ-Q4"), "value=\"ADD\"", "name=\"points\" value=\"0\"");
    addQuestion("QZ-Q5", "3", "Editable");
    has(qn("comm", "EDIT", "quizname", "QZ-Q5", "qid", "3"), "value=\"UPDATE\"", "name=\"qtitle\" value=\"Editable\"");
  }

  @Test public void addAndUpdateQuestionStoreTheMetadata() throws Exception {
    has(addQuestion("QZ-Q6", "1", "Added"), td("qid", "1"), td("qtext", "Text of Added"));
    // oldqid locates the stored question while qid gives its new id, so 1 becomes 2.
    has(qn("comm", "UPDATE", "quizname", "QZ-Q6", "oldqid", "1", "qid", "2", "qtitle", "New", "points", "9"), td("qid", "2"), td("qtitle", "New"), td("points", "9"));
  }

  @Test public void saveStoresDetailAndOption() throws Exception {
    addQuestion("QZ-Q8", "1", "Saved");
    // The page shows the answers as list items, the scoring option, and the raw detail XML escaped
    // for HTML.
    has(qn("comm", "SAVE", "quizname", "QZ-Q8", "qid", "1", "detail", D, "option", "<option><scoring>sum</scoring></option>"), "<li>Red (5)</li><li>Blue (0)</li>", "Scoring: sum", "&lt;detail&gt;&lt;answer&gt;&lt;text&gt;Red&lt;/text&gt;");
    // The edit form preselects the stored scoring choice.
    has(qn("comm", "EDIT", "quizname", "QZ-Q8", "qid", "1"), "\" selected>sum: the ticked values added");
  }

  @Test public void addAnswerAndDeleteAnswerStoreTheDetail() throws Exception {
    addQuestion("QZ-Q9", "1", "More");
    // ADDANSWER posts the whole detail including the new answer, not the added answer alone.
    has(qn("comm", "ADDANSWER", "quizname", "QZ-Q9", "qid", "1", "detail", D.replace("</detail>", G + "</detail>")), "<li>Green (1)</li>");
    // DELETEANSWER also posts the remaining detail, which replaces the stored one; Red disappears
    // because it is not in the posted XML.
    String page = qn("comm", "DELETEANSWER", "quizname", "QZ-Q9", "qid", "1", "detail", "<detail><answer><text>Blue</text><val>0</val></answer></detail>");
    assertTrue(page, page.contains("<li>Blue (0)</li>") && !page.contains("Red"));
  }

  @Test public void deleteQuestionRemovesIt() throws Exception {
    addQuestion("QZ-Q11", "1", "Gone");
    has(qn("comm", "DELETE", "quizname", "QZ-Q11", "qid", "1"), "succesfully deleted");
    assertFalse(qn("comm", "LISTQUESTIONS", "quizname", "QZ-Q11").contains(">Gone</a>"));
  }

  @Test public void recycleCopiesTheQuestionIntoTheBank() throws Exception {
    addQuestion("QZ-Q12", "1", "Recycled");
    // RECYCLE copies the quiz question into the bank and shows the copy's metadata.
    has(qn("comm", "RECYCLE", "quizname", "QZ-Q12", "qid", "1"), "stored in the question bank", td("qtitle", "Recycled"));
    has(qb("comm", "QUESTIONBANKLIST", "quizname", "QZ-Q12"), ">Recycled</a>");
  }

  @Test public void bankListShowsTheBankQuestions() throws Exception {
    addBank("9101", "BankOne"); addBank("9102", "BankTwo");
    // Each bank entry links a PICK request carrying its qid.
    has(bank("comm", "QUESTIONBANKLIST"), ">BankOne</a>", ">BankTwo</a>", "comm=PICK&amp;qid=9102");
  }

  @Test public void bankMetadataShowsTheQuestion() throws Exception {
    addBank("9103", "BankMeta");
    has(bank("comm", "METADATA", "qid", "9103"), td("qtitle", "BankMeta"), td("qset", "s1"), "quiz QZ-B, " + C);
  }

  @Test public void bankQuestionShowsTheAnswerForms() throws Exception {
    addBank("9104", "BankQ");
    bank("comm", "SAVE", "qid", "9104", "detail", D);
    has(bank("comm", "QUESTION", "qid", "9104"), "<li>Red (5)</li>", "value=\"DELETEANSWER\"");
  }

  @Test public void bankNewAndEditGiveTheForms() throws Exception {
    has(bank("comm", "NEW"), "value=\"ADD\"");
    addBank("9105", "BankEdit");
    // The bank edit form keeps the quiz name in a hidden field so the update stays under QZ-B.
    has(bank("comm", "EDIT", "qid", "9105"), "value=\"UPDATE\"", "name=\"qtitle\" value=\"BankEdit\"", "name=\"quizname\" type=\"hidden\" value=\"QZ-B\"");
  }

  @Test public void bankAddAndUpdateStoreTheMetadata() throws Exception {
    has(addBank("9106", "BankAdd"), td("qtitle", "BankAdd"));
    has(bank("comm", "UPDATE", "oldqid", "9106", "qid", "9107", "qtitle", "BankUpd", "points", "8"), td("qid", "9107"), td("qtitle", "BankUpd"), td("points", "8"));
  }

  @Test public void bankSaveAddAnswerAndDeleteAnswerStoreTheDetail() throws Exception {
    addBank("9108", "BankAns");
    has(bank("comm", "SAVE", "qid", "9108", "detail", D, "option", "<option><scoring>all</scoring></option>"), "Scoring: all");
    String page = bank("comm", "ADDANSWER", "qid", "9108", "detail", D.replace("</detail>", G + "</detail>"));
    has(page, "<li>Green (1)</li>");
    page = bank("comm", "DELETEANSWER", "qid", "9108", "detail", "<detail>" + G + "</detail>");
    // Deletion replaces the detail with what was posted, so only Green is left.
    assertTrue(page, page.contains("<li>Green (1)</li>") && !page.contains("Red"));
  }

  @Test public void bankDeleteRemovesTheQuestion() throws Exception {
    addBank("9109", "BankGone");
    has(bank("comm", "DELETE", "qid", "9109"), "succesfully deleted");
    assertFalse(bank("comm", "QUESTIONBANKLIST").contains(">BankGone</a>"));
  }

  @Test public void pickCopiesABankQuestionIntoTheQuiz() throws Exception {
    addBank("9110", "Picked");
    addQuestion("QZ-P1", "1", "Already");
    has(qb("comm", "PICK", "quizname", "QZ-P1", "qid", "9110"), "into quiz QZ-P1", td("qtitle", "Picked"));
    // The picked question gets the next free id of the quiz, 2, after the existing question 1, not
    // its bank id 9110.
    has(qn("comm", "LISTQUESTIONS", "quizname", "QZ-P1"), "<tr><td>2</td><td><a", ">Picked</a>");
  }

  @Test public void keyFieldsAreRequiredAndKeysAreUnique() throws Exception {
    // Each of these four requests leaves a required key empty, and each must answer with the
    // red-fields message.
    for (String page : new String[] {qn("comm", "ADD", "quizname", "QZ-K", "qid", ""), qn("comm", "SAVE", "quizname", "", "qid", "1"),
        bank("comm", "ADD", "qid", ""), bank("comm", "UPDATE", "qid", "")})
      has(page, "all the fields in red!");
    addQuiz("QZ-K", "1");
    // A second quiz with the same name, and below a second question with the same quiz and id, is
    // refused with ERROR [134].
    has(addQuiz("QZ-K", "1"), "ERROR [134]");
    addQuestion("QZ-K", "1", "K");
    has(addQuestion("QZ-K", "1", "K"), "ERROR [134]");
  }

  @Test public void theCourseSelectionsQuizzesButtonOpensTheMenuAndItsLinks() throws Exception {
    // Captures the path of the Quizzes button on the course selection page and the comm value it
    // submits.
    Matcher button = Pattern.compile("formaction=\"[^\"]*(/gs.admin.xQuizzes/[^\"]*)\" name=\"comm\" value=\"(\\w+)\">Quizzes")
        .matcher(post(COURSES + "select.html", "comm", "COURSESELECT", "unum", "admin"));
    assertTrue(button.find());
    // This request names the course by separate name, term and year fields rather than the joined
    // key.
    String menu = post(button.group(1), "unum", "admin", "coursename", "QZ101", "term", "Fall", "year", "2030", "comm", button.group(2));
    Matcher link = Pattern.compile("href=\"[^\"]*(/gs.admin.xQuizzes/[^\"]*)\"").matcher(menu);
    // The menu's first link to the quiz servlet opens the quiz list, and the next one opens the
    // new quiz form, so the order of find calls matters.
    assertTrue(menu, menu.contains("Quizzes of " + C) && link.find());
    // The href is HTML-escaped, so &amp; must become & before the query is posted.
    has(post(link.group(1).replace("&amp;", "&")), "Quizzes of " + C, "<th>Quiz</th>");
    assertTrue(link.find());
    has(post(link.group(1).replace("&amp;", "&")), "Quiz of " + C, "value=\"ADD\"", "name=\"quizname\"");
  }
}
