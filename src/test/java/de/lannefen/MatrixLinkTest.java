/*
 * Checks what the program sends over its link to the LED controller: the draw API's commands,
 * notification text with the text settings applied, refusals of forced notifications, and the
 * brightness sent when a controller connects. The class extends WithController, and drawing._stop
 * ends any drawing after each test. Tests that need the connect-time frames close the controller
 * and assign a new one to the inherited field, so @After closes the new one. Settings changed by a
 * test are set back at its end.
 */
package de.lannefen;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class MatrixLinkTest extends ProgramHost.WithController {

    @After
    public void stopDrawing() throws Exception {
        ProgramHost.onLoop(() -> drawing._stop());
    }

    /** Asserts that the controller printed these lines, each as a whole line, in this order. */
    private static void assertInOrder(String printed, String... lines) {
        // at moves past each match, so every line must come after the one before it; for
        // "\nshow\nclear\n" with "show","clear", show is found at 0, at becomes 1, and clear is
        // found at 5.
        int at = 0;
        for (String line : lines) {
            // Newlines on both sides make only whole lines match; callers prepend "\n" so the
            // first printed line can match too.
            int i = printed.indexOf("\n" + line + "\n", at);
            assertTrue("missing " + line + " after " + at + " in\n" + printed, i >= 0);
            at = i + 1;
        }
    }

    @Test
    public void drawApiSampleReachesTheController() throws Exception {
        String sample = "{\"repeat\":2,\"draw\":[{\"type\":\"fill\",\"color\":[50,50,50]},"
                + "{\"type\":\"text\",\"string\":\"Hello\",\"position\":[4,1],\"color\":[255,0,0]},{\"type\":\"show\"},"
                + "{\"type\":\"wait\",\"ms\":100},{\"type\":\"circle\",\"radius\":3,\"position\":[5,4],\"color\":[255,0,255]},"
                + "{\"type\":\"show\"},{\"type\":\"wait\",\"ms\":100},{\"type\":\"rect\",\"size\":[5,5],\"position\":[24,2],\"color\":[0,0,255]},"
                + "{\"type\":\"show\"},{\"type\":\"wait\",\"ms\":100},{\"type\":\"clear\"},"
                + "{\"type\":\"line\",\"start\":[0,0],\"end\":[31,7],\"color\":[255,255,255]},{\"type\":\"show\"},{\"type\":\"exit\"}]}";
        // Drops what was printed before, so earlier output cannot satisfy the checks.
        controller.clear();
        ProgramHost.post("/api/v3/draw", sample);
        // With repeat 2 the commands may be printed twice; the order check needs only one ordered
        // run.
        String printed = "\n" + controller.waitForLine("line 0,0 31,7 255,255,255");
        assertInOrder(printed, "fill 50,50,50", "text 4,1 255,0,0 Hello", "show", "circle 5,4 3 255,0,255", "show",
                "rect 24,2 5x5 0,0,255", "show", "clear", "line 0,0 31,7 255,255,255");
    }

    private static String settings(String json) throws Exception {
        return ProgramHost.post("/api/v3/settings", json);
    }

    @Test
    public void drawWithInvalidJsonGoesOnWithTheNextApp() throws Exception {
        ProgramHost.post("/api/v3/notify", "{\"text\":\"After\"}");
        ProgramHost.post("/api/v3/draw", "{\"draw\":[");
        // The queued text appears even though the draw job's JSON was cut off, so the loop went
        // on.
        controller.waitForLine(" After\n");
    }

    @Test
    public void forcedNotificationIsShownAsTheSettingsSay() throws Exception {
        controller.clear();
        String answer = ProgramHost.post("/api/v3/notify", "{\"text\":\"Hi\",\"force\":true}");
        assertTrue(answer, answer.startsWith("200"));
        String printed = "\n" + controller.waitForLine(" Hi\n");
        int text = printed.indexOf(" Hi\n");
        // The text is followed by a show that puts it on the matrix.
        assertTrue(printed, printed.indexOf("\nshow\n", text) > 0);
        settings("{\"UppercaseLetters\":true,\"RemoveAccents\":true}");
        ProgramHost.post("/api/v3/notify", "{\"text\":\"Caf\u00e9\",\"force\":true}");
        // Uppercasing and accent removal together turn "Café" into "CAFE".
        controller.waitForLine(" CAFE\n");
        settings("{\"UppercaseLetters\":false,\"RemoveAccents\":false}");
    }

    @Test
    public void secondForcedNotificationIsRefusedWhileTheFirstIsSetUp() throws Exception {
        String link = ProgramHost.onLoop(() -> icondownloader._link);
        try (ServerSocket cloud = new ServerSocket(0)) {
            // accept gives up after 15 seconds instead of hanging the test.
            cloud.setSoTimeout(15000);
            // The icon download goes to a socket that accepts the connection but never answers,
            // which holds the first notification in its setup.
            ProgramHost.onLoop(() -> icondownloader._link = "http://127.0.0.1:" + cloud.getLocalPort() + "/icon");
            ProgramHost.post("/api/v3/notify", "{\"text\":\"First\",\"icon\":4711,\"force\":true}");
            // the first one waits for its icon until the download is closed
            try (Socket download = cloud.accept()) {
                String second = ProgramHost.post("/api/v3/notify", "{\"text\":\"Second\",\"force\":true}");
                // The second forced notification arrives while the first is still being set up.
                assertTrue(second, second.contains("too fast"));
            }
        } finally {
            ProgramHost.onLoop(() -> icondownloader._link = link);
        }
        // Once the download socket is closed, the first notification is still shown.
        controller.waitForLine(" First\n");
    }

    @Test
    public void refusedForcedNotificationLeavesTheLoopGoingOn() throws Exception {
        // without text nothing is shown, and the next turn comes after AppDuration
        ProgramHost.post("/api/v3/notify", "{\"force\":true}");
        // Runs one empty task on the loop thread before the next request is sent.
        ProgramHost.onLoop(() -> null);
        assertTrue(ProgramHost.post("/api/v3/notify", "{\"text\":\"Refused\",\"force\":true}").contains("too fast"));
        ProgramHost.post("/api/v3/notify", "{\"text\":\"Queued\"}");
        controller.waitForLine(" Queued\n");
    }

    @Test
    public void autoBrightnessFollowsTheControllersLux() throws Exception {
        // With lux from 0 to 1000 mapped onto brightness 10 to 110, 250 lux gives 10 +
        // 250/1000·100 = 35.
        settings("{\"AutoBrightness\":true,\"MinLux\":0,\"MaxLux\":1000,\"MinBrightness\":10,\"MaxBrightness\":110}");
        // Reconnecting makes the program send the brightness again on connect.
        controller.close();
        // the stand-in reports 250 lux
        controller = new ProgramHost.Controller();
        controller.waitForLine("brightness 35\n");
        settings("{\"AutoBrightness\":false}");
    }

    @Test
    public void controllerThatConnectsGetsTheBrightnessOfTheSettings() throws Exception {
        settings("{\"Brightness\":40}");
        controller.close();
        controller = new ProgramHost.Controller();
        controller.waitForLine("brightness 40\n");
        // always asleep
        settings("{\"SleepMode\":true,\"SleepStart\":\"00:00\",\"SleepEnd\":\"00:00\"}");
        controller.close();
        controller = new ProgramHost.Controller();
        // While asleep, the connecting controller gets brightness 10 instead of 40.
        controller.waitForLine("brightness 10\n");
        settings("{\"SleepMode\":false,\"Brightness\":100}");
    }

    @Test
    public void matrixSetupPageSendsTheSettingsFrame() throws Exception {
        try (ProgramHost.Page page = new ProgramHost.Page("/matrix/ws")) {
            // Waits until the page has set up its resistor element before changing values.
            page.waitFor("\"id\":\"resistor\"");
            // These values answer the page's questions when save_click reads the elements.
            page.values.put("ldractive.checked", true);
            page.values.put("resistor", "10000");
            page.values.put("tempcorrection", "Halogen");
            page.raise("save_click", "{}");
            // the resistor as two bytes (10000 = 39*256+16), then the colour temperature preset
            controller.waitForLine("settings 39,16,4\n");
        }
        // Switches AutoBrightness off again after the save.
        settings("{\"AutoBrightness\":false}");
    }
}
