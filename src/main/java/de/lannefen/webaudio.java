/*
 * Drives a web page over a WebSocket and draws an audio level meter on the LED matrix. On
 * connection the page gets its title and server version; for premium users a 50 ms timer starts
 * and main is paused, and otherwise the page shows an error message. Each new_sound call replaces
 * valuemap, and every timer tick redraws the matrix from that map's "x" list. Disconnecting stops
 * the timer, unpauses main and clears functions.audioactive.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;

public class webaudio extends anywheresoftware.b4a.B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub lookup table is loaded by the first instance and then shared by every
     * later instance of this class.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * The BA is created only once per instance. Class globals are then set either by invoking
     * _class_globals through reflection in shell mode or by raising the class_globals event.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.StandardBA("de.lannefen", "de.lannefen.webaudio", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webaudio.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
/**
 * Fires the getvalue_Tick sub, from the "getvalue" prefix given in _initialize, every 50 ms while
 * enabled.
 */
public anywheresoftware.b4a.objects.Timer _t = null;
/**
 * Holds the last map passed to new_sound; only its "x" entry, a list of column heights, is read.
 */
public anywheresoftware.b4a.objects.collections.Map _valuemap = null;
public anywheresoftware.b4a.objects.collections.List _meterlist = null;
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
 //BA.debugLineNum = 7;BA.debugLine="Private ws As WebSocket";
_ws = new anywheresoftware.b4j.object.WebSocket();
 //BA.debugLineNum = 8;BA.debugLine="Private t As Timer";
_t = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLineNum = 9;BA.debugLine="Private valuemap As Map";
_valuemap = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 10;BA.debugLine="Private meterlist As List";
_meterlist = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLineNum = 11;BA.debugLine="End Sub";
return "";
}
/**
 * Clears the matrix on every tick, so each frame is redrawn from scratch. If valuemap has no "x"
 * key, nothing is drawn and Show is not called.
 */
public String  _getvalue_tick() throws Exception{
int _i = 0;
 //BA.debugLineNum = 54;BA.debugLine="Sub getvalue_Tick";
 //BA.debugLineNum = 55;BA.debugLine="Dim i As Int=0";
_i = (int) (0);
 //BA.debugLineNum = 56;BA.debugLine="matrix.Clear";
_matrix._clear();
 //BA.debugLineNum = 57;BA.debugLine="meterlist.Initialize";
_meterlist.Initialize();
 //BA.debugLineNum = 58;BA.debugLine="If valuemap.ContainsKey(\"x\") Then";
if (_valuemap.ContainsKey((Object)("x"))) { 
 //BA.debugLineNum = 59;BA.debugLine="meterlist=valuemap.Get(\"x\")";
_meterlist.setObject((java.util.List)(_valuemap.Get((Object)("x"))));
 //BA.debugLineNum = 60;BA.debugLine="For i = 0 To Min(31,meterlist.Size-1)";
{
int step4 = 1;
// Caps the loop at 32 columns, 0 to 31. A list of 40 gives a limit of 31 and a list of 5 gives 4.
// An empty list gives -1, so the loop body never runs.
int limit4 = (int) (anywheresoftware.b4a.keywords.Common.Min(31,_meterlist.getSize()-1));
_i = (int) (0) ;
// For a value of 3 at column i, a red line runs from row 7 up to row 4. A blue pixel is then drawn
// at row 4. The pixel comes after the line so the peak shows blue over the red. A value of 0 draws
// both at row 7.
for (;_i <= limit4 ;_i = _i + step4 ) {
 //BA.debugLineNum = 61;BA.debugLine="matrix.Drawline(i, 7, i, 7-meterlist.Get(i),Arr";
_matrix._drawline(_i,(int) (7),_i,(int) (7-BA.ObjectToNumber(_meterlist.Get(_i))),new int[]{(int) (255),(int) (0),(int) (0)});
 //BA.debugLineNum = 62;BA.debugLine="matrix.Drawpixel(i, 7-meterlist.Get(i),Array";
_matrix._drawpixel(_i,(int) (7-BA.ObjectToNumber(_meterlist.Get(_i))),new int[]{(int) (0),(int) (0),(int) (255)});
 }
};
 //BA.debugLineNum = 64;BA.debugLine="matrix.Show";
_matrix._show();
 };
 //BA.debugLineNum = 71;BA.debugLine="End Sub";
return "";
}
/**
 * The timer is created here but left disabled; it is only enabled in _websocket_connected for
 * premium users.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLineNum = 13;BA.debugLine="Sub Initialize";
 //BA.debugLineNum = 14;BA.debugLine="valuemap.Initialize";
_valuemap.Initialize();
 //BA.debugLineNum = 15;BA.debugLine="t.Initialize(\"getvalue\",50)";
_t.Initialize(ba,"getvalue",(long) (50));
 //BA.debugLineNum = 16;BA.debugLine="End Sub";
return "";
}
/**
 * Assigns the caller's map itself to valuemap, so the next tick reads whatever that map holds at
 * that moment.
 */
public String  _new_sound(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
 //BA.debugLineNum = 50;BA.debugLine="Sub new_sound(m As Map)";
 //BA.debugLineNum = 51;BA.debugLine="valuemap=m";
_valuemap = _m;
 //BA.debugLineNum = 52;BA.debugLine="End Sub";
return "";
}
/**
 * Stores the socket before any page update, because every later call goes through ws.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
 //BA.debugLineNum = 18;BA.debugLine="Sub WebSocket_Connected (WebSocket1 As WebSocket)";
 //BA.debugLineNum = 20;BA.debugLine="ws=WebSocket1";
_ws = _websocket1;
 //BA.debugLineNum = 21;BA.debugLine="If functions.offlinemode Then";
if (_functions._offlinemode) { 
 //BA.debugLineNum = 22;BA.debugLine="ws.GetElementById(\"title\").SetHtml($\"LANNEFEN <sma";
_ws.GetElementById("title").SetHtml(("LANNEFEN <small>Offline Mode</small>"));
 };
 //BA.debugLineNum = 26;BA.debugLine="ws.GetElementById(\"serverversion\").SetText($\"${ma";
_ws.GetElementById("serverversion").SetText((anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_main._version))+""));
 //BA.debugLineNum = 27;BA.debugLine="If functions.ispremium Then";
if (_functions._ispremium) { 
 //BA.debugLineNum = 28;BA.debugLine="meterlist.Initialize";
_meterlist.Initialize();
 //BA.debugLineNum = 29;BA.debugLine="t.Enabled=True";
_t.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 30;BA.debugLine="main.Pause(True)";
_main._pause(anywheresoftware.b4a.keywords.Common.True);
 }else {
 //BA.debugLineNum = 32;BA.debugLine="ws.RunFunction(\"showMessage\",Array(\"Sorry\",\"You n";
_ws.RunFunction("showMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Sorry"),(Object)("You need Premium to use this!"),(Object)("error")}));
 //BA.debugLineNum = 33;BA.debugLine="ws.Flush";
_ws.Flush();
 };
 //BA.debugLineNum = 38;BA.debugLine="functions.audioactive=True";
_functions._audioactive = anywheresoftware.b4a.keywords.Common.True;
 //BA.debugLineNum = 39;BA.debugLine="matrix.Clear";
_matrix._clear();
 //BA.debugLineNum = 40;BA.debugLine="matrix.Drawtext(\"MUSIC\",6,1,Array(0,0,255))";
_matrix._drawtext("MUSIC",(int) (6),(int) (1),new int[]{(int) (0),(int) (0),(int) (255)});
 //BA.debugLineNum = 41;BA.debugLine="matrix.Show";
_matrix._show();
 //BA.debugLineNum = 42;BA.debugLine="End Sub";
return "";
}
/**
 * Reverses the premium setup from _websocket_connected. The timer is disabled, main is unpaused
 * and audioactive is cleared; these steps run whether or not the timer was ever started.
 */
public String  _websocket_disconnected() throws Exception{
 //BA.debugLineNum = 44;BA.debugLine="Sub WebSocket_Disconnected";
 //BA.debugLineNum = 45;BA.debugLine="t.Enabled=False";
_t.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 46;BA.debugLine="main.Pause(False)";
_main._pause(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 47;BA.debugLine="functions.audioactive=False";
_functions._audioactive = anywheresoftware.b4a.keywords.Common.False;
 //BA.debugLineNum = 48;BA.debugLine="End Sub";
return "";
}

/**
 * Stores the sender and returns SubNotFound for every sub name, so no sub is run through this
 * method.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
