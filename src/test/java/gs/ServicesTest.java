/*
 * Exercises the system services pages of the admin services servlet: the job menu, password
 * listing and change, the mailing-list address export, backup and preferences, and the refusal of
 * a low-privilege user. course creates a course with its students, and job posts the user, command
 * and course, given as name, term and year, to a services page. The preferences tests parse the
 * form back into name/value pairs with form, post changed values, and check both the page and the
 * configuration file named by the conf system property. A finally block then posts the original
 * values again.
 */
package gs;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ServicesTest extends WebTest {
  static final String SV = "/gs.admin.gServices/HtdocsGrdSys/services/";

  /** Adds the course name+Fall2024 and one student per "accesscode,first,last,email,systemslogin". */
  static void course(String name, String... students) throws Exception {
    addCourse(name, "Fall", "2024");
    for (String s : students) {
      String[] f = s.split(",", -1);
      addStudent(name + "Fall2024", f[0], "firstname", f[1], "lastname", f[2], "email", f[3], "systemslogin", f[4]);
    }
  }

  static String job(String page, String user, String comm, String course) throws Exception {
    return post(SV + page, "unum", user, "comm", comm, "coursename", course, "term", "Fall", "year", "2024");
  }

  @Test
  public void theMenuOffersTheJobs() throws Exception {
    String menu = post(SV + "menu.html", "unum", "admin", "comm", "System Services");
    assertTrue(menu, menu.contains("name=\"unum\" value=\"admin\"") && menu.contains("value=\"Password Assignment\"")
        && menu.contains("value=\"Majordomo Subscription\"") && menu.contains("services/preferences.html"));
  }

  @Test
  public void passwordAssignmentListsTheStudentsWithTheirLogins() throws Exception {
    course("SVCPW", "svpann,Ann,Abel,ann@x.org,annsys", "svpbob,Bob,Baker,bob@x.org,bobsys");
    String page = job("password.html", "admin", "Password Assignment", "SVCPW");
    // Each student line reads accesscode, colon, first and last name separated by two spaces, then
    // the email; the login comes back as an input value.
    assertTrue(page, page.contains("svpann: Ann  Abel, ann@x.org") && page.contains("value=\"annsys\"")
        && page.contains("svpbob: Bob  Baker, bob@x.org") && page.contains("value=\"bobsys\""));
  }

  @Test
  public void changeStoresTheSystemsLoginAndPassword() throws Exception {
    course("SVCCH", "svcann,Ann,Abel,ann@x.org,", "svcbob,Bob,Baker,bob@x.org,");
    // CHANGE takes the course as the joined key, not as name, term and year.
    String done = post(SV + "changed.html", "unum", "admin", "comm", "CHANGE", "course", "SVCCHFall2024",
        "accesscode", "svcbob", "systemslogin", "bobnew", "systemspwd", "bobpw");
    assertTrue(done, done.contains("are stored"));
    String page = job("password.html", "admin", "Password Assignment", "SVCCH");
    // (?s) lets .* cross lines; Ann's line must be followed on the next line by an empty
    // systemslogin value.
    assertTrue(page, page.matches("(?s).*svcbob: .*value=\"bobnew\".*value=\"bobpw\".*")
        && page.matches("(?s).*svcann: [^\n]*\n[^\n]*systemslogin\" value=\"\".*"));
    // a quote in the password is stored as typed
    assertTrue(post(SV + "changed.html", "unum", "admin", "comm", "CHANGE", "course", "SVCCHFall2024",
        "accesscode", "svcann", "systemslogin", "annnew", "systemspwd", "ann's pw").contains("are stored"));
    assertTrue(job("password.html", "admin", "Password Assignment", "SVCCH").contains("value=\"annnew\""));
  }

  @Test
  public void majordomoListsTheEmailsAndTheStudentsLackingOne() throws Exception {
    course("SVCMJ", "svmann,Ann,Abel,ann@x.org,annsys", "svmbob,Bob,Baker,,bobsys",
        "svmcat,Cat,Cole,cat@x.org,", "svmdan,Dan,Dole,dan@x.org,dansys");
    String page = job("majordomo.html", "admin", "Majordomo Subscription", "SVCMJ");
    // Only Ann and Dan, who have both an email and a systems login, are exported, each address
    // followed by a comma and a newline. Cat appears under the students lacking a login and Bob
    // under those lacking an email.
    assertTrue(page, page.contains("<pre>ann@x.org,\ndan@x.org,\n</pre>")
        && page.contains("without a systems login</h3>\r\n<p>Cat  Cole<br></p>")
        && page.contains("without an email</h3>\r\n<p>Bob  Baker<br></p>"));
  }

  @Test
  public void backupShowsTheCourse() throws Exception {
    String page = job("backup.html", "admin", "Backup", "SVCBK");
    assertTrue(page, page.contains("<h2>Backup: SVCBKFall2024</h2>"));
  }

  @Test
  public void preferencesShowTheCurrentSettings() throws Exception {
    String page = job("preferences.html", "admin", "Preferences", "SVCPF");
    // The form shows the database connection URL, the server base as CGI, and the conf system
    // property as the file the settings are saved to.
    assertTrue(page, page.contains("name=\"URL\" value=\"jdbc:postgresql://") && page.contains("name=\"CGI\" value=\"" + base + "\"")
        && page.contains("name=\"CONFILESAVE\" value=\"" + System.getProperty("conf") + "\""));
  }

  static List<String> form(String page) {
    List<String> fields = new ArrayList<>();
    // Captures the name and value of each input, hidden or not, in page order.
    Matcher m = Pattern.compile("<input (?:type=\"hidden\" )?name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
    while (m.find()) { fields.add(m.group(1)); fields.add(m.group(2)); }
    // Appends the command that the save page expects.
    fields.add("comm"); fields.add("PREFERENCES");
    return fields;
  }

  @Test
  public void preferencesAreSetSavedAndReadBack() throws Exception {
    List<String> old = form(job("preferences.html", "admin", "Preferences", "SVCPF"));
    List<String> changed = new ArrayList<>(old);
    // In the flat list each value directly follows its name, hence indexOf plus one.
    changed.set(changed.indexOf("BGCOLOR") + 1, "ivory");
    try {
      String saved = post(SV + "saved.html", changed.toArray(new String[0]));
      assertTrue(saved, saved.contains("settings are saved"));
      String page = job("preferences.html", "admin", "Preferences", "SVCPF");
      assertTrue(page, page.contains("name=\"BGCOLOR\" value=\"ivory\""));
      String file = new String(Files.readAllBytes(Paths.get(System.getProperty("conf"))));
      // The file stores each setting as its name on one line and its value on the next.
      assertTrue(file, file.contains("BGCOLOR\nivory\n") && file.contains("URL\njdbc:postgresql://"));
      // A field left out of the form is saved with an empty value, giving HOME followed by an
      // empty line.
      changed.subList(changed.indexOf("HOME"), changed.indexOf("HOME") + 2).clear(); // a form without the HOME field
      saved = post(SV + "saved.html", changed.toArray(new String[0]));
      assertTrue(saved, saved.contains("settings are saved"));
      file = new String(Files.readAllBytes(Paths.get(System.getProperty("conf"))));
      assertTrue(file, file.contains("HOME\n\n") && file.contains("URL\njdbc:postgresql://"));
    } finally {
      // Posts the original values even when an assertion failed, so later tests read the original
      // settings.
      post(SV + "saved.html", old.toArray(new String[0]));
    }
    String back = job("preferences.html", "admin", "Preferences", "SVCPF");
    assertTrue(back, back.contains("name=\"BGCOLOR\" value=\"white\""));
  }

  @Test
  public void aBrowserUserIsRefusedTheSuperUserAndSystemJobs() throws Exception {
    // The stored privilege value 6 is the one the refusal page echoes as P:6.
    addUser("svclow", "firstname", "Low", "lastname", "User", "privilige", "6", "access", "SVCLOWFall2024");
    String menu = post(SV + "menu.html", "unum", "svclow", "comm", "System Services");
    // The menu still offers the job buttons to this user; the refusal happens when a job is
    // requested.
    assertTrue(menu, menu.contains("value=\"Password Assignment\""));
    for (String comm : new String[] {"Password Assignment", "Majordomo Subscription", "Preferences", "PREFERENCES", "Backup", "CHANGE"}) {
      // Every command goes to the same backup page, so the refusal depends on the user and the
      // command, not on the page path.
      String page = job("backup.html", "svclow", comm, "SVCLOW");
      assertTrue(page, page.contains("You do not have privileges to continue!") && page.contains("P:6"));
    }
  }
}
