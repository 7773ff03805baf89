/*
 * Keeps one oauthserver per plugin app that declares an OAuth login, keyed by app name in
 * oauthmap, and answers queries for an app's validity, login URL and access token by looking up
 * that entry. Initialize walks main's plugin list, builds each entry from the plugin's nested
 * oauthmap settings, and waits for that app's update before moving to the next app. addapp builds
 * one entry the same way without waiting. gettoken is resumable: it asks the app's oauthserver for
 * a token and waits for its accesstokenavailable event. An app without an entry gets false from
 * getvalid and an empty string from getloginurl and gettoken.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

public class oauthhelper {
	public static oauthhelper mostCurrent = new oauthhelper();
	public static BA ba;
	
	static {
		ba = new StandardBA("de.lannefen", "de.lannefen.oauthhelper", null);
		ba.loadHtSubs(oauthhelper.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.oauthhelper", ba);
        }
	}
	
    public static Class<?> getObject() {
		return oauthhelper.class;
	}
	public static anywheresoftware.b4a.keywords.Common __c = null;
	/**
	 * Maps an app name to its oauthserver. Initialize and addapp fill it; getvalid, getloginurl
	 * and gettoken read it. A second Put for the same app replaces the earlier server.
	 */
	public static anywheresoftware.b4a.objects.collections.Map _oauthmap = null;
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
/**
 * resume runs Initialize on the calling thread until its first Wait For. The returned wrapper lets
 * a caller wait for its Complete, whose value is True once the whole plugin list has been walked.
 */
public static Common.ResumableSubWrapper  _initialize() throws Exception{
ResumableSub_Initialize rsub = new ResumableSub_Initialize(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

   /**
    * Each case does one step, sets the next state and breaks out of the switch, so the while loop
    * dispatches again. A return leaves resume while an event is awaited. Loop path: 19 tests the
    * index, 3 to 15 check and build one app, 20 advances the index, and 18 returns True.
    */
   public static class ResumableSub_Initialize extends BA.ResumableSub {
/**
 * Initialize passes null as parent. The fields read through it, oauthmap and main, are static
 * fields of this class, so Java resolves them by type and parent itself is not dereferenced.
 */
public ResumableSub_Initialize(de.lannefen.oauthhelper parent) {
this.parent = parent;
}
de.lannefen.oauthhelper parent;
Object _app = null;
anywheresoftware.b4a.objects.collections.Map _infos = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
de.lannefen.oauthserver _oauthapp = null;
boolean _resp = false;
/**
 * The loop cursor and the current app are fields, not locals, so they survive each return from
 * resume while an app's update is awaited.
 */
anywheresoftware.b4a.BA.IterableList group2;
int index2;
int groupLen2;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return;

case 0:
//C
this.state = 1;
 //BA.debugLineNum = 7;BA.debugLine="oauthmap.Initialize";
parent._oauthmap.Initialize();
if (true) break;

case 1:
//C
this.state = 18;
group2 = parent._main._pluginlist;
index2 = 0;
// The size is read once here, so entries added to the plugin list while Initialize is waiting are
// not visited by this loop.
groupLen2 = group2.getSize();
this.state = 19;
if (true) break;

case 3:
//C
this.state = 4;
_infos = new anywheresoftware.b4a.objects.collections.Map();
_infos = parent._main._getplugininfos(BA.ObjectToString(_app));
if (true) break;

case 4:
//C
this.state = 17;
// A plugin without an oauth key moves through state 17 to 20, which is the next index.
if (_infos.ContainsKey((Object)("oauth"))) { 
this.state = 6;
}if (true) break;

case 6:
//C
this.state = 7;
 //BA.debugLineNum = 11;BA.debugLine="If infos.ContainsKey(\"oauth\") Then";
;
 if (true) break;

case 7:
//C
this.state = 16;
// The oauth flag must also be true. When it is false, the step runs through states 16 and 17 to
// the next app.
if (BA.ObjectToBoolean(_infos.Get((Object)("oauth")))) { 
this.state = 9;
}if (true) break;

case 9:
//C
this.state = 10;
 //BA.debugLineNum = 12;BA.debugLine="If infos.Get(\"oauth\") Then  'If the plugin has ";
_m = new anywheresoftware.b4a.objects.collections.Map();
// Wraps the plugin's nested oauthmap so that its AuthorizeURL, TokenURL, ClientId, ClientSecret
// and Scope entries can be read below.
_m.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_infos.Get((Object)("oauthmap"))));
 if (true) break;

case 10:
//C
this.state = 15;
// An empty login map leads to state 12, which jumps straight to 20; any other size continues at
// state 15, which builds the server.
if (_m.getSize()==0) { 
this.state = 12;
}if (true) break;

case 12:
//C
this.state = 20;
 //BA.debugLineNum = 14;BA.debugLine="If m.Size = 0 Then Continue  'If we have his";
// An app without login data is skipped; the apps after it still get their logins.
if (true) break;

case 15:
//C
this.state = 16;
 //BA.debugLineNum = 16;BA.debugLine="Dim oauthapp As oauthserver  'To login to the A";
_oauthapp = new de.lannefen.oauthserver();
 //BA.debugLineNum = 17;BA.debugLine="oauthapp.Initialize(ba,app,m.Get(\"AuthorizeURL";
_oauthapp._initialize(ba,BA.ObjectToString(_app),BA.ObjectToString(_m.Get((Object)("AuthorizeURL"))),BA.ObjectToString(_m.Get((Object)("TokenURL"))),BA.ObjectToString(_m.Get((Object)("ClientId"))),BA.ObjectToString(_m.Get((Object)("ClientSecret"))),BA.ObjectToString(_m.Get((Object)("Scope"))));
 //BA.debugLineNum = 18;BA.debugLine="oauthmap.Put(app,oauthapp)";
parent._oauthmap.Put(_app,(Object)(_oauthapp));
 //BA.debugLineNum = 19;BA.debugLine="Wait For (main.UpdateByName(app,False)) Comple";
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._main._updatebyname(BA.ObjectToString(_app),anywheresoftware.b4a.keywords.Common.False));
// Waits for the complete event from main's update of this app. resume returns here and is called
// again with the event's values, so the apps are set up strictly one after another.
this.state = 21;
return;
case 21:
//C
this.state = 16;
// result[0] holds the Boolean carried by the complete event.
_resp = (Boolean) result[0];
;
 if (true) break;

case 16:
//C
this.state = 17;
;
 if (true) break;

case 17:
//C
this.state = 20;
 if (true) break;

case 18:
//C
this.state = -1;
;
 //BA.debugLineNum = 23;BA.debugLine="Return True";
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, true);
return;

case 19:
//for
this.state = 18;
// Example: with three plugins, index2 takes the values 0, 1 and 2 through state 3; when it reaches
// 3, the loop ends in state 18.
if (index2 < groupLen2) {
this.state = 3;
_app = group2.Get(index2);}
if (true) break;

case 20:
//C
this.state = 19;
index2++;
if (true) break;
            }
        }
        
    }
}
public static String  _process_globals() throws Exception{
 //BA.debugLineNum = 3;BA.debugLine="Sub Process_Globals";
 //BA.debugLineNum = 4;BA.debugLine="Dim oauthmap As Map";
_oauthmap = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 5;BA.debugLine="End Sub";
return "";
}
//Sets up the login of one app installed after the start, as Initialize does for each app
public static void  _addapp(String _app) throws Exception{
anywheresoftware.b4a.objects.collections.Map _infos = _main._getplugininfos(_app);
// These are the same checks as in Initialize. A missing oauth key, a false flag or an empty login
// map (checked below) leave oauthmap unchanged.
if (!_infos.ContainsKey((Object)("oauth")) || !BA.ObjectToBoolean(_infos.Get((Object)("oauth")))) return;
anywheresoftware.b4a.objects.collections.Map _m = new anywheresoftware.b4a.objects.collections.Map();
_m.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_infos.Get((Object)("oauthmap"))));
if (_m.getSize()==0) return;
de.lannefen.oauthserver _oauthapp = new de.lannefen.oauthserver();
_oauthapp._initialize(ba,_app,BA.ObjectToString(_m.Get((Object)("AuthorizeURL"))),BA.ObjectToString(_m.Get((Object)("TokenURL"))),BA.ObjectToString(_m.Get((Object)("ClientId"))),BA.ObjectToString(_m.Get((Object)("ClientSecret"))),BA.ObjectToString(_m.Get((Object)("Scope"))));
// Unlike Initialize, no update of the app is started or awaited here.
_oauthmap.Put(_app,(Object)(_oauthapp));
}
public static void  _accesstokenavailable(boolean _success,String _token) throws Exception{
 //BA.debugLineNum = 29;BA.debugLine="Sub accesstokenavailable(success As Boolean,token";
}
/**
 * Returns the app server's isvalid, or false when the app has no entry.
 */
public static boolean  _getvalid(String _app) throws Exception{
de.lannefen.oauthserver _oauthapp = null;
 //BA.debugLineNum = 42;BA.debugLine="Sub getvalid(app As String) As Boolean";
 //BA.debugLineNum = 43;BA.debugLine="If oauthmap.ContainsKey(app) Then";
if (_oauthmap.ContainsKey((Object)(_app))) {
 //BA.debugLineNum = 44;BA.debugLine="Dim oauthapp As oauthserver = oauthmap.Get(app)";
_oauthapp = (de.lannefen.oauthserver)(_oauthmap.Get((Object)(_app)));
 //BA.debugLineNum = 45;BA.debugLine="Return oauthapp.isvalid";
if (true) return _oauthapp._isvalid();
 }else {
 //BA.debugLineNum = 47;BA.debugLine="Return False";
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
 //BA.debugLineNum = 49;BA.debugLine="End Sub";
return false;
}
/**
 * Returns the URL from the server's authenticate, or an empty string for an app without an entry.
 */
public static String  _getloginurl(String _app) throws Exception{
de.lannefen.oauthserver _oauthapp = null;
 //BA.debugLineNum = 57;BA.debugLine="Sub getloginurl(app As String) As String";
 //BA.debugLineNum = 58;BA.debugLine="If oauthmap.ContainsKey(app) Then";
if (_oauthmap.ContainsKey((Object)(_app))) {
 //BA.debugLineNum = 59;BA.debugLine="Dim oauthapp As oauthserver = oauthmap.Get(app)";
_oauthapp = (de.lannefen.oauthserver)(_oauthmap.Get((Object)(_app)));
 //BA.debugLineNum = 60;BA.debugLine="Return oauthapp.authenticate";
if (true) return _oauthapp._authenticate();
 }else {
 //BA.debugLineNum = 62;BA.debugLine="Return \"\"";
if (true) return "";
 };
 //BA.debugLineNum = 64;BA.debugLine="End Sub";
return "";
}
/**
 * Callers wait on the wrapper to get the token string. It is empty when the app has no entry or
 * the token request fails.
 */
public static Common.ResumableSubWrapper  _gettoken(String _app) throws Exception{
ResumableSub_getToken rsub = new ResumableSub_getToken(null,_app);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_getToken extends BA.ResumableSub {
public ResumableSub_getToken(de.lannefen.oauthhelper parent,String _app) {
this.parent = parent;
this._app = _app;
}
de.lannefen.oauthhelper parent;
String _app;
de.lannefen.oauthserver _oauthapp = null;
boolean _success = false;
String _token = "";

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return;

case 0:
//C
this.state = 1;
 //BA.debugLineNum = 50;BA.debugLine="If oauthmap.ContainsKey(app) Then";
if (true) break;

case 1:
//C
this.state = 12;
// Without an entry, the flow goes to state 11 and returns an empty string without contacting any
// server.
if (parent._oauthmap.ContainsKey((Object)(_app))) { 
this.state = 3;
}else {
this.state = 11;
}if (true) break;

case 3:
//C
this.state = 4;
 //BA.debugLineNum = 51;BA.debugLine="Dim oauthapp As oauthserver = oauthmap.Get(app)";
_oauthapp = (de.lannefen.oauthserver)(parent._oauthmap.Get((Object)(_app)));
 //BA.debugLineNum = 52;BA.debugLine="oauthapp.getaccesstoken";
_oauthapp._getaccesstoken();
 //BA.debugLineNum = 53;BA.debugLine="Wait For (oauthapp) accesstokenavailable(succes";
anywheresoftware.b4a.keywords.Common.WaitFor("accesstokenavailable", ba, this, _oauthapp);
// The token request was started on the line above. resume now returns and is called again when
// this oauthserver raises accesstokenavailable.
this.state = 13;
return;
case 13:
//C
this.state = 4;
// result carries the event's two values in order: the success flag, then the token.
_success = (Boolean) result[0];
_token = (String) result[1];
;
 if (true) break;

case 4:
//C
this.state = 9;
// Success returns the token and failure returns an empty string, so a caller cannot tell a failed
// request from an app without a login.
if (_success) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
//C
this.state = 9;
 //BA.debugLineNum = 54;BA.debugLine="Return token";
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _token);
return;

case 8:
//C
this.state = 9;
 //BA.debugLineNum = 55;BA.debugLine="Return \"\"";
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, "");
return;

case 9:
//C
this.state = 12;
;
 if (true) break;

case 11:
//C
this.state = 12;
 //BA.debugLineNum = 57;BA.debugLine="Return \"\"";
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, "");
return;

case 12:
//C
this.state = -1;
;
 //BA.debugLineNum = 59;BA.debugLine="End Sub";
if (true) break;
            }
        }
        
    }
}
public static void  _complete(boolean _resp) throws Exception{
 //BA.debugLineNum = 66;BA.debugLine="Sub complete(resp As Boolean)";
}
}
