package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;

import java.nio.charset.StandardCharsets;

/**
 * The MQTT broker (premium) on port 1883, where the nodes publish their values: a message on a topic
 * that is not one of the MQTT client's own (<MQTTprefix>/...) goes to nodeserver, which shows it as
 * a notification at the next turn. Everything is static, and mostCurrent is the single instance.
 */
public class mqtt_broker {
	public static mqtt_broker mostCurrent = new mqtt_broker();
	public static BA ba;
	//The running broker, null while none runs
	public static Server _broker = null;
	
	static {
		// Runs once when the class loads. It creates this module's BA context and registers its
		// subs, so every later call reuses this ba.
		ba = new StandardBA("de.lannefen", "de.lannefen.mqtt_broker", null);
		ba.loadHtSubs(mqtt_broker.class);
        // The SHELL and CREATE events are raised only when the BA class name ends in "ShellBA".
        // With a plain StandardBA neither event fires.
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.mqtt_broker", ba);
        }
	}
	
    public static Class<?> getObject() {
		return mqtt_broker.class;
	}
	public static anywheresoftware.b4a.keywords.Common __c = null;
	public static b4j.example.dateutils _dateutils = null;
	public static de.lannefen.main _main = null;
	public static de.lannefen.settings _settings = null;
	public static de.lannefen.icondownloader _icondownloader = null;
	public static de.lannefen.matrix _matrix = null;
	public static de.lannefen.sleepmode _sleepmode = null;
	public static de.lannefen.alarmclock _alarmclock = null;
	public static de.lannefen.analytic _analytic = null;
	public static de.lannefen.api_settings _api_settings = null;
	public static de.lannefen.basics _basics = null;
	public static de.lannefen.cloudconnection _cloudconnection = null;
	public static de.lannefen.compareobject _compareobject = null;
	public static de.lannefen.drawing _drawing = null;
	public static de.lannefen.fritzbox _fritzbox = null;
	public static de.lannefen.functions _functions = null;
	public static de.lannefen.httputils2service _httputils2service = null;
	public static de.lannefen.logger _logger = null;
	public static de.lannefen.mqtt_client _mqtt_client = null;
	public static de.lannefen.nodeserver _nodeserver = null;
	public static de.lannefen.notification _notification = null;
	public static de.lannefen.oauthhelper _oauthhelper = null;
	public static de.lannefen.periphery _periphery = null;
	public static de.lannefen.polling _polling = null;
	public static de.lannefen.pushover _pushover = null;
	public static de.lannefen.stopuhr _stopuhr = null;
	public static de.lannefen.telegrambot _telegrambot = null;
	public static de.lannefen.temporaryapp _temporaryapp = null;
	public static de.lannefen.timerapp _timerapp = null;
	public static de.lannefen.webserver _webserver = null;
	public static de.lannefen.webutils _webutils = null;
	public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections;
public static String  _process_globals() throws Exception{
 //BA.debugLineNum = 3;BA.debugLine="Sub Process_Globals";
 //BA.debugLineNum = 11;BA.debugLine="End Sub";
return "";
}
/**
 * Starts the broker; does nothing while it runs.
 */
public static String  _start() throws Exception{
 //BA.debugLineNum = 14;BA.debugLine="Public Sub Start";
if (_broker != null) return "";
java.util.Properties _p = new java.util.Properties();
_p.setProperty("host", "0.0.0.0");
_p.setProperty("port", "1883");
_p.setProperty("allow_anonymous", "true");
_p.setProperty("persistence_enabled", "false");
_p.setProperty("websocket_port", "disabled");
Server _s = new Server();
_s.startServer(new MemoryConfig(_p), java.util.List.of(new AbstractInterceptHandler() {
	public String getID() {
		return "nodes";
	}
	public void onSessionLoopError(Throwable error) {
	}
	public void onPublish(InterceptPublishMessage msg) {
		final String _topic = msg.getTopicName();
		final String _payload = msg.getPayload().toString(StandardCharsets.UTF_8);
		msg.getPayload().release();
		BA.post(() -> {
			try {
				if (!_topic.startsWith(settings._getstring("MQTTprefix") + "/"))
					nodeserver._addtopicvalue(_topic, _payload);
			} catch (Exception e) {
				anywheresoftware.b4a.keywords.Common.Log("Node value of " + _topic + " not taken: " + e);
			}
		});
	}
}));
_broker = _s;
logger._write("MQTT broker started on port 1883");
 //BA.debugLineNum = 16;BA.debugLine="End Sub";
return "";
}
/**
 * Stops the broker and frees its port; does nothing when none runs.
 */
public static String  _stop() throws Exception{
 //BA.debugLineNum = 19;BA.debugLine="Public Sub Stop";
if (_broker == null) return "";
_broker.stopServer();
_broker = null;
logger._write("MQTT broker stopped");
 //BA.debugLineNum = 21;BA.debugLine="End Sub";
return "";
}
}
