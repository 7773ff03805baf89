package de.lannefen;

import static org.junit.Assert.assertEquals;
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
    public void apiSettingsJobStoresTheSetting() throws Exception {
        ProgramHost.onLoop(() -> api_settings._dojob("{\"Brightness\":5}"));
        assertEquals(5, (int) ProgramHost.onLoop(() -> (int) anywheresoftware.b4a.BA.ObjectToNumber(settings._get("Brightness"))));
        assertTrue(stored().contains("Brightness=5"));
    }

    @Test
    public void withoutControllerTheHandlersAnswerLikeNotify() throws Exception {
        String notify = ProgramHost.http("POST", "/api/v3/notify", "application/json", "{\"text\":\"Hi\"}");
        assertTrue(notify, notify.contains("Matrix is not connected"));
        assertEquals(notify, ProgramHost.http("POST", "/api/v3/settings", "application/json", "{\"Brightness\":7}"));
        assertEquals(notify, ProgramHost.http("POST", "/api/v3/temporaryapp", "application/json", "{\"name\":\"t\",\"lifetime\":2}"));
    }
}
