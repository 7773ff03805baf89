// Stand-in for the outside library class anywheresoftware.b4j.objects.MqttAsyncClientWrapper: an MQTT
// client on Paho's MqttAsyncClient that raises <event>_connected / _disconnected / _messagearrived.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Unlike the library class, which also offers Publish(topic, payload) and Unsubscribe(topic), this
 * stub has only Publish2 and Subscribe for sending and subscribing.
 */
public class MqttAsyncClientWrapper {
    private BA ba;
    private String event;
    private volatile MqttAsyncClient client;

    /** Makes a new client for the broker (e.g. tcp://host:1883); an earlier client is closed. */
    public void Initialize(BA ba, String eventName, String serverURI, String clientId) throws MqttException {
        Close();
        this.ba = ba;
        this.event = eventName.toLowerCase();
        MqttAsyncClient c = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        c.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
                if (client == c)
                    ba.raiseEventFromDifferentThread(MqttAsyncClientWrapper.this, event + "_disconnected");
            }

            public void messageArrived(String topic, MqttMessage message) {
                if (client == c)
                    ba.raiseEventFromDifferentThread(MqttAsyncClientWrapper.this, event + "_messagearrived", topic,
                            message.getPayload());
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client = c;
    }

    public boolean getConnected() {
        MqttAsyncClient c = client;
        return c != null && c.isConnected();
    }

    /** Connects with default options; <event>_connected(success) follows. */
    public void Connect() throws MqttException {
        Connect2(new MqttConnectOptions());
    }

    public void Connect2(MqttConnectOptions options) throws MqttException {
        MqttAsyncClient c = client;
        c.connect(options, null, new IMqttActionListener() {
            public void onSuccess(IMqttToken token) {
                if (client == c)
                    ba.raiseEventFromDifferentThread(MqttAsyncClientWrapper.this, event + "_connected", true);
                else
                    new Thread(() -> shut(c), "mqtt-close").start(); // closed or replaced meanwhile
            }

            public void onFailure(IMqttToken token, Throwable e) {
                if (client == c)
                    ba.raiseEventFromDifferentThread(MqttAsyncClientWrapper.this, event + "_connected", false);
            }
        });
    }

    public void Subscribe(String topic, int qos) throws MqttException {
        client.subscribe(topic, qos);
    }

    public void Publish2(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        client.publish(topic, payload, qos, retained);
    }

    /** Disconnects (no _disconnected event) and frees the client. */
    public void Close() {
        MqttAsyncClient c = client;
        client = null;
        if (c != null)
            shut(c);
    }

    private static void shut(MqttAsyncClient c) {
        try {
            if (c.isConnected())
                c.disconnect().waitForCompletion(5000);
        } catch (MqttException e) {
            // fall through to the forced disconnect
        }
        try {
            if (c.isConnected())
                c.disconnectForcibly(0, 1000);
            c.close();
        } catch (MqttException e) {
            BA.LogError("MQTT close: " + e);
        }
    }

    /** The connect options: user, password and last will. */
    public static class MqttConnectOptionsWrapper extends AbsObjectWrapper<MqttConnectOptions> {
        public void Initialize(String user, String password) {
            MqttConnectOptions o = new MqttConnectOptions();
            if (user != null && !user.isEmpty())
                o.setUserName(user);
            if (password != null && !password.isEmpty())
                o.setPassword(password.toCharArray());
            setObject(o);
        }

        public void SetLastWill(String topic, byte[] payload, int qos, boolean retained) {
            getObject().setWill(topic, payload, qos, retained);
        }
    }
}
