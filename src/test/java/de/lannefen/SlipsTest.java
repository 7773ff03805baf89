package de.lannefen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class SlipsTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramHost.start();
    }

    private static String frame(int colour) {
        return "[" + String.join(",", Collections.nCopies(64, String.valueOf(colour))) + "]";
    }

    /** Sends a forced notification, again while the previous one is still starting. */
    private static void force(String json) throws Exception {
        String answer;
        while ((answer = ProgramHost.http("POST", "/api/v3/notify", "application/json", json)).contains("too fast"))
            Thread.sleep(100);
        assertTrue(answer, answer.startsWith("200"));
    }

    @Test
    public void stillBitmapAfterAnimatedIconIsNotAnimated() throws Exception {
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            force("{\"text\":\"Anim\",\"force\":true,\"icon\":{\"data\":[" + frame(1) + "," + frame(2) + "],\"tick\":100}}");
            controller.waitForLine(" Anim\n");
            force("{\"text\":\"Still\",\"force\":true,\"icon\":" + frame(3) + "}");
            controller.waitForLine(" Still\n");
            assertFalse(ProgramHost.onLoop(() -> notification._isanimated));
        }
    }

    @Test
    public void temporaryAppIsStoredWithoutForceAndSound() throws Exception {
        try (ProgramHost.Controller controller = new ProgramHost.Controller()) {
            ProgramHost.http("POST", "/api/v3/temporaryapp", "application/json",
                    "{\"name\":\"temp\",\"lifetime\":1,\"force\":true,\"soundfile\":2,\"text\":\"Temp\"}");
            String stored = ProgramHost.onLoop(() -> ((temporaryapp._temporaryapp) temporaryapp._applist.Get(0)).data);
            assertTrue(stored, stored.contains("Temp") && !stored.contains("force") && !stored.contains("soundfile"));
            ProgramHost.onLoop(() -> temporaryapp._addapp("{\"remove\":\"temp\"}"));
        }
    }
}
