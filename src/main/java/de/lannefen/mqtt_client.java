/*
 * Keeps one MQTT client connection for the application and routes incoming broker messages to
 * other modules. Connecting reads host, port, prefix and credentials from the settings store,
 * connects asynchronously, subscribes to six topics under the prefix and publishes an online flag.
 * A 20-second timer retries after a failed connect or a lost connection. All state lives in static
 * fields shared by the event handlers, so _process_globals must create the client and timer before
 * _initialize arms the timer and starts the first connect. Incoming payloads are parsed as JSON
 * and dispatched by substring matches on the topic, and results or errors go back on the prefix's
 * response topic.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.MqttAsyncClientWrapper;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

public class mqtt_client {
/**
 * Single shared instance; the resumable subs reach the other modules' static references through
 * it.
 */
public static mqtt_client mostCurrent = new mqtt_client();
public static BA ba;
public static Common __c;
public static MqttAsyncClientWrapper _mqtt;
public static Timer _mqtttimer;
public static dateutils _dateutils;
public static main _main;
public static settings _settings;
public static icondownloader _icondownloader;
public static matrix _matrix;
public static sleepmode _sleepmode;
public static alarmclock _alarmclock;
public static analytic _analytic;
public static api_settings _api_settings;
public static basics _basics;
public static cloudconnection _cloudconnection;
public static compareobject _compareobject;
public static drawing _drawing;
public static fritzbox _fritzbox;
public static functions _functions;
public static httputils2service _httputils2service;
public static logger _logger;
public static mqtt_broker _mqtt_broker;
public static nodeserver _nodeserver;
public static notification _notification;
public static oauthhelper _oauthhelper;
public static periphery _periphery;
public static polling _polling;
public static pushover _pushover;
public static stopuhr _stopuhr;
public static telegrambot _telegrambot;
public static temporaryapp _temporaryapp;
public static timerapp _timerapp;
public static webserver _webserver;
public static webutils _webutils;
public static yeelightcontroller _yeelightcontroller;
public static b4xcollections _b4xcollections;
static {
		ba = new StandardBA("de.lannefen", "de.lannefen.mqtt_client", null);
		// Registers this class's methods with the BA so event names such as mqtt_messagearrived
		// and mqttreconnect_tick can be dispatched to them.
		ba.loadHtSubs(mqtt_client.class);
		
		// Only a shell-type BA gets the SHELL and CREATE events raised here.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.mqtt_client", ba);
		}
}
public static Class<?> getObject() {
		return mqtt_client.class;
	}

		/**
		 * Connect flow as a state machine: each resume call loops through the cases from the
		 * current state, and returning without finishing suspends at the WaitFor until the
		 * connected event resumes it at state 31. While catchState is 29, any exception jumps to
		 * the error case instead of propagating.
		 */
		public static class ResumableSub_connectToMQTT extends BA.ResumableSub {
		public ResumableSub_connectToMQTT(de.lannefen.mqtt_client parent) {
			this.parent = parent;
		}
		de.lannefen.mqtt_client parent;
		String _host = "";
		anywheresoftware.b4j.objects.MqttAsyncClientWrapper.MqttConnectOptionsWrapper _mo = null;
		boolean _success = false;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			
			while (true)
			{
			try {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this,null);return;
					
					case 0:
						this.state = 1;
							// The host is read once for the guard below, while later steps read
							// MQTThost from settings again. The timer is disabled first so no
							// reconnect tick fires while this attempt runs.
							_host = BA.ObjectToString(parent.mostCurrent._settings._get("MQTThost"));
							parent._mqtttimer.setEnabled(parent.mostCurrent.__c.False);
						if (true) break;
					case 1:
						// without host, enabled client and numeric port the client is shut down
						this.state = 10;
						// Example: MQTTport "abc" fails IsNumber, so the flow goes to state 3,
						// closes any open connection and returns false.
						if (_host.length()<1 || parent.mostCurrent.__c.Not(BA.ObjectToBoolean(parent.mostCurrent._settings._get("MQTTclient"))) || parent.mostCurrent.__c.Not(parent.mostCurrent.__c.IsNumber(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTport"))))) { 
							this.state = 3;
						}if (true) break;

					case 3:
						this.state = 4;
						if (true) break;

					case 4:
						this.state = 9;
						if (parent._mqtt.getConnected()) { 
							this.state = 6;
						}if (true) break;

					case 6:
						this.state = 9;
						parent._mqtt.Close();
					// Reached by fall-through from case 6 or by a break from case 4, so the timer
					// and flag are reset whether or not a connection existed.
					case 9:
						this.state = 10;
						parent._mqtttimer.setEnabled(parent.mostCurrent.__c.False);
						parent.mostCurrent._functions._mqttconnected = parent.mostCurrent.__c.False;
						if (true) {
							Common.ReturnFromResumableSub(this, false);
							return;}
					case 10:
						this.state = 13;
						// An already open connection returns true without reinitializing the
						// client.
						if (parent._mqtt.getConnected()) { 
							this.state = 12;
						}if (true) break;

					case 12:
						this.state = 13;
						if (true) {
							Common.ReturnFromResumableSub(this, true);
							return;}
					case 13:
						this.state = 30;
						// Only exceptions raised from here through the connect steps are routed to
						// case 29; the guard above runs with no handler.
						this.catchState = 29;
						this.state = 15;
						if (true) break;

					case 15:
						this.state = 16;
						this.catchState = 29;
						parent._mqtt.Initialize(ba,"mqtt","tcp://"+BA.ObjectToString(parent.mostCurrent._settings._get("MQTThost"))+":"+BA.ObjectToString(parent.mostCurrent._settings._get("MQTTport")),BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix")));
						if (true) break;

					case 16:
						this.state = 21;
						// Options are built only when both user and password are non-empty;
						// otherwise the plain Connect runs and no last will is set.
						if (parent.mostCurrent.__c.Not(parent.mostCurrent._settings._get("MQTTuser").equals("")) && parent.mostCurrent.__c.Not(parent.mostCurrent._settings._get("MQTTpass").equals(""))) { 
							this.state = 18;
						}
						else {
							this.state = 20;
						}if (true) break;

					case 18:
						this.state = 21;
						_mo = new anywheresoftware.b4j.objects.MqttAsyncClientWrapper.MqttConnectOptionsWrapper();
						_mo.Initialize(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTuser")),BA.ObjectToString(parent.mostCurrent._settings._get("MQTTpass")));
							// If the link drops uncleanly, the broker publishes "false" to
							// prefix/HostOnline with QoS 1, retained; after a successful connect,
							// "true" is sent to the same subtopic.
							_mo.SetLastWill(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/HostOnline",("false").getBytes("UTF8"),(int) (1),parent.mostCurrent.__c.True);
							parent._mqtt.Connect2((org.eclipse.paho.client.mqttv3.MqttConnectOptions)(_mo.getObject()));
						if (true) break;

					case 20:
						this.state = 21;
						parent._mqtt.Connect();
					case 21:
						this.state = 22;
						parent.mostCurrent._logger._write("Trying to connect to MQTT Broker at "+BA.ObjectToString(parent.mostCurrent._settings._get("MQTThost")));
						// Suspends here; the broker's connect result resumes this object at state
						// 31 with the success flag in result[0].
						parent.mostCurrent.__c.WaitFor("mqtt_connected", ba, this, null);
						this.state = 31;
						return;
					case 31:
						// result of the mqtt_connected event
						this.state = 22;
						_success = (Boolean) result[0];
					case 22:
						this.state = 27;
						if (_success==parent.mostCurrent.__c.True) { 
							this.state = 24;
						}
						else {
							this.state = 26;
						}if (true) break;

					case 24:
						this.state = 27;
						parent.mostCurrent._logger._write("Successfully connected to the MQTT Broker!");
							// All subscriptions use QoS 0 and are made only after a successful
							// connect, so a retry repeats them.
							parent._mqtt.Subscribe(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/basics",(int) (0));
							parent._mqtt.Subscribe(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/notify",(int) (0));
							parent._mqtt.Subscribe(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/settings",(int) (0));
							parent._mqtt.Subscribe(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/temporaryapp",(int) (0));
							parent._mqtt.Subscribe(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/draw",(int) (0));
							parent._mqtt.Subscribe(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/customapp",(int) (0));
							parent._mqtt.Publish2(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/response",("Hello from LANNEFEN").getBytes("UTF8"),(int) (0),parent.mostCurrent.__c.False);
							_send("HostOnline","true");
							parent.mostCurrent._functions._mqttconnected = parent.mostCurrent.__c.True;
							parent._mqtttimer.setEnabled(parent.mostCurrent.__c.False);
							if (true) {
								Common.ReturnFromResumableSub(this, true);
								return;}
					case 26:
						this.state = 27;
						parent.mostCurrent._functions._mqttconnected = parent.mostCurrent.__c.False;
						parent.mostCurrent._logger._write("Cannot connect to MQTT broker.");
							parent.mostCurrent._logger._write("Try again in 20s...");
							// Arms the 20-second reconnect timer, whose tick calls _connecttomqtt
							// again.
							parent._mqtttimer.setEnabled(parent.mostCurrent.__c.True);
							if (true) {
								Common.ReturnFromResumableSub(this, false);
								return;}
					case 27:
						this.state = 30;
						if (true) {
							Common.ReturnFromResumableSub(this, false);
							return;}

					case 29:
						this.state = 30;
						this.catchState = 0;
						parent.mostCurrent._logger._write("Error in MQTT Client:");
							// After an exception the timer stays off, so no automatic retry
							// follows an error.
							parent._mqtttimer.setEnabled(parent.mostCurrent.__c.False);
							parent.mostCurrent._logger._write(parent.mostCurrent.__c.LastException(ba).getObject());
							if (true) {
								Common.ReturnFromResumableSub(this, false);
								return;}
					case 30:
						this.state = -1;
						this.catchState = 0;
						if (true) break;
					}
			}
			catch (Exception e) {
				// A catchState of 0 means no handler is active, so the exception leaves resume;
				// otherwise the loop continues at the handler state.
				if (this.catchState == 0)
					throw e;
				this.state = this.catchState;
				ba.setLastException(e);
			}
			}
}
}



public static Common.ResumableSubWrapper _connecttomqtt() throws Exception{
// The parent is null; the steps only reach static fields through it, which Java resolves without
// dereferencing. resume runs synchronously up to the first WaitFor or return, and the wrapper lets
// callers wait for the boolean result.
ResumableSub_connectToMQTT rsub = new ResumableSub_connectToMQTT(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

/**
 * Empty; the connect result is taken by the WaitFor in the connect flow.
 */
public static void  _mqtt_connected(boolean _success) throws Exception{
}
public static String  _disconnectfrommqtt() throws Exception{
// The flag is cleared even when no connection was open, but the timer is disabled only when one
// was.
mostCurrent._functions._mqttconnected = mostCurrent.__c.False;
if (_mqtt.getConnected()) { 
mostCurrent._logger._write("disconnected from MQTT Broker!");
_mqtt.Close();
_mqtttimer.setEnabled(mostCurrent.__c.False);
 };
return "";
}
public static String  _initialize() throws Exception{
// 20000 ms is the 20 s in the retry log messages; ticks raise mqttReconnect_tick.
_mqtttimer.Initialize(ba,"mqttReconnect",(long) (20000));
_connecttomqtt();
return "";
}
public static String  _mqtt_disconnected() throws Exception{
// Reconnects are armed only while the MQTTclient setting is true, so disabling the client stops
// retries.
if (BA.ObjectToBoolean(mostCurrent._settings._get("MQTTclient"))) { 
mostCurrent._logger._write("Lost connection to MQTT broker.");
mostCurrent._logger._write("Try again in 20s...");
mostCurrent._functions._mqttconnected = mostCurrent.__c.False;
_mqtttimer.setEnabled(mostCurrent.__c.True);
 };
return "";
}
public static void _mqtt_messagearrived(String _topic,byte[] _payload) throws Exception{
// Each message gets its own resumable instance, so several can be suspended at once while awaiting
// basics jobs.
new ResumableSub_mqtt_MessageArrived(null,_topic,_payload).resume(ba, null);
}
public static class ResumableSub_mqtt_MessageArrived extends BA.ResumableSub {
public ResumableSub_mqtt_MessageArrived(de.lannefen.mqtt_client parent,String _topic,byte[] _payload) {
this.parent = parent;
this._topic = _topic;
this._payload = _payload;
}
de.lannefen.mqtt_client parent;
String _topic;
byte[] _payload;
String _payl = "";
JSONParser _j = null;
Map _root = null;
String _s = "";
String _r = "";
JSONParser.JSONGenerator _jg = null;
JSONParser _jp = null;
JSONParser.JSONGenerator _gen = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

	
	while (true)
	{
	try {
		switch (state) {
			case -1:
				return;
			
			case 0:
				this.state = 1;
if (true) break;

case 1:
// the client's own status topics are ignored
this.state = 6;
// These are substring matches on the full topic, so a prefix containing "response" or "activeApp"
// would drop every message.
if (_topic.contains("activeApp") || _topic.contains("response")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
return;

case 6:
this.state = 7;
 if (true) break;

case 7:
this.state = 12;
// Only the decoding and parsing steps are covered by handler 11; failures are logged and
// processing continues.
this.catchState = 11;
this.state = 9;
if (true) break;

case 9:
this.state = 12;
this.catchState = 11;
_payl = parent.mostCurrent.__c.BytesToString(_payload,(int) (0),_payload.length,"utf8");
_j = new JSONParser();
_j.Initialize(_payl);
_root = new Map();
_root.Initialize();
// When NextObject throws, _root stays the empty map created just before, so later ContainsKey
// checks simply return false.
_root = _j.NextObject();
 if (true) break;

case 11:
this.state = 12;
this.catchState = 0;
parent.mostCurrent._logger._write("Error while parsing JSON, is it a valid JSON?");
 if (true) break;

case 12:
this.state = 15;
this.catchState = 0;
// Example: payload "get" is not JSON, so _root is empty, lacks the "get" key, and a disconnected
// matrix produces the failure response and ends the message.
if (parent.mostCurrent._matrix._isconnected==parent.mostCurrent.__c.False && parent.mostCurrent.__c.Not(_root.ContainsKey("get"))) { 
this.state = 14;
}if (true) break;

case 14:
this.state = 15;
_s = "{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}";
_mqtt.Publish2(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/response",_s.getBytes("utf8"),(int) (0),parent.mostCurrent.__c.False);
return;

case 15:
this.state = 20;
if (parent.mostCurrent._main._verbose) { 
this.state = 17;
}if (true) break;

case 17:
this.state = 20;
parent.mostCurrent._logger._write("receive message from MQTT Broker:"+"\n"+"Topic: "+_topic+"\n"+"Payload: "+_payl);
 if (true) break;

case 20:
this.state = 21;
// Counted for every message that passes the ignore and matrix checks.
parent.mostCurrent._functions._addrequestcount();
if (true) break;

case 21:
this.state = 28;
// The topic checks are independent, not exclusive, so a topic containing several keywords runs
// each matching handler in this order.
if (_topic.contains("basics")) { 
this.state = 23;
}if (true) break;

case 23:
this.state = 24;
if (true) break;

case 24:
this.state = 27;
// Only payloads containing "{" are handed to the basics job; others get no response.
if (_payl.contains("{")) { 
this.state = 26;
}if (true) break;

case 26:
this.state = 27;
// Waits for the "complete" event of the job that _dojob returns; its string result is published
// unchanged as the response.
parent.mostCurrent.__c.WaitFor("complete", ba, this, parent.mostCurrent._basics._dojob(_payl));
this.state = 96;
return;

case 96:
this.state = 27;
_r = (String) result[0];
_mqtt.Publish2(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/response",_r.getBytes("utf8"),(int) (0),parent.mostCurrent.__c.False);
 if (true) break;

case 27:
this.state = 28;
 if (true) break;

case 28:
this.state = 47;
if (_topic.contains("settings")) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 31;
if (true) break;

case 31:
this.state = 46;
// Only the exact payload "get" dumps the settings; anything else is treated as an update.
if (_payl.equals("get")) { 
this.state = 33;
}else {
this.state = 35;
}if (true) break;

case 33:
this.state = 46;
_jg = new JSONParser.JSONGenerator();
// send the settings to the caller
_jg.Initialize(parent.mostCurrent._settings._kvs);
_mqtt.Publish2(BA.ObjectToString(parent.mostCurrent._settings._get("MQTTprefix"))+"/response",_jg.ToString().getBytes("utf8"),(int) (0),parent.mostCurrent.__c.False);
 if (true) break;

case 35:
this.state = 36;
if (true) break;

case 36:
this.state = 45;
// Updates need both braces; exceptions from the settings job are logged, not published.
if (_payl.contains("{") && _payl.contains("}")) { 
this.state = 38;
}if (true) break;

case 38:
this.state = 39;
if (true) break;

case 39:
this.state = 44;
this.catchState = 43;
this.state = 41;
 if (true) break;

case 41:
this.state = 44;
this.catchState = 43;
parent.mostCurrent._api_settings._dojob(_payl);
 if (true) break;

case 43:
this.state = 44;
this.catchState = 0;
parent.mostCurrent._logger._write(parent.mostCurrent.__c.LastException(ba).getObject());
 if (true) break;

case 44:
this.state = 45;
this.catchState = 0;
 if (true) break;

case 45:
this.state = 46;
 if (true) break;

case 46:
this.state = 47;
 if (true) break;

case 47:
this.state = 56;
if (_topic.contains("notify")) { 
this.state = 49;
}if (true) break;

case 49:
this.state = 50;
if (true) break;

case 50:
this.state = 55;
if (parent.mostCurrent._main._verbose) { 
this.state = 52;
}if (true) break;

case 52:
this.state = 55;
parent.mostCurrent._logger._write("receive notification from MQTT Broker");
 if (true) break;

case 55:
this.state = 56;
// Every payload on a notify topic is queued, with no JSON check here.
parent.mostCurrent._notification._addtonotifylist(_payl,parent.mostCurrent.__c.True);
 if (true) break;

case 56:
this.state = 65;
if (_topic.contains("temporaryapp")) { 
this.state = 58;
}if (true) break;

case 58:
this.state = 59;
if (true) break;

case 59:
this.state = 64;
if (parent.mostCurrent._main._verbose) { 
this.state = 61;
}if (true) break;

case 61:
this.state = 64;
parent.mostCurrent._logger._write("receive temporary App from MQTT Broker");
 if (true) break;

case 64:
this.state = 65;
parent.mostCurrent._temporaryapp._addapp(_payl);
 if (true) break;

case 65:
this.state = 68;
if (_topic.contains("draw")) { 
this.state = 67;
}if (true) break;

case 67:
this.state = 68;
// The raw payload is passed on as received, even if it did not parse above.
parent.mostCurrent._drawing._setdraw(_payl);
 if (true) break;

case 68:
this.state = 95;
if (_topic.contains("customapp")) { 
this.state = 70;
}if (true) break;

case 70:
this.state = 71;
if (true) break;

case 71:
this.state = 76;
if (parent.mostCurrent._main._verbose) { 
this.state = 73;
}if (true) break;

case 73:
this.state = 76;
parent.mostCurrent._logger._write("receive custom App from MQTT Broker");
 if (true) break;

case 76:
this.state = 77;
if (true) break;

case 77:
this.state = 94;
this.catchState = 93;
this.state = 79;
 if (true) break;

case 79:
this.state = 80;
this.catchState = 93;
_jp = new JSONParser();
_jp.Initialize(_payl);
_root = new Map();
_root = _jp.NextObject();
// force=true is added to every custom app payload before it is re-serialized, so the stored JSON
// always carries it.
_root.Put((Object)("force"),(Object)(parent.mostCurrent.__c.True));
_gen = new JSONParser.JSONGenerator();
_gen.Initialize(_root);
 if (true) break;

case 80:
// a payload with an ID is a notification for a custom app
this.state = 91;
if (_root.ContainsKey((Object)("ID"))) { 
this.state = 82;
}else {
this.state = 90;
}if (true) break;

case 82:
this.state = 83;
if (true) break;

case 83:
this.state = 88;
if (parent.mostCurrent._main._verbose) { 
this.state = 85;
}if (true) break;

case 85:
this.state = 88;
parent.mostCurrent._logger._write("found notification for Custom App");
 if (true) break;

case 88:
this.state = 91;
// The ID is read as a number and cast to int, so "ID":3.7 becomes 3.
parent.mostCurrent._notification._addtocustomapp((int) (BA.ObjectToNumber(_root.Get((Object)("ID")))),_gen.ToString());
 if (true) break;

case 90:
this.state = 91;
parent.mostCurrent._logger._write("no ID found");
 if (true) break;

case 91:
this.state = 94;
 if (true) break;

case 93:
this.state = 94;
this.catchState = 0;
// Any failure in the custom app steps, including non-JSON payloads, ends here with the exception
// text logged.
parent.mostCurrent._logger._write("Error while receiving MQTT command:"+"\n"+BA.ObjectToString(parent.mostCurrent.__c.LastException(ba)));
 if (true) break;

case 94:
this.state = 95;
this.catchState = 0;
 if (true) break;

case 95:
this.state = -1;
 if (true) break;

            }
        }
	catch (Exception e) {
		// Same rule as the connect flow: catchState 0 rethrows, anything else resumes at that
		// handler state.
		if (this.catchState == 0)
			throw e;
		this.state = this.catchState;
		ba.setLastException(e);
	}
	}
	}

}
/**
 * Empty; the "complete" result is taken by the WaitFor in the basics branch.
 */
public static void  _complete(String _result) throws Exception{
}
public static String  _mqttreconnect_tick() throws Exception{
// The connect flow disables the timer itself, so a tick does not overlap the attempt it starts.
_connecttomqtt();
return "";
}
public static String  _process_globals() throws Exception{
// Created here but initialized only inside the connect flow, once the URI is known.
_mqtt = new anywheresoftware.b4j.objects.MqttAsyncClientWrapper();
// reconnect timer
_mqtttimer = new Timer();
return "";
}
public static String  _send(String _subtopic,String _message) throws Exception{
// Messages are silently dropped while disconnected. Example: _send("HostOnline","true") publishes
// to prefix/HostOnline with QoS 0, not retained.
if (_mqtt.getConnected()) { 
_mqtt.Publish2(BA.ObjectToString(mostCurrent._settings._get("MQTTprefix"))+"/"+_subtopic,_message.getBytes("utf8"),(int) (0),mostCurrent.__c.False);
 };
return "";
}
}
