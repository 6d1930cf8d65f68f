package gs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.BeforeClass;

/** Starts the real webapp once, in embedded Tomcat on a fresh database, for every test. */
public abstract class WebTest {
  static String base;

  @BeforeClass
  public static void startOnce() throws Exception {
    if (base != null) return;
    int port;
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    base = "http://localhost:" + port;
    String db = "grdsys_test_" + ProcessHandle.current().pid();
    List<String> lines = Files.readAllLines(Paths.get("conf/configuration.dat"));
    lines.set(lines.indexOf("URL") + 1, "jdbc:postgresql://127.0.0.1:5432/" + db);
    lines.set(lines.indexOf("CGI") + 1, base);
    lines.set(lines.indexOf("HOST") + 1, base);
    File conf = File.createTempFile("grdsys", ".dat");
    Files.write(conf.toPath(), lines);
    dropDatabase(db);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> dropDatabase(db)));
    Launcher.start(conf.getPath());
  }

  static void dropDatabase(String db) {
    try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
      c.createStatement().execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Posts the name, value pairs to the path, as a page's form does, and returns the page. */
  static String post(String path, String... params) throws Exception {
    StringBuilder body = new StringBuilder();
    for (int i = 0; i < params.length; i += 2)
      body.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
          .append(URLEncoder.encode(params[i + 1], "UTF-8"));
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes("UTF-8")); }
    ByteArrayOutputStream page = new ByteArrayOutputStream();
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) { in.transferTo(page); }
    return page.toString("UTF-8");
  }
}
