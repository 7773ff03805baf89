/*
 * Regression checks against the started program: a still icon after an animated one, a temporary
 * app's force and sound, the Fritz!Box call monitor over a local socket, and the paging of the
 * icons page against a local cloud server. Some tests change shared program state, such as the
 * FritzBoxIP setting and main._cloudserver. They do this through ProgramHost.post, or through code
 * run on the program's event loop with ProgramHost.onLoop. The icons test puts _cloudserver back
 * in a finally block.
 */
package de.lannefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import standins.CloudStandIn;

public class RegressionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramHost.start();
    }

    /**
     * One colour value repeated 64 times as a JSON array, one per pixel of an 8x8 icon: frame(3)
     * gives [3,3,...,3], which the controller later shows as a line starting 8x8 3,3,.
     */
    private static String frame(int colour) {
        return "[" + String.join(",", Collections.nCopies(64, String.valueOf(colour))) + "]";
    }

    /** Sends a forced notification, again while the previous one is still starting. */
    private static void force(String json) throws Exception {
        String answer;
        // Retries every 100 ms, with no limit, as long as the answer says too fast; any other
        // answer must start with 200.
        while ((answer = ProgramHost.post("/api/v3/notify", json)).contains("too fast"))
            Thread.sleep(100);
        assertTrue(answer, answer.startsWith("200"));
    }

    @Test
    public void stillBitmapAfterAnimatedIconIsNotAnimated() throws Exception {
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            // Two frames, of colours 1 and 2, with a tick of 100 make an animated icon.
            force("{\"text\":\"Anim\",\"force\":true,\"icon\":{\"data\":[" + frame(1) + "," + frame(2) + "],\"tick\":100}}");
            controller.waitForLine(" Anim\n");
            force("{\"text\":\"Still\",\"force\":true,\"icon\":" + frame(3) + "}");
            // Offset of the still notification in the controller's lines, so that only what came
            // after it is checked.
            int still = controller.waitForLine(" Still\n").indexOf(" Still\n");
            // Half a second is five ticks of the earlier animation, enough for a leftover
            // animation to draw frame 1 or 2 again.
            Thread.sleep(500);
            String after = controller.lines().substring(still);
            assertTrue(after, after.contains("8x8 3,3,") && !after.contains("8x8 1,") && !after.contains("8x8 2,"));
        }
    }

    @Test
    public void temporaryAppTakesItsTurnWithoutForceAndSound() throws Exception {
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            ProgramHost.post("/api/v3/temporaryapp", "{\"name\":\"temp\",\"lifetime\":1,\"force\":true,\"soundfile\":2,\"text\":\"Temp\"}");
            // The controller's lines up to Temp must hold no sound 2, so the soundfile is not
            // played for a temporary app.
            assertFalse(controller.waitForLine(" Temp\n").contains("sound 2"));
            // Removes the app so it does not keep taking turns during later tests.
            ProgramHost.post("/api/v3/temporaryapp", "{\"remove\":\"temp\"}");
        }
    }

    /** The Fritz!Box's call monitor (port 1012 of FritzBoxIP), here on this machine. */
    private static ServerSocket fritzBox() throws Exception {
        ProgramHost.post("/api/v3/settings", "{\"FritzBoxIP\":\"127.0.0.1\"}");
        // Backlog of 5; the 15-second accept timeout makes a call monitor that never connects fail
        // the test instead of blocking it.
        ServerSocket fritz = new ServerSocket(1012, 5, InetAddress.getLoopbackAddress());
        fritz.setSoTimeout(15000);
        return fritz;
    }

    /** Loads the phonebook as the call monitor's start does past the premium check (no key here); the Fritz!Box then reports a call from 030123. */
    private static Socket startCallMonitor(ServerSocket fritz, String phonebook) throws Exception {
        // Runs as one task on the program's event loop; Initialize is called on the phonebook
        // before _loadjson fills it.
        ProgramHost.onLoop(() -> {
            fritzbox._telefonbuch.Initialize();
            return fritzbox._loadjson(phonebook);
        });
        Socket monitor = fritz.accept();
        // A RING line whose caller 030123 differs from the phonebook's +4930123 only in its
        // prefix; the tests still expect the contact's name, so the program must match the two
        // forms.
        monitor.getOutputStream().write("01.01.25 10:00:00;RING;0;030123;555;SIP0;\r\n".getBytes(StandardCharsets.UTF_8));
        return monitor;
    }

    private static String phonebook(String contact) {
        return "{\"phonebooks\":{\"phonebook\":{\"contact\":" + contact + "}}}";
    }

    private static String contact(String name) {
        return "{\"person\":{\"realName\":\"" + name + "\"},\"telephony\":{\"number\":{\"#text\":\"+4930123\"}}}";
    }

    @Test
    public void callerInAPhonebookOfOneContactIsShownByName() throws Exception {
        try (ProgramHost.Controller controller = new ProgramHost.Controller(); ServerSocket fritz = fritzBox();
                Socket monitor = startCallMonitor(fritz, phonebook(contact("Anna")))) {
            controller.waitForLine(" Anna\n");
        }
    }

    @Test
    public void callMonitorStartedAgainClosesItsFirstConnection() throws Exception {
        String book = phonebook("[" + contact("Bert") + "]");
        try (ProgramHost.Controller controller = new ProgramHost.Controller(); ServerSocket fritz = fritzBox();
                Socket first = startCallMonitor(fritz, book)) {
            controller.waitForLine(" Bert\n");
            // A second start must make the program close the first connection: read then gives -1,
            // while no close within 5 s throws a timeout and fails the test.
            try (Socket second = startCallMonitor(fritz, book)) {
                first.setSoTimeout(5000);
                assertEquals(-1, first.getInputStream().read());
            }
        }
    }

    @Test
    public void iconsPageShowsAllOfItsIconsAndNoEmptyPage() throws Exception {
        // 5 built-in icons and 49 more: exactly two pages of 27
        File folder = Files.createTempDirectory("cloud").toFile();
        StringBuilder icons = new StringBuilder();
        // Icons 1000 to 1048, named I0 to I48, one JSON object per line of icons.txt.
        for (int i = 0; i < 49; i++)
            icons.append("{\"id\":").append(1000 + i).append(",\"name\":\"I").append(i).append("\",\"data\":\"").append(frame(5)).append("\"}\n");
        Files.writeString(new File(folder, "icons.txt").toPath(), icons);
        CloudStandIn cloud = new CloudStandIn(0, folder);
        // Keeps the current server address so the finally block can put it back.
        String before = ProgramHost.onLoop(() -> main._cloudserver);
        ProgramHost.onLoop(() -> main._cloudserver = "http://127.0.0.1:" + cloud.getPort());
        try (ProgramHost.Page page = new ProgramHost.Page("/icons/ws")) {
            page.waitFor("54 Community Icons");
            String shown = page.received();
            // Split with limit -1 gives one piece more than there are matches, even for a trailing
            // match: two IconID marks give three pieces, so 27 marks give 28.
            assertTrue(shown, shown.split("IconID ", -1).length - 1 == 27);
            // A link to page 1 must appear and none to page 2, which, with 54 icons in pages of
            // 27, would be empty.
            assertTrue(shown.contains("'page' : '1'") && !shown.contains("'page' : '2'"));
        } finally {
            ProgramHost.onLoop(() -> main._cloudserver = before);
            cloud.close();
        }
    }
}
