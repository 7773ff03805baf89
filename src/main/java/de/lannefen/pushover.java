/*
 * Keeps a Pushover client session running: it logs in with the mail and password from settings,
 * registers a device, fetches and clears pending messages, and holds a websocket that signals new
 * ones. The device secret and id persist in config/PushOver.bin. _initialize either loads them and
 * calls downloadMessages, or starts the chain loginToService → registerDevice → downloadMessages.
 * downloadMessages clears every fetched message and then opens the socket. _pushover_connected
 * sends the login line, and each "!" frame triggers downloadMessage, which forwards the first
 * queued message to the notification module before clearing it. _process_globals must run first,
 * because every method dereferences _pushsocket and _poinfos.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.randomaccessfile.RandomAccessFile;
import anywheresoftware.b4j.objects.collections.JSONParser;

import anywhersoftware.b4j.objects.WebSocketClientWrapper;

import b4j.example.dateutils;

public class pushover {

	public static pushover mostCurrent = new pushover();
	/**
	 * ba is the runtime context passed to every httpjob, WaitFor and Sleep call below, so event
	 * delivery for this module runs through it.
	 */
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.pushover", null);

	static {
		// Registers this class's subs with the runtime; only under a shell runtime are the SHELL
		// and CREATE events raised for this module.
		ba.loadHtSubs(pushover.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.pushover", ba);
		}
	}

	/**
	 * References to the program's other modules; of these only _logger, _settings, _notification
	 * and _main are used in this module.
	 */
	public static httputils2service _httputils2service;
	public static dateutils _dateutils;
	public static mqtt_client _mqtt_client;
	public static main _main;
	public static settings _settings;
	public static icondownloader _icondownloader;
	public static matrix _matrix;
	public static notification _notification;
	public static telegrambot _telegrambot;
	public static periphery _periphery;
	public static sleepmode _sleepmode;
	public static webserver _webserver;
	public static alarmclock _alarmclock;
	public static analytic _analytic;
	public static logger _logger;
	public static b4xcollections _b4xcollections;
	public static cloudconnection _cloudconnection;
	public static oauthhelper _oauthhelper;
	public static compareobject _compareobject;
	public static stopuhr _stopuhr;
	public static timerapp _timerapp;
	public static temporaryapp _temporaryapp;
	public static polling _polling;
	public static api_settings _api_settings;
	public static basics _basics;
	public static drawing _drawing;
	public static functions _functions;
	public static webutils _webutils;
	public static yeelightcontroller _yeelightcontroller;
	public static fritzbox _fritzbox;
	public static nodeserver _nodeserver;
	public static mqtt_broker _mqtt_broker;
	public static anywheresoftware.b4a.keywords.Common __c = null;
	/**
	 * Stays null until _process_globals runs; the event prefix "pushover" given in _initialize
	 * binds the _pushover_* handlers below to this socket.
	 */
	public static WebSocketClientWrapper _pushsocket = null;
	/**
	 * In-memory credentials; this same object is what _saveinfos writes to and _initialize reads
	 * from PushOver.bin.
	 */
	public static _pushoverlogin _poinfos = null;
	
	/**
	 * Record persisted whole to PushOver.bin; email and password are only ever set to empty here,
	 * while secret and Deviceid are filled from server replies.
	 */
	public static class _pushoverlogin{
		public boolean IsInitialized;
		public String email;
		public String password;
		public String secret;
		public String Deviceid;
		/**
		 * A record that never went through Initialize keeps null strings, which is why _initialize
		 * treats a loaded null Deviceid as unusable.
		 */
		public void Initialize() {
			IsInitialized = true;
			email = "";
			password = "";
			secret = "";
			Deviceid = "";
		}
		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}
	}

	public static java.lang.Class<?> getObject() {
		return pushover.class;
	}
/**
 * Closes only an open socket, so a second call neither closes nor logs again.
 */
public static String  _closeconnection() throws Exception{
if (_pushsocket.getConnected()) { 
_pushsocket.Close();
_logger._write("Pushover disabled");
 };
return "";
}
/**
 * Connects only when not already connected; the login line is sent later from _pushover_connected
 * once the socket reports it is open.
 */
public static String  _connect() throws Exception{
if (__c.Not(_pushsocket.getConnected())) { 
_logger._write("Starting PushOver client");
_pushsocket.Connect("wss://client.pushover.net/push");
 };
return "";
}
/**
 * Starts the resumable sub at once and returns its wrapper, so callers can WaitFor "complete" and
 * receive True on success or False on an HTTP failure.
 */
public static Common.ResumableSubWrapper  _deletemessage(int _msgid) throws Exception{
ResumableSub_deleteMessage rsub = new ResumableSub_deleteMessage(null,_msgid);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * State machine: 0 posts and parks on jobdone, 7 stores the finished job, 1 branches on its
 * success, 3 and 5 return True or False, -1 returns null.
 */
public static class ResumableSub_deleteMessage extends BA.ResumableSub {
public ResumableSub_deleteMessage(pushover parent,int _msgid) {
this.parent = parent;
this._msgid = _msgid;
}
pushover parent;
int _msgid;
httpjob _job = null;
httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
__c.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_job = new httpjob();
_job._initialize(ba,"deleteMessages",pushover.getObject());
// Posts the message id with the device secret to the device's highest-message endpoint; the null
// file list makes it a plain multipart form.
_job._postmultipart("https://api.pushover.net/1/devices/"+parent._poinfos.Deviceid+"/update_highest_message.json",__c.createMap(new Object[] {(Object)("secret"),(Object)(parent._poinfos.secret),(Object)("message"),(Object)(_msgid)}),(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(__c.Null)));
// Suspends until the job raises JobDone; resume is then re-entered with the job in result[0] and
// state 7.
__c.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 7;
return;
case 1:
//if
this.state = 6;
if (_j._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
__c.ReturnFromResumableSub(this,(Object)(__c.True));
return;

case 5:
this.state = 6;
// A failure is logged and returned as False rather than thrown, so callers have to inspect the
// result.
parent._logger._write("Error from Pushover: "+_j._errormessage);
__c.ReturnFromResumableSub(this,(Object)(__c.False));
return;

case 6:
this.state = -1;
;
if (true) break;

case 7:
this.state = 1;
_j = (httpjob) result[0];
;

            }
        }
    }
}
/**
 * Empty handler named after the JobDone event that the WaitFor calls wait on; all result handling
 * happens inside the resumable subs.
 */
public static void  _jobdone(httpjob _j) throws Exception{
}
/**
 * Fetches the pending list but handles only its first message, then clears it; started for each
 * "!" frame.
 */
public static void  _downloadmessage() throws Exception{
new ResumableSub_downloadMessage(null).resume(ba, null);
}
// Escapes text so it can be embedded in a JSON string literal
private static String escapeJson(String text) {
// Null input yields an empty string.
if (text == null) return "";
StringBuilder sb = new StringBuilder(text.length());
for (char ch : text.toCharArray()) {
switch (ch) {
case '"': sb.append("\\\""); break;
case '\\': sb.append("\\\\"); break;
case '\n': sb.append("\\n"); break;
case '\r': sb.append("\\r"); break;
case '\t': sb.append("\\t"); break;
default:
if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch);
}
}
return sb.toString();
}
/**
 * States: 0 requests the list, 17 stores the job, 1 branches on success, 3 parses, 4 checks for
 * messages, 6 reads the first, 7/9/11 route it, 12 waits on the clear, 18 stores its result; a
 * failed fetch ends via 15 without logging.
 */
public static class ResumableSub_downloadMessage extends BA.ResumableSub {
public ResumableSub_downloadMessage(pushover parent) {
this.parent = parent;
}
pushover parent;
httpjob _job = null;
httpjob _j = null;
JSONParser _parser = null;
Map _root = null;
List _messages = null;
Map _colmessages = null;
int _id = 0;
String _app = "";
String _title = "";
String _message = "";
String _msg = "";
boolean _success = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_job = new httpjob();
_job._initialize(ba,"downloadMessages",pushover.getObject());
_job._download2("https://api.pushover.net/1/messages.json",new String[]{"secret",parent._poinfos.secret,"device_id",parent._poinfos.Deviceid});
__c.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 17;
return;
case 1:
//if
this.state = 16;
if (_j._success) { 
this.state = 3;
}else {
this.state = 15;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_root = new Map();
_root = _parser.NextObject();
_messages = new List();
_messages.setObject((java.util.List)(_root.Get((Object)("messages"))));
if (true) break;

case 4:
//if
this.state = 13;
if (_messages.getSize()>0) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
_colmessages = new Map();
// Only index 0 is handled; an empty list skips straight to the end without clearing anything.
_colmessages.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_messages.Get((int) (0))));
_id = (int)(BA.ObjectToNumber(_colmessages.Get((Object)("id"))));
_app = BA.ObjectToString(_colmessages.Get((Object)("app")));
_title = BA.ObjectToString(_colmessages.Get((Object)("title")));
_message = BA.ObjectToString(_colmessages.Get((Object)("message")));
if (true) break;

case 7:
//select
this.state = 12;
// A title of exactly "notify" selects case 0; any other title, including an empty one, takes the
// default branch.
switch (BA.switchObjectToInt(_title,"notify")) {
case 0: {
this.state = 9;
if (true) break;
}
default: {
this.state = 11;
if (true) break;
}
}
if (true) break;

case 9:
this.state = 12;
// For "notify" the body is forwarded unchanged with the flag False, unlike the default branch,
// which wraps it.
parent._notification._addtonotifylist(_message,__c.False);
 if (true) break;

case 11:
this.state = 12;
// For app "Home" and message "Door open" this builds {"force":true,"text":"Home: Door
// open","repeat":2}; escapeJson keeps quotes or newlines in either part from breaking the string
// literal.
_msg = "{\"force\":true,\"text\":\""+escapeJson(__c.SmartStringFormatter("",(Object)(_app)))+": "+escapeJson(__c.SmartStringFormatter("",(Object)(_message)))+"\",\"repeat\":2}";
parent._notification._addtonotifylist(_msg,__c.True);
 if (true) break;

case 12:
this.state = 13;
;
// The message is cleared after whichever branch ran, and the sub waits for that call to finish
// before ending.
__c.WaitFor("complete", ba, this, _deletemessage(_id));
this.state = 18;
return;
case 13:
this.state = 16;
;
if (true) break;

case 15:
this.state = 16;
 if (true) break;

case 16:
this.state = -1;
;
if (true) break;

case 17:
this.state = 1;
_j = (httpjob) result[0];
;
 if (true) break;

case 18:
this.state = 13;
this._success = (Boolean) result[0];
;

            }
        }
    }
}
/**
 * Empty handler named after the complete event that the WaitFor calls on _deletemessage wait for.
 */
public static void  _complete(boolean _success) throws Exception{
}
/**
 * Fetches every pending message and clears each by id in order, then connects the websocket; a
 * failed fetch connects nothing and may reset the stored credentials.
 */
public static void  _downloadmessages() throws Exception{
new ResumableSub_downloadMessages(null).resume(ba, null);
}
/**
 * The for loop is split across states: 4 sets index and count, 16 tests the index and loads the
 * current map, 6 waits on the clear, 18 stores its result, 17 increments; once the index reaches
 * the count control goes to 7.
 */
public static class ResumableSub_downloadMessages extends BA.ResumableSub {
public ResumableSub_downloadMessages(pushover parent) {
this.parent = parent;
}
pushover parent;
httpjob _job = null;
httpjob _j = null;
JSONParser _parser = null;
Map _root = null;
List _messages = null;
Map _colmessages = null;
int _id = 0;
boolean _success = false;
BA.IterableList messageGroup;
int messageIndex;
int messageCount;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_job = new httpjob();
_job._initialize(ba,"downloadMessages",pushover.getObject());
_job._download2("https://api.pushover.net/1/messages.json",new String[]{"secret",parent._poinfos.secret,"device_id",parent._poinfos.Deviceid});
__c.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 15;
return;
case 1:
//if
this.state = 14;
if (_j._success) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_root = new Map();
_root = _parser.NextObject();
_messages = new List();
_messages.setObject((java.util.List)(_root.Get((Object)("messages"))));
// A single Map wrapper is reused; state 16 points it at each message in turn.
_colmessages = new Map();
if (true) break;

case 4:
//for
this.state = 7;
messageGroup = _messages;
messageIndex = 0;
messageCount = messageGroup.getSize();
this.state = 16;
if (true) break;
case 6:
this.state = 17;
// Messages here are only cleared, not passed to the notification module.
_id = (int)(BA.ObjectToNumber(_colmessages.Get((Object)("id"))));
__c.WaitFor("complete", ba, this, _deletemessage(_id));
this.state = 18;
return;
case 7:
this.state = 14;
;
// Connecting happens only after every clear has finished, and also when the list was empty.
_connect();
if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
//if
this.state = 13;
if (_j._errormessage.contains("\"status\":0")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._logger._write("Error from Pushover: "+_j._errormessage);
parent._logger._write("Revert saved settings. Please wait");
_reset();
 if (true) break;

case 13:
this.state = 14;
;
 if (true) break;

case 14:
this.state = -1;
;
if (true) break;

case 15:
this.state = 1;
_j = (httpjob) result[0];
;
 if (true) break;
case 16:
this.state = 7;
if (messageIndex < messageCount) {
this.state = 6;
_colmessages.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(messageGroup.Get(messageIndex)));}
if (true) break;

case 17:
this.state = 16;
messageIndex++;
if (true) break;

case 18:
this.state = 17;
this._success = (Boolean) result[0];
;
if (true) break;
}
}
}
}
/**
 * Does nothing while the socket is connected; otherwise it initializes the socket, then either
 * loads saved credentials and downloads messages or starts the login chain.
 */
public static String  _initialize() throws Exception{
RandomAccessFile _file1 = null;
if (__c.Not(_pushsocket.getConnected())) { 
_pushsocket.Initialize(ba,"pushover");
if (__c.File.Exists(__c.File.getDirApp()+"/config","PushOver.bin")) { 
_file1 = new RandomAccessFile();
// Opened read-only; the record is read from the file start, the same offset _saveinfos writes it
// at.
_file1.Initialize(__c.File.getDirApp()+"/config","PushOver.bin",__c.True);
_poinfos = (_pushoverlogin)(_file1.ReadB4XObject(_file1.CurrentPosition));
_file1.Close();
// The login line needs the device id, so a record without one removes the file and, after _reset's
// one-second pause, reruns this method.
if (_poinfos.Deviceid== null) { 
_reset();
 if (true) return "";};
_downloadmessages();
 }else {
_logintoservice();
 };
 };
return "";
}
public static void  _logintoservice() throws Exception{
new ResumableSub_loginToService(null).resume(ba, null);
}
/**
 * States: 0 posts mail and password from settings, 11 stores the job, 1 branches, 3 reads status,
 * 6 keeps the credentials when status is 1, 9 logs an HTTP failure.
 */
public static class ResumableSub_loginToService extends BA.ResumableSub {
public ResumableSub_loginToService(pushover parent) {
this.parent = parent;
}
pushover parent;
httpjob _job = null;
httpjob _j = null;
JSONParser _parser = null;
Map _root = null;
int _status = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_job = new httpjob();
_job._initialize(ba,"login",pushover.getObject());
_job._postmultipart("https://api.pushover.net/1/users/login.json",__c.createMap(new Object[] {(Object)("email"),(Object)(parent._settings._getstring("POMail")),(Object)("password"),(Object)(parent._settings._getstring("POPass"))}),(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(__c.Null)));
__c.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 11;
return;
case 1:
//if
this.state = 10;
if (_j._success) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_root = new Map();
_root = _parser.NextObject();
_status = (int)(BA.ObjectToNumber(_root.Get((Object)("status"))));
if (true) break;

case 4:
//if
this.state = 7;
// A successful HTTP reply whose status is not 1 ends without saving, registering or logging.
if (_status==1) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._poinfos.secret = BA.ObjectToString(_root.Get((Object)("secret")));
// The id from the login reply is stored here, but registerDevice replaces it with the id returned
// at registration.
parent._poinfos.Deviceid = BA.ObjectToString(_root.Get((Object)("id")));
// Saved before registering, so the file already holds the secret even if registration fails.
_saveinfos();
_registerdevice();
 if (true) break;

case 7:
this.state = 10;
;
 if (true) break;

case 9:
this.state = 10;
parent._logger._write("Error from Pushover: "+_j._errormessage);
 if (true) break;

case 10:
this.state = -1;
;
if (true) break;

case 11:
this.state = 1;
_j = (httpjob) result[0];
;
 if (true) break;

            }
        }
    }
}
/**
 * Creates the socket and an empty record; must run before _initialize or any handler, since they
 * dereference both.
 */
public static String  _process_globals() throws Exception{
_pushsocket = new WebSocketClientWrapper();
_poinfos = new _pushoverlogin();
return "";
}
/**
 * The payload is decoded as UTF-8 and compared in full, so any frame other than a lone "!" is
 * ignored.
 */
public static String  _pushover_binarymessage(byte[] _data) throws Exception{
// A "!" frame signals that new messages are waiting on the server
if (__c.BytesToString(_data,(int) (0),_data.length,"UTF-8").equals("!")) { 
_downloadmessage();
 };
return "";
}
public static String  _pushover_closed(String _reason) throws Exception{
// Closure is logged only in verbose mode; no reconnect is attempted here.
if (_main._verbose) { 
_logger._write("Pushover socket closed: "+_reason);};
return "";
}
public static String  _pushover_connected() throws Exception{
String _login = "";
_logger._write("Pushover connected");
// Produces login:<device id>:<secret> followed by a newline, e.g. login:abc:xyz plus newline; both
// values must already be loaded from the file or set by the login chain.
_login = "login:"+_poinfos.Deviceid+":"+_poinfos.secret+"\n";
_pushsocket.SendText(_login);
return "";
}
public static void  _registerdevice() throws Exception{
new ResumableSub_registerDevice(null).resume(ba, null);
}
public static class ResumableSub_registerDevice extends BA.ResumableSub {
public ResumableSub_registerDevice(pushover parent) {
this.parent = parent;
}
pushover parent;
httpjob _job = null;
httpjob _j = null;
JSONParser _parser = null;
Map _root = null;
int _status = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_job = new httpjob();
_job._initialize(ba,"registerDevice",pushover.getObject());
// The device name is the MQTTprefix setting and os is the fixed value "O".
_job._postmultipart("https://api.pushover.net/1/devices.json",__c.createMap(new Object[] {(Object)("secret"),(Object)(parent._poinfos.secret),(Object)("name"),(Object)(parent._settings._get("MQTTprefix")),(Object)("os"),(Object)("O")}),(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(__c.Null)));
__c.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 15;
return;
case 1:
//if
this.state = 14;
if (_j._success) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_root = new Map();
_root = _parser.NextObject();
_status = (int)(BA.ObjectToNumber(_root.Get((Object)("status"))));
if (true) break;

case 4:
//if
this.state = 7;
if (_status==1) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
// The registered id replaces the one from login and is saved before messages are fetched.
parent._poinfos.Deviceid = BA.ObjectToString(_root.Get((Object)("id")));
_saveinfos();
_downloadmessages();
 if (true) break;

case 7:
this.state = 14;
;
 if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
//if
this.state = 13;
// A name already taken still lets messages be fetched with the stored id; state 13 follows either
// way, so the error is logged in both failure cases.
if (_j._errormessage.contains("has already been taken")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
_downloadmessages();
 if (true) break;

case 13:
this.state = 14;
parent._logger._write("Error from Pushover: "+_j._errormessage);
 if (true) break;

case 14:
this.state = -1;
;
if (true) break;

case 15:
this.state = 1;
_j = (httpjob) result[0];
;
 if (true) break;

            }
        }
    }
}
/**
 * Deletes PushOver.bin, logging the delete's boolean result, waits one second, then reruns
 * _initialize, which finds no file and starts login if the socket is not connected.
 */
public static void  _reset() throws Exception{
new ResumableSub_reset(null).resume(ba, null);
}
public static class ResumableSub_reset extends BA.ResumableSub {
public ResumableSub_reset(pushover parent) {
this.parent = parent;
}
pushover parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
__c.Log(BA.ObjectToString(__c.File.Delete(__c.File.getDirApp()+"/config","PushOver.bin")));
__c.Sleep(ba,this,1000);
this.state = 1;
return;
case 1:
this.state = -1;
_initialize();

            }
        }
    }
}
/**
 * Writes _poinfos at the current position of a freshly opened writable handle, i.e. the file
 * start, where _initialize reads it back.
 */
public static String  _saveinfos() throws Exception{
RandomAccessFile _file1 = null;
_file1 = new RandomAccessFile();
_file1.Initialize(__c.File.getDirApp()+"/config","PushOver.bin",__c.False);
_file1.WriteB4XObject((Object)(_poinfos),_file1.CurrentPosition);
_file1.Close();
return "";
}
}
