/*
 * Runs the memo web application on embedded Tomcat at a free port and drives it with Java's HTTP
 * client, using basic authentication and cookies kept per client. Each response is scanned for the
 * form token and the JSF view state, which the next form post sends back. Records from the tracer
 * logger are collected so tests can assert what was traced. The tests cover one-time tokens,
 * copying the last memo back to the web session, role-based listing, the empty-memo error page and
 * logout.
 */
package jp.co.selrifen.example.memo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the example over HTTP as a browser would; the caller comes from the JSF request. */
public class MemoWebTest {

    private static Tomcat tomcat;
    private static String base;
    /**
     * Shared by all tests; filled by the log handler and read by traced.
     */
    private static final List trace = new ArrayList();

    /**
     * JUnit makes a new instance for each test, so each test gets its own cookie-keeping client
     * and therefore its own web session.
     */
    private final HttpClient alice = client();
    /**
     * Hold the token and view state from the latest response; each send overwrites both, with null
     * when not found.
     */
    private String token;
    private String viewState;

    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 lets the OS pick a free port, which is released again for Tomcat to take.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        tomcat = Main.start(port, "src/main/webapp");
        base = "http://localhost:" + port + "/";
        // Attaches to the tracer's logger by name; formatMessage fills in any parameters of the
        // record.
        Logger.getLogger("jp.co.selrifen.common.fw.interceptor.trace.Tracer").addHandler(new Handler() {
            public void publish(LogRecord record) {
                trace.add(new SimpleFormatter().formatMessage(record));
            }
            public void flush() {}
            public void close() {}
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static HttpClient client() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    /**
     * Sends a GET when form is null, otherwise a POST of the form plus the current view state. The
     * password equals the user name, matching the users that Main adds.
     */
    private HttpResponse send(HttpClient client, String user, String form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + "memo.xhtml"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes()));
        if (form != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form + "&javax.faces.ViewState=" + enc(viewState)));
        }
        HttpResponse response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        String body = (String) response.body();
        // Every request refreshes token and viewState, so callers read them after the request they
        // depend on.
        token = find(body, "name=\"memo:token\" value=\"([^\"]*)\"");
        viewState = find(body, "ViewState:0\" value=\"([^\"]*)\"");
        return response;
    }

    private String page(HttpClient client, String user) throws Exception {
        return (String) send(client, user, null).body();
    }

    private String add(HttpClient client, String user, String tokenValue, String text) throws Exception {
        return (String) send(client, user, "memo=memo&memo:add=Add&memo:token=" + enc(tokenValue) + "&memo:text=" + enc(text)).body();
    }

    private static String find(String body, String regex) {
        Matcher m = Pattern.compile(regex).matcher(body);
        // Returns the first capture group, or null when the pattern does not occur.
        return m.find() ? m.group(1) : null;
    }

    private static boolean traced(String part) {
        for (int i = 0; i < trace.size(); i++) {
            if (((String) trace.get(i)).contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void tokenPassesOnceAndMalformedTokenIsRefused() throws Exception {
        page(alice, "alice");
        String first = token;
        String body = add(alice, "alice", first, "once");
        assertTrue(body.contains("<title>Memo</title>"));
        assertTrue(body.contains("<td>once</td>"));
        // Posting a token that has already been used must be refused.
        assertTrue(add(alice, "alice", first, "twice").contains("<title>Invalid token</title>"));
        // Reloads the page to get a fresh view state before posting a malformed token.
        page(alice, "alice");
        // A token without the delimiter cannot be parsed and ends on the same invalid-token page.
        assertTrue(add(alice, "alice", "no-delimiter", "x").contains("<title>Invalid token</title>"));
    }

    @Test
    public void memoIsStoredForTheCallerAndCopiedBackToTheWebSession() throws Exception {
        page(alice, "alice");
        String body = add(alice, "alice", token, "hello");
        assertTrue(body.contains("<td>alice</td>\n<td>hello</td>"));
        assertTrue(body.contains("<span id=\"lastMemo\">hello</span>"));
        // The trace entry starts with the caller in brackets, followed by class#method.
        assertTrue(traced("[alice] jp.co.selrifen.example.memo.MemoServiceImpl#addMemo("));
        // The end entry carries Result.toString, "memo N: hello", after the arguments.
        assertTrue(traced(", hello) end: memo "));
    }

    @Test
    public void adminListsEveryMemoAndUsersTheirOwn() throws Exception {
        HttpClient admin = client();
        page(admin, "admin");
        add(admin, "admin", token, "by admin");
        String all = page(admin, "admin");
        assertTrue(all.contains("<td>admin</td>"));
        page(alice, "alice");
        String own = add(alice, "alice", token, "by alice");
        assertTrue(own.contains("<td>by alice</td>"));
        // Alice's list must not include the admin's memo, while the admin's list below includes
        // hers.
        assertTrue(!own.contains("<td>admin</td>"));
        assertTrue(page(admin, "admin").contains("<td>by alice</td>"));
    }

    @Test
    public void emptyMemoForwardsToTheExceptionsPage() throws Exception {
        page(alice, "alice");
        // Whitespace-only text is refused by addMemo, and the error handler forwards to the
        // empty-memo page.
        assertTrue(add(alice, "alice", token, " ").contains("<title>Empty memo</title>"));
    }

    @Test
    public void logoutInvalidatesTheSession() throws Exception {
        // The logout form is the page's second form, so its view state is the one with index 1.
        viewState = find(page(alice, "alice"), "ViewState:1\" value=\"([^\"]*)\"");
        HttpResponse response = send(alice, "alice", "logout=logout&logout:logout=Logout");
        assertEquals(302, response.statusCode());
        // Logout answers with a 302 redirect to the logout page.
        assertTrue(((String) response.headers().firstValue("Location").get()).endsWith("/logout.xhtml"));
        page(alice, "alice");
        // A new session's token starts with the page URI and sequence 0, which shows the old
        // session was invalidated.
        assertTrue(token.startsWith("/memo.xhtml:0-"));
    }
}
