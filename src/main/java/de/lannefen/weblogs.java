/*
 * Shows the tail of the server's logs.txt in a browser page over a websocket and refreshes it
 * every five seconds. _initialize sets up the runtime and a 5000 ms timer bound to the "logger"
 * event, so each tick runs _logger_tick. websocket_connected stores the socket, enables the timer
 * and draws at once, and websocket_disconnected disables it. The _scroll flag, flipped by the
 * autoscroll button, decides whether each refresh also scrolls the textarea to its end.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class weblogs extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates the runtime holder only when this instance has none yet, and loads the reflected sub
     * table once per class into the static htSubs so later instances reuse it. It then runs
     * class_globals, by reflection in shell mode and as an event otherwise, which creates the
     * socket, element and timer objects the other methods use.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.weblogs", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", de.lannefen.weblogs.class).invoke(this, new Object[] {null});
        }
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _textarea = null;
public anywheresoftware.b4a.objects.Timer _timer = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _version = null;
/**
 * Number of trailing log lines sent to the page; class_globals sets it to 200.
 */
public int _showserverloglines = 0;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _btnautoscroll = null;
public boolean _scroll = false;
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
public String  _btnautoscroll_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
// The label names what a further click would do: while scrolling is on it reads Autoscroll off.
_scroll = __c.Not(_scroll);
if (_scroll) { 
_btnautoscroll.SetText((Object)("Autoscroll off"));
 }else {
_btnautoscroll.SetText((Object)("Autoscroll on"));
 };
return "";
}
public String  _btnexport_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
 // copy the log into the web root so the browser can open it
__c.File.WriteString(__c.File.Combine(__c.File.getDirApp(),"www"),"logs.txt","Export from "+__c.DateTime.Date(__c.DateTime.getNow())+__c.CRLF+__c.CRLF+__c.File.ReadString(__c.File.getDirApp(),"logs.txt"));
// The browser opens the copy through the relative path ../logs.txt; the copy starts with an Export
// from line holding the current date, a blank line, then the full log.
_ws.Eval("window.open(arguments[0])",__c.ArrayToList(new Object[]{(Object)("../logs.txt")}));
return "";
}
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_textarea = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_timer = new anywheresoftware.b4a.objects.Timer();
_version = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_showserverloglines = (int)(200);
_btnautoscroll = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_scroll = __c.True;
return "";
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
// Must come after innerInitialize, because the timer object only exists once class_globals has
// run; the timer stays disabled until a websocket connects.
_timer.Initialize(this.ba,"logger",(long)(5000));
return "";
}
public String  _logger_tick() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4a.objects.collections.List _list = null;
int _lastline = 0;
int _i = 0;
// When logs.txt is missing the textarea keeps its old text, but the scroll and flush below still
// run.
if (__c.File.Exists(__c.File.getDirApp(),"logs.txt")) { 
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_list = new anywheresoftware.b4a.objects.collections.List();
_list = __c.File.ReadList(__c.File.getDirApp(),"logs.txt");
_lastline = 0;
 // only the last showserverloglines lines are shown
if (_list.getSize()>=_showserverloglines) { 
_lastline = (int) (_list.getSize()-_showserverloglines);
 }else {
_lastline = (int) (0);
 };
{
final int step17 = 1;
final int limit17 = (int) (_list.getSize()-1);
for (_i = _lastline ; (step17 > 0 && _i <= limit17) || (step17 < 0 && _i >= limit17) ; _i = ((int)(0 + _i + step17)) ) {
_sb.Append(BA.ObjectToString(_list.Get(_i))+__c.CRLF);
 }
};
// The whole window replaces the textarea's contents on each tick rather than being appended.
_textarea.SetText((Object)(_sb.ToString()));
 };
if (_scroll) { 
// Runs in the browser and scrolls the element with id textarea to its full height, so the newest
// lines are in view.
_ws.Eval(("var $textarea = $('#textarea');\n   $textarea.scrollTop($textarea[0].scrollHeight);"),(anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(__c.Null)));
 };
_ws.Flush();
return "";
}
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
_functions._savethemecolor(BA.ObjectToString(_data.Get((Object)("value"))));
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
anywheresoftware.b4j.object.WebSocket.JQueryElement _serverversion = null;
_ws = _websocket1;
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml((Object)("LANNEFEN <small>Offline Mode</small>"));
 };
_serverversion = _ws.GetElementById("serverversion");
_serverversion.SetText((Object)(__c.SmartStringFormatter("",_main._version)+""));
_timer.setEnabled(__c.True);
// Draws right away so a new page does not wait for the first five-second tick.
_logger_tick();
return "";
}
public String  _websocket_disconnected() throws Exception{
_timer.setEnabled(__c.False);
return "";
}
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
// Records the sender and answers SubNotFound for every sub name.
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
