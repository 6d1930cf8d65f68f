/*
 * Runs quizzes end to end over HTTP. Students take, submit and review exams through one servlet,
 * and staff grade questions and list results through another. A single shared setup builds a
 * course, three quizzes that differ in their window or publishing, and two students who submit
 * quiz Q. The tests then read the pages those submissions produce and check totals against the
 * values given in each question's answer list.
 */
package gs;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

public class ExamsTest extends WebTest {
  /**
   * E is the exam-taking servlet used by students and staff; G is the grader servlet used by
   * staff.
   */
  static final String E = "/gs.admin.xTakeExam/HtdocsGrdSys/exams/", G = "/gs.admin.xQGrader/HtdocsGrdSys/exams/";
  static final String CO = "ExamsCoFall2026";
  /**
   * These are static because JUnit runs the setup before each test on a fresh instance, and the
   * data must be built only once; id1 doubles as the done flag.
   */
  static String id1, id2, taken1, taken2;

  /** A course, two signed-in students, quizzes Q (open, published), Draft (open) and Later (not yet open); both take Q. */
  @Before
  public void data() throws Exception {
    // Locking on the class keeps parallel test threads from building the data twice.
    synchronized (ExamsTest.class) {
      if (id1 != null) return;
      addCourse("ExamsCo", "Fall", "2026", "instructor", "Prof");
      quiz("Q", "2020", "YES");
      quiz("Draft", "2020", "NO");
      quiz("Later", "2098", "NO");
      question("Q", 1, "mc", 4, "<answer><text>A</text><val>4</val></answer><answer><text>B</text><val>0</val></answer>", "nc");
      question("Q", 2, "mc", 6, "<answer><text>X</text><val>3</val></answer><answer><text>Y</text><val>3</val></answer>"
          + "<answer><text>Z</text><val>0</val></answer>", "pc");
      question("Q", 3, "prg", 10, "", "hand");
      question("Draft", 1, "mc", 20, "<answer><text>A</text><val>20</val></answer>", "nc");
      id1 = student("exa1");
      id2 = student("exa2");
      // 4 + (3 + 0) + 0 of 20 points, the quiz counts 20
      taken1 = exam(id1, "PROCESSEXAM", "Q", "ans1", "A", "ans2", "X", "ans2", "Z", "ans3", "print 1");
      // 0 (no credit for a partly right answer) + (3 + 3)
      taken2 = exam(id2, "PROCESSEXAM", "Q", "ans1", "B", "ans2", "X", "ans2", "Y");
    }
  }

  /**
   * The window opens on 1 January of startyear and closes on 1 January 2099, so 2020 is open now
   * and 2098 is not yet. Each quiz is worth 20 points.
   */
  static void quiz(String name, String startyear, String publish) throws Exception {
    post("/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/", "comm", "ADD", "unum", "admin", "course", CO, "quizname", name,
        "starttime", "", "endtime", "", "startyear", startyear, "startmonth", "1", "startday", "1", "starthour", "0",
        "startmin", "0", "endyear", "2099", "endmonth", "1", "endday", "1", "endhour", "0", "endmin", "0", "duration", "60",
        "points", "20", "publish", publish, "xslfile", "", "settings", "<settings/>", "public", "", "private", "");
  }

  /**
   * Each answer in detail carries its value in val, and scoring names how those values combine:
   * under pc, X with Z earns 3 + 0 and X with Y earns 3 + 3.
   */
  static void question(String quiz, int qid, String type, int points, String answers, String scoring) throws Exception {
    post("/gs.admin.xQuestions/HtdocsGrdSys/quizzes/", "comm", "ADD", "unum", "admin", "course", CO, "quizname", quiz,
        "qid", "" + qid, "qtitle", "Title" + qid, "category", "c", "type", type, "points", "" + points, "qtext", "Text" + qid,
        "detail", "<detail>" + answers + "</detail>", "option", "<option><scoring>" + scoring + "</scoring></option>");
  }

  /** Adds the student and signs in as a new user would; returns the id the student menu hands out. */
  static String student(String acc) throws Exception {
    addStudent(CO, acc, "firstname", "F" + acc, "lastname", "L" + acc);
    return signIn(CO, acc, "secret1");
  }

  /**
   * unum is either an id handed out by signIn or admin, which the staff checks use.
   */
  static String exam(String unum, String comm, String quiz, String... more) throws Exception {
    return post(E, cat(new String[] {"unum", unum, "course", CO, "comm", comm, "quizname", quiz}, more));
  }

  static String grader(String comm, String... more) throws Exception {
    return post(G, cat(new String[] {"unum", "admin", "course", CO, "comm", comm, "quizname", "Q"}, more));
  }

  @Test
  public void listShowsTheQuizzesAndStaffGetsTheGraderJobs() throws Exception {
    String list = exam(id1, "LIST", "");
    has(list, "<td>Q</td>", "<td>Draft</td>", "value=\"" + id1 + "\"", "value=\"TAKEQUIZ\"");
    // A student's list has no QUIZRESULTS button; admin's list does.
    assertTrue(list, !list.contains("QUIZRESULTS"));
    has(exam("admin", "LIST", ""), "value=\"QUIZRESULTS\"");
  }

  @Test
  public void listQuestionsShowsEachQuestion() throws Exception {
    has(exam(id1, "LISTQUESTIONS", "Q"), "<td>Title1</td>", "<td>Title3</td>", "<td>Text2</td>");
  }

  @Test
  public void takeQuizGivesTheExamForm() throws Exception {
    has(exam(id2, "TAKEQUIZ", "Q"), "value=\"PROCESSEXAM\"", "name=\"ans1\" type=\"checkbox\" value=\"B\"",
        "name=\"ans2\" type=\"checkbox\" value=\"Z\"", "<textarea cols=\"60\" name=\"ans3\"");
  }

  @Test
  public void processExamGradesThePublishedQuiz() throws Exception {
    // The free-text answer print 1 is echoed back; question 3 is graded by hand and adds nothing
    // yet.
    has(taken1, "<b id=\"total\">7</b> of 20", "print 1");
    has(taken2, "<b id=\"total\">6</b> of 20");
  }

  @Test
  public void gradeExamShowsTheStudentHisStoredAnswers() throws Exception {
    // Each chosen answer is shown with its value, X (3) Z (0).
    has(exam(id1, "GRADEEXAM", "Q"), "of exa1", "<b id=\"total\">7</b>", "X (3) Z (0)", "print 1");
  }

  @Test
  public void listGradedQuestionsGivesEachQuestionsScore() throws Exception {
    // Whitespace is removed before matching so the layout does not matter; exa2 scored 0 of 4 and
    // 6 of 6.
    has(exam(id2, "LISTGRADEDQUESTIONS", "Q").replaceAll("\\s+", ""), "<td>1</td><td>Title1</td><td>0</td><td>4</td>",
        "<td>2</td><td>Title2</td><td>6</td><td>6</td>", "<bid=\"total\">6</b>");
  }

  @Test
  public void gradeQuestionScoresThePostedAnswers() throws Exception {
    has(grader("GRADEQUESTION", "qid", "2", "ans2", "X", "ans2", "Y"), "<b id=\"total\">6</b> of 6");
    // Question 1 scores A (4) together with B (0) as 4 of 4.
    has(grader("GRADEQUESTION", "qid", "1", "ans1", "A", "ans1", "B"), "<b id=\"total\">4</b> of 4");
  }

  /** Makes questions 1 (nc) and 2 (sum) of 6 points, answers X and Y of 3, as the servlet's New and Add answer forms do. */
  static void madeThroughThePages(String servlet, String quiz, String... more) throws Exception {
    String path = "/gs.admin." + servlet + "/HtdocsGrdSys/quizzes/";
    // Each option value in the NEW form's select is taken as one scoring rule, and question ids
    // count from 1 in the order the options appear.
    Matcher scoring = Pattern.compile("<option value=\"([^\"]*)\"")
        .matcher(post(path, "comm", "NEW", "unum", "admin", "course", CO, "quizname", quiz));
    for (int qid = 1; scoring.find(); qid++) {
      String[] p = {"unum", "admin", "course", CO, "quizname", quiz, "qid", "" + qid};
      post(path, cat(cat(p, more), "comm", "ADD", "qtitle", "Both", "type", "mc", "points", "6", "qtext", "Pick", "option", scoring.group(1)));
      // The detail is posted twice, first X alone and then X and Y; the replaceAll turns XY into
      // two answer elements of value 3.
      for (String answers : new String[] {"X", "XY"})
        post(path, cat(p, "comm", "ADDANSWER", "detail", "<detail>" + answers.replaceAll("(.)", "<answer><text>$1</text><val>3</val></answer>") + "</detail>"));
    }
  }

  @Test
  public void questionsMadeThroughThePagesAreScoredByTheirScoring() throws Exception {
    quiz("Pages", "2020", "YES");
    madeThroughThePages("xQuestions", "Pages", "category", "c");
    String[] p = {"unum", "admin", "course", CO, "quizname", "Pages", "comm", "GRADEQUESTION", "qid"};
    has(post(G, cat(p, "1", "ans1", "X", "ans1", "Y")), "<b id=\"total\">6</b> of 6");
    // Under the first scoring rule, X alone earns nothing while X and Y earn the full 6; under the
    // second, X alone earns its 3.
    has(post(G, cat(p, "1", "ans1", "X")), "<b id=\"total\">0</b> of 6");
    has(post(G, cat(p, "2", "ans2", "X")), "<b id=\"total\">3</b> of 6");
  }

  @Test
  public void gradeQuestionFromQbScoresTheBankQuestion() throws Exception {
    // The same questions are made through the question bank servlet under quiz name Bank and set
    // s; GRADEQUESTIONFROMQB then scores them by qid.
    madeThroughThePages("xQuestionBank", "Bank", "category", "c", "qset", "s");
    has(grader("GRADEQUESTIONFROMQB", "qid", "1", "ans1", "X", "ans1", "Y"), "<b id=\"total\">6</b> of 6");
    has(grader("GRADEQUESTIONFROMQB", "qid", "1", "ans1", "X"), "<b id=\"total\">0</b> of 6");
    has(grader("GRADEQUESTIONFROMQB", "qid", "2", "ans2", "X"), "<b id=\"total\">3</b> of 6");
  }

  @Test
  public void listQuestionScoresLinksEachQuestionsAnswers() throws Exception {
    has(grader("LISTQUESTIONSCORES-I"), "<td>Title2</td>", "name=\"qid\" type=\"hidden\" value=\"3\"", "value=\"QUESTIONRESULTS\"");
  }

  @Test
  public void quizResultsListTheStudentsGrades() throws Exception {
    has(grader("QUIZRESULTS").replaceAll("\\s+", ""), "<td>Lexa1,Fexa1</td><td>7</td>", "<td>Lexa2,Fexa2</td><td>6</td>");
  }

  @Test
  public void questionResultsCountTheAnswers() throws Exception {
    // Question 2 lists each answer with its value and how many students chose it: X by both, Z by
    // exa1 only.
    has(grader("QUESTIONRESULTS", "qid", "2").replaceAll("\\s+", ""), "<td>X</td><td>3</td><td>2</td>",
        "<td>Z</td><td>0</td><td>1</td>");
    has(grader("QUESTIONRESULTS", "qid", "3"), "<td>print 1</td>");
  }

  @Test
  public void listStudentsOpensEachStudentsExam() throws Exception {
    has(grader("LISTSTUDENTS").replaceAll("\\s+", ""), "<td>exa1</td><td>Lexa1,Fexa1</td><td>7</td>",
        "name=\"accesscode\"type=\"hidden\"value=\"exa2\"");
  }

  @Test
  public void handGradeQuestionChangesTheScore() throws Exception {
    String id3 = student("exa3");
    // exa3 scores 4 for A and 3 for Y, with the loop answer waiting for a hand grade: 7 in all.
    has(exam(id3, "PROCESSEXAM", "Q", "ans1", "A", "ans2", "Y", "ans3", "loop"), "<b id=\"total\">7</b>");
    has(grader("HANDGRADEQUESTION", "accesscode", "exa3", "qid", "3", "score", "9"), "Score changed for question # 3");
    // Setting question 3 to 9 raises the total from 7 to 16, and admin and the student see the
    // same total.
    has(exam("admin", "GRADEEXAM", "Q", "accesscode", "exa3"), "<b id=\"total\">16</b>", "value=\"HANDGRADEQUESTION\"");
    has(exam(id3, "GRADEEXAM", "Q"), "<b id=\"total\">16</b>");
    // an answer with an apostrophe is stored as typed
    has(exam(id3, "PROCESSEXAM", "Q", "ans1", "A", "ans3", "it's a loop"), "<b id=\"total\">4</b>", "it's a loop");
    has(exam(id3, "GRADEEXAM", "Q"), "it's a loop");
  }

  @Test
  public void timeWindowAndPublishedRules() throws Exception {
    // open but not published: stored, not shown; staff see it forced
    has(exam(id1, "PROCESSEXAM", "Draft", "ans1", "A"), "results are not published yet");
    has(exam(id1, "GRADEEXAM", "Draft"), "<h2>Error</h2>", "Exam results are not published yet");
    String names = exam(id1, "LISTGRADEDQUESTIONS", "Draft");
    has(names, "<td>Title1</td>");
    assertTrue(names, !names.contains("total"));
    // Admin, naming the student by accesscode, sees the unpublished result: A on question 1 is
    // worth all 20 points.
    has(exam("admin", "GRADEEXAM", "Draft", "accesscode", "exa1"), "<b id=\"total\">20</b>");
    // not open yet: the code's messages; staff take it forced
    has(exam(id2, "TAKEQUIZ", "Later"), "Exam is not available at this time");
    has(exam(id2, "PROCESSEXAM", "Later"), "This exam is closed for grading");
    has(exam(id2, "LISTGRADEDQUESTIONS", "Later"), "This exam results will be available after");
    // Staff get the exam form even for a quiz that has not opened.
    has(exam("admin", "TAKEQUIZ", "Later"), "value=\"PROCESSEXAM\"");
  }
}
