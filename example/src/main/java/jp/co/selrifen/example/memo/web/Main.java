package jp.co.selrifen.example.memo.web;

import java.io.File;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts the memo application on embedded Tomcat at localhost.
 * Arguments: [port (8080)] [web application directory (example/src/main/webapp)].
 * Users: alice/alice (role user) and admin/admin (roles user, admin).
 */
public class Main {

    public static Tomcat start(int port, String webapp) throws Exception {
        Tomcat tomcat = new Tomcat();
        // A base directory per port under the temp directory, so servers on different ports do not
        // share work files.
        tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "memo-tomcat." + port).getPath());
        tomcat.setHostname("localhost");
        tomcat.setPort(port);
        // The connector listens on the loopback address only.
        tomcat.getConnector().setProperty("address", "localhost");
        tomcat.addUser("alice", "alice");
        tomcat.addRole("alice", "user");
        tomcat.addUser("admin", "admin");
        tomcat.addRole("admin", "user");
        tomcat.addRole("admin", "admin");
        // The root context, so pages are served at the server root, e.g. /memo.xhtml.
        tomcat.addWebapp("", new File(webapp).getAbsolutePath());
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String webapp = args.length > 1 ? args[1] : "example/src/main/webapp";
        // Blocks until the server receives its shutdown command.
        start(port, webapp).getServer().await();
    }
}
