/*
 * Drives a status page over a web socket: it shows version, counters, connection states and
 * premium state, and handles restart, update and theme actions. _initialize must run before a
 * connection, because innerInitialize creates the fields and _initialize creates the timer with
 * prefix "infos", whose ticks call _infos_tick every 1000 ms. WebSocket_Connected stores the
 * socket, updates the title and version, and waits for a version check before enabling the timer.
 * WebSocket_Disconnected stops the timer. The update action downloads the jar for the release
 * channel either with an HTTP job and an immediate restart, or with a wget shell whose completion
 * handler restarts the service.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webstats extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static and shared by all instances: the first instance fills it from the class, and each
     * later instance reuses that table instead of loading it again.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * A runtime context is created only once per instance, when ba is still null. Both branches
     * then create fresh values for every field: in shell mode by calling _class_globals through
     * reflection, otherwise by raising the class_globals event.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webstats", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webstats.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _content1 = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _version = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _data = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _mqtt = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _installed = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _updates = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _cloud = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _requests = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _premium = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _expirycard = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _premiumends = null;
public anywheresoftware.b4a.objects.Timer _t = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _uptime = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _serverupdate = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _ip = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _cloudcon = null;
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
 * Stores the sender for the current thread and returns SubNotFound for every name, so this method
 * itself runs no sub.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_content1 = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_version = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_data = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_mqtt = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_installed = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_updates = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_cloud = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_requests = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_premium = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_expirycard = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_premiumends = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_t = new anywheresoftware.b4a.objects.Timer();
_uptime = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_serverupdate = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_ip = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_cloudcon = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
return "";
}
/**
 * Called on every timer tick and once directly after connect. Every change is batched and then
 * sent to the browser in one go by the Flush at the end.
 */
public String  _infos_tick() throws Exception{
_version.SetText(_main._version);
// The update card is shown only when a host update is available. The expiry card is shown only
// when the expiry string is non-empty, so "" keeps it hidden.
if (_functions._hostupdateavailable) { 
_serverupdate.SetProp("hidden",(Object)(__c.False));
 }else {
_serverupdate.SetProp("hidden",(Object)(__c.True));
 };
if (_functions._premiumexpire.length()>0) { 
_expirycard.SetProp("hidden",(Object)(__c.False));
 }else {
_expirycard.SetProp("hidden",(Object)(__c.True));
 };
_data.SetText(_functions._formatfilesize(_matrix._datacounter));
if (_functions._ispremium) { 
_premium.SetText("ACTIVE");}
else {
_premium.SetText("INACTIVE");};
// Shows the number of entries in the plugin list as the installed count.
_installed.SetText(BA.NumberToString(_main._pluginlist.getSize()));
_updates.SetText(BA.NumberToString(_functions._availableupdates));
_cloud.SetText(BA.NumberToString(_functions._commandsfromcloud));
_requests.SetText(BA.NumberToString(_functions._apirequests));
_uptime.SetText(_functions._getuptime());
_premiumends.SetText(_functions._premiumexpire);
_ip.SetText(_functions._myip);
if (_functions._mqttconnected) { 
_mqtt.SetText("CONNECTED");
 }else {
_mqtt.SetText("DISCONNECTED");
 };
if (_cloudconnection._isconnected) { 
_cloudcon.SetText("CONNECTED");
 }else {
_cloudcon.SetText("DISCONNECTED");
 };
_ws.Flush();
return "";
}
/**
 * innerInitialize has to run first because it creates ba and _t. The timer is only switched on
 * later, in WebSocket_Connected.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_t.Initialize(ba,"infos",(long)(1000));
return "";
}
/**
 * Flushes the message before calling the restart, so the browser receives the notice before the
 * process goes down.
 */
public String  _restart_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{"Restart","LANNEFEN now restarts. Please wait approximately 60s before refresh","info"}));
_ws.Flush();
_functions._restartawtrix();
return "";
}
public String  _setcontent() throws Exception{
return "";
}
/**
 * Completion event of a Shell started with prefix "sh". On success it flushes a notice and then
 * runs sudo service lannefen restart with no timeout (-1). On failure it shows the process's
 * stderr text as the error message.
 */
public String  _sh_processcompleted(boolean _success,int _exitcode,String _stdout,String _stderr) throws Exception{
anywheresoftware.b4j.objects.Shell _s2 = null;
_s2 = new anywheresoftware.b4j.objects.Shell();
if (_success) { 
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{"Update complete","Update successful. Restart... Please wait approximately 60s before refresh","success"}));
_ws.Flush();
_s2.Initialize("sh","sudo",__c.ArrayToList(new Object[]{"service","lannefen","restart"}));
_s2.Run(ba,(long)(-1));
 }else {
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{"Update error",_stderr,"error"}));
_ws.Flush();
 };
return "";
}
/**
 * Saves the string found under the "value" key of the event parameters as the theme color.
 */
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
return "";
}
/**
 * Starts the update state machine, which returns to the caller at its first wait and continues
 * later in resume.
 */
public void  _update_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
ResumableSub_update_click rsub = new ResumableSub_update_click(this,_data);
rsub.resume(ba, null);
}
/**
 * Each state value is a step, and break re-enters the switch with the new state. Returning inside
 * a wait suspends the machine, and state -1 ends it.
 */
public static class ResumableSub_update_click extends BA.ResumableSub {
public ResumableSub_update_click(de.lannefen.webstats parent,anywheresoftware.b4a.objects.collections.Map _data) {
this.parent = parent;
this._data = _data;
}
de.lannefen.webstats parent;
anywheresoftware.b4a.objects.collections.Map _data;
String _fil = "";
anywheresoftware.b4j.objects.Shell _s = null;
String _os = "";
de.lannefen.httpjob _j = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_fil = "";
if (true) break;

case 1:
// Release channel is taken from the running version string
this.state = 8;
// The checks run in order, so a version containing both words picks nightly. For example,
// "3.0-Beta" lower-cases to "3.0-beta" and gives beta, while "3.0" gives stable.
if (parent._main._version.toLowerCase().contains("nightly")) { 
this.state = 3;
}else if(parent._main._version.toLowerCase().contains("beta")) { 
this.state = 5;
}else {
this.state = 7;
}if (true) break;

case 3:
this.state = 8;
_fil = "nightly";
 if (true) break;

case 5:
this.state = 8;
_fil = "beta";
 if (true) break;

case 7:
this.state = 8;
_fil = "stable";
 if (true) break;

case 8:
this.state = 9;
_s = new anywheresoftware.b4j.objects.Shell();
// os.name is lower-cased before matching. For example, "Windows 10" or "Mac OS X" take the HTTP
// download branch, while "Linux" takes the wget branch.
_os = parent.__c.GetSystemProperty("os.name","").toLowerCase();
// This message stays queued in the socket until the next Flush in whichever branch runs.
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{"Update started","Please wait..."}));
if (true) break;

case 9:
this.state = 20;
if (_os.contains("win") || _os.contains("mac")) { 
this.state = 11;
}else {
this.state = 19;
}if (true) break;

case 11:
this.state = 12;
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{"Update started","Please wait..."}));
_j = new de.lannefen.httpjob();
_j._initialize(ba,"download",parent);
// The job is created with this page as its target. WaitFor suspends until "jobdone" is raised with
// _j as the sender, then resumes at state 21 with the job in result[0]; the empty _jobdone sub is
// the event it waits on.
_j._download("https://downloads.example/lannefen/"+parent.__c.SmartStringFormatter("",(Object)(_fil))+"/lannefen.jar");
parent.__c.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 21;
return;
case 21:
this.state = 12;
_j = (de.lannefen.httpjob) result[0];
;
 if (true) break;

case 12:
this.state = 17;
if (_j._success) { 
this.state = 14;
}else {
this.state = 16;
}if (true) break;

case 14:
this.state = 17;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// Append is false, so any lannefen.jar already in the app directory is overwritten with the
// downloaded stream.
_out = parent.__c.File.OpenOutput(parent.__c.File.getDirApp(),"lannefen.jar",parent.__c.False);
parent.__c.File.Copy2((java.io.InputStream)(_j._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{"Update complete","Update successful. Restart... Please wait approximately 60s","success"}));
parent._ws.Flush();
// The restart is requested only after the jar has been written and the output stream closed.
parent._functions._restartawtrix();
 if (true) break;

case 16:
this.state = 17;
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{"Update error",_j._errormessage,"error"}));
 if (true) break;

case 17:
this.state = 20;
;
// Reached from both the success and the failure branch, so the job is released whichever way the
// download went.
_j._release();
 if (true) break;

case 19:
// Other systems fetch the jar with wget; sh_ProcessCompleted restarts the service
this.state = 20;
parent._ws.Flush();
// The -N option makes wget download only when the remote file is newer than the local copy. The
// working directory sets the app directory as the target, and -1 gives the process no timeout.
_s.Initialize("sh","wget",parent.__c.ArrayToList(new Object[]{"-N","https://downloads.example/lannefen/"+parent.__c.SmartStringFormatter("",(Object)(_fil))+"/lannefen.jar"}));
_s.setWorkingDirectory(parent.__c.File.getDirApp());
_s.Run(ba,(long)(-1));
 if (true) break;

case 20:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
public void  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
ResumableSub_WebSocket_Connected rsub = new ResumableSub_WebSocket_Connected(this,_websocket1);
rsub.resume(ba, null);
}
public static class ResumableSub_WebSocket_Connected extends BA.ResumableSub {
public ResumableSub_WebSocket_Connected(de.lannefen.webstats parent,anywheresoftware.b4j.object.WebSocket _websocket1) {
this.parent = parent;
this._websocket1 = _websocket1;
}
de.lannefen.webstats parent;
anywheresoftware.b4j.object.WebSocket _websocket1;
boolean _available = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The socket must be stored before anything else, because every later page update goes through
// parent._ws.
parent._ws = _websocket1;
if (true) break;

case 1:
this.state = 6;
// Offline mode only changes the title markup; all other steps run either way.
if (parent._functions._offlinemode) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
parent._ws.GetElementById("title").SetHtml("LANNEFEN <small>Offline Mode</small>");
 if (true) break;

case 6:
this.state = -1;
;
parent._ws.GetElementById("serverversion").SetText(""+parent.__c.SmartStringFormatter("",(Object)(parent._main._version))+"");
parent._ws.Flush();
parent._setcontent();
// Suspends until "complete" is raised by the object returned from _checkversion, then resumes at
// state 7 with a Boolean in result[0]; the empty _complete sub is the event it waits on.
parent.__c.WaitFor("complete", ba, this, (Object)(parent._functions._checkversion()));
this.state = 7;
return;
case 7:
this.state = -1;
_available = (Boolean) result[0];
;
// Enables the timer only after the version check has finished. Calling the tick directly fills the
// page at once instead of one second later.
parent._t.setEnabled(parent.__c.True);
parent._infos_tick();
if (true) break;

            }
        }
    }
}
public void  _complete(boolean _available) throws Exception{
}
/**
 * Only stops the timer; _ws still refers to the closed socket until the next connect replaces it.
 */
public String  _websocket_disconnected() throws Exception{
_t.setEnabled(__c.False);
return "";
}
}
