package de.lannefen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every try starts without premium: no key is made or accepted here. */
public class PremiumTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramHost.start();
    }

    @Test
    public void enteredKeyIsRefusedAndPremiumStaysInactive() throws Exception {
        // offline, the check refuses without asking the licence server (which no run here reaches)
        ProgramHost.onLoop(() -> functions._offlinemode = true);
        try (ProgramHost.Page settingsPage = new ProgramHost.Page("/settings/ws")) {
            settingsPage.raise("new_key", "{\"value\":\"ABCDE-FGHIJ-KLMNO\"}");
            settingsPage.waitFor("Something went wrong!");
        } finally {
            ProgramHost.onLoop(() -> functions._offlinemode = false);
        }
        try (ProgramHost.Page dashboard = new ProgramHost.Page("/ws")) {
            dashboard.waitFor("\"id\":\"premium\",\"m\":\"text\",\"a\":[\"INACTIVE\"]");
        }
        assertFalse(ProgramHost.onLoop(() -> functions._ispremium));
    }

    @Test
    public void savedPremiumSettingsStartNothing() throws Exception {
        ProgramHost.onLoop(() -> api_settings._dojob("{\"FritzCaller\":true,\"PushOver\":true,\"YeeLightActive\":true,"
                + "\"CloudActive\":true,\"MQTTBroker\":true,\"AlarmEnabled\":true,\"FritzBoxIP\":\"127.0.0.1\",\"YeeLightIP\":\"127.0.0.1\"}"));
        ProgramHost.onLoop(() -> functions._dopremiumstuff());
        Thread.sleep(500);
        assertTrue(ProgramHost.onLoop(() -> yeelightcontroller._preventonnect && !yeelightcontroller._lamp.getConnected()
                && !cloudconnection._isconnected && !alarmclock._clock.getEnabled() && !fritzbox._fritzsocket.getConnected()
                && !pushover._pushsocket.getConnected()));
        ProgramHost.onLoop(() -> api_settings._dojob("{\"FritzCaller\":false,\"PushOver\":false,\"YeeLightActive\":false,"
                + "\"CloudActive\":false,\"MQTTBroker\":false,\"AlarmEnabled\":false}"));
    }

    @Test
    public void audioPageNeedsPremium() throws Exception {
        try (ProgramHost.Page audio = new ProgramHost.Page("/audio/ws")) {
            audio.waitFor("You need Premium to use this!");
        }
        ProgramHost.onLoop(() -> {
            functions._audioactive = false;
            return main._pause(false);
        });
    }
}
