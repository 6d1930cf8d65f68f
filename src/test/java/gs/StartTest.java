package gs;

import static org.junit.Assert.assertTrue;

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
}
