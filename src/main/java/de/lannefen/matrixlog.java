/*
 * Mirrors the list matrix.matrixlogger into a browser textarea. Initialize prepares a one-second
 * timer but leaves it off. WebSocket_Connected stores the socket and starts the timer, and
 * WebSocket_Disconnected stops it. On each tick Timer_Tick rebuilds the whole text from the list,
 * sets it into the textarea, scrolls the textarea to its end and flushes. WS, sb and the timer are
 * the only state, and they are shared between the three handlers.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class matrixlog extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Runs Class_Globals through raiseEvent2, or by reflection in shell mode, after creating the
     * BA once; this is what creates the Timer and StringBuilder objects used later.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.matrixlog", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", matrixlog.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _textarea = null;
/**
 * Initialized with event prefix "timer", so each 1000 ms tick is routed to _timer_tick.
 */
public anywheresoftware.b4a.objects.Timer _timer = null;
/**
 * Reinitialized at the start of every tick, so text from earlier ticks never piles up.
 */
public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
public b4j.example.dateutils _dateutils = null;
public de.lannefen.main _main = null;
public de.lannefen.settings _settings = null;
public de.lannefen.icondownloader _icondownloader = null;
public de.lannefen.matrix _matrix = null;
public de.lannefen.sleepmode _sleepmode = null;
public de.lannefen.alarmclock _alarmclock = null;
public de.lannefen.analytic _analytic = null;
public de.lannefen.api_settings _api_settings = null;
public de.lannefen.basics _basics = null;
public de.lannefen.cloudconnection _cloudconnection = null;
public de.lannefen.compareobject _compareobject = null;
public de.lannefen.drawing _drawing = null;
public de.lannefen.fritzbox _fritzbox = null;
public de.lannefen.functions _functions = null;
public de.lannefen.httputils2service _httputils2service = null;
public de.lannefen.logger _logger = null;
public de.lannefen.mqtt_broker _mqtt_broker = null;
public de.lannefen.mqtt_client _mqtt_client = null;
public de.lannefen.nodeserver _nodeserver = null;
public de.lannefen.notification _notification = null;
public de.lannefen.oauthhelper _oauthhelper = null;
public de.lannefen.periphery _periphery = null;
public de.lannefen.polling _polling = null;
public de.lannefen.pushover _pushover = null;
public de.lannefen.stopuhr _stopuhr = null;
public de.lannefen.telegrambot _telegrambot = null;
public de.lannefen.temporaryapp _temporaryapp = null;
public de.lannefen.timerapp _timerapp = null;
public de.lannefen.webserver _webserver = null;
public de.lannefen.webutils _webutils = null;
public de.lannefen.yeelightcontroller _yeelightcontroller = null;
public de.lannefen.b4xcollections _b4xcollections = null;
public String  _class_globals() throws Exception{
 //BA.debugLineNum = 3;BA.debugLine="Sub Class_Globals";
 //BA.debugLineNum = 4;BA.debugLine="Private WS As WebSocket";
_ws = new anywheresoftware.b4j.object.WebSocket();
 //BA.debugLineNum = 5;BA.debugLine="Private textarea As JQueryElement";
_textarea = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 6;BA.debugLine="Private Timer As Timer";
_timer = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLineNum = 7;BA.debugLine="Private sb As StringBuilder";
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
 //BA.debugLineNum = 8;BA.debugLine="End Sub";
return "";
}
/**
 * innerInitialize must come first: _timer is still null until Class_Globals assigns it, so calling
 * Initialize on it earlier would fail.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLineNum = 10;BA.debugLine="Sub Initialize";
 //BA.debugLineNum = 11;BA.debugLine="Timer.Initialize(\"Timer\", 1000)";
_timer.Initialize(ba,"timer",(long)(1000));
 //BA.debugLineNum = 12;BA.debugLine="End Sub";
return "";
}
/**
 * Sends a full snapshot each tick, not a diff. For example, entries "a" and "b" produce "a" CRLF
 * "b" CRLF, and that text replaces the textarea's content. The script then scrolls the textarea to
 * its scroll height so the newest lines stay visible. A null-wrapped list is passed as the script
 * arguments because the script needs none. One Flush sends both the SetText and the Eval.
 */
public String  _timer_tick() throws Exception{
anywheresoftware.b4a.BA.IterableList group1 = null;
int index1 = 0;
int groupLen1 = 0;
Object _line = null;
 //BA.debugLineNum = 14;BA.debugLine="Sub Timer_Tick";
 //BA.debugLineNum = 15;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 16;BA.debugLine="For Each line As Object In matrix.matrixlogger";
{
// group1 refers to the same list object; its size is read once before the loop, so entries
// appended during this tick appear on the next one.
group1 = _matrix._matrixlogger;
index1 = 0;
groupLen1 = group1.getSize();
for (; index1 < groupLen1;index1++ ){
_line = group1.Get(index1);
// ObjectToString lets entries of any type be appended, each one followed by a CRLF.
_sb.Append(BA.ObjectToString(_line)).Append(anywheresoftware.b4a.keywords.Common.CRLF);
}
};
 //BA.debugLineNum = 18;BA.debugLine="textarea.SetText(sb.ToString)";
_textarea.SetText(_sb.ToString());
 //BA.debugLineNum = 20;BA.debugLine="WS.Eval(\"var $textarea = $('#textarea');\" & CRLF &";
_ws.Eval("var $textarea = $('#textarea');\n"+"   $textarea.scrollTop($textarea[0].scrollHeight);",(anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(anywheresoftware.b4a.keywords.Common.Null)));
 //BA.debugLineNum = 23;BA.debugLine="WS.Flush";
_ws.Flush();
 //BA.debugLineNum = 24;BA.debugLine="End Sub";
return "";
}
/**
 * WS is assigned before the timer is enabled, so the first tick already writes to the new
 * connection.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
 //BA.debugLineNum = 26;BA.debugLine="Sub WebSocket_Connected (WebSocket1 As WebSocket";
 //BA.debugLineNum = 27;BA.debugLine="WS = WebSocket1";
_ws = _websocket1;
 //BA.debugLineNum = 28;BA.debugLine="Timer.Enabled = True";
_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 29;BA.debugLine="End Sub";
return "";
}
/**
 * Stopping the timer ends the per-second rebuilds and writes once the browser is gone.
 */
public String  _websocket_disconnected() throws Exception{
 //BA.debugLineNum = 31;BA.debugLine="Sub WebSocket_Disconnected";
 //BA.debugLineNum = 32;BA.debugLine="Timer.Enabled = False";
_timer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 33;BA.debugLine="End Sub";
return "";
}
/**
 * Keeps the sender and returns SubNotFound for any sub name.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
