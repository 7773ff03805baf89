/*
 * Receives notification JSON, queues it or shows it at once, and draws it on the matrix as
 * scrolling or centred text with an optional icon and progress bar. _addtonotifylist inspects the
 * JSON: "remove" deletes a queued entry by name, "force" stops the timers, pauses _main and
 * schedules showApp, and anything else is appended to _notificationlist, which _startnextapp takes
 * from the front one entry at a time. showApp copies the JSON's options into the shared static
 * fields and calls _run, which starts scrollText; scrollText asks _matrix to switch to this module
 * with tickOne as the first frame, then enables _scrolltimer so _scrolltext_tick draws one frame
 * per tick. The app ends through _externappduration_tick, which is reached when the text finishes
 * its passes, when _externapptimer fires or when showApp fails; it stops all three timers and asks
 * _main for the next app. _process_globals must run before _initialize, which loads the custom
 * apps that _addtocustomapp saves and _callbyid replays.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

/**
 * All state lives in static fields that every method and every resumable sub reads and writes, so
 * one notification's options stay in place until the next showApp overwrites them.
 */
public class notification extends Object{

    public static notification mostCurrent = new notification();
    /**
     * The BA instance passed to every Timer, to CallSubDelayed2 and to WaitFor. The timer event
     * names given in _initialize and _run ("scrolltext", "IconTimer", "externAppDuration") resolve
     * to the matching *_tick methods through the subs loaded here.
     */
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.notification", null);

    static {
        ba.loadHtSubs(notification.class);
        // The SHELL and CREATE events are raised only when ba is a ShellBA. With the StandardBA
        // created above, the block only loads the sub table.
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.notification", ba);
        }
    }
    public static Class<?> getObject() {
        return notification.class;
    }
    /**
     * Result of _addtonotifylist. Initialize resets success to false and msg to empty. A single
     * static instance is reused, so each call overwrites the object returned by the previous call.
     */
    public static class _response{
        public boolean IsInitialized;
        public boolean success;
        public String msg;
        public void Initialize() {
            IsInitialized = true;
            success = false;
            msg = "";
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);}}
    public static Common __c = null;
    /**
     * Ends the current app after its duration. _run re-initialises it on every show, so it is
     * uninitialised until the first _run, and showApp checks IsInitialized for that reason.
     */
    public static Timer _externapptimer = null;
    /**
     * Advances animated icon frames. _initialize sets a 500 ms interval, and an animated icon's
     * "tick" value replaces it.
     */
    public static Timer _icontimer = null;
    /**
     * Draws one frame per tick. Its interval comes from the ScrollSpeed setting or from the
     * notification's "scrollSpeed".
     */
    public static Timer _scrolltimer = null;
    /**
     * _savedtext holds the raw "text" value from showApp; _texttoscroll is the copy that
     * scrollText hands to the drawing code.
     */
    public static String _savedtext = "";
    public static String _texttoscroll = "";
    public static String _yeelighteffect = "";
    public static boolean _hideicon = false;
    public static boolean _moveicon = false;
    /**
     * _wait true means the app ends when the text has scrolled out, not at the end of its
     * duration. _counting marks that a "repeat" count was given.
     */
    public static boolean _wait = false;
    public static boolean _isanimated = false;
    /**
     * True from the moment a forced notification is accepted until scrollText has finished the
     * matrix switch. While it is set, further forced notifications are refused.
     */
    public static boolean _ispocessing = false;
    public static boolean _iconexists = false;
    public static boolean _logthis = false;
    public static boolean _counting = false;
    public static boolean _repeaticon = false;
    public static boolean _rainbow = false;
    /**
     * Maps an int custom-app ID to that app's raw JSON string.
     */
    public static Map _customappmap = null;
    /**
     * FIFO of raw JSON strings: _addtonotifylist appends, _startnextapp takes index 0, and
     * _applistsize is kept equal to its size after each change.
     */
    public static List _notificationlist = null;
    /**
     * One entry per animation frame. _icontimer_tick converts each entry to a string and parses it
     * as a JSON array of pixel values.
     */
    public static List _animicon = null;
    /**
     * The drawing code treats the icon as present only when this array is longer than 2. The
     * one-element array set at the start of showApp therefore hides any old icon until a new one
     * is loaded.
     */
    public static short[] _savedbitmap = null;
    /**
     * RGB triplet for the text, read as [r, g, b].
     */
    public static int[] _color = null;
    public static int[] _progresscolor = null;
    public static int[] _progressbackground = null;
    public static int _animcount = 0;
    public static int _yeelightrepeat = 0;
    public static int _mp3file = 0;
    public static int _duration = 0;
    /**
     * -1 disables the progress bar. Any other value is a bar length in pixels, already scaled by
     * showApp.
     */
    public static int _progress = 0;
    /**
     * -1 means no repeat count was given. The tick code then scrolls only text too wide to fit and
     * centres the rest.
     */
    public static int _scrollcount = 0;
    public static int _applistsize = 0;
    public static int _scrollsdone = 0;
    /**
     * X coordinate of the text's left edge, decremented by one on every scrolling frame.
     */
    public static int _scrollposition = 0;
    public static _response _response = null;
    public static dateutils _dateutils = null;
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
    public static de.lannefen.mqtt_broker _mqtt_broker = null;
    public static de.lannefen.mqtt_client _mqtt_client = null;
    public static de.lannefen.nodeserver _nodeserver = null;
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
    public static de.lannefen.b4xcollections _b4xcollections = null;
/**
 * A duplicate ID replaces the stored JSON. The whole map is rewritten to config/CustomApps on
 * every call, so the file always mirrors _customappmap.
 */
public static String  _addtocustomapp(int _id,String _data) throws Exception{
if (_main._verbose ) {
_logger._write ("Saving notification into Custom App Map at ID "+BA.NumberToString(_id));};
_customappmap.Put((Object)(_id),(Object)(_data));
File.WriteMap(File.getDirApp()+"/config","CustomApps",_customappmap);
return "";
}
/**
 * The JSON is parsed here only to read its control keys. The raw string is what gets queued or
 * passed to showApp, where it is parsed again.
 */
public static _response  _addtonotifylist(String _data,boolean _log) throws Exception{
JSONParser _js = null;
Map _root = null;
// Stored for showApp, which passes the negation of this flag to the icon downloader.
_logthis = _log;
// Resets the shared result object before any branch fills it in.
_response.Initialize();
if (_main._verbose  && _log) { 
_logger._write ("Receive notification data: \n"+_data);}
;
// Refuses before parsing anything, so a blocked state reports a failure even for invalid JSON.
if (_functions._dontproceed ()) { 
_logger._write ("ZzZ LANNEFEN blocked.. Cant show notification");
_response.success  = anywheresoftware.b4a.keywords.Common.False;
_response.msg  = "LANNEFEN blocked";
return _response;
 };
try { _js = new JSONParser();
_js.Initialize(_data);
_root = new Map();
_root = _js.NextObject();
// Cleared here and again in showApp so that a missing "duration" falls back to the AppDuration
// setting.
_duration = (int) (0);
// "remove" is checked before "force" and returns at once, so a message that holds both only
// removes. It reports success false, with msg telling that the entry was removed.
if (_root.ContainsKey((Object)("remove"))) { 
_deleteappfromqueue(BA.ObjectToString(_root.Get((Object)("remove"))));
_response.success  = anywheresoftware.b4a.keywords.Common.False;
_response.msg  = "Notification removed";
return _response;
 };
// A "force" key whose value is false takes the inner else branch and is queued just as if the key
// were absent.
if (_root.ContainsKey((Object)("force"))) { 
if (BA.ObjectToBoolean(_root.Get((Object)("force")))) { 
// A running stopwatch blocks forced notifications.
if (_stopuhr._isactive ) { 
_response.success  = anywheresoftware.b4a.keywords.Common.False;
_response.msg  = "Stopwatch is running";
return _response;
 };
// A forced notification is refused while one is still being set up or while the matrix is locked.
// Only an accepted one stops the timers and pauses main, so a refused one leaves the display
// running.
if (_ispocessing==anywheresoftware.b4a.keywords.Common.False && _matrix._lock ==anywheresoftware.b4a.keywords.Common.False) { 
// All three timers are stopped before _main is paused, so no old frame or duration tick fires
// while the new notification is being set up.
_scrolltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_externapptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_main._pause (anywheresoftware.b4a.keywords.Common.True);
if (_main._verbose  && _log) { 
_logger._write ("Force notification");};
_stop();
// Set after _stop, which clears it. scrollText clears it once the switch has completed, or the
// next app change does.
_ispocessing = anywheresoftware.b4a.keywords.Common.True;
// showApp runs later from the message queue, not inside this call. The response therefore reports
// acceptance only, and parse errors inside showApp never reach it.
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,notification.getObject(),"showApp",(Object)(_data));
_response.success  = anywheresoftware.b4a.keywords.Common.True;
return _response;
 }else {
if (_main._verbose ) { 
_logger._write ("ERROR: Last notification is still in progress, please try again");};
_response.success  = anywheresoftware.b4a.keywords.Common.False;
_response.msg  = "Youre sending too fast";
return _response;
 }
 }else {
if (_main._verbose  && _log) { 
_logger._write ("Add notification into Apploop");};
// Appended at the end, so the entry is shown after every notification already waiting.
_notificationlist.Add((Object)(_data));
_applistsize = _notificationlist.getSize();
 };
 }else {
if (_main._verbose  && _log) { 
_logger._write ("Add notification into Apploop");};
_notificationlist.Add((Object)(_data));
_applistsize = _notificationlist.getSize();
 };
_response.success  = anywheresoftware.b4a.keywords.Common.True;
return _response;
 } 
       catch (Exception e45) {
			// Any exception thrown inside the try, including one from parsing, is reported as
			// "invalid JSON" both in the response and on the "response" topic through
			// _mqtt_client.
			ba.setLastException(e45);
if (_main._verbose  && _log) { 
_logger._write ("Error while reading notification\n"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));};
_response.success  = anywheresoftware.b4a.keywords.Common.False;
_response.msg  = "invalid JSON";
_mqtt_client._send ("response","invalid JSON");
return _response;
 }
}
/**
 * Replays a stored custom app by queuing its JSON. It returns false only for a disabled app. An
 * unknown ID still returns true after queuing a forced placeholder notification.
 */
public static boolean  _callbyid(int _id) throws Exception{
JSONParser _js = null;
Map _root = null;
if (_customappmap.ContainsKey((Object)(_id))) { 
final String _data = BA.ObjectToString(_customappmap.Get((Object)(_id)));
_js = new JSONParser();
_js.Initialize(_data);
_root = new Map();
_root = _js.NextObject();
// Only a parsed boolean false disables the app. A missing key, true, or any other value lets it
// through.
if (_root.ContainsKey((Object)("enabled")) && (_root.Get((Object)("enabled"))).equals((Object)(anywheresoftware.b4a.keywords.Common.False))) { 
if (_main._verbose ) { 
_logger._write ("Custom App with ID "+BA.NumberToString(_id)+" is disabled");};
return anywheresoftware.b4a.keywords.Common.False;
 };
// Logging flag false keeps the verbose "Receive notification data" line out of the log for
// replays.
_addtonotifylist(_data,anywheresoftware.b4a.keywords.Common.False);
return anywheresoftware.b4a.keywords.Common.True;
 }else {
if (_main._verbose ) { 
_logger._write ("No data for Custom App with ID "+BA.NumberToString(_id)+" found");};
// The placeholder shows the text "ID <id>" with a fixed icon ID, and it is forced, so it goes
// through the force checks in _addtonotifylist.
_addtonotifylist(("\n\t\t\t\t\t{\n\t\t\"text\" : \"ID "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_id))+"\",\n\t\t\"icon\": 1060,\n\t\t\"force\": True\n\t\t}\n\t\t\t\t\t"),anywheresoftware.b4a.keywords.Common.False);
return anywheresoftware.b4a.keywords.Common.True;
 }
}
/**
 * Removes only the first queued entry whose "name" equals _name. Entries without a name are
 * skipped. Each entry is parsed again on every call, and a parse error propagates to the caller.
 */
public static String  _deleteappfromqueue(String _name) throws Exception{
int _i = 0;
JSONParser _jp = null;
Map _root = null;
{
final int step1 = 1;
// With an empty queue the limit is -1, so the loop does not run and only the "not found" log is
// written.
final int limit1 = (int) (_notificationlist.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit1 ;_i = _i + step1 ) {
_jp = new JSONParser();
_jp.Initialize(BA.ObjectToString(_notificationlist.Get(_i)));
_root = new Map();
_root = _jp.NextObject();
if (_root.ContainsKey((Object)("name"))) { 
if ((_root.Get((Object)("name"))).equals((Object)(_name))) { 
// Returning right after RemoveAt means the limit computed before the loop is never used on the
// shortened list.
_notificationlist.RemoveAt(_i);
_applistsize = _notificationlist.getSize();
if (_main._verbose ) { 
_logger._write ("temporary notification "+_name+" removed");};
return "";
 };
 };
 }
};
if (_main._verbose ) { 
_logger._write ("no temporary notification "+_name+" found");};
return "";
}
/**
 * Ends the current app. It is reached from the duration timer, from a finished scroll in either
 * tick routine, and from showApp's error handler.
 */
public static String  _externappduration_tick() throws Exception{
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_scrolltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_externapptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// Asks _main for the app after the current one. Choosing and starting it is up to _main.
_main._changeapp (_main._activeapp +1,"",anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Loads the next animation frame into _savedbitmap. The frame is drawn by the next scroll tick,
 * not here.
 */
public static String  _icontimer_tick() throws Exception{
JSONParser _js = null;
List _c = null;
int _val = 0;
try { _js = new JSONParser();
// Wraps before reading, so the index is always valid. With three frames the sequence is 0, 1, 2,
// then 3 > 2 resets to 0.
if (_animcount>_animicon.getSize()-1) { 
_animcount = (int) (0);
 };
_js.Initialize(BA.ObjectToString(_animicon.Get(_animcount)));
_c = new List();
_c = _js.NextArray();
// The frame is filled in a new array and then assigned in one step, so a tick never draws a
// half-filled bitmap.
final short[] _tmp = new short[_c.getSize()];
;
{
final int step3 = 1;
final int limit3 = (int) (_c.getSize()-1);
_val = (int) (0) ;
for (;_val <= limit3 ;_val = _val + step3 ) {
_tmp[_val] = (short) (BA.ObjectToNumber(_c.Get(_val)));
 }
};
_savedbitmap = _tmp;
} 
       catch (Exception e10) {
			ba.setLastException(e10);
anywheresoftware.b4a.keywords.Common.Log("Could not parse Icon in notification API (IconTimer). Stoping Renderer");
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
// A bad frame stops the animation, but the last good bitmap stays in _savedbitmap and is still
// drawn.
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
_animcount = (int) (_animcount+1);
return "";
}
/**
 * Requires _process_globals first, since every object used here is created there. Custom apps are
 * reloaded into _customappmap from config/CustomApps when that file exists.
 */
public static String  _initialize() throws Exception{
Map _tmp = null;
int _keys = 0;
_scrolltimer.Initialize(ba,"scrolltext",BA.ObjectToLongNumber(_settings._get ("ScrollSpeed")));
_notificationlist.Initialize();
// Default frame interval. An animated icon's "tick" replaces it in showApp.
_icontimer.Initialize(ba,"IconTimer",(long)(500));
_response.Initialize();
_customappmap.Initialize();
if (File.Exists(File.getDirApp()+"/config","CustomApps")) { 
_tmp = new Map();
_tmp = File.ReadMap(File.getDirApp()+"/config","CustomApps");
{
final anywheresoftware.b4a.BA.IterableList group3 = _tmp.Keys();
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
// The file round trip gives back string keys. Each key is converted to int so that _callbyid's int
// lookups match, and the value is read back with the key's string form.
_keys = (int)(BA.ObjectToNumber(group3.Get(index3)));
_customappmap.Put((Object)(_keys),_tmp.Get((Object)(_functions._tostring (_keys))));
 }
};
 };
return "";
}
/**
 * True disables all three timers. False enables all three, whether or not each one was running
 * before the pause.
 */
public static String  _pause(boolean _p) throws Exception{
if (_p==anywheresoftware.b4a.keywords.Common.True) { 
_scrolltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_externapptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else {
_scrolltimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_externapptimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Creates the timers, collections and response object and resets all state. Until it runs, those
 * fields are null.
 */
public static String  _process_globals() throws Exception{
_externapptimer = new Timer();
_icontimer = new Timer();
_scrolltimer = new Timer();
_savedtext = "";
_texttoscroll = "";
_yeelighteffect = "";
_hideicon = false;
_moveicon = false;
_wait = false;
_isanimated = false;
_ispocessing = false;
_iconexists = false;
_logthis = false;
_counting = false;
_repeaticon = false;
_rainbow = false;
_customappmap = new Map();
_notificationlist = new List();
_animicon = new List();
// Empty arrays keep the length > 2 icon check false before any notification has been shown.
_savedbitmap = new short[(int) (0)];
;
_color = new int[(int) (0)];
;
_progresscolor = new int[(int) (0)];
;
_progressbackground = new int[(int) (0)];
;
_animcount = (int) (0);
_yeelightrepeat = (int) (0);
_mp3file = (int) (0);
_duration = (int) (0);
_progress = (int) (0);
_scrollcount = (int) (0);
_applistsize = (int) (0);
_scrollsdone = (int) (0);
_scrollposition = (int) (0);
_response = new _response();
return "";
}
/**
 * Shows _savedtext with the given pass count. -1 means no count, as when showApp finds no usable
 * "repeat".
 */
public static String  _run(int _repeat) throws Exception{
_main._resetapptimer ();
_scrolltext(_savedtext,_repeat);
// A duration timer is armed only in time-based mode. With _wait true the app ends when the scroll
// finishes.
if (_wait==anywheresoftware.b4a.keywords.Common.False) { 
if (_duration>0) { 
// "duration" is given in seconds: 5 becomes a 5000 ms interval. 0 or less falls back to
// AppDuration × 1000.
_externapptimer.Initialize(ba,"externAppDuration",(long)(_duration*1000));
 }else {
_externapptimer.Initialize(ba,"externAppDuration",(long)(BA.ObjectToNumber(_settings._get ("AppDuration"))*1000));
 };
// scrollText returns at its WaitFor, so this timer starts when the matrix switch is requested, not
// when it completes.
_externapptimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Runs the resumable sub synchronously up to its WaitFor, then returns to the caller.
 */
public static void  _scrolltext(final String _s,final int _count) throws Exception{
ResumableSub_scrollText rsub = new ResumableSub_scrollText(null,_s,_count);
rsub.resume(ba, null);
}
/**
 * parent is always null here. Every parent.x access is a static field, which Java resolves without
 * dereferencing the reference.
 */
public static class ResumableSub_scrollText extends BA.ResumableSub {
public ResumableSub_scrollText(de.lannefen.notification parent,String _s,int _count) {
this.parent = parent;
this._s = _s;
this._count = _count;
}
de.lannefen.notification parent;
String _s;
int _count;
boolean _resp = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
// Starts a fresh pass count for this app.
parent._scrollcount = _count;
parent._scrollsdone = (int) (0);
// Pauses _main and stops _drawing so nothing else paints the matrix while the switch runs.
parent._main._pause (anywheresoftware.b4a.keywords.Common.True);
parent._drawing._stop ();
parent._texttoscroll = _s;
// Stays off for static icons. Only an animated icon re-enables it in state 3.
parent._icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
break;

case 1:
state = 4;
if (parent._isanimated && parent._iconexists) { 
state = 3;
}
break;

case 3:
state = 4;
// Loads the first frame immediately, so tickOne already has an animated bitmap to draw.
_icontimer_tick();
parent._icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
break;

case 4:
state = 5;
// The first pass starts one column right of the matrix (33 on a width of 32). Later passes restart
// at _main._matrixwidth.
parent._scrollposition = (int) (parent._main._matrixwidth +1);
break;

case 5:
state = 10;
// The colour flow runs only when showApp found a positive repeat in a two-element "yeelight" list.
if (parent._yeelightrepeat>0) { 
state = 7;
}
break;

case 7:
state = 10;
parent._yeelightcontroller._setcolorflow (parent._yeelightrepeat,parent._yeelighteffect);
break;

case 10:
state = 11;
// waits until the matrix has switched to this app
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._matrix._switchapp (notification.getObject(),"tickOne"));
this.state = 17;
return;

case 11:
state = 16;
// The sound starts only after the switch has completed. 0 means no sound.
if (parent._mp3file>0) { 
state = 13;
}
break;

case 13:
state = 16;
parent._matrix._playmp3 (parent._mp3file);
break;

case 16:
state = -1;
// Frame-by-frame drawing starts only now. Clearing _ispocessing here accepts the next forced
// notification once the switch is done.
parent._scrolltimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
parent._ispocessing = anywheresoftware.b4a.keywords.Common.False;
break;

case 17:
this.state = 11;
_resp = (Boolean) result[0];
break;

default:
break;
            }
        }
    }
}
public static void  _complete(boolean _gifs) throws Exception{
}
/**
 * Draws one frame in this order: clear, text, icon, progress bar, show. It ends the app when the
 * scroll is finished.
 */
public static String  _scrolltext_tick() throws Exception{
int _textlength = 0;
boolean _finish = false;
_matrix._clear ();
// The width is recomputed from _texttoscroll on every tick.
_textlength = _functions._calctextlength (_texttoscroll);
_finish = anywheresoftware.b4a.keywords.Common.False;
// With a pass count, the text scrolls whatever its width.
if (anywheresoftware.b4a.keywords.Common.Not(_scrollcount==-1)) { 
if (_rainbow) { 
_matrix._drawtext (_texttoscroll,_scrollposition,(int) (1),_matrix._rainbow ());
 }else {
_matrix._drawtext (_texttoscroll,_scrollposition,(int) (1),_color);
 };
_scrollposition = (int) (_scrollposition-1);
// The text is fully off the left edge once its left x is below minus its width. With a width of
// 20, the pass ends when the position reaches -21.
if (_scrollposition<0-_textlength) { 
_scrollsdone = (int) (_scrollsdone+1);
// With repeat 2 the app ends at the end of the second pass. Until then the text restarts at the
// right edge.
if (_scrollsdone==_scrollcount) { 
_finish = anywheresoftware.b4a.keywords.Common.True;
 }else 
{ if (_wait==anywheresoftware.b4a.keywords.Common.True && _counting==anywheresoftware.b4a.keywords.Common.False) { 
_finish = anywheresoftware.b4a.keywords.Common.True;
 }else {
_scrollposition = _main._matrixwidth ;
 }};
 };
 }else 
{ if (_savedbitmap.length>2) { 
if (_textlength>_main._matrixwidth -8) { 
if (_rainbow) { 
_matrix._drawtext (_texttoscroll,_scrollposition,(int) (1),_matrix._rainbow ());
 }else {
_matrix._drawtext (_texttoscroll,_scrollposition,(int) (1),_color);
 };
_scrollposition = (int) (_scrollposition-1);
if (_scrollposition<0-_textlength) { 
// Without a pass count, _wait ends the app after one pass. Otherwise the text loops until
// _externapptimer fires.
if (_wait==anywheresoftware.b4a.keywords.Common.True) { 
_finish = anywheresoftware.b4a.keywords.Common.True;
 }else {
_scrollposition = _main._matrixwidth ;
 };
 };
 }else {
if (_rainbow) { 
// Centres the text in the columns right of the icon. With a width of 32 and text width 10: 8 + 12
// - 5 = 15.
_matrix._drawtext (_texttoscroll,(int) (8+(_main._matrixwidth -8)/2.0-_textlength/2.0),(int) (1),_matrix._rainbow ());
 }else {
_matrix._drawtext (_texttoscroll,(int) (8+(_main._matrixwidth -8)/2.0-_textlength/2.0),(int) (1),_color);
 };
 }}else 
{ if (_textlength>_main._matrixwidth -8) { 
if (_rainbow) { 
_matrix._drawtext (_texttoscroll,_scrollposition,(int) (1),_matrix._rainbow ());
 }else {
_matrix._drawtext (_texttoscroll,_scrollposition,(int) (1),_color);
 };
_scrollposition = (int) (_scrollposition-1);
if (_scrollposition<0-_textlength) { 
if (_wait==anywheresoftware.b4a.keywords.Common.True) { 
_finish = anywheresoftware.b4a.keywords.Common.True;
 }else {
_scrollposition = _main._matrixwidth ;
 };
 };
 }else {
if (_rainbow) { 
// Centred across the full width. With a width of 32 and text width 10 the text starts at x = 11.
_matrix._drawtext (_texttoscroll,(int) ((_main._matrixwidth -_textlength)/2.0),(int) (1),_matrix._rainbow ());
 }else {
_matrix._drawtext (_texttoscroll,(int) ((_main._matrixwidth -_textlength)/2.0),(int) (1),_color);
 };
 }}};
// The icon is drawn after the text, so it covers any text in its 8×8 area.
if (_savedbitmap.length>2) { 
if (_moveicon==anywheresoftware.b4a.keywords.Common.True) { 
if (_hideicon==anywheresoftware.b4a.keywords.Common.False) { 
// A moving icon stays at x 0 while the text is right of 9. It then slides left with the text at x
// = position - 9, so position 5 draws it at -4.
if (_scrollposition>9) { 
_matrix._drawbmp ((int) (0),(int) (0),_savedbitmap,(int) (8),(int) (8));
 }else {
if (_scrollposition>-8) { 
_matrix._drawbmp ((int) (_scrollposition-9),(int) (0),_savedbitmap,(int) (8),(int) (8));
 };
// Position -8 draws nothing and does not hide. From -9, the icon hides until the text restarts,
// unless _repeaticon clears the flag again.
if (_scrollposition<-8) { 
if (_repeaticon==anywheresoftware.b4a.keywords.Common.True) { 
_hideicon = anywheresoftware.b4a.keywords.Common.False;
 }else {
_hideicon = anywheresoftware.b4a.keywords.Common.True;
 };
 };
 };
 };
 }else {
_matrix._drawbmp ((int) (0),(int) (0),_savedbitmap,(int) (8),(int) (8));
 };
 };
// The bar is on row 7. It starts at x 9 with an icon and at x 1 without, and its end is capped at
// _matrixwidth - 2.
if (_progress>-1) { 
if (_iconexists==anywheresoftware.b4a.keywords.Common.True) { 
if (anywheresoftware.b4a.keywords.Common.Not(_progressbackground== null)) { 
// The full-width background line is drawn first, so the progress line lands on top of it.
_matrix._drawline ((int) (9),(int) (7),_main._matrixwidth -2,(int) (7),_progressbackground);
_matrix._drawline ((int) (9),(int) (7),(int) (anywheresoftware.b4a.keywords.Common.Min(9+_progress,_main._matrixwidth -2)),(int) (7),_progresscolor);
 }else {
_matrix._drawline ((int) (9),(int) (7),(int) (anywheresoftware.b4a.keywords.Common.Min(9+_progress,_main._matrixwidth -2)),(int) (7),_progresscolor);
 };
 }else {
if (anywheresoftware.b4a.keywords.Common.Not(_progressbackground== null)) { 
_matrix._drawline ((int) (1),(int) (7),_main._matrixwidth -2,(int) (7),_progressbackground);
_matrix._drawline ((int) (1),(int) (7),(int) (anywheresoftware.b4a.keywords.Common.Min(1+_progress,_main._matrixwidth -2)),(int) (7),_progresscolor);
 }else {
_matrix._drawline ((int) (1),(int) (7),(int) (anywheresoftware.b4a.keywords.Common.Min(1+_progress,_main._matrixwidth -2)),(int) (7),_progresscolor);
 };
 };
 };
// Shown before the finish check, so the last frame is visible before the app changes.
_matrix._show ();
if (_finish==anywheresoftware.b4a.keywords.Common.True) { 
_externappduration_tick();
 };
return "";
}
/**
 * Parses one notification's JSON into the shared fields and starts it through _run. A numeric icon
 * makes it return early at the download WaitFor.
 */
public static void  _showapp(final String _json) throws Exception{
ResumableSub_showApp rsub = new ResumableSub_showApp(null,_json);
rsub.resume(ba, null);
}
public static class ResumableSub_showApp extends BA.ResumableSub {
public ResumableSub_showApp(de.lannefen.notification parent,String _json) {
this.parent = parent;
this._json = _json;
}
de.lannefen.notification parent;
String _json;
/**
 * Locals are fields of the sub so they survive across the WaitFor.
 */
JSONParser _js = null;
Map _root = null;
List _c = null;
List _effect = null;
Map _icon = null;
List _iconroot = null;
short[] _bpm = null;
int _bm = 0;
/**
 * Loop counters for copying a raw icon list, which runs as states 116, 176, 118 and 177.
 */
int step12;
int limit12;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
            switch (state) {
                case -1:
return;

case 0:
state = 1;
parent._icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// The one-element array makes every draw skip the icon until a new one is set.
parent._savedbitmap = new short[]{(short) (0)};
break;

case 1:
state = 6;
// Returns without drawing anything and without changing timers or pause state.
if (parent._functions._dontproceed ()) { 
state = 3;
}
break;

case 3:
state = 6;
return;

case 6:
state = 7;
parent._hideicon = anywheresoftware.b4a.keywords.Common.False;
parent._duration = (int) (0);
break;

case 7:
state = 12;
// A string without "{" is dropped silently before any parsing.
if (anywheresoftware.b4a.keywords.Common.Not(_json.contains("{"))) { 
state = 9;
}
break;

case 9:
state = 12;
return;

case 12:
state = 13;
break;

case 13:
state = 18;
// On the first show the duration timer has not been initialised yet, so it is disabled only when
// it exists.
if (parent._externapptimer.IsInitialized()) { 
state = 15;
}
break;

case 15:
state = 18;
parent._externapptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
break;

case 18:
state = 19;
break;

case 19:
// parse errors from here on are handled in state 173
state = 174;
catchState = 173;
state = 21;
break;

case 21:
state = 22;
catchState = 173;
_js = new JSONParser();
_js.Initialize(_json);
_root = new Map();
_root = _js.NextObject();
break;

case 22:
state = 25;
// Nothing is shown without "text". _main is resumed, so its own display carries on.
if (anywheresoftware.b4a.keywords.Common.Not(_root.ContainsKey((Object)("text")))) { 
state = 24;
}
break;

case 24:
state = 25;
parent._main._pause (anywheresoftware.b4a.keywords.Common.False);
return;

case 25:
state = 26;
parent._savedtext = BA.ObjectToString(_root.Get((Object)("text")));
break;

case 26:
state = 31;
if (_root.ContainsKey((Object)("scrollSpeed"))) { 
state = 28;
}else {
state = 30;
}
break;

case 28:
state = 31;
// Each optional key either sets its field or resets it to a default. Since the fields are shared
// statics, a missing key would otherwise inherit the previous notification's value.
parent._scrolltimer.setInterval(BA.ObjectToLongNumber(_root.Get((Object)("scrollSpeed"))));
break;

case 30:
state = 31;
parent._scrolltimer.setInterval(BA.ObjectToLongNumber(parent._settings._get ("ScrollSpeed")));
break;

case 31:
state = 36;
if (_root.ContainsKey((Object)("rainbow"))) { 
state = 33;
}else {
state = 35;
}
break;

case 33:
state = 36;
parent._rainbow = BA.ObjectToBoolean(_root.Get((Object)("rainbow")));
break;

case 35:
state = 36;
parent._rainbow = anywheresoftware.b4a.keywords.Common.False;
break;

case 36:
state = 41;
if (_root.ContainsKey((Object)("color"))) { 
state = 38;
}else {
state = 40;
}
break;

case 38:
state = 41;
_c = new List();
_c.setObject((java.util.List)(_root.Get((Object)("color"))));
// Expects a list of at least three numbers. A shorter list throws and ends in the error handler at
// state 173.
parent._color = new int[]{(int) (BA.ObjectToNumber(_c.Get((int) (0)))),(int) (BA.ObjectToNumber(_c.Get((int) (1)))),(int) (BA.ObjectToNumber(_c.Get((int) (2))))};
break;

case 40:
state = 41;
parent._color = parent._matrix._textcolor ;
break;

case 41:
state = 44;
if (_root.ContainsKey((Object)("duration"))) { 
state = 43;
}
break;

case 43:
state = 44;
// Seconds. _run multiplies by 1000.
parent._duration = (int) (BA.ObjectToNumber(_root.Get((Object)("duration"))));
break;

case 44:
state = 70;
if (_root.ContainsKey((Object)("yeelight"))) { 
state = 46;
}else {
state = 69;
}
break;

case 46:
state = 47;
break;

case 47:
state = 67;
// Only a two-element list sets the effect. The first element must be a string and the second a
// value parsed as Integer; a repeat above 0 later triggers _setcolorflow.
if (_root.Get((Object)("yeelight")) instanceof java.util.List) { 
state = 49;
}else {
state = 66;
}
break;

case 49:
state = 50;
_effect = new List();
_effect.setObject((java.util.List)(_root.Get((Object)("yeelight"))));
break;

case 50:
state = 64;
if (_effect.getSize()==2) { 
state = 52;
}
break;

case 52:
state = 53;
break;

case 53:
state = 58;
if (_effect.Get((int) (0)) instanceof String) { 
state = 55;
}else {
state = 57;
}
break;

case 55:
state = 58;
parent._yeelighteffect = BA.ObjectToString(_effect.Get((int) (0)));
break;

case 57:
state = 58;
parent._yeelightrepeat = (int) (0);
break;

case 58:
state = 63;
if (_effect.Get((int) (1)) instanceof Integer) { 
state = 60;
}else {
state = 62;
}
break;

case 60:
state = 63;
parent._yeelightrepeat = (int) (BA.ObjectToNumber(_effect.Get((int) (1))));
break;

case 62:
state = 63;
parent._yeelightrepeat = (int) (0);
break;

case 63:
state = 64;
break;

case 64:
state = 67;
break;

case 66:
state = 67;
// Any other "yeelight" type turns the colour flow off.
parent._yeelightrepeat = (int) (0);
break;

case 67:
state = 70;
break;

case 69:
state = 70;
parent._yeelightrepeat = (int) (0);
break;

case 70:
state = 75;
if (_root.ContainsKey((Object)("moveIcon"))) { 
state = 72;
}else {
state = 74;
}
break;

case 72:
state = 75;
// moveIcon makes the icon slide out with the text. repeatIcon brings it back on each new pass in
// _scrolltext_tick.
parent._moveicon = BA.ObjectToBoolean(_root.Get((Object)("moveIcon")));
break;

case 74:
state = 75;
parent._moveicon = anywheresoftware.b4a.keywords.Common.False;
break;

case 75:
state = 80;
if (_root.ContainsKey((Object)("repeatIcon"))) { 
state = 77;
}else {
state = 79;
}
break;

case 77:
state = 80;
parent._repeaticon = BA.ObjectToBoolean(_root.Get((Object)("repeatIcon")));
break;

case 79:
state = 80;
parent._repeaticon = anywheresoftware.b4a.keywords.Common.False;
break;

case 80:
state = 85;
if (_root.ContainsKey((Object)("soundfile"))) { 
state = 82;
}else {
state = 84;
}
break;

case 82:
state = 85;
// A sound number handed to _playmp3 after the switch. 0 means none.
parent._mp3file = (int) (BA.ObjectToNumber(_root.Get((Object)("soundfile"))));
break;

case 84:
state = 85;
parent._mp3file = (int) (0);
break;

case 85:
state = 102;
if (_root.ContainsKey((Object)("name"))) { 
state = 87;
}else {
state = 95;
}
break;

case 87:
state = 88;
break;

case 88:
state = 93;
if (parent._main._verbose ) { 
state = 90;
}
break;

case 90:
state = 93;
parent._logger._write ("Switching to "+BA.ObjectToString(_root.Get((Object)("name"))));
break;

case 93:
state = 102;
// The active app's name is published, or a fixed text when the JSON has no name.
parent._mqtt_client._send ("activeApp",BA.ObjectToString(_root.Get((Object)("name"))));
break;

case 95:
state = 96;
break;

case 96:
state = 101;
if (parent._main._verbose ) { 
state = 98;
}
break;

case 98:
state = 101;
parent._logger._write ("Notification/CustomApp without name");
break;

case 101:
state = 102;
parent._mqtt_client._send ("activeApp","Notification/CustomApp without name");
break;

case 102:
state = 133;
// The icon is handled before the progress bar, because the bar scaling depends on _iconexists.
if (_root.ContainsKey((Object)("icon"))) { 
state = 104;
}else {
state = 132;
}
break;

case 104:
state = 105;
break;

case 105:
// icon may be an icon ID, a raw bitmap list or an animation map
state = 130;
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_root.Get((Object)("icon"))))) { 
state = 107;
}else if (_root.Get((Object)("icon")) instanceof java.util.List) { 
state = 115;
}else if (_root.Get((Object)("icon")) instanceof Map.MyMap) { 
state = 121;
}else {
state = 123;
}
break;

case 107:
state = 108;
// A numeric icon, given as a number or a numeric string, is fetched through _icondownloader. The
// resulting map arrives in state 175, then state 108 uses it.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._icondownloader._geticonmain ((int) (BA.ObjectToNumber(_root.Get((Object)("icon")))),"notification",anywheresoftware.b4a.keywords.Common.Not(parent._logthis)));
this.state = 175;
return;

case 108:
state = 113;
// A "tick" key marks an animation whose frames are in "data". Otherwise "data" is already the
// short[] bitmap.
if (_icon.ContainsKey((Object)("tick"))) { 
state = 110;
}else {
state = 112;
}
break;

case 110:
state = 113;
parent._isanimated = anywheresoftware.b4a.keywords.Common.True;
parent._animcount = (int) (0);
parent._animicon.setObject((java.util.List)(_icon.Get((Object)("data"))));
parent._icontimer.setInterval(BA.ObjectToLongNumber(_icon.Get((Object)("tick"))));
parent._icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
break;

case 112:
state = 113;
parent._isanimated = anywheresoftware.b4a.keywords.Common.False;
parent._savedbitmap = (short[])(_icon.Get((Object)("data")));
break;

case 113:
state = 130;
break;

case 115:
state = 116;
_iconroot = new List();
_iconroot.setObject((java.util.List)(_root.Get((Object)("icon"))));
// A raw list of pixel values is copied element by element into a new short[].
_bpm = new short[_iconroot.getSize()];
break;

case 116:
state = 119;
step12 = 1;
limit12 = (int) (_iconroot.getSize()-1);
_bm = (int) (0) ;
this.state = 176;
break;

case 118:
this.state = 177;
_bpm[_bm] = (short) (BA.ObjectToNumber(_iconroot.Get(_bm)));
break;

case 119:
state = 130;
parent._isanimated = anywheresoftware.b4a.keywords.Common.False;
parent._savedbitmap = _bpm;
break;

case 121:
state = 130;
_icon = new Map();
// A map given inline is treated as an animation: frames in "data", frame interval in ms in "tick".
_icon.setObject((Map.MyMap)(_root.Get((Object)("icon"))));
parent._isanimated = anywheresoftware.b4a.keywords.Common.True;
parent._animcount = (int) (0);
parent._animicon.setObject((java.util.List)(_icon.Get((Object)("data"))));
parent._icontimer.setInterval(BA.ObjectToLongNumber(_icon.Get((Object)("tick"))));
parent._icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
break;

case 123:
state = 124;
// Any other icon type, such as a non-numeric string, is logged and treated as no icon.
// _savedbitmap keeps its one-element placeholder.
parent._iconexists = anywheresoftware.b4a.keywords.Common.False;
break;

case 124:
state = 129;
if (parent._main._verbose ) { 
state = 126;
}
break;

case 126:
state = 129;
parent._logger._write ("No valid Icon");
break;

case 129:
state = 133;
parent._iconexists = anywheresoftware.b4a.keywords.Common.False;
break;

case 130:
state = 133;
// Reached by all three valid icon kinds.
parent._iconexists = anywheresoftware.b4a.keywords.Common.True;
break;

case 132:
state = 133;
parent._iconexists = anywheresoftware.b4a.keywords.Common.False;
break;

case 133:
state = 160;
if (_root.ContainsKey((Object)("progress"))) { 
state = 135;
}else {
state = 159;
}
break;

case 135:
state = 136;
break;

case 136:
state = 157;
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_root.Get((Object)("progress"))))) { 
state = 138;
}else {
state = 156;
}
break;

case 138:
state = 139;
// Capped at 100 here. A value like 150 becomes 100.
parent._progress = (int) (parent.__c.Min(BA.ObjectToNumber(_root.Get((Object)("progress"))),100));
break;

case 139:
state = 144;
if (_root.ContainsKey((Object)("progressColor"))) { 
state = 141;
}else {
state = 143;
}
break;

case 141:
state = 144;
_c = new List();
_c.setObject((java.util.List)(_root.Get((Object)("progressColor"))));
parent._progresscolor = new int[]{(int) (BA.ObjectToNumber(_c.Get((int) (0)))),(int) (BA.ObjectToNumber(_c.Get((int) (1)))),(int) (BA.ObjectToNumber(_c.Get((int) (2))))};
break;

case 143:
state = 144;
// Default bar colour is white. Without "progressBackground" the field is null and only the
// progress line is drawn.
parent._progresscolor = new int[]{(int) (255),(int) (255),(int) (255)};
break;

case 144:
state = 149;
if (_root.ContainsKey((Object)("progressBackground"))) { 
state = 146;
}else {
state = 148;
}
break;

case 146:
state = 149;
_c = new List();
_c.setObject((java.util.List)(_root.Get((Object)("progressBackground"))));
parent._progressbackground = new int[]{(int) (BA.ObjectToNumber(_c.Get((int) (0)))),(int) (BA.ObjectToNumber(_c.Get((int) (1)))),(int) (BA.ObjectToNumber(_c.Get((int) (2))))};
break;

case 148:
state = 149;
parent._progressbackground = (int[]) (parent.__c.Null);
break;

case 149:
state = 154;
if (parent._iconexists==anywheresoftware.b4a.keywords.Common.True) { 
state = 151;
}else {
state = 153;
}
break;

case 151:
state = 154;
// Percent to pixels across the _matrixwidth - 11 columns right of the icon. With a width of 32,
// 50% gives 50 / (100 / 21) = 10.5, truncated to 10.
parent._progress = (int) (parent.__c.Min(parent._progress,100)/(100/(double)(parent._main._matrixwidth -11)));
break;

case 153:
state = 154;
// Without an icon the bar spans _matrixwidth - 2 pixels. With a width of 32, 100% gives 30, and
// the end 1 + 30 is capped at 30.
parent._progress = (int) (parent.__c.Min(parent._progress,100)/(100/(double)(parent._main._matrixwidth -2)));
break;

case 154:
state = 157;
break;

case 156:
state = 157;
// A non-numeric progress value disables the bar the same way a missing one does.
parent._progress = (int) (-1);
parent._progresscolor = new int[]{(int) (255),(int) (0),(int) (0)};
break;

case 157:
state = 160;
break;

case 159:
state = 160;
parent._progress = (int) (-1);
parent._progresscolor = new int[]{(int) (255),(int) (0),(int) (0)};
break;

case 160:
state = 171;
if (_root.ContainsKey((Object)("repeat"))) { 
state = 162;
}else {
state = 170;
}
break;

case 162:
state = 163;
break;

case 163:
state = 168;
// "repeat" counts only for text longer than 6 characters. "Hello" with repeat 3 falls back to
// duration-based display.
if (parent._savedtext.length()>6) { 
state = 165;
}else {
state = 167;
}
break;

case 165:
state = 168;
parent._wait = anywheresoftware.b4a.keywords.Common.True;
parent._counting = anywheresoftware.b4a.keywords.Common.True;
// Pass-count mode: no duration timer is armed, and the app ends after the given number of passes.
_run((int) (BA.ObjectToNumber(_root.Get((Object)("repeat")))));
break;

case 167:
state = 168;
parent._wait = anywheresoftware.b4a.keywords.Common.False;
_run((int) (-1));
break;

case 168:
state = 171;
break;

case 170:
state = 171;
parent._wait = anywheresoftware.b4a.keywords.Common.False;
_run((int) (-1));
break;

case 171:
state = 174;
break;

case 173:
state = 174;
catchState = 0;
// Any exception after state 19 lands here. Ending the app moves the display on instead of leaving
// _main paused.
anywheresoftware.b4a.keywords.Common.Log("Error while reading notification-API Command (ShowApp)");
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
_externappduration_tick();
break;

case 174:
state = -1;
catchState = 0;
break;

case 175:
this.state = 108;
_icon = (Map) result[0];
break;

case 176:
this.state = 119;
// Loop test for copying the raw icon. With an empty list the limit is -1, and an empty bitmap is
// stored.
if ((step12 > 0 && _bm <= limit12) || (step12 < 0 && _bm >= limit12)) this.state = 118;
break;

case 177:
this.state = 176;
_bm = ((int)(0 + _bm + step12));
break;

default:
break;
}
} 
       catch (Exception e) {
			// catchState 0 means no handler is active, so the exception propagates. Otherwise
			// control jumps to the handler state on the next pass of the loop.
			if (catchState == 0)
				throw e;
			else {
				state = catchState;
				ba.setLastException(e);
			}
		}
}
}
}
/**
 * No-op on an empty queue. Otherwise it shows the front entry directly, not through the message
 * queue.
 */
public static String  _startnextapp() throws Exception{
if (_notificationlist.getSize()>0) { 
_showapp(BA.ObjectToString(_notificationlist.Get((int) (0))));
// Removed after _showapp returns, which happens at its first WaitFor or when it has finished.
_notificationlist.RemoveAt((int) (0));
_applistsize = _notificationlist.getSize();
 };
return "";
}
/**
 * Stops the timers and clears the processing flag. It leaves _main's pause state and the queue
 * unchanged.
 */
public static String  _stop() throws Exception{
_ispocessing = anywheresoftware.b4a.keywords.Common.False;
_scrolltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_externapptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Drawn as the matrix switch callback. It returns a wrapper so _switchapp can wait on it, and it
 * completes with true in the same call, since it has no waits.
 */
public static Common.ResumableSubWrapper  _tickone() throws Exception{
ResumableSub_tickOne rsub = new ResumableSub_tickOne(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_tickOne extends BA.ResumableSub {
public ResumableSub_tickOne(de.lannefen.notification parent) {
this.parent = parent;
}
de.lannefen.notification parent;
int _textlength = 0;
boolean _finish = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
{
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;}
case 0:
state = 1;
parent._matrix._clear ();
_textlength = parent._functions._calctextlength (parent._texttoscroll);
_finish = anywheresoftware.b4a.keywords.Common.False;
break;

case 1:
state = 60;
// Same text modes as _scrolltext_tick: a pass count scrolls any text, and -1 scrolls only text
// that does not fit.
if (anywheresoftware.b4a.keywords.Common.Not(parent._scrollcount==-1)) { 
state = 3;
}else {
state = 21;
}
break;

case 3:
state = 4;
parent._matrix._drawtext (parent._texttoscroll,parent._scrollposition,(int) (1),parent._color);
parent._scrollposition = (int) (parent._scrollposition-1);
break;

case 4:
state = 19;
if (parent._scrollposition<0-_textlength) { 
state = 6;
}
break;

case 6:
state = 7;
parent._scrollsdone = (int) (parent._scrollsdone+1);
break;

case 7:
state = 18;
// Reaching the pass count on this first frame sets _finish, which ends the app at state 110.
if (parent._scrollsdone==parent._scrollcount) { 
state = 9;
}else {
state = 11;
}
break;

case 9:
state = 18;
_finish = anywheresoftware.b4a.keywords.Common.True;
break;

case 11:
state = 12;
break;

case 12:
state = 17;
if (parent._wait==anywheresoftware.b4a.keywords.Common.True && parent._counting==anywheresoftware.b4a.keywords.Common.False) { 
state = 14;
}else {
state = 16;
}
break;

case 14:
state = 17;
_finish = anywheresoftware.b4a.keywords.Common.True;
break;

case 16:
state = 17;
parent._scrollposition = parent._main._matrixwidth ;
break;

case 17:
state = 18;
break;

case 18:
state = 19;
break;

case 19:
state = 60;
break;

case 21:
state = 22;
break;

case 22:
state = 59;
if (parent._savedbitmap.length>2) { 
state = 24;
}else {
state = 42;
}
break;

case 24:
state = 25;
break;

case 25:
state = 40;
// Here, as in _scrolltext_tick, text wider than _matrixwidth - 8 scrolls, and only _color is used
// (rainbow is not applied).
if (_textlength>parent._main._matrixwidth -8) { 
state = 27;
}else {
state = 39;
}
break;

case 27:
state = 28;
parent._matrix._drawtext (parent._texttoscroll,parent._scrollposition,(int) (1),parent._color);
parent._scrollposition = (int) (parent._scrollposition-1);
break;

case 28:
state = 37;
if (parent._scrollposition<0-_textlength) { 
state = 30;
}
break;

case 30:
state = 31;
break;

case 31:
state = 36;
if (parent._wait==anywheresoftware.b4a.keywords.Common.True) { 
state = 33;
}else {
state = 35;
}
break;

case 33:
state = 36;
_finish = anywheresoftware.b4a.keywords.Common.True;
break;

case 35:
state = 36;
parent._scrollposition = parent._main._matrixwidth ;
break;

case 36:
state = 37;
break;

case 37:
state = 40;
break;

case 39:
state = 40;
// Centres the text right of the icon, with the same formula as _scrolltext_tick.
parent._matrix._drawtext (parent._texttoscroll,(int) (8+(parent._main._matrixwidth -8)/2.0-_textlength/2.0),(int) (1),parent._color);
break;

case 40:
state = 59;
break;

case 42:
state = 43;
break;

case 43:
state = 58;
if (_textlength>parent._main._matrixwidth -8) { 
state = 45;
}else {
state = 57;
}
break;

case 45:
state = 46;
parent._matrix._drawtext (parent._texttoscroll,parent._scrollposition,(int) (1),parent._color);
parent._scrollposition = (int) (parent._scrollposition-1);
break;

case 46:
state = 55;
if (parent._scrollposition<0-_textlength) { 
state = 48;
}
break;

case 48:
state = 49;
break;

case 49:
state = 54;
if (parent._wait==anywheresoftware.b4a.keywords.Common.True) { 
state = 51;
}else {
state = 53;
}
break;

case 51:
state = 54;
_finish = anywheresoftware.b4a.keywords.Common.True;
break;

case 53:
state = 54;
parent._scrollposition = parent._main._matrixwidth ;
break;

case 54:
state = 55;
break;

case 55:
state = 58;
break;

case 57:
state = 58;
// Centred across the full width when there is no icon.
parent._matrix._drawtext (parent._texttoscroll,(int) ((parent._main._matrixwidth -_textlength)/2.0),(int) (1),parent._color);
break;

case 58:
state = 59;
break;

case 59:
state = 60;
break;

case 60:
state = 86;
if (parent._savedbitmap.length>2) { 
state = 62;
}
break;

case 62:
state = 63;
break;

case 63:
state = 85;
if (parent._moveicon==anywheresoftware.b4a.keywords.Common.True) { 
state = 65;
}else {
state = 84;
}
break;

case 65:
state = 66;
break;

case 66:
state = 82;
if (parent._hideicon==anywheresoftware.b4a.keywords.Common.False) { 
state = 68;
}
break;

case 68:
state = 69;
break;

case 69:
state = 81;
// Same sliding rule as _scrolltext_tick: fixed at x 0 while the position is above 9, then x =
// position - 9.
if (parent._scrollposition>9) { 
state = 71;
}else {
state = 73;
}
break;

case 71:
state = 81;
parent._matrix._drawbmp ((int) (0),(int) (0),parent._savedbitmap,(int) (8),(int) (8));
break;

case 73:
state = 74;
break;

case 74:
state = 77;
if (parent._scrollposition>-8) { 
state = 76;
}
break;

case 76:
state = 77;
parent._matrix._drawbmp ((int) (parent._scrollposition-9),(int) (0),parent._savedbitmap,(int) (8),(int) (8));
break;

case 77:
state = 80;
if (parent._scrollposition<-8) { 
state = 79;
}
break;

case 79:
state = 80;
// Sets _hideicon without checking _repeaticon.
parent._hideicon = anywheresoftware.b4a.keywords.Common.True;
break;

case 80:
state = 81;
break;

case 81:
state = 82;
break;

case 82:
state = 85;
break;

case 84:
state = 85;
parent._matrix._drawbmp ((int) (0),(int) (0),parent._savedbitmap,(int) (8),(int) (8));
break;

case 85:
state = 86;
break;

case 86:
state = 107;
// The bar is drawn exactly as in _scrolltext_tick, from x 9 or x 1 on row 7.
if (parent._progress>-1) { 
state = 88;
}
break;

case 88:
state = 89;
break;

case 89:
state = 106;
if (parent._iconexists==anywheresoftware.b4a.keywords.Common.True) { 
state = 91;
}else {
state = 99;
}
break;

case 91:
state = 92;
break;

case 92:
state = 97;
if (parent.__c.Not(parent._progressbackground== null)) { 
state = 94;
}else {
state = 96;
}
break;

case 94:
state = 97;
parent._matrix._drawline ((int) (9),(int) (7),parent._main._matrixwidth -2,(int) (7),parent._progressbackground);
parent._matrix._drawline ((int) (9),(int) (7),(int) (parent.__c.Min(9+parent._progress,parent._main._matrixwidth -2)),(int) (7),parent._progresscolor);
break;

case 96:
state = 97;
parent._matrix._drawline ((int) (9),(int) (7),(int) (parent.__c.Min(9+parent._progress,parent._main._matrixwidth -2)),(int) (7),parent._progresscolor);
break;

case 97:
state = 106;
break;

case 99:
state = 100;
break;

case 100:
state = 105;
if (parent.__c.Not(parent._progressbackground== null)) { 
state = 102;
}else {
state = 104;
}
break;

case 102:
state = 105;
parent._matrix._drawline ((int) (1),(int) (7),parent._main._matrixwidth -2,(int) (7),parent._progressbackground);
parent._matrix._drawline ((int) (1),(int) (7),(int) (parent.__c.Min(1+parent._progress,parent._main._matrixwidth -2)),(int) (7),parent._progresscolor);
break;

case 104:
state = 105;
parent._matrix._drawline ((int) (1),(int) (7),(int) (parent.__c.Min(1+parent._progress,parent._main._matrixwidth -2)),(int) (7),parent._progresscolor);
break;

case 105:
state = 106;
break;

case 106:
state = 107;
break;

case 107:
state = 108;
// Shown before any finish handling, so this frame appears on the matrix.
parent._matrix._show ();
break;

case 108:
state = 111;
if (_finish) { 
state = 110;
}
break;

case 110:
state = 111;
// A finished scroll ends the app from the first frame as well.
_externappduration_tick();
break;

case 111:
state = -1;
// Completes the wait in _switchapp with true. scrollText then continues at state 17.
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,true);
return;

default:
break;
            }
        }
    }
}
}
