/*
 * Checks that without a premium key the program refuses an entered key, starts none of its premium
 * features from saved settings, and keeps the audio page locked. Offline mode makes the key check
 * fail without any network call, and the dashboard then reports premium as inactive. Settings and
 * loop flags that a test changes are put back at its end.
 */
package de.lannefen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every try starts without premium: no key is made or accepted here. */
public class PremiumTest extends ProgramHost.WithController {

    @Test
    public void enteredKeyIsRefusedAndPremiumStaysInactive() throws Exception {
        // offline, the check refuses without asking the licence server (which no run here reaches)
        ProgramHost.onLoop(() -> functions._offlinemode = true);
        try (ProgramHost.Page settingsPage = new ProgramHost.Page("/settings/ws")) {
            // Raises the settings page's key event with a key the check must refuse.
            settingsPage.raise("new_key", "{\"value\":\"ABCDE-FGHIJ-KLMNO\"}");
            settingsPage.waitFor("Something went wrong!");
        } finally {
            // Offline mode is switched back off even when the wait fails.
            ProgramHost.onLoop(() -> functions._offlinemode = false);
        }
        try (ProgramHost.Page dashboard = new ProgramHost.Page("/ws")) {
            // The dashboard's premium field still reads INACTIVE.
            dashboard.waitFor("\"id\":\"premium\",\"m\":\"text\",\"a\":[\"INACTIVE\"]");
        }
    }

    @Test
    public void savedPremiumSettingsStartNothing() throws Exception {
        // The alarm time is set to the current minute, so an active alarm would ring at once.
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        ProgramHost.post("/api/v3/settings", "{\"FritzCaller\":true,\"PushOver\":true,\"YeeLightActive\":true,\"CloudActive\":true,"
                + "\"MQTTBroker\":true,\"AlarmEnabled\":true,\"AlarmTime\":\"" + now + "\",\"FritzBoxIP\":\"127.0.0.1\",\"YeeLightIP\":\"127.0.0.1\"}");
        // Runs the premium start-up step with every premium setting switched on.
        ProgramHost.onLoop(() -> functions._dopremiumstuff());
        Thread.sleep(1500);
        assertFalse("the alarm rang", controller.lines().contains(" ALARM\n"));
        // The lamp is held back from connecting and none of the premium connections is open.
        assertTrue(ProgramHost.onLoop(() -> yeelightcontroller._preventonnect && !yeelightcontroller._lamp.getConnected()
                && !cloudconnection._isconnected && !fritzbox._fritzsocket.getConnected() && !pushover._pushsocket.getConnected()));
        // Switches all the premium settings off again for the tests that follow.
        ProgramHost.post("/api/v3/settings", "{\"FritzCaller\":false,\"PushOver\":false,\"YeeLightActive\":false,"
                + "\"CloudActive\":false,\"MQTTBroker\":false,\"AlarmEnabled\":false}");
    }

    @Test
    public void audioPageNeedsPremium() throws Exception {
        try (ProgramHost.Page audio = new ProgramHost.Page("/audio/ws")) {
            audio.waitFor("You need Premium to use this!");
        }
        // Turns audio off and resumes the program after the page has been opened.
        ProgramHost.onLoop(() -> {
            functions._audioactive = false;
            return main._pause(false);
        });
    }
}
