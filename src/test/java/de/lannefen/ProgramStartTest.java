/*
 * Starts the program through ProgramHost before the tests, then checks it from outside: the
 * config/Settings file it writes, its web pages and its HTTP API. A setting posted to
 * /api/v3/settings must both reach an open ProgramHost.Controller as a line and land in
 * config/Settings. Without a controller, the notify API must answer that the matrix is not
 * connected.
 */
package de.lannefen;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgramStartTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramHost.start();
    }

    private static String stored() throws Exception {
        return Files.readString(new File(ProgramHost.dir, "config/Settings").toPath());
    }

    @Test
    public void startWritesSettingsFromTheDefaultsAndServesThePages() throws Exception {
        String s = stored();
        assertTrue(s, s.contains("TextColor=255,255,255"));
        assertTrue(s, s.contains("WebserverPort=" + ProgramHost.port));
        assertTrue(new File(ProgramHost.dir, "www/index.html").exists());
        assertTrue(ProgramHost.http("GET", "/", null, null).startsWith("200 "));
        assertTrue(ProgramHost.http("GET", "/pages/none.html", null, null).startsWith("404 "));
    }

    @Test
    public void settingsApiStoresTheSettingAndAppliesIt() throws Exception {
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            ProgramHost.post("/api/v3/settings", "{\"Brightness\":5}");
            // The change must reach the controller before the stored file is read.
            controller.waitForLine("brightness 5\n");
            assertTrue(stored().contains("Brightness=5"));
            // Sets Brightness back to 100 so the stored value of 5 does not stay in
            // config/Settings.
            ProgramHost.post("/api/v3/settings", "{\"Brightness\":100}");
        }
    }

    @Test
    public void withoutControllerTheApiAnswersNotConnected() throws Exception {
        assertTrue(ProgramHost.post("/api/v3/notify", "{\"text\":\"Hi\"}").contains("Matrix is not connected"));
    }
}
