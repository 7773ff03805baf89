/*
 * Serves a password login page over a WebSocket. When a browser connects, WebSocket_Connected
 * stores the socket in WS and, if the "weblogin" setting is false, sends the browser straight to
 * pages/home.html. Otherwise btnSign_Click compares the typed value with the "webpassword"
 * setting; on a match it sets the session attribute "registered" to true, which membersfilter
 * later checks, and then redirects. btnSign_Click uses the WS stored by WebSocket_Connected, so a
 * click can only be handled after a connect.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class login extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded by reflection once for the first instance, and every
     * later instance's BA reuses the same map.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Builds this instance's BA only on the first call, then runs Class_Globals: by direct
     * reflection in shell mode, otherwise through raiseEvent2, so the WebSocket and JQueryElement
     * wrappers exist before any event arrives.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.login", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", login.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Holds an unbound wrapper after Class_Globals; it is replaced by the live connection in
 * WebSocket_Connected.
 */
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _password = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _btnsign = null;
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
/**
 * valid starts false and becomes true only on an exact, case-sensitive String.equals match. If the
 * "webpassword" setting is null, equals returns false and the user gets the alert. Example: typed
 * "abc" with setting "abc" stores registered=true and navigates to pages/home.html; typed "ABC"
 * shows "password not correct". The session attribute is set before the redirect so the next page
 * request already carries it.
 */
public String  _btnsign_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
boolean _valid = false;
 //BA.debugLineNum = 21;BA.debugLine="Sub btnSign_Click (Data As Map)";
 //BA.debugLineNum = 22;BA.debugLine="Dim valid As Boolean";
_valid = false;
 //BA.debugLineNum = 24;BA.debugLine="If password.GetVal.As(String) = settings.get(\"web";
if ((_password.GetVal().getValue()).equals(_settings._get("webpassword"))) { 
_valid = anywheresoftware.b4a.keywords.Common.True;};
 //BA.debugLineNum = 26;BA.debugLine="If valid Then";
if (_valid) { 
 //BA.debugLineNum = 27;BA.debugLine="WS.Session.SetAttribute(\"registered\", valid) 'sto";
_ws.getSession().SetAttribute("registered",_valid);
 //BA.debugLineNum = 28;BA.debugLine="WS.Eval(\"window.location = arguments[0]\", Array(\"";
_ws.Eval("window.location = arguments[0]",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("pages/home.html")}));
 }else {
 //BA.debugLineNum = 30;BA.debugLine="WS.Alert(\"password not correct\")";
_ws.Alert("password not correct");
 };
 //BA.debugLineNum = 32;BA.debugLine="End Sub";
return "";
}
/**
 * Runs from innerInitialize; each call replaces WS, password and btnSign with fresh, unbound
 * wrappers.
 */
public String  _class_globals() throws Exception{
 //BA.debugLineNum = 4;BA.debugLine="Sub Class_Globals";
 //BA.debugLineNum = 5;BA.debugLine="Private WS As WebSocket";
_ws = new anywheresoftware.b4j.object.WebSocket();
 //BA.debugLineNum = 6;BA.debugLine="Private password As JQueryElement";
_password = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 7;BA.debugLine="Private btnSign As JQueryElement";
_btnsign = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 8;BA.debugLine="End Sub";
return "";
}
/**
 * Must run before any event handler, because innerInitialize is what creates ba and the field
 * wrappers.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLineNum = 10;BA.debugLine="Sub Initialize";
 //BA.debugLineNum = 12;BA.debugLine="End Sub";
return "";
}
/**
 * ObjectToBoolean turns the stored setting into a boolean, and Not makes the branch run only when
 * login is switched off. Flush is needed to send the queued Eval to the browser; the password form
 * stays when login is on.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
 //BA.debugLineNum = 14;BA.debugLine="Sub WebSocket_Connected (WebSocket1 As WebSocket)";
 //BA.debugLineNum = 15;BA.debugLine="WS = WebSocket1";
_ws = _websocket1;
 //BA.debugLineNum = 17;BA.debugLine="If settings.get(\"weblogin\").As(Boolean) = False Th";
if (anywheresoftware.b4a.keywords.Common.Not(BA.ObjectToBoolean(_settings._get("weblogin")))) { 
 //BA.debugLineNum = 18;BA.debugLine="WS.Eval(\"window.location = arguments[0]\", Array(\"";
_ws.Eval("window.location = arguments[0]",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("pages/home.html")}));
 };
 //BA.debugLineNum = 20;BA.debugLine="WS.Flush";
_ws.Flush();
 //BA.debugLineNum = 21;BA.debugLine="End Sub";
return "";
}
/**
 * Does nothing on disconnect; WS keeps pointing at the closed socket until the next connect
 * replaces it.
 */
public String  _websocket_disconnected() throws Exception{
 //BA.debugLineNum = 22;BA.debugLine="Sub WebSocket_Disconnected";
 //BA.debugLineNum = 24;BA.debugLine="End Sub";
return "";
}
/**
 * Records the sender and answers SubNotFound for any sub name, so this method itself dispatches
 * nothing.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
