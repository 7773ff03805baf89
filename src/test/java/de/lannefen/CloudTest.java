/*
 * Exercises the jobs that go through a cloud server: installing and updating store apps, fetching
 * icons and reusing them from a cache, uploading icons and animations, the analytics map, and the
 * app login flow. A CloudStandIn on port 7002 serves the whole class. start points
 * main._cloudserver and icondownloader._link at it, and stop restores the earlier address. Its log
 * goes into cloudLog so tests can look for the requests it received. The class does not extend
 * WithController; tests that check the display open a ProgramHost.Controller themselves. Tests
 * that install Counter call uninstall afterwards, because the program and its Apps folder are
 * shared by every test.
 */
package de.lannefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import standins.AppPacker;
import standins.CloudStandIn;

/** The jobs that go through the cloud server, here the cloud stand-in. */
public class CloudTest {
    /**
     * The cloud server that start opens and stop closes.
     */
    private static CloudStandIn cloud;
    /**
     * main._cloudserver as it was before start, put back in stop.
     */
    private static String cloudBefore;
    /**
     * Grows over the whole class and is never reset, so tests compare request counts before and
     * after a step instead of relying on absolute numbers.
     */
    private static final ByteArrayOutputStream cloudLog = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        // Does nothing if another test class has already started the program.
        ProgramHost.start();
        // the default address, where the stand-in apps log in
        cloud = new CloudStandIn(7002, null);
        // Autoflush pushes each logged line into the buffer at once, so waitFor sees it.
        cloud.log = new PrintStream(cloudLog, true);
        String url = "http://127.0.0.1:" + cloud.getPort();
        cloudBefore = ProgramHost.onLoop(() -> main._cloudserver);
        ProgramHost.onLoop(() -> {
            main._cloudserver = url;
            icondownloader._link = url + "/icon";
            // Clears the public IP so that the wait below only ends once the cloud has answered.
            analytic._publicip = "";
            // Analytics off: asks the cloud for the public IP that uploads carry
            return analytic._stop();
        });
        // Blocks until the public IP arrives, because uploads in the tests carry it; waitFor fails
        // after 15 seconds.
        ProgramHost.waitFor(() -> ProgramHost.onLoop(() -> analytic._publicip.length() > 0));
    }

    @AfterClass
    public static void stop() throws Exception {
        cloud.close();
        ProgramHost.onLoop(() -> {
            main._cloudserver = cloudBefore;
            // Rebuilds the icon link from the earlier address with the same "/icon" suffix.
            return icondownloader._link = cloudBefore + "/icon";
        });
    }

    @Test
    public void appStoreInstallsAnAppIntoAppsAndTheLoopWithItsLogin() throws Exception {
        File jar = new File(ProgramHost.dir, "Apps/Counter.jar");
        // Removes both the app and its saved login, so the store has to install Counter from
        // scratch.
        jar.delete();
        new File(ProgramHost.dir, "config/OAuth_Counter").delete();
        ProgramHost.onLoop(() -> {
            main._reloadplugins();
            // as at a start without Counter
            return oauthhelper._initialize();
        });
        try (ProgramHost.Page store = new ProgramHost.Page("/appstore/ws")) {
            // Raises the page event the store's download button would send.
            store.raise("download_app", new JSONObject().put("app", "Counter").toString());
            store.waitFor("genDownloadSuccessMessage");
        }
        assertTrue(jar.exists());
        // The download also puts the app into the program's loop list, not only into the Apps
        // folder.
        assertTrue(ProgramHost.onLoop(() -> main._pluginlist.IndexOf("Counter") >= 0));
        try (ProgramHost.Page apps = new ProgramHost.Page("/myapps/ws")) {
            // Counter declares a login, so the freshly installed app is listed with a login link.
            apps.waitFor("Not logged in <a");
        }
        uninstall(jar);
    }

    @Test
    public void appStoreShowsItsTextsAsTextAndAnUpdateThatCannotDownloadKeepsTheApp() throws Exception {
        File folder = Files.createTempDirectory("cloud").toFile();
        // The version text contains angle brackets to check how the page escapes them.
        Files.writeString(new File(folder, "versions.txt").toPath(), "Counter=1.1 <beta>\n");
        // A second cloud server on a free port that serves versions.txt from the temporary folder.
        CloudStandIn store = new CloudStandIn(0, folder);
        File jar = new File(ProgramHost.dir, "Apps/Counter.jar");
        jar.delete();
        ProgramHost.onLoop(() -> {
            main._reloadplugins();
            return main._cloudserver = "http://127.0.0.1:" + store.getPort();
        });
        try (ProgramHost.Controller controller = new ProgramHost.Controller();
                ProgramHost.Page page = new ProgramHost.Page("/appstore/ws")) {
            // The brackets arrive as &lt; and &gt;, so the browser shows them as text and not as
            // markup.
            assertTrue(page.waitFor("created by").contains("v1.1 &lt;beta&gt;"));
        } finally {
            store.close();
        }
        // nothing answers at the store's address any more
        Files.write(jar.toPath(), AppPacker.pack("Counter"));
        try (ProgramHost.Page page = new ProgramHost.Page("/appstore/ws")) {
            // The store address now points at the closed server, so the update download fails.
            page.raise("update_app", new JSONObject().put("app", "Counter").toString());
            page.waitFor("There was an error while downloading");
        } finally {
            // Points the program back at the class's cloud server for the tests that follow.
            ProgramHost.onLoop(() -> main._cloudserver = "http://127.0.0.1:" + cloud.getPort());
        }
        // The failed update leaves the installed jar in place.
        assertTrue(jar.exists());
        uninstall(jar);
    }

    @Test
    public void notificationDrawsTheIconOfItsIdAndTheSecondTimeFromTheCache() throws Exception {
        // Fetches the expected bitmap straight from the cloud and formats it the way the
        // controller prints it.
        String bitmap = shorts(cloudPost("/icon", "{\"reqType\":\"getIcon\",\"ID\":\"352\"}"));
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            ProgramHost.post("/api/v3/notify", "{\"text\":\"First\",\"icon\":352,\"force\":true}");
            controller.waitForLine(" First\nbmp 0,0 8x8 " + bitmap + "\n");
            // Counts getIcon requests so far; the second notification must not add any.
            int asked = count(cloudLog.toString(StandardCharsets.UTF_8), "getIcon");
            ProgramHost.post("/api/v3/notify", "{\"text\":\"Second\",\"icon\":352,\"force\":true}");
            controller.waitForLine(" Second\nbmp 0,0 8x8 " + bitmap + "\n");
            // An unchanged count means the second drawing came from the cache.
            assertEquals(asked, count(cloudLog.toString(StandardCharsets.UTF_8), "getIcon"));
        }
    }

    @Test
    public void iconUploadedWithTheEditorIsFetchedBackByItsId() throws Exception {
        JSONArray frame = new JSONArray();
        // 64 values form an 8x8 frame in row order; index 8·row+col lies on the diagonal when it
        // equals 9·row, so 0, 9, 18 … 63 are lit.
        for (int i = 0; i < 64; i++)
            frame.put(i % 9 == 0 ? 31 : 0);
        // as when the cloud server was not reachable at the start
        ProgramHost.onLoop(() -> analytic._publicip = "");
        try (ProgramHost.Page editor = new ProgramHost.Page("/awtrixer/ws")) {
            editor.raise("new_icon", new JSONObject().put("name", "Diagonal").put("width", 8).put("height", 8)
                    .put("data", new JSONArray().put(frame)).put("tick", 5).toString());
            editor.waitFor("genUploadMessage");
            editor.raise("upload_icon", "{}");
            editor.waitFor("successfully uploaded");
        }
        // Asks the cloud for icons named Diagonal and takes the first id in the answer.
        String id = new JSONObject(cloudPost("/icon", "{\"reqType\":\"getIconList\",\"filter\":\"Diagonal\"}")).keys().next();
        try (ProgramHost.Controller controller = new ProgramHost.Controller(); ProgramHost.Page icons = new ProgramHost.Page("/icons/ws")) {
            // The preview draws the downloaded icon on the controller, which is then compared with
            // the uploaded frame.
            icons.raise("icon_preview", new JSONObject().put("id", id).toString());
            controller.waitForLine("bmp 0,0 8x8 " + shorts(frame.toString()) + "\n");
        }
    }

    @Test
    public void animationUploadedWithTheEditorIsShownByBasics() throws Exception {
        JSONArray frame = new JSONArray();
        // 256 values form a 32x8 frame; index 33·row is row·32+row, so one pixel per row is lit at
        // 0, 33 … 231.
        for (int i = 0; i < 256; i++)
            frame.put(i % 33 == 0 ? 2016 : 0);
        try (ProgramHost.Page editor = new ProgramHost.Page("/awtrixer/ws")) {
            editor.raise("new_icon", new JSONObject().put("name", "Wave").put("width", 32).put("height", 8)
                    .put("data", new JSONArray().put(frame)).put("tick", 5).toString());
            editor.waitFor("genAnimationMessage");
            editor.raise("upload_animation", "{}");
            editor.waitFor("successfully uploaded");
        }
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            // The animation is requested by the name given in the editor.
            ProgramHost.post("/api/v3/basics", "{\"showAnimation\":\"Wave\"}");
            controller.waitForLine("bmp 0,0 32x8 " + shorts(frame.toString()) + "\n");
        }
    }

    @Test
    public void hostReportedByAnalyticsCountsOnTheMapPage() throws Exception {
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            ProgramHost.post("/api/v3/settings", "{\"Analytics\":true}");
            // The log line shows that switching Analytics on made the program report to the cloud.
            ProgramHost.waitFor(() -> cloudLog.toString(StandardCharsets.UTF_8).contains("POST /analytic start"));
            try (ProgramHost.Page map = new ProgramHost.Page("/map/ws")) {
                map.waitFor("addMarker");
                map.waitFor("Unknown");
            }
            // Switches Analytics off again so that later tests do not report.
            ProgramHost.post("/api/v3/settings", "{\"Analytics\":false}");
        }
    }

    /** Counter installed as at the start, with the login its infos declare. */
    private static void installCounterWithItsLogin() throws Exception {
        // Writes a freshly packed Counter jar into the Apps folder.
        Files.write(new File(ProgramHost.dir, "Apps/Counter.jar").toPath(), AppPacker.pack("Counter"));
        ProgramHost.onLoop(() -> {
            main._reloadplugins();
            // Reads the logins again as at a start, so Counter's login is known.
            return oauthhelper._initialize();
        });
    }

    /** Removes the apps' jars and takes the apps out of the loop. */
    private static void uninstall(File... jars) throws Exception {
        // The result of delete is ignored, so a jar that is already gone is fine.
        for (File jar : jars)
            jar.delete();
        ProgramHost.onLoop(() -> {
            main._reloadplugins();
            // Reloads the plugins and refreshes the app list, so the removed apps leave the loop.
            return main._refreshapplist();
        });
    }

    /** The Location a GET of the URL (on this machine) answers with. */
    private static URI redirect(URI uri) throws Exception {
        // Keeps the URI's port, path and query but always connects to 127.0.0.1.
        HttpURLConnection c = (HttpURLConnection) new URL("http", "127.0.0.1", uri.getPort(), uri.getRawPath() + "?" + uri.getRawQuery()).openConnection();
        // The 302 and its Location header are read here rather than followed.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return URI.create(c.getHeaderField("Location"));
    }

    @Test
    public void appLoggedInFromMyAppsKeepsItsTokenAndGetsItOnUpdate() throws Exception {
        installCounterWithItsLogin();
        String link;
        try (ProgramHost.Page apps = new ProgramHost.Page("/myapps/ws")) {
            String listed = apps.waitFor("Not logged in");
            // (?s) lets the pattern span line breaks, and \\\\? accepts the escaped slash that
            // JSON may put into </td>; version 1.0 must be listed.
            assertTrue(listed, listed.matches("(?s).*<td>Counter<\\\\?/td><td>1\\.0<.*"));
            // The href sits between escaped quotes inside the JSON call and ends at the next
            // backslash.
            Matcher m = Pattern.compile("Not logged in <a href=\\\\\"(http[^\\\\]*)\\\\\"").matcher(listed);
            assertTrue(m.find());
            // The link comes HTML-escaped, so &amp; becomes & before it is used.
            link = m.group(1).replace("&amp;", "&");
        }
        // the stand-in grants at once and sends the browser back to the program, which swaps the code
        assertTrue(redirect(redirect(URI.create(link))).getPath().endsWith("/pages/myApps.html"));
        try (ProgramHost.Page apps = new ProgramHost.Page("/myapps/ws")) {
            apps.waitFor("Logged in <a");
        }
        // after a restart the app still has its login, and gets the token with its update
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            // Reads the saved logins again, as after a restart.
            ProgramHost.onLoop(() -> oauthhelper._initialize());
            ProgramHost.post("/api/v3/basics", "{\"app\":\"Counter\"}");
            // The app's text reaches the controller once the app has run with its token.
            controller.waitForLine("0,255,0 Count ");
        }
        uninstall(new File(ProgramHost.dir, "Apps/Counter.jar"));
    }

    /** An app that asks for a login but gives no login data. */
    public static class NoLoginData {
        public Object run(String event, java.util.Map<String, Object> params) {
            // Answers getInfos with oauth on but an empty oauthmap, and null to every other event.
            return event.equals("getInfos") ? new java.util.HashMap<String, Object>(java.util.Map.of("AppVersion", "1.0", "oauth", true, "oauthmap", java.util.Map.of())) : null;
        }
    }

    @Test
    public void appWithoutLoginDataLeavesTheLoginsOfTheAppsAfterIt() throws Exception {
        // "Blank" comes before Counter in the list of apps
        File blank = new File(ProgramHost.dir, "Apps/Blank.jar");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Plugin-Class names the nested class, which the jar loads as the app.
        mf.getMainAttributes().putValue("Plugin-Class", NoLoginData.class.getName());
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(blank), mf)) {
            jar.putNextEntry(new JarEntry(NoLoginData.class.getName().replace('.', '/') + ".class"));
            // Copies the compiled nested class from the test classpath into the jar under its
            // package path.
            jar.write(CloudTest.class.getResourceAsStream("CloudTest$NoLoginData.class").readAllBytes());
        }
        // Counter starts without a saved login, so it should still show a login link.
        new File(ProgramHost.dir, "config/OAuth_Counter").delete();
        installCounterWithItsLogin();
        try (ProgramHost.Page apps = new ProgramHost.Page("/myapps/ws")) {
            // Counter still gets its login link even though Blank, which comes earlier, has no
            // login data.
            apps.waitFor("Not logged in <a");
        } finally {
            // Removes both jars even when the assertion fails.
            uninstall(blank, new File(ProgramHost.dir, "Apps/Counter.jar"));
        }
    }

    @Test
    public void loginWithACodeTheProviderRefusesIsAnsweredAsRefused() throws Exception {
        installCounterWithItsLogin();
        // The program passes the code on to the provider, which refuses it, and the program
        // answers 403.
        assertTrue(ProgramHost.http("GET", "/oauth?state=Counter&code=forged", null, null).startsWith("403"));
    }

    private static String cloudPost(String path, String body) throws Exception {
        // Posts straight to the current cloud address, bypassing the program.
        java.net.http.HttpResponse<String> r = HttpClient.newHttpClient().send(
                java.net.http.HttpRequest.newBuilder(URI.create(main._cloudserver + path))
                        .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body)).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        return r.body();
    }

    /** A bitmap array as the controller stand-in prints it (16-bit values, signed). */
    private static String shorts(String array) {
        JSONArray a = new JSONArray(array);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++)
            sb.append(i == 0 ? "" : ",").append((short) a.getInt(i));
        return sb.toString();
    }

    private static int count(String text, String word) {
        // A limit of -1 keeps trailing empty strings, so a match at the very end also counts: "x
        // getIcon y getIcon" splits into three parts, which gives 2.
        return text.split(word, -1).length - 1;
    }
}
