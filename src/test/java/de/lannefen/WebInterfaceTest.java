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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web interface as a browser uses it: the login set, a page's socket events, the phone-book upload. */
public class WebInterfaceTest {
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private final WebSocketClient sockets = new WebSocketClient();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private final StringBuilder all = new StringBuilder();

    @BeforeClass
    public static void start() throws Exception {
        ProgramHost.start();
    }

    @Before
    public void startSockets() throws Exception {
        sockets.start();
    }

    @After
    public void loginOff() throws Exception {
        sockets.stop();
        ProgramHost.onLoop(() -> settings._put("weblogin", false) + settings._put("webpassword", ""));
    }

    private static void loginOn() throws Exception {
        ProgramHost.onLoop(() -> settings._put("weblogin", true) + settings._put("webpassword", "secret"));
    }

    private static URI uri(String scheme, String path) {
        return URI.create(scheme + "://127.0.0.1:" + ProgramHost.port + path);
    }

    /** "status location-or-body" of the request in this browser's session (redirects not followed). */
    private String send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> r = browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return r.statusCode() + " " + r.headers().firstValue("Location").orElse(r.body());
    }

    private String get(String path) throws Exception {
        return send(HttpRequest.newBuilder(uri("http", path)));
    }

    /** Opens a page's socket in this browser's session (a first request gives the session cookie). */
    private Session open(String path) throws Exception {
        get("/signinHelper?pw=");
        ClientUpgradeRequest upgrade = new ClientUpgradeRequest();
        upgrade.setHeader("Cookie", browser.cookieHandler().get().get(uri("http", "/"), java.util.Map.of()).get("Cookie").get(0));
        return sockets.connect(new WebSocketAdapter() {
            @Override
            public void onWebSocketText(String message) {
                received.add(message);
            }
        }, uri("ws", path), upgrade).get(10, TimeUnit.SECONDS);
    }

    /** Everything the page's class sent so far, once it holds the text. */
    private String receive(String text) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!all.toString().contains(text)) {
            String m = received.poll(1, TimeUnit.SECONDS);
            if (m != null)
                all.append(m).append('\n');
            else if (System.currentTimeMillis() > end)
                throw new AssertionError("no message with " + text + " in\n" + all);
        }
        return all.toString();
    }

    @Test
    public void pagesOpenOnlyAfterSigningInOverHttp() throws Exception {
        loginOn();
        assertTrue(get("/pages/home.html").matches("302 .*/index.html"));
        assertEquals("200 {\"success\":false,\"errorMessage\":\"Password do not match\"}", get("/signinHelper?pw=wrong"));
        assertTrue(get("/pages/home.html").startsWith("302 "));
        assertEquals("200 {\"success\":true}", get("/signinHelper?pw=secret"));
        assertTrue(get("/pages/home.html").startsWith("200 "));
        assertTrue(get("/login_example/members/logout").matches("302 .*/login_example/"));
        assertTrue(get("/pages/home.html").startsWith("302 "));
    }

    /** The sign-in page's click reaches login's btnSign_Click, which reads #password from the page. */
    @Test
    public void signInPageEventReachesItsClass() throws Exception {
        loginOn();
        Session page = open("/login/ws");
        receive("{\"op\":\"bind\",\"id\":\"btnsign\",\"ev\":\"click\"}");
        page.getRemote().sendString("{\"event\":\"btnsign_click\",\"params\":{}}");
        String ask = receive("\"id\":\"password\",\"m\":\"val\"");
        page.getRemote().sendString("{\"fid\":" + ask.replaceAll("(?s).*\"fid\":(\\d+).*", "$1") + ",\"value\":\"secret\"}");
        receive("\"a\":[\"pages/home.html\"]");
        assertTrue(get("/pages/home.html").startsWith("200 "));
    }

    /** A file posted to /pages/upload reaches the settings page open in the same session. */
    @Test
    public void phoneBookUploadReachesTheSettingsPage() throws Exception {
        open("/settings/ws");
        receive("\"f\":\"emptyPort\""); // the page is listed, so it waits for uploads
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"book.xml\"\r\n"
                + "Content-Type: text/xml\r\n\r\n<phonebooks><phonebook/></phonebooks>\r\n--XyZ--\r\n";
        assertTrue(send(HttpRequest.newBuilder(uri("http", "/pages/upload")).header("Content-Type", "multipart/form-data; boundary=XyZ")
                .POST(HttpRequest.BodyPublishers.ofString(body))).startsWith("200 "));
        receive("File uploaded successfully: book.xml");
        receive("Mhhhh... Numbers!");
        assertEquals("<phonebooks><phonebook/></phonebooks>", Files.readString(new File(ProgramHost.dir, "config/fritzbox").toPath()));
    }
}
