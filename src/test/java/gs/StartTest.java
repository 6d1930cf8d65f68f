/*
 * Checks the running webapp through WebTest.post. The user list, asked for as admin, links the
 * admin account, while an unknown user gets an error page. A template is closed again once its
 * page is served. A page written on the fly shows that a $unum placeholder just before a line
 * break is filled in.
 */
package gs;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

public class StartTest extends WebTest {
  @Test
  public void theFirstUserIsListedAndAnUnknownUserIsRefused() throws Exception {
    String list = post("/gs.admin.gUsers/HtdocsGrdSys/users/list.html", "comm", "list", "unum", "admin");
    assertTrue(list, list.matches("(?s).*<td><a [^>]*>admin</a></td>.*"));
    String refused = post("/gs.admin.gUsers/HtdocsGrdSys/users/list.html", "comm", "list", "unum", "nobody");
    assertTrue(refused, refused.contains("<h2>Error</h2>") && refused.contains("User is not a valid user"));
    assertTrue(post("/index.jsp").contains("[&#47;index.jsp] is not available")); // the default servlet answers: no JSP servlet
  }

  @Test
  public void aPageLeavesItsTemplateClosedAndMayEndALineWithAValue() throws Exception {
    // The canonical form matches the resolved paths that the descriptor links point to.
    String template = new File("src/main/webapp/HtdocsGrdSys/users/list.html").getCanonicalPath();
    post("/gs.admin.gUsers/HtdocsGrdSys/users/list.html", "comm", "list", "unum", "admin");
    // Tomcat runs inside this JVM, so this process's descriptor table holds the server's open
    // files; a template still open would show up here.
    try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
      assertTrue(template + " left open", fds.noneMatch(fd -> {
        // A descriptor may close between listing and reading, so a failed read counts as not the
        // template.
        try { return Files.readSymbolicLink(fd).toString().equals(template); } catch (Exception e) { return false; }
      }));
    }
    // The pid keeps the file name apart between test JVMs; the finally block removes the file even
    // when the post or an assertion fails.
    Path page = Paths.get("src/main/webapp/HtdocsGrdSys/users/signed" + ProcessHandle.current().pid() + ".html");
    Files.write(page, "<p>Signed in as $unum\n</p>\n".getBytes());
    try {
      String signed = post("/gs.admin.gUsers/HtdocsGrdSys/users/" + page.getFileName(), "comm", "INFO", "unum", "admin");
      assertTrue(signed, signed.contains("<p>Signed in as admin"));
    } finally {
      Files.delete(page);
    }
  }
}
