/*
 * Reads a key-value configuration file, makes sure the PostgreSQL database named in its URL exists
 * and holds the schema, then serves a folder as the root web application of an embedded Tomcat.
 * start does the work in that order and returns the running server. main only adds a wait on that
 * server, so other code can call start and drive the server itself.
 */
package gs;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts GrdSys: creates its database and schema where they are missing, then serves the
 * web folder (LOCALDIR) in Tomcat on the port of the CGI setting.
 */
public class Launcher {

  public static void main(String[] args) throws Exception {
    start(System.getProperty("conf", "conf/configuration.dat")).getServer().await();
  }

  public static Tomcat start(String conf) throws Exception {
    System.setProperty("conf", conf);
    Hashtable<String, String> h = new Hashtable<>();
    Iterator<String> lines = Files.readAllLines(Paths.get(conf)).stream().filter(l -> !l.startsWith("#")).iterator();
    while (lines.hasNext()) {
      String key = lines.next();
      if (lines.hasNext()) h.put(key, lines.next());
    }
    prepareDatabase(h.get("URL"), h.get("JUID"), h.get("JPWD"));

    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(Files.createTempDirectory("grdsys").toString());
    URL cgi = new URL(h.get("CGI"));
    tomcat.setPort(cgi.getPort() == -1 ? cgi.getDefaultPort() : cgi.getPort());
    tomcat.getConnector();
    Context web = tomcat.addWebapp("", new File(h.get("LOCALDIR")).getAbsolutePath());
    web.setParentClassLoader(Launcher.class.getClassLoader());
    // Tomcat's defaults add a JSP servlet, which no page uses and which is not on the class path.
    web.addLifecycleListener(e -> { if (e.getType().equals(Lifecycle.CONFIGURE_START_EVENT)) web.removeChild(web.findChild("jsp")); });
    tomcat.start();
    return tomcat;
  }

  static void prepareDatabase(String url, String user, String pwd) throws Exception {
    int cut = url.lastIndexOf('/');
    String name = url.substring(cut + 1);
    try (Connection c = DriverManager.getConnection(url.substring(0, cut + 1) + "postgres", user, pwd)) {
      PreparedStatement exists = c.prepareStatement("SELECT 1 FROM pg_database WHERE datname=?");
      exists.setString(1, name);
      if (!exists.executeQuery().next())
        c.createStatement().execute("CREATE DATABASE \"" + name + "\"");
    }
    try (Connection c = DriverManager.getConnection(url, user, pwd)) {
      if (!c.getMetaData().getTables(null, null, "users", null).next())
        c.createStatement().execute(new String(Files.readAllBytes(Paths.get("src/main/sql/schema.sql"))));
    }
  }
}
