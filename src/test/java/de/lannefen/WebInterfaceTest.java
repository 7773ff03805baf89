/*
 * Drives the web interface over HTTP and through the pages' sockets, as one browser session would.
 * It covers signing in through /signinHelper and the sign-in page, the dashboard's draw mode
 * reaching a ProgramHost.Controller, the logs and statistics pages, saving on the settings page,
 * and phone-book uploads to /pages/upload. The open helper passes the HttpClient's session cookie
 * to ProgramHost.Page, so socket and HTTP requests share one session. Login is switched on only by
 * the tests that need it and is switched off after every test.
 */
package de.lannefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web interface as a browser uses it: the login set, the pages' events, the phone-book upload. */
public class WebInterfaceTest {
    /**
     * The CookieManager keeps the session cookie between requests, and HttpClient follows no
     * redirects by default, so a 302 is seen as such. JUnit 4 makes a new instance for each test,
     * so each test starts with a fresh session.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeClass
    public static void start() throws Exception {
        ProgramHost.start();
    }

    @After
    public void loginOff() throws Exception {
        // Both settings change in one task on the program's loop; the + only makes one value of
        // the two results for onLoop to return.
        ProgramHost.onLoop(() -> settings._put("weblogin", false) + settings._put("webpassword", ""));
    }

    private static void loginOn() throws Exception {
        ProgramHost.onLoop(() -> settings._put("weblogin", true) + settings._put("webpassword", "secret"));
    }

    private static URI uri(String path) {
        return URI.create("http://127.0.0.1:" + ProgramHost.port + path);
    }

    /** "status location-or-body" of the request in this browser's session (redirects not followed). */
    private String send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> r = browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // A redirect gives, for example, 302 followed by its target; any other answer gives the
        // status and the body, such as 200 {"success":true}.
        return r.statusCode() + " " + r.headers().firstValue("Location").orElse(r.body());
    }

    private String get(String path) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)));
    }

    /** Opens a page's socket in this browser's session (a first request gives the session cookie). */
    private ProgramHost.Page open(String path) throws Exception {
        get("/signinHelper?pw=");
        // The request with an empty password just before this only gets a session cookie; the
        // Cookie header the manager would send to / is then given to the page's socket.
        return new ProgramHost.Page(path, browser.cookieHandler().get().get(uri("/"), java.util.Map.of()).get("Cookie").get(0));
    }

    @Test
    public void pagesOpenOnlyAfterSigningInOverHttp() throws Exception {
        loginOn();
        // With login on, a page redirects to index.html until the session has signed in.
        assertTrue(get("/pages/home.html").matches("302 .*/index.html"));
        assertEquals("200 {\"success\":false,\"errorMessage\":\"Password do not match\"}", get("/signinHelper?pw=wrong"));
        assertTrue(get("/pages/home.html").startsWith("302 "));
        assertEquals("200 {\"success\":true}", get("/signinHelper?pw=secret"));
        assertTrue(get("/pages/home.html").startsWith("200 "));
        // Logging out redirects to /login_example/ and locks the pages again.
        assertTrue(get("/login_example/members/logout").matches("302 .*/login_example/"));
        assertTrue(get("/pages/home.html").startsWith("302 "));
    }

    /** The sign-in page's click reaches login's btnSign_Click, which reads #password from the page. */
    @Test
    public void signInPageRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        loginOn();
        try (ProgramHost.Page page = open("/login/ws")) {
            // The page is ready once it has bound the click of btnsign.
            page.waitFor("{\"op\":\"bind\",\"id\":\"btnsign\",\"ev\":\"click\"}");
            // What the page reports for #password when btnSign_Click reads it.
            page.values.put("password", "wrong");
            page.raise("btnsign_click", "{}");
            page.waitFor("password not correct");
            // A wrong password must leave the HTTP session signed out.
            assertTrue(get("/pages/home.html").startsWith("302 "));
            page.values.put("password", "secret");
            page.raise("btnsign_click", "{}");
            // With the right password the page is sent to pages/home.html, and afterwards the same
            // session's HTTP requests are let through.
            page.waitFor("\"a\":[\"pages/home.html\"]");
        }
        assertTrue(get("/pages/home.html").startsWith("200 "));
    }

    @Test
    public void dashboardDrawModeReachesTheController() throws Exception {
        try (ProgramHost.Controller controller = new ProgramHost.Controller(); ProgramHost.Page home = open("/ws")) {
            home.waitFor("\"id\":\"btnshow\"");
            // Draw mode is switched on first, so the text the page gives for getText() is taken as
            // drawing commands.
            home.raise("modedraw_click", "{}");
            home.values.put("getText()", "{\"repeat\":1,\"draw\":[{\"type\":\"fill\",\"color\":[9,9,9]},{\"type\":\"show\"}]}");
            home.raise("btnshow_click", "{}");
            // The drawing, repeated once, reaches the controller as a fill line with its colour
            // followed by a show line.
            controller.waitForLine("fill 9,9,9\nshow\n");
        }
    }

    @Test
    public void logsAndStatisticsPagesShowTheLogAndTheFigures() throws Exception {
        try (ProgramHost.Page logs = open("/logs/ws"); ProgramHost.Page stats = open("/stats/ws")) {
            logs.waitFor("Starting LANNEFEN");
            // The statistics page puts 1.0 into the version element, and the logs page must show
            // the program's start message.
            stats.waitFor("\"id\":\"version\",\"m\":\"text\",\"a\":[\"1.0\"]");
        }
    }

    @Test
    public void settingsPageSaveStoresAChangedField() throws Exception {
        try (ProgramHost.Page page = open("/settings/ws")) {
            // The page is ready once it has called emptyPort.
            page.waitFor("\"f\":\"emptyPort\"");
            // The values the page gives for the portlist and brightness fields when saving.
            page.values.put("portlist", "None");
            page.values.put("brightness", "42");
            page.raise("save_click", "{}");
            page.waitFor("Settings have been saved");
        }
        // The saved brightness is written to config/Settings as Brightness=42.
        assertTrue(Files.readString(new File(ProgramHost.dir, "config/Settings").toPath()).contains("Brightness=42"));
    }

    /** A file posted to /pages/upload reaches the settings page open in the same session. */
    @Test
    public void phoneBookUploadReachesTheSettingsPage() throws Exception {
        try (ProgramHost.Page page = open("/settings/ws")) {
            page.waitFor("\"f\":\"emptyPort\""); // the page is listed, so it waits for uploads
            // Multipart body with boundary XyZ that holds one file, book.xml, with a phonebooks
            // root.
            String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"book.xml\"\r\n"
                    + "Content-Type: text/xml\r\n\r\n<phonebooks><phonebook/></phonebooks>\r\n--XyZ--\r\n";
            assertTrue(send(HttpRequest.newBuilder(uri("/pages/upload")).header("Content-Type", "multipart/form-data; boundary=XyZ")
                    .POST(HttpRequest.BodyPublishers.ofString(body))).startsWith("200 "));
            page.waitFor("File uploaded successfully: book.xml");
            // A file with a phonebooks root also brings the Mhhhh... Numbers! message to the page.
            page.waitFor("Mhhhh... Numbers!");
            // The same upload with the text notes in place of a phone book.
            assertTrue(send(HttpRequest.newBuilder(uri("/pages/upload")).header("Content-Type", "multipart/form-data; boundary=XyZ")
                    .POST(HttpRequest.BodyPublishers.ofString(body.replace("<phonebooks><phonebook/></phonebooks>", "notes")))).startsWith("200 "));
            page.waitFor("This doesn't look like a Fritz Box phone book.");
        }
        // config/fritzbox keeps only the first upload; the refused notes file did not replace it.
        assertEquals("<phonebooks><phonebook/></phonebooks>", Files.readString(new File(ProgramHost.dir, "config/fritzbox").toPath()));
    }
}
