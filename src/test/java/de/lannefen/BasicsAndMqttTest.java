/*
 * Drives the running program through its basics and notify HTTP endpoints and over MQTT, then
 * checks what the connected controller prints. The class extends ProgramHost.WithController, so
 * the program is started once per run and a new controller connects before each test and is closed
 * after it; controller.waitForLine polls the printed output for up to 15 seconds. Program fields
 * such as stopuhr._isactive or functions._mqttconnected are read and changed only through
 * ProgramHost.onLoop, which hands the task to BA.runOnLoop. Several tests switch their feature off
 * again at the end because every test shares the same program instance.
 */
package de.lannefen;

import static org.junit.Assert.assertTrue;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

public class BasicsAndMqttTest extends ProgramHost.WithController {

    @Test
    public void timerBlinksItsTextWhenItEnds() throws Exception {
        assertTrue(ProgramHost.basics("{\"timer\":\"00:00:02\",\"text\":\"END\"}").contains("\"success\":true"));
        // 1.5 seconds is still inside the two-second timer, so the end text must not have been
        // printed yet.
        Thread.sleep(1500);
        assertTrue("not before two seconds", !controller.lines().contains(" END\n"));
        controller.waitForLine(" END\n");
        // Switches the timer off so that it does not carry over into the tests that follow.
        ProgramHost.basics("{\"timer\":false}");
    }

    @Test
    public void queuedNotificationsGoOnAfterTheAlarm() throws Exception {
        ProgramHost.basics("{\"timer\":\"00:00:01\",\"text\":\"RING\",\"count\":2}");
        controller.waitForLine(" RING\n");
        ProgramHost.post("/api/v3/notify", "{\"text\":\"One\",\"duration\":1}");
        ProgramHost.post("/api/v3/notify", "{\"text\":\"Two\"}");
        // Waiting only for the second text shows that the queue went on past the first
        // notification once the alarm was over.
        controller.waitForLine(" Two\n");
    }

    @Test
    public void stopwatchRunsUntilStopped() throws Exception {
        ProgramHost.basics("{\"stopwatch\":true,\"icon\":-1}");
        // The stopwatch has run for at least one second before it is stopped.
        controller.waitForLine("00:00:01");
        ProgramHost.basics("{\"stopwatch\":false}");
        // The basics request has already returned, so the flag read on the loop must be false by
        // now.
        assertTrue(!ProgramHost.onLoop(() -> stopuhr._isactive));
    }

    @Test
    public void getSettingsAnswersTheSettings() throws Exception {
        String answer = ProgramHost.basics("{\"get\":\"settings\"}");
        // ProgramHost.http answers "status body", and WebserverPort is the port that
        // ProgramHost.start wrote into config/Settings, compared as a string.
        assertTrue(answer, answer.startsWith("200 {") && answer.contains("\"WebserverPort\":\"" + ProgramHost.port + "\""));
        assertTrue(ProgramHost.basics("not json").contains("\"success\":false"));
    }

    @Test
    public void powerOffBlanksTheMatrixAndBlocksNotificationsUntilPowerOn() throws Exception {
        ProgramHost.basics("{\"power\":false}");
        // Powering off prints a clear followed by a show, which leaves the matrix blank.
        controller.waitForLine("clear\nshow\n");
        // Even a forced notification is refused while the power is off.
        assertTrue(ProgramHost.post("/api/v3/notify", "{\"text\":\"Off\",\"force\":true}").contains("blocked"));
        ProgramHost.basics("{\"power\":true}");
        ProgramHost.post("/api/v3/notify", "{\"text\":\"On\",\"force\":true}");
        controller.waitForLine(" On\n");
    }

    /** The premium broker, started as the premium check would (no key here): a node's value shows at the next turn. */
    @Test
    public void nodeValuePublishedToTheBrokerShowsAtTheNextTurn() throws Exception {
        // Starts the built-in broker on the standard MQTT port 1883.
        ProgramHost.onLoop(() -> mqtt_broker._start());
        MqttClient node = new MqttClient("tcp://127.0.0.1:1883", "kitchen", new MemoryPersistence());
        try {
            node.connect();
            // QoS 0 and not retained, so the message is delivered only to subscribers that are
            // already present.
            node.publish("node/kitchen", "{\"text\":\"Node 1\"}".getBytes(StandardCharsets.UTF_8), 0, false);
            node.disconnect();
            // Each poll reads the map on the loop thread, until the node's topic has been saved.
            ProgramHost.waitFor(() -> ProgramHost.onLoop(() -> nodeserver._savednode.ContainsKey("node/kitchen")));
            ProgramHost.basics("{\"app\":\"next\"}");
            controller.waitForLine(" Node 1\n");
        } finally {
            ProgramHost.onLoop(() -> mqtt_broker._stop());
        }
        // Binding port 1883 throws if it is still held, so this line checks that stopping the
        // broker released the port.
        new ServerSocket(1883).close();
    }

    /** Whether a response that contains the text arrives (other responses, like the greeting, pass by). */
    private static boolean next(LinkedBlockingQueue<String> responses, String text) throws Exception {
        // Responses that do not match are taken from the queue and dropped, so a later call only
        // sees what arrives after them; a 10-second silence ends the search with false.
        for (String r; (r = responses.poll(10, TimeUnit.SECONDS)) != null;)
            if (r.contains(text))
                return true;
        return false;
    }

    @Test
    public void mqttNotifyBasicsAndInvalidJson() throws Exception {
        int port;
        // Binds to port 0 to obtain a free port, then closes the socket so the broker can use that
        // port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        Server broker = new Server();
        // Anonymous access, no persistence and no websocket listener keep the broker in memory and
        // on a single TCP port.
        broker.startServer(new MemoryConfig(p));
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + port, "tester", new MemoryPersistence());
        try {
            client.connect();
            LinkedBlockingQueue<String> responses = new LinkedBlockingQueue<String>();
            // The callback runs on the client's own thread; the blocking queue passes payloads to
            // the test thread.
            client.subscribe("lannefen/response", (topic, m) -> responses.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
            // Points the program's MQTT client at this broker.
            ProgramHost.onLoop(() -> api_settings._dojob("{\"MQTTclient\":true,\"MQTThost\":\"127.0.0.1\",\"MQTTport\":" + port + "}"));
            ProgramHost.onLoop(() -> mqtt_client._connecttomqtt());
            // Publishing before the program is connected would lose the non-retained messages, so
            // the test waits for the connection first.
            ProgramHost.waitFor(() -> ProgramHost.onLoop(() -> functions._mqttconnected));

            client.publish("lannefen/notify", "{\"text\":\"ByMqtt\",\"force\":true}".getBytes(StandardCharsets.UTF_8), 0, false);
            controller.waitForLine(" ByMqtt\n");
            client.publish("lannefen/basics", "{\"get\":\"settings\"}".getBytes(StandardCharsets.UTF_8), 0, false);
            // The settings answer reflects the MQTTclient value set just above.
            assertTrue(next(responses, "\"MQTTclient\":true"));
            client.publish("lannefen/notify", "hello".getBytes(StandardCharsets.UTF_8), 0, false);
            assertTrue(next(responses, "invalid JSON"));
            // With the controller gone, the settings request is answered with an error on the
            // response topic.
            controller.close();
            client.publish("lannefen/settings", "get".getBytes(StandardCharsets.UTF_8), 0, false);
            assertTrue(next(responses, "Matrix is not connected"));
        } finally {
            // MQTT is switched off in the program before the broker stops, so the program's client
            // is not left pointing at a dead broker.
            ProgramHost.onLoop(() -> api_settings._dojob("{\"MQTTclient\":false}"));
            ProgramHost.onLoop(() -> mqtt_client._disconnectfrommqtt());
            client.disconnect();
            broker.stopServer();
        }
    }
}
