/*
 * Runs a stopwatch drawn through matrix: startStopuhr optionally fetches an icon, pauses main and
 * starts ticktimer, whose tick_Tick redraws the time elapsed since startat on each event until
 * StopStopuhr disables both timers and resumes main. An animated icon arrives as a list of JSON
 * frame strings in iconlist, which iconTimer steps through, parsing the current frame into icon; a
 * static icon is stored in icon directly. All state lives in static fields shared by these
 * handlers, and isactive keeps a second start from running while one is in progress.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.Map;

public class stopuhr {
public static stopuhr mostCurrent = new stopuhr();
public static BA ba;
static {
		// The BA is created for this class and its subs are loaded, so that events named by
		// string, such as those of the "tick" and "iconTimer" timers set up in startStopuhr, can
		// reach tick_Tick and iconTimer_Tick.
		ba = new StandardBA("de.lannefen", "de.lannefen.stopuhr", null);
		ba.loadHtSubs(stopuhr.class);
    if (ba.getClass().getName().endsWith("ShellBA")) {
        ba.raiseEvent2(null, true, "SHELL", false);
		ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.stopuhr", ba);
     }
}
		
public static anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Set by startStopuhr after the icon step and before any Switchfinish wait, cleared by
 * StopStopuhr; while true, a new startStopuhr returns without changing anything.
 */
public static boolean _isactive = false;
public static anywheresoftware.b4a.objects.Timer _ticktimer = null;
public static anywheresoftware.b4a.objects.Timer _icontimer = null;
/**
 * Each element is the JSON array text of one animation frame; iconTimer_Tick parses the element at
 * animcount.
 */
public static anywheresoftware.b4a.objects.collections.List _iconlist = null;
/**
 * Index of the next frame to parse; it is wrapped back to 0 once it passes the last index.
 */
public static int _animcount = 0;
public static boolean _isanimated = false;
/**
 * Bitmap handed to matrix.DrawBMP as 8 by 8; a length of 1 or less makes tick_Tick draw text only.
 */
public static short[] _icon = null;
/**
 * Start time in milliseconds from DateTime.Now; tick_Tick measures the period from here to now.
 */
public static long _startat = 0L;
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
public static de.lannefen.mqtt_broker _mqtt_broker = null;
public static de.lannefen.mqtt_client _mqtt_client = null;
public static de.lannefen.nodeserver _nodeserver = null;
public static de.lannefen.notification _notification = null;
public static de.lannefen.oauthhelper _oauthhelper = null;
public static de.lannefen.periphery _periphery = null;
public static de.lannefen.polling _polling = null;
public static de.lannefen.pushover _pushover = null;
public static de.lannefen.telegrambot _telegrambot = null;
public static de.lannefen.temporaryapp _temporaryapp = null;
public static de.lannefen.timerapp _timerapp = null;
public static de.lannefen.webserver _webserver = null;
public static de.lannefen.webutils _webutils = null;
public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections = null;

public static Class<?> getObject() {
		return stopuhr.class;
	}

/**
 * Empty handler; the Complete data is taken by the Wait For in startStopuhr, which reads the Map
 * from result[0].
 */
public static void  _complete(Map _data) throws Exception{
//BA.debugLine="Sub Complete(data As Map)";
}
/**
 * Loads the frame at animcount into icon, then advances animcount, whether or not parsing
 * succeeded.
 */
public static String  _icontimer_tick() throws Exception{
//BA.debugLine="Sub iconTimer_Tick";
//BA.debugLine="Try";
try {
//BA.debugLine="Dim jp As JSONParser, jsonlist As List";
anywheresoftware.b4j.objects.collections.JSONParser _jp = new anywheresoftware.b4j.objects.collections.JSONParser();
anywheresoftware.b4a.objects.collections.List _jsonlist = new anywheresoftware.b4a.objects.collections.List();
//BA.debugLine="If animcount > iconlist.Size - 1 Then animcount";
if (_animcount>_iconlist.getSize()-1) { 
// Wraps the index, e.g. with 3 frames animcount 3 becomes 0; with an empty list 0 > -1 also resets
// it, and the Get below throws into the catch.
_animcount = (int) (0);};
//BA.debugLine="jp.Initialize(iconlist.Get(animcount))";
_jp.Initialize(BA.ObjectToString(_iconlist.Get(_animcount)));
//BA.debugLine="jsonlist = jp.NextArray";
_jsonlist = _jp.NextArray();
//BA.debugLine="Dim iconarr(jsonlist.Size) As Short";
short[] _iconarr = new short[_jsonlist.getSize()];
;
//BA.debugLine="For i = 0 To jsonlist.Size - 1";
{
// Each JSON number goes through ObjectToNumber and is then narrowed to short; icon is replaced
// only after the loop, so tick_Tick never sees a half-filled array.
final int step6 = 1;
final int limit6 = (int) (_jsonlist.getSize()-1);
for (int _i = (int) (0) ; (step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6); _i = ((int)(0 + _i + step6)) ) {
//BA.debugLine="iconarr(i) = jsonlist.Get(i)";
_iconarr[_i] = (short) (BA.ObjectToNumber(_jsonlist.Get(_i)));
}
};
//BA.debugLine="icon = iconarr";
_icon = _iconarr;
} catch (Exception e18) {
			// Any parse or lookup failure stops the animation by disabling iconTimer; icon keeps
			// the last frame that parsed.
			ba.setLastException(e18);//BA.debugLine="iconTimer.Enabled = False";
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
//BA.debugLine="Log(\"Error in stopwatch iconrenderer\")";
anywheresoftware.b4a.keywords.Common.Log("Error in stopwatch iconrenderer");
//BA.debugLine="Log(LastException)";
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
};
//BA.debugLine="animcount = animcount + 1";
_animcount = (int) (_animcount+1);
//BA.debugLine="End Sub";
return "";
}
/**
 * Resets every field; icon starts as an empty array, so tick_Tick shows text only until an icon is
 * set.
 */
public static String  _process_globals() throws Exception{
//BA.debugLine="Public isactive As Boolean";
_isactive = false;
//BA.debugLine="Public ticktimer As Timer";
_ticktimer = new anywheresoftware.b4a.objects.Timer();
//BA.debugLine="Public iconTimer As Timer";
_icontimer = new anywheresoftware.b4a.objects.Timer();
//BA.debugLine="Public iconlist As List";
_iconlist = new anywheresoftware.b4a.objects.collections.List();
//BA.debugLine="Public animcount As Int";
_animcount = 0;
//BA.debugLine="Public isanimated As Boolean";
_isanimated = false;
//BA.debugLine="Public icon(0) As Short";
_icon = new short[(int) (0)];
;
//BA.debugLine="Public startat As Long : startat = 0";
_startat = 0L;
//BA.debugLine="End Sub";
return "";
}
/**
 * Runs the resumable sub at once; control returns to the caller at its first Wait For, and the
 * rest continues when the awaited event arrives.
 */
public static void  _startstopuhr(int _iconid) throws Exception{
ResumableSub_startStopuhr rsub = new ResumableSub_startStopuhr(null,_iconid);
rsub.resume(ba, null);
}
/**
 * Each case is a resume point; state -1 ends the sub and a return from resume hands control back
 * while waiting.
 */
public static class ResumableSub_startStopuhr extends BA.ResumableSub {
public ResumableSub_startStopuhr(de.lannefen.stopuhr parent,int _iconid) {
this.parent = parent;
this._iconid = _iconid;
}
de.lannefen.stopuhr parent;
int _iconid;
anywheresoftware.b4a.objects.collections.Map _returnicon = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
switch (state) {
case -1:
return;
case 0:
//C
this.state = 1;
//BA.debugLine="If isactive = True Then";
if (true) break;

case 1:
//if
this.state = 6;
// Already active: state 3 returns right away, so timers, icon and startat stay as they are.
if (parent._isactive==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 6;
//BA.debugLine="Return";
if (true) {
	if (true) return ;
}if (true) break;

case 6:
//C
this.state = 7;
;
//BA.debugLine="If iconID <> -1 Then";
if (true) break;

case 7:
//if
this.state = 22;
// An iconID of -1 means no icon is fetched.
if (anywheresoftware.b4a.keywords.Common.Not(_iconid==-1)) { 
this.state = 9;
}else {
this.state = 21;
}if (true) break;

case 9:
//C
this.state = 10;
//BA.debugLine="Wait For (IconDownloader.GetIconMain(iconID,\"Stopwatch\",False)) Complete (returnIcon As Map)";
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, icondownloader._geticonmain(_iconid,"Stopwatch",anywheresoftware.b4a.keywords.Common.False));
this.state = 27;
return;
case 27:
//C
this.state = 10;
// result[0] carries the Map passed to Complete; iconlist is then emptied before the Map is
// inspected.
_returnicon = (anywheresoftware.b4a.objects.collections.Map) result[0];
;
//BA.debugLine="iconlist.Initialize";
parent._iconlist.Initialize();
//BA.debugLine="If returnIcon.ContainsKey(\"noIcon\") = False Then";
if (true) break;

case 10:
//if
this.state = 19;
// With "noIcon" present both icon branches are skipped and icon keeps whatever value it already
// held.
if (anywheresoftware.b4a.keywords.Common.Not(_returnicon.ContainsKey((Object)("noIcon")))) { 
this.state = 12;
}if (true) break;

case 12:
//C
this.state = 13;
//BA.debugLine="If returnIcon.ContainsKey(\"tick\") Then";
if (true) break;

case 13:
//if
this.state = 18;
// A "tick" key marks an animated icon: "data" is the frame list and "tick" the frame interval.
if (_returnicon.ContainsKey((Object)("tick"))) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

// The timer is initialized with 1000 ms and then given the "tick" value; the direct iconTimer_Tick
// call loads frame 0 before the first timer event.
case 15:
//C
this.state = 18;
//BA.debugLine="iconlist = returnIcon.Get(\"data\")";
parent._iconlist.setObject((java.util.List)(_returnicon.Get((Object)("data"))));
//BA.debugLine="iconTimer.Initialize(\"iconTimer\", 1000)";
parent._icontimer.Initialize(ba,"iconTimer",(long) (1000));
//BA.debugLine="iconTimer.Interval = returnIcon.Get(\"tick\")";
parent._icontimer.setInterval(BA.ObjectToLongNumber(_returnicon.Get((Object)("tick"))));
//BA.debugLine="iconTimer.Enabled = True";
parent._icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
//BA.debugLine="iconTimer_Tick";
_icontimer_tick();
//BA.debugLine="isanimated = True";
parent._isanimated = anywheresoftware.b4a.keywords.Common.True;
 if (true) break;

// For a static icon "data" must already be a short array, as it is cast without conversion.
case 17:
//C
this.state = 18;
//BA.debugLine="icon = returnIcon.Get(\"data\")";
parent._icon = (short[])(_returnicon.Get((Object)("data")));
//BA.debugLine="isanimated = False";
parent._isanimated = anywheresoftware.b4a.keywords.Common.False;
 if (true) break;

case 18:
//C
this.state = 19;
;
 if (true) break;

case 19:
//C
this.state = 22;
;
 if (true) break;

// A one-element icon makes tick_Tick use the text-only layout.
case 21:
//C
this.state = 22;
//BA.debugLine="icon = Array As Short(0)";
parent._icon = new short[]{(short) (0)};
 if (true) break;

// isactive is set before any Switchfinish wait, so a start issued during that wait returns at case
// 1.
case 22:
//C
this.state = 23;
;
//BA.debugLine="isactive = True";
parent._isactive = anywheresoftware.b4a.keywords.Common.True;
//BA.debugLine="If main.isswitching = True Then";
if (true) break;

case 23:
//if
this.state = 26;
// While main reports a switch in progress, the sub waits for the Switchfinish event before taking
// over the display.
if (main._isswitching==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 25;
}if (true) break;

case 25:
//C
this.state = 26;
//BA.debugLine="Wait For Switchfinish";
anywheresoftware.b4a.keywords.Common.WaitFor("switchfinish", ba, this, null);
this.state = 28;
return;
case 28:
//C
this.state = 26;
;
 if (true) break;

// Order matters: main is paused and notification stopped before startat is taken and ticktimer is
// enabled, so the first tick measures from this moment; the interval comes from the ScrollSpeed
// setting.
case 26:
//C
this.state = -1;
;
//BA.debugLine="main.pause(True)";
main._pause(anywheresoftware.b4a.keywords.Common.True);
//BA.debugLine="notification.stop";
notification._stop();
//BA.debugLine="startat = DateTime.Now";
parent._startat = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
//BA.debugLine="ticktimer.Initialize(\"tick\", settings.Get(\"ScrollS";
parent._ticktimer.Initialize(ba,"tick",BA.ObjectToLongNumber(settings._get("ScrollSpeed")));
//BA.debugLine="DateTime.TimeFormat=\"HH:mm:ss\"";
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
//BA.debugLine="ticktimer.Enabled = True";
parent._ticktimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
//BA.debugLine="End Sub";
if (true) break;
}
}
}
}
/**
 * Reverses startStopuhr: clears isactive, disables both timers and unpauses main; icon and startat
 * are left for the next start to overwrite.
 */
public static String  _stopstopuhr() throws Exception{
//BA.debugLine="Sub StopStopuhr";
//BA.debugLine="isactive = False";
_isactive = anywheresoftware.b4a.keywords.Common.False;
//BA.debugLine="ticktimer.Enabled = False";
_ticktimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
//BA.debugLine="iconTimer.Enabled = False";
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
//BA.debugLine="main.pause(False)";
main._pause(anywheresoftware.b4a.keywords.Common.False);
//BA.debugLine="End Sub";
return "";
}
/**
 * Empty target of the Wait For Switchfinish in startStopuhr.
 */
public static void  _switchfinish() throws Exception{
//BA.debugLine="Sub Switchfinish";
//BA.debugLine="End Sub";
}
/**
 * Clears the matrix, takes the period from startat to now and shows it. Under an hour with an
 * icon: icon at 0,0 and "mm:ss" at x 9, e.g. 65 s gives "01:05"; under an hour without an icon, or
 * from one hour on: "HH:mm:ss" at x 3, e.g. 3725 s gives "01:02:05". NumberFormat pads each part
 * to two digits.
 */
public static String  _tick_tick() throws Exception{
//BA.debugLine="Sub tick_Tick";
//BA.debugLine="Dim time As Period";
b4j.example.dateutils._period _time = null;
//BA.debugLine="matrix.clear";
matrix._clear();
//BA.debugLine="time = dateutils.PeriodBetween(startat,DateTime.N";
_time = b4j.example.dateutils._periodbetween(_startat,anywheresoftware.b4a.keywords.Common.DateTime.getNow());
//BA.debugLine="If time.Hours = 0 Then";
if (_time.Hours==0) { 
//BA.debugLine="If icon.Length > 1 Then";
if (_icon.length>1) { 
//BA.debugLine="matrix.DrawBMP(0,0,icon,8,8)";
matrix._drawbmp((int) (0),(int) (0),_icon,(int) (8),(int) (8));
//BA.debugLine="matrix.DrawText(NumberFormat(time.Minutes,2,2)&\"";
matrix._drawtext(anywheresoftware.b4a.keywords.Common.NumberFormat(_time.Minutes,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_time.Seconds,(int) (2),(int) (2)),(int) (9),(int) (1),matrix._textcolor);
 }else {
//BA.debugLine="matrix.DrawText(NumberFormat(time.Hours,2,2)&\":\"";
matrix._drawtext(anywheresoftware.b4a.keywords.Common.NumberFormat(_time.Hours,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_time.Minutes,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_time.Seconds,(int) (2),(int) (2)),(int) (3),(int) (1),matrix._textcolor);
 };
 }else {
//BA.debugLine="matrix.DrawText(NumberFormat(time.Hours,2,2)&\":\"&";
matrix._drawtext(anywheresoftware.b4a.keywords.Common.NumberFormat(_time.Hours,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_time.Minutes,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_time.Seconds,(int) (2),(int) (2)),(int) (3),(int) (1),matrix._textcolor);
 };
//BA.debugLine="matrix.Show";
matrix._show();
//BA.debugLine="End Sub";
return "";
}
}
