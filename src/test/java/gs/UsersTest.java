/*
 * Exercises the gUsers pages as admin: main and info, list, add with its checks, show, edit and
 * delete, and which users may use these pages at all. save posts the whole USER_FIELDS form to
 * saved.html, where comm and oldgslogin choose between adding and updating. addAUser temporarily
 * swaps gSystem.htpasswd and gSystem.pwdfile for a script to see what the password-file command
 * receives, and viewAUser uses UserCache.size to push a user out of the cache.
 */
package gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gs.cache.UserCache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.Test;

import gs.admin.gSystem;

public class UsersTest extends WebTest {
  static String users(String page, String... params) throws Exception {
    // Each request goes out as admin because the pair is put before the caller's pairs.
    return post(USERS + page, cat(new String[] {"unum", "admin"}, params));
  }

  /** The form of new.html / edit.html, as its reader reads it. */
  static String save(String comm, String old, String login, String first, String pwd, String pwd2) throws Exception {
    // Every field is filled, so list and listall can be checked cell by cell; the comments value
    // is what lets usersgus list users in addChecksAndWhoMayKeepUsers.
    return users("saved.html", formFields(USER_FIELDS, "comm", comm, "oldgslogin", old, "gslogin", login, "gspwd", pwd,
        "confirmgspwd", pwd2, "firstname", first, "midname", "Q", "lastname", "Userslast", "privilige", "2", "access", "UsersC",
        "email", login + "@x.org", "dept", "Maths", "phone", "555", "room", "R9", "systemslogin", "sys" + login,
        "comments", "distinguished User"));
  }

  static String add(String login, String first) throws Exception {
    return save("ADD", "", login, first, "secret", "secret");
  }

  @Test
  public void mainInfoAndSkip() throws Exception {
    assertTrue(users("main.html", "comm", "MAIN").contains("users/frame.html?comm=NEW&unum=admin"));
    assertTrue(users("info.html", "comm", "INFO").contains("<h1>User records</h1>"));
    assertTrue(users("main.html", "comm", "SKIP").contains("<h1>User records</h1>"));
  }

  @Test
  public void listAndListAll() throws Exception {
    add("usersann", "Ann");
    add("usersben", "Ben");
    String list = users("list.html", "comm", "list");
    assertTrue(list, list.contains(">usersann</a></td><td>Ann</td><td>Q</td><td>Userslast</td>"));
    assertTrue(list, list.contains(">usersben</a></td><td>Ben</td>"));
    String all = users("listall.html", "comm", "LISTALL");
    assertTrue(all, all.contains(">usersben</a></td><td></td><td>2</td><td>UsersC</td><td>Ben</td><td>Q</td>"
        + "<td>Userslast</td><td>usersben@x.org</td><td>Maths</td><td></td><td></td><td>555</td><td>R9</td>"));
  }

  @Test
  public void addAUser() throws Exception {
    String frame = users("frame.html", "comm", "NEW");
    // A new record starts from the placeholder login __new___.
    assertTrue(frame, frame.contains("users/new.html?comm=NEWRECORD&unum=admin&gslogin=__new___"));
    String form = users("new.html", "comm", "NEWRECORD");
    // A new form proposes privilige 5.
    assertTrue(form, form.contains("name=\"privilige\" value=\"5\"") && form.contains("<select>"));
    String saved = add("userscat", "Cat");
    assertTrue(saved, saved.contains("User addition comleted successfully!")
        && saved.contains("users/browse.html?comm=SHOW&unum=admin&gslogin=userscat"));
    assertTrue(users("list.html", "comm", "list").contains(">userscat</a></td><td>Cat</td>"));
    java.io.File probe = new java.io.File(System.getProperty("java.io.tmpdir"), DATABASE);
    // The login and password here are a command name and a file path; the assertion checks that no
    // file appears at that path.
    save("ADD", "", "touch", "Tim", probe.getPath(), probe.getPath()); // the password file's command gets login and password
    // The command may finish after the page returns, hence the wait before checking.
    Thread.sleep(500);
    assertFalse(probe.getPath(), probe.exists());
    Path dir = Files.createTempDirectory("htpasswd"), tool = dir.resolve("htpasswd"), file = dir.resolve("passwords");
    // With htpasswd set to the tool plus " -b", the script gets -b FILE LOGIN PASSWORD, so $2 is
    // the file, $3 the login and $4 the password; a password containing a space must arrive as one
    // argument.
    Files.write(tool, "#!/bin/sh\necho \"$3:$4\" > \"$2\"\n".getBytes()); // stands in for htpasswd -b FILE LOGIN PASSWORD
    tool.toFile().setExecutable(true);
    // The old values are saved so the finally block can put them back for the tests that follow.
    String htpasswd = gSystem.htpasswd, pwdfile = gSystem.pwdfile;
    gSystem.htpasswd = tool + " -b";
    gSystem.pwdfile = file.toString();
    try {
      save("ADD", "", "usersdee", "Dee", "two words", "two words");
      // Polls for up to 50 × 100 ms = 5 s until the file exists and is non-empty.
      for (int i = 0; i < 50 && !(Files.exists(file) && Files.size(file) > 0); i++) Thread.sleep(100);
      assertEquals("usersdee:two words", Files.readAllLines(file).get(0));
    } finally {
      gSystem.htpasswd = htpasswd;
      gSystem.pwdfile = pwdfile;
    }
  }

  @Test
  public void viewAUser() throws Exception {
    add("usersdan", "Dan");
    String frame = users("frame.html", "comm", "FRAME", "framecomm", "SHOW", "file", "browse.html", "gslogin", "usersdan");
    assertTrue(frame, frame.contains("users/browse.html?comm=SHOW&unum=admin&gslogin=usersdan"));
    String show = users("browse.html", "comm", "SHOW", "gslogin", "usersdan");
    assertTrue(show, show.contains("<td>Dan</td>") && show.contains("<td>usersdan@x.org</td>") && show.contains("<td>R9</td>"));
    // A user changed in the database is shown anew once as many other users have passed through the cache as it holds.
    try (Connection db = database()) {
      // generate_series is inclusive, so UserCache.size + 1 users are added; for example, a size
      // of 3 gives usershal0 through usershal3.
      db.createStatement().execute("INSERT INTO users (gslogin, firstname, privilige) SELECT 'usershal' || i, 'Hal', '2'"
          + " FROM generate_series(0, " + UserCache.size + ") i");
      // Showing usershal0 reads it with firstname Hal before the database row changes to Hank.
      assertTrue(users("browse.html", "comm", "SHOW", "gslogin", "usershal0").contains("<td>Hal</td>"));
      db.createStatement().execute("UPDATE users SET firstname='Hank' WHERE gslogin='usershal0'");
    }
    // Shows usershal1 through usershal{size}, exactly UserCache.size other users, before usershal0
    // is shown again.
    for (int i = 1; i <= UserCache.size; i++) users("browse.html", "comm", "SHOW", "gslogin", "usershal" + i);
    show = users("browse.html", "comm", "SHOW", "gslogin", "usershal0");
    assertTrue(show, show.contains("<td>Hank</td>"));
    // A login containing markup is echoed escaped.
    has(users("browse.html", "comm", "SHOW", "gslogin", "<b>usersdan</b>"), "user &lt;b&gt;usersdan&lt;/b&gt;:");
  }

  @Test
  public void editAUser() throws Exception {
    add("usersela", "Ela");
    assertTrue(users("frame.html", "comm", "EDIT", "gslogin", "usersela")
        .contains("users/edit.html?comm=EDITRECORD&unum=admin&gslogin=usersela"));
    String form = users("edit.html", "comm", "EDITRECORD", "gslogin", "usersela");
    assertTrue(form, form.contains("name=\"oldgslogin\" value=\"usersela\"") && form.contains("value=\"Ela\""));
    // CANCEL leads back to the page of the old login.
    assertTrue(users("frame.html", "comm", "CANCEL", "oldgslogin", "usersela").contains("gslogin=usersela\""));
    has(users("frame.html", "comm", "EDIT", "gslogin", "<b>usersela</b>"), "gslogin=&lt;b&gt;usersela&lt;/b&gt;\"");
    // oldgslogin usersela picks the record and gslogin renames it, so afterwards usersela is no
    // longer found.
    String saved = save("UPDATE", "usersela", "userselb", "Elb", "secret", "secret");
    assertTrue(saved, saved.contains("User update completed successfully!") && saved.contains("gslogin=userselb\""));
    assertTrue(users("browse.html", "comm", "SHOW", "gslogin", "userselb").contains("<td>Elb</td>"));
    String list = users("list.html", "comm", "list");
    assertTrue(list, list.contains(">userselb</a></td><td>Elb</td>") && !list.contains(">usersela<"));
    assertTrue(users("browse.html", "comm", "SHOW", "gslogin", "usersela").contains("ERROR at browsing user usersela"));
    // an apostrophe in a name is stored as typed, on add and on update
    has(add("usersobr", "O'Brien"), "User addition comleted successfully!");
    has(save("UPDATE", "usersobr", "usersobr", "O'Neil", "secret", "secret"), "User update completed successfully!");
    // Neil must appear and Brien must not, so the update replaced the stored name.
    has(users("browse.html", "comm", "SHOW", "gslogin", "usersobr"), "Neil</td>", "!Brien");
  }

  @Test
  public void deleteAUser() throws Exception {
    add("usersfay", "Fay");
    // Without an answer, DELETE only asks, with a form posting back to updatemessage.html.
    String ask = users("updatemessage.html", "comm", "DELETE", "gslogin", "usersfay");
    assertTrue(ask, ask.contains("delete the user <i>usersfay</i>") && ask.contains("users/updatemessage.html\""));
    has(users("updatemessage.html", "comm", "DELETE", "gslogin", "<b>usersfay</b>"), "<i>&lt;b&gt;usersfay&lt;/b&gt;</i>",
        "value=\"&lt;b&gt;usersfay&lt;/b&gt;\"");
    // Answer NO steps back two pages, and the user is still listed.
    assertTrue(users("updatemessage.html", "comm", "DELETE", "gslogin", "usersfay", "answer", "NO").contains("history.go(-2)"));
    assertTrue(users("list.html", "comm", "list").contains(">usersfay<"));
    assertTrue(users("updatemessage.html", "comm", "DELETE", "gslogin", "usersfay", "answer", "YES")
        .contains("User information has been succesfully deleted!"));
    assertFalse(users("list.html", "comm", "list").contains(">usersfay<"));
  }

  @Test
  public void addChecksAndWhoMayKeepUsers() throws Exception {
    // The first name is left blank.
    assertTrue(add("usersgus", "").contains("Please enter in all the fields in red!"));
    // The login "us" is too short.
    assertTrue(add("us", "Gus").contains("Users' login names must be at least"));
    assertTrue(save("ADD", "", "usersgus", "Gus", "secret", "other").contains("Passwords do not match!"));
    add("usersgus", "Gus");
    assertTrue(add("usersgus", "Gus").contains("This user login id exists in the system."));
    // A student's access code also blocks the same user login.
    addStudent("UsersC2024", "usersstu", "firstname", "S", "lastname", "T", "studentid", "1");
    assertTrue(add("usersstu", "Stu").contains("This user login id exists in the system."));
    // usersgus is a distinguished User (comments); a user without it is refused
    assertTrue(post(USERS + "list.html", "comm", "list", "unum", "usersgus").contains(">usersgus</a></td><td>Gus</td>"));
    // usersplain has no comments value, unlike the users made by save, and is refused the list.
    users("saved.html", formFields(USER_FIELDS, "comm", "ADD", "gslogin", "usersplain", "gspwd", "secret", "confirmgspwd", "secret",
        "firstname", "P", "lastname", "L", "privilige", "5"));
    assertTrue(post(USERS + "list.html", "comm", "list", "unum", "usersplain").contains("You do not have privileges"));
    // An unknown command is echoed HTML-escaped in the error.
    has(post(USERS + "list.html", "comm", "<b>list</b>", "unum", "usersplain"), "USER_RECORDS:&lt;b&gt;list&lt;/b&gt;");
  }
}
