/*
 * Runs a caller-ID monitor for a Fritz!Box router. It reads a phonebook from the file
 * config/fritzbox in the app directory, opens a TCP connection to the configured address, and
 * turns RING messages into notifications that name the caller. _callmonitor is the entry point: it
 * loads the phonebook with _loadjson, or with _loadmap when the text is not JSON, and the loading
 * paths hand over to _connect. The socket's connected event wraps its streams in AsyncStreams,
 * whose data and terminate events arrive in the fritzboxastream handlers. The socket, the stream,
 * the number-to-name map and the last phonebook text read are shared static fields, and
 * _process_globals must run first to create them.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

public class fritzbox {
public static fritzbox mostCurrent = new fritzbox();
/**
 * Module context used to raise events and, in the catch blocks below, to record the last
 * exception.
 */
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.fritzbox", null);
 static {
		
        // Registers this class's methods so that events raised by name, such as the socket and
        // stream events, can reach the handlers below.
        ba.loadHtSubs(fritzbox.class);
	if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.fritzbox", ba);
		}
}
    

	public static Class<?> getObject() {
		return fritzbox.class;
	}

public static Common __c = null;
/**
 * Replaced by a fresh Initialize on every _connect; _astream wraps its streams only after a
 * successful connect.
 */
public static SocketWrapper _fritzsocket = null;
public static AsyncStreams _astream = null;
/**
 * Maps a normalized phone number to the contact name shown in the notification.
 */
public static Map _telefonbuch = null;
/**
 * Last phonebook text read from the config file; the next _callmonitor compares the file against
 * it.
 */
public static String _fritzfilephonebook = "";
public static dateutils _dateutils = null;
public static main _main = null;
public static settings _settings = null;
public static icondownloader _icondownloader = null;
public static matrix _matrix = null;
public static sleepmode _sleepmode = null;
public static alarmclock _alarmclock = null;
public static analytic _analytic = null;
public static api_settings _api_settings = null;
public static basics _basics = null;
public static cloudconnection _cloudconnection = null;
public static compareobject _compareobject = null;
public static drawing _drawing = null;
public static functions _functions = null;
public static httputils2service _httputils2service = null;
public static logger _logger = null;
public static mqtt_broker _mqtt_broker = null;
public static mqtt_client _mqtt_client = null;
public static nodeserver _nodeserver = null;
public static notification _notification = null;
public static oauthhelper _oauthhelper = null;
public static periphery _periphery = null;
public static polling _polling = null;
public static pushover _pushover = null;
public static stopuhr _stopuhr = null;
public static telegrambot _telegrambot = null;
public static temporaryapp _temporaryapp = null;
public static timerapp _timerapp = null;
public static webserver _webserver = null;
public static webutils _webutils = null;
public static yeelightcontroller _yeelightcontroller = null;
public static b4xcollections _b4xcollections = null;
/**
 * When _yes is false, or the install is not premium, loading is skipped and control drops to the
 * end, which closes a connected monitor. With _yes on a premium install and no phonebook file, it
 * connects without loading a phonebook.
 */
public static String  _callmonitor(boolean _yes) throws Exception{
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _fritzmap = null;
if (_yes) { 
if (_functions._ispremium) { 
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","fritzbox")) { 
 // the stored phonebook differs from the loaded one: (re)start the call monitor
if ((_fritzfilephonebook).equals(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","fritzbox")) == false) { 
if (_fritzsocket.getConnected()) { 
_fritzsocket.Close();
_astream.Close();
_logger._write("Restarting Fritz!Box CallMonitor...");
 }else {
_logger._write("Starting Fritz!Box CallMonitor...");
 };
 };
// Runs on every call while the file exists, so the phonebook is rebuilt and _connect runs again
// (closing a connected monitor first) even when the file is unchanged; only the log above depends
// on a change.
_telefonbuch.Initialize();
_fritzfilephonebook = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","fritzbox");
// Text shorter than 10 characters counts as no phonebook, so the freshly initialized map stays
// empty and every caller is shown by number.
if (_fritzfilephonebook.length()<10) { 
_logger._write("No Phonebook found");
_connect();
 }else {
_logger._write("Loading Fritz!Box phonebook..");
// Only a failure in this first parse falls back to _loadmap. Errors inside _loadjson are caught
// there and never reach this catch.
try { 
_parser = new JSONParser();
_parser.Initialize(_fritzfilephonebook);
_fritzmap = new anywheresoftware.b4a.objects.collections.Map();
 // parsing here only checks that the phonebook is valid JSON
_fritzmap = _parser.NextObject();
_loadjson(_fritzfilephonebook);
} 
       catch (Exception e) {
			ba.setLastException(e);
_logger._write("Phonebook isnt a valid JSON. Try loading as Map..");
// Reads the same file again, this time as key/value pairs.
_loadmap();
 };
 };
 // Returns here because the loaders already call _connect, so the _connect below must not run a
 // second time.
 return "";
 };
// Reached only when the config file is missing.
_connect();
 return "";
 };
 };
if (_fritzsocket.getConnected()) { 
// Queued output is flushed before the stream closes, and then the socket itself is closed.
_astream.SendAllAndClose();
_fritzsocket.Close();
 };
 return "";
}
public static String  _connect() throws Exception{
_logger._write("Connecting to Fritz!Box...");
// A monitor that is still connected is closed first, so starting again leaves no connection open.
if (_fritzsocket.getConnected()) { 
_fritzsocket.Close();
_astream.Close();
 };
// The prefix "fritzbox" routes the connect result to _fritzbox_connected.
_fritzsocket.Initialize("fritzbox");
// Connects to port 1012 at the address stored under the settings key FritzBoxIP. The outcome
// arrives later through the connected event, not as a return value.
_fritzsocket.Connect(ba,BA.ObjectToString(_settings._get("FritzBoxIP")),(int) (1012),(int) (0));
return "";
}
public static String  _fritzbox_connected(boolean _success) throws Exception{
if (_success) { 
_logger._write("Connected to Fritz!Box");
// The prefix "fritzboxAstream" routes received bytes to _fritzboxastream_newdata and the end of
// the stream to _fritzboxastream_terminated.
_astream.Initialize(ba,(java.io.InputStream)(_fritzsocket.getInputStream()),(java.io.OutputStream)(_fritzsocket.getOutputStream()),"fritzboxAstream");
 }else {
// Failure only logs, so the socket stays unconnected until _callmonitor or _connect runs again.
_logger._write("Cannot connect to Fritz!Box");
 };
return "";
}
public static String  _fritzboxastream_newdata(byte[] _buffer) throws Exception{
String _msg = "";
String[] _split = null;
_msg = anywheresoftware.b4a.keywords.Common.BytesToString(_buffer,(int) (0),_buffer.length,"UTF8");
// Any buffer that contains RING is handled, and every other message is ignored.
if (_msg.contains("RING")) { 
 // call monitor fields are separated by ';', index 3 holds the caller number
_split = anywheresoftware.b4a.keywords.Common.Regex.Split(";",_msg);
// For example, a message "a;RING;0;030123;…" yields "030123" at index 3. An empty field becomes
// "Unknown Caller", which is then shown as plain text unless the map has that key.
if ((_split[(int) (3)]).equals("")) { 
_split[(int) (3)] = "Unknown Caller";
 };
// When the map is uninitialized or empty, the lookup is skipped and the raw number is shown.
if (_telefonbuch.IsInitialized() && _telefonbuch.getSize()>0) { 
// The lookup is an exact string match against keys stored with a leading +49 or 0049 replaced by
// 0, so a number reported as +4930123 would not match a stored 030123.
if (_telefonbuch.ContainsKey((Object)(_split[(int) (3)]))) { 
// Backslashes and quotes in the name are escaped so the notification stays valid JSON; a"b becomes
// a\"b. A name found in the map is shown with color [0,255,50].
_notification._addtonotifylist("{\"force\":true,\"icon\":352,\"text\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_telefonbuch.Get((Object)(_split[(int) (3)]))).replace("\\","\\\\").replace("\"","\\\"")+"\",\"repeat\":3,\"color\":[0,255,50]}",anywheresoftware.b4a.keywords.Common.True);
 }else {
// A number with no match is shown as it arrived, with the color [0,255,25].
_notification._addtonotifylist("{\"force\":true,\"icon\":352,\"text\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_split[(int) (3)])).replace("\\","\\\\").replace("\"","\\\"")+"\",\"repeat\":3,\"color\":[0,255,25]}",anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
_notification._addtonotifylist("{\"force\":true,\"icon\":352,\"text\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_split[(int) (3)])).replace("\\","\\\\").replace("\"","\\\"")+"\",\"repeat\":3,\"color\":[0,255,25]}",anywheresoftware.b4a.keywords.Common.True);
 };
 };
return "";
}
public static String  _fritzboxastream_terminated() throws Exception{
if (_main._verbose) { 
// Logs only when main's verbose flag is set.
_logger._write("Fritz!Box Call Monitor closed");
 };
return "";
}
/**
 * Accepts two layouts: a top-level phonebook list of contacts, or phonebooks.phonebook.contact
 * holding a list (or its one contact). Each number becomes a key mapped to the contact's realName,
 * and a later contact with the same number overwrites the earlier name.
 */
public static String  _loadjson(String _input) throws Exception{
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _fritzmap = null;
anywheresoftware.b4a.objects.collections.Map _phonebooks = null;
anywheresoftware.b4a.objects.collections.Map _phonebook = null;
anywheresoftware.b4a.objects.collections.Map _contact = null;
String _realname = "";
anywheresoftware.b4a.objects.collections.Map _telephony = null;
anywheresoftware.b4a.objects.collections.Map _number = null;
String _num = "";
anywheresoftware.b4a.objects.collections.List _numlist = null;
anywheresoftware.b4a.objects.collections.Map _entry = null;
anywheresoftware.b4a.objects.collections.List _contactlist = null;
try { 
_parser = new JSONParser();
_parser.Initialize(_input);
_fritzmap = new anywheresoftware.b4a.objects.collections.Map();
// NextObject expects the text to begin with a JSON object.
_fritzmap = _parser.NextObject();
if (_fritzmap.ContainsKey((Object)("phonebook"))) { 
_contactlist = new anywheresoftware.b4a.objects.collections.List();
_contactlist.setObject((java.util.List)(_fritzmap.Get((Object)("phonebook"))));
_contact = new anywheresoftware.b4a.objects.collections.Map();
final anywheresoftware.b4a.BA.IterableList _contactitems = _contactlist;
final int _contactcount = _contactitems.getSize()
;int _contactindex = 0;
;
for (; _contactindex < _contactcount;_contactindex++){
// The same wrapper objects are re-pointed at each element with setObject rather than newly
// created.
_contact.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_contactitems.Get(_contactindex)));
// Each contact has its own try, so a contact without person or telephony, or of another shape, is
// logged and skipped while the rest still load.
try { 
_entry = new anywheresoftware.b4a.objects.collections.Map();
_entry.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_contact.Get((Object)("person"))));
_realname = BA.ObjectToString(_entry.Get((Object)("realName")));
_telephony = new anywheresoftware.b4a.objects.collections.Map();
_telephony.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_contact.Get((Object)("telephony"))));
 // a contact holds either a single number map or a list of number maps
if (_telephony.Get((Object)("number")) instanceof anywheresoftware.b4a.objects.collections.Map.MyMap) { 
_number = new anywheresoftware.b4a.objects.collections.Map();
_number.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_telephony.Get((Object)("number"))));
 // store numbers with a leading 0 instead of a leading German country prefix
_num = BA.ObjectToString(_number.Get((Object)("#text"))).replaceFirst("^\\+49","0").replaceFirst("^0049","0");
_telefonbuch.Put((Object)(_num),(Object)(_realname));
 }else {
_numlist = new anywheresoftware.b4a.objects.collections.List();
_numlist.setObject((java.util.List)(_telephony.Get((Object)("number"))));
_number = new anywheresoftware.b4a.objects.collections.Map();
final anywheresoftware.b4a.BA.IterableList _numberitems = _numlist;
final int _numbercount = _numberitems.getSize()
;int _numberindex = 0;
;
for (; _numberindex < _numbercount;_numberindex++){
_number.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_numberitems.Get(_numberindex)));
// Number maps without #text are skipped.
if (_number.ContainsKey((Object)("#text"))) { 
// For example, "+49301234" and "0049301234" both become "0301234", and a number already starting
// with 0 stays unchanged.
_num = BA.ObjectToString(_number.Get((Object)("#text"))).replaceFirst("^\\+49","0").replaceFirst("^0049","0");
_telefonbuch.Put((Object)(_num),(Object)(_realname));
 };
 }
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.Log("Error while reading Fritz!Box Phonebook");
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 }
}
;
// Connects only after the whole list is read. The logged count is the map size, which counts
// distinct numbers, not contacts.
_connect();
_logger._write(BA.NumberToString(_telefonbuch.getSize())+" contacts extracted");
 }else {
_phonebooks = new anywheresoftware.b4a.objects.collections.Map();
_phonebooks.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_fritzmap.Get((Object)("phonebooks"))));
_phonebook = new anywheresoftware.b4a.objects.collections.Map();
_phonebook.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_phonebooks.Get((Object)("phonebook"))));
// a phonebook of one contact holds that contact itself, not a list: it is read as a list of one
if (_phonebook.Get((Object)("contact")) instanceof anywheresoftware.b4a.objects.collections.Map.MyMap) { 
_contactlist = new anywheresoftware.b4a.objects.collections.List();
_contactlist.Initialize();
_contactlist.Add(_phonebook.Get((Object)("contact")));
// Writes the wrapped list back into the phonebook map so the list check below picks it up.
_phonebook.Put((Object)("contact"),(Object)(_contactlist.getObject()));
 };
if (_phonebook.Get((Object)("contact")) instanceof java.util.List) { 
_contactlist = new anywheresoftware.b4a.objects.collections.List();
_contactlist.setObject((java.util.List)(_phonebook.Get((Object)("contact"))));
_contact = new anywheresoftware.b4a.objects.collections.Map();
final anywheresoftware.b4a.BA.IterableList _contactitems = _contactlist;
final int _contactcount = _contactitems.getSize()
;int _contactindex = 0;
;
for (; _contactindex < _contactcount;_contactindex++){
_contact.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_contactitems.Get(_contactindex)));
try { 
_entry = new anywheresoftware.b4a.objects.collections.Map();
_entry.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_contact.Get((Object)("person"))));
_realname = BA.ObjectToString(_entry.Get((Object)("realName")));
_telephony = new anywheresoftware.b4a.objects.collections.Map();
_telephony.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_contact.Get((Object)("telephony"))));
if (_telephony.Get((Object)("number")) instanceof anywheresoftware.b4a.objects.collections.Map.MyMap) { 
_number = new anywheresoftware.b4a.objects.collections.Map();
_number.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_telephony.Get((Object)("number"))));
_num = BA.ObjectToString(_number.Get((Object)("#text"))).replaceFirst("^\\+49","0").replaceFirst("^0049","0");
_telefonbuch.Put((Object)(_num),(Object)(_realname));
 }else {
_numlist = new anywheresoftware.b4a.objects.collections.List();
_numlist.setObject((java.util.List)(_telephony.Get((Object)("number"))));
_number = new anywheresoftware.b4a.objects.collections.Map();
final anywheresoftware.b4a.BA.IterableList _numberitems = _numlist;
final int _numbercount = _numberitems.getSize()
;int _numberindex = 0;
;
for (; _numberindex < _numbercount;_numberindex++){
_number.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_numberitems.Get(_numberindex)));
if (_number.ContainsKey((Object)("#text"))) { 
_num = BA.ObjectToString(_number.Get((Object)("#text"))).replaceFirst("^\\+49","0").replaceFirst("^0049","0");
_telefonbuch.Put((Object)(_num),(Object)(_realname));
 };
 }
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.Log("Error while reading Fritz!Box Phonebook");
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 }
}
;
_connect();
_logger._write(BA.NumberToString(_telefonbuch.getSize())+" contacts extracted");
 };
 };
 } 
       catch (Exception e) {
			// Errors outside a single contact land here, such as text that matches neither layout.
			// The monitor still connects with whatever numbers were already loaded.
			ba.setLastException(e);
_logger._write("Error while reading Fritz!Box Phonebook");
_logger._write(anywheresoftware.b4a.keywords.Common.LastException(ba).getObject());
_connect();
 };
return "";
}
public static String  _loadmap() throws Exception{
try { 
// Replaces the map object that _callmonitor initialized. Keys are used as they appear in the file,
// without the +49 or 0049 normalization that _loadjson applies.
_telefonbuch = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","fritzbox");
_logger._write(BA.NumberToString(_telefonbuch.getSize())+" contacts extracted");
// Connects whether or not reading succeeded, the same as the catch below.
_connect();
 } 
       catch (Exception e) {
			ba.setLastException(e);
_logger._write("Error while reading Fritz!Box Phonebook");
_logger._write(anywheresoftware.b4a.keywords.Common.LastException(ba).getObject());
_connect();
 };
return "";
}
public static String  _process_globals() throws Exception{
_fritzsocket = new SocketWrapper();
_astream = new AsyncStreams();
_telefonbuch = new anywheresoftware.b4a.objects.collections.Map();
// An empty start value makes the first _callmonitor log a start whenever the file has content.
_fritzfilephonebook = "";
return "";
}
}
