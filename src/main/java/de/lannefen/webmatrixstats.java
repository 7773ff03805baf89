/*
 * Serves a browser page over a WebSocket that shows the matrix device's status and lets the user
 * push a controller firmware update to it. On connect, it fills the page elements from the shared
 * matrix state and picks an update channel from the server's version string. It then waits on
 * _checkversion to decide whether to show the update element. _update_click re-checks the version,
 * downloads the firmware into the temp folder and posts it as multipart to the device's /update
 * endpoint. _fil is the shared state: it is set on connect and read by every download URL, so a
 * click before any connect uses the "stable" default from _class_globals.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.WebSocket;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webmatrixstats extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table shared by all instances; it is filled by the first instance to initialize
     * and reused by later ones.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the BA context once per instance, loads the sub table only if no instance has done
     * so yet, then runs _class_globals so every field gets its starting value.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webmatrixstats", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode _class_globals is called directly through reflection; otherwise it is
        // raised as the class_globals event.
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", de.lannefen.webmatrixstats.class).invoke(this, new Object[] {null});
        }
        else {
            ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

 public Common __c = null;
public WebSocket _ws = null;
/**
 * These page handles are created empty in _class_globals and written through SetText and SetProp
 * in the connected handler.
 */
public WebSocket.JQueryElement _matrixversion = null;
public WebSocket.JQueryElement _connect = null;
public WebSocket.JQueryElement _connection = null;
public WebSocket.JQueryElement _ip = null;
public WebSocket.JQueryElement _ssid = null;
public WebSocket.JQueryElement _quality = null;
public WebSocket.JQueryElement _latency = null;
public WebSocket.JQueryElement _matrixupdate = null;
public WebSocket.JQueryElement _lux = null;
/**
 * Channel name used as a path segment in every update URL; it starts as "stable" and is reset to
 * nightly, beta or stable on each connect.
 */
public String _fil = "";
public dateutils _dateutils = null;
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
// Resolves to true when the update server offers a controller version other than the one the matrix reports.
public Common.ResumableSubWrapper  _checkversion() throws Exception{
// The state machine runs synchronously up to its first WaitFor, so the wrapper returned here is
// what callers wait on with the "complete" event.
ResumableSub_checkVersion rsub = new ResumableSub_checkVersion(this);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Each case is one step; at a WaitFor the current state is stored and resume returns, and the next
 * resume call continues from that case with result[0] holding the finished job.
 */
public static class ResumableSub_checkVersion extends BA.ResumableSub {
public ResumableSub_checkVersion(de.lannefen.webmatrixstats parent) {
this.parent = parent;
}
de.lannefen.webmatrixstats parent;
de.lannefen.httpjob _job = null;
String _version = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"firmware",parent);
_job._download("https://updates.example/lannefen/"+parent._fil+"/controller");
// State 13 is set after WaitFor registers, so the next resume lands on case 13 rather than
// re-entering case 0.
Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 13;
return;
case 13:
this.state = 1;
_job = (de.lannefen.httpjob) result[0];
if (true) break;

case 1:
this.state = 12;
// A failed download goes to case 11, which releases the job and reports False, so an unreachable
// update server reads as "no update".
if (_job._success) { 
this.state = 3;
}else {
this.state = 11;
}if (true) break;

case 3:
this.state = 4;
// The body must be read before _release, since the job is not used again after that.
_version = _job._getstring();
_job._release();
if (true) break;

case 4:
this.state = 9;
// This is plain string inequality, not an ordering: a server "1.2" against a device "1.3" still
// resolves to True. The connected handler checks that "version" exists before calling this.
if (!(_version).equals(BA.ObjectToString(de.lannefen.matrix._matrixinfos.Get((Object)("version"))))) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
Common.ReturnFromResumableSub(this, Common.True);
return;

case 8:
this.state = 9;
Common.ReturnFromResumableSub(this, Common.False);
return;

case 9:
this.state = 12;
if (true) break;

case 11:
this.state = 12;
_job._release();
Common.ReturnFromResumableSub(this, Common.False);
return;

case 12:
this.state = -1;
if (true) break;
    }
}
}
}
/**
 * Left empty; the finished jobs reach the resumable subs through WaitFor("jobdone") instead.
 */
public void  _jobdone(de.lannefen.httpjob _job) throws Exception{
}
/**
 * Gives each page element a fresh handle and restores the default channel; it runs from
 * innerInitialize.
 */
public String  _class_globals() throws Exception{
_ws = new WebSocket();
_matrixversion = new WebSocket.JQueryElement();
_connect = new WebSocket.JQueryElement();
_connection = new WebSocket.JQueryElement();
_ip = new WebSocket.JQueryElement();
_ssid = new WebSocket.JQueryElement();
_quality = new WebSocket.JQueryElement();
_latency = new WebSocket.JQueryElement();
_matrixupdate = new WebSocket.JQueryElement();
_lux = new WebSocket.JQueryElement();
_fil = "stable";
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Starts the update flow; nothing waits on it, so the click handler returns at the first download.
 */
public void  _update_click(Map _params) throws Exception{
ResumableSub_update_Click rsub = new ResumableSub_update_Click(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_update_Click extends BA.ResumableSub {
public ResumableSub_update_Click(de.lannefen.webmatrixstats parent,Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webmatrixstats parent;
Map _params;
de.lannefen.httpjob _job = null;
String _version = "";
File.OutputStreamWrapper _out = null;
de.lannefen.httpjob._multipartfiledata _fd = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        // Errors from states 3 to 25 are caught below: while catchState is 27, any exception jumps
        // to case 27 with the exception stored as LastException, and the loop goes on.
        try {

        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
//try
this.state = 28;
this.catchState = 27;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 27;
if (true) break;

case 4:
this.state = 25;
// Without a device connection the flow only posts the "not connected" message (case 24) and
// flushes in case 25.
if (de.lannefen.matrix._isconnected) { 
this.state = 6;
}else {
this.state = 24;
}if (true) break;

case 6:
this.state = 7;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"firmware",parent);
_job._download("https://updates.example/lannefen/"+parent._fil+"/controller");
Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 29;
return;
case 29:
this.state = 7;
_job = (de.lannefen.httpjob) result[0];
if (true) break;

case 7:
this.state = 22;
// A failed version download goes to case 21, which releases the job and reports the update server
// as unavailable.
if (_job._success) { 
this.state = 9;
}else {
this.state = 21;
}if (true) break;

case 9:
this.state = 10;
_version = _job._getstring();
_job._release();
if (true) break;

case 10:
this.state = 19;
// The same string-inequality test as in _checkversion; equal strings lead to the "up to date"
// message in case 18.
if (!(_version).equals(BA.ObjectToString(de.lannefen.matrix._matrixinfos.Get((Object)("version"))))) { 
this.state = 12;
}else {
this.state = 18;
}if (true) break;

case 12:
this.state = 13;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"firmware",parent);
// _job now points to a new job; the version job was already released in case 9.
_job._download("https://updates.example/lannefen/"+parent._fil+"/firmware.bin");
Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 30;
return;
case 30:
this.state = 13;
_job = (de.lannefen.httpjob) result[0];
if (true) break;

case 13:
this.state = 16;
// If the firmware download fails, the flow falls to case 16, which only releases the job.
if (_job._success) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 16;
_out = new File.OutputStreamWrapper();
// Append is False, so any firmware.bin left in the temp folder is overwritten.
_out = Common.File.OpenOutput(Common.File.getDirTemp(),"firmware.bin",Common.False);
Common.File.Copy2((java.io.InputStream)(_job._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
// The stream is closed before the upload so the file on disk is complete when the multipart body
// reads it.
_out.Close();
_job._release();
// KeyName becomes the multipart form field name and FileName the name sent with the file; both are
// "firmware.bin".
_fd = new de.lannefen.httpjob._multipartfiledata();
_fd.Initialize();
_fd.KeyName = "firmware.bin";
_fd.Dir = Common.File.getDirTemp();
_fd.FileName = "firmware.bin";
_fd.ContentType = "file";
// The message is flushed before the upload wait so the browser shows it while the device is
// receiving the file.
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)("Update"),(Object)("The update will now be processed. Please wait."),(Object)("success")}));
parent._ws.Flush();
_job = new de.lannefen.httpjob();
_job._initialize(ba,"upload",parent);
// The target host is the device IP stored in _matrixinfos; the form carries action=/update next to
// the file part.
_job._postmultipart("http://"+BA.ObjectToString(de.lannefen.matrix._matrixinfos.Get((Object)("IP")))+"/update",Common.createMap(new Object[]{(Object)("action"),(Object)("/update")}),Common.ArrayToList(new Object[]{(Object)(_fd)}));
_job._getrequest().SetHeader("Content-Type","multipart/form-data");
Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 31;
return;
case 31:
this.state = 16;
_job = (de.lannefen.httpjob) result[0];
// The temp file is deleted whatever the upload outcome.
Common.File.Delete(Common.File.getDirTemp(),"firmware.bin");
 if (true) break;

case 16:
this.state = 19;
// Releases either the finished upload job or the failed firmware job, depending on the path that
// led here.
_job._release();
 if (true) break;

case 18:
this.state = 19;
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)("Update"),(Object)("Your Matrix is up to date!"),(Object)("info")}));
 if (true) break;

case 19:
this.state = 22;
 if (true) break;

case 21:
this.state = 22;
_job._release();
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)("Error"),(Object)("Updateserver not available."),(Object)("error")}));
 if (true) break;

case 22:
this.state = 25;
 if (true) break;

case 24:
this.state = 25;
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)("Error"),(Object)("Your Matrix is not connected to the Host."),(Object)("error")}));
 if (true) break;

case 25:
this.state = 28;
// One flush sends whichever message the paths through cases 18, 21 or 24 queued.
parent._ws.Flush();
 if (true) break;

case 27:
//catch
this.state = 28;
// catchState is reset to 0, so an exception raised while reporting this one is rethrown instead of
// looping back here.
this.catchState = 0;
// The browser shows the text of the caught exception as the error body.
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)("Error"),(Object)(Common.LastException(ba).getObject()),(Object)("error")}));
parent._ws.Flush();
 if (true) break;

case 28:
this.state = -1;
this.catchState = 0;
if (true) break;
    }
        }
        catch (Exception e) {
            // With no catch target the exception leaves resume; otherwise the loop continues at
            // the catch state.
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            ba.setLastException(e);
        }
}
}
}
public void  _websocket_connected(WebSocket _websocket) throws Exception{
ResumableSub_WebSocket_Connected rsub = new ResumableSub_WebSocket_Connected(this,_websocket);
rsub.resume(ba, null);
}
public static class ResumableSub_WebSocket_Connected extends BA.ResumableSub {
public ResumableSub_WebSocket_Connected(de.lannefen.webmatrixstats parent,WebSocket _websocket) {
this.parent = parent;
this._websocket = _websocket;
}
de.lannefen.webmatrixstats parent;
WebSocket _websocket;
boolean _available = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The socket is kept in the field so later click handlers can send messages to the same page.
parent._ws = _websocket;
parent._ws.GetElementById("serverversion").SetText(("")+Common.SmartStringFormatter("",de.lannefen.main._version)+(""));
 if (true) break;

case 1:
this.state = 4;
// Without a "version" entry the handler posts an error and returns before filling any field or
// running the version check.
if (Common.Not(de.lannefen.matrix._matrixinfos.ContainsKey((Object)("version")))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)("Error"),(Object)("The matrix has not yet connected to the Host. No data available!"),(Object)("error")}));
parent._ws.Flush();
return;

case 4:
this.state = 9;
if (de.lannefen.functions._offlinemode) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
parent._ws.GetElementById("title").SetHtml("LANNEFEN <small>Offline Mode</small>");
 if (true) break;

case 9:
this.state = 10;
 if (true) break;

case 10:
// the update channel follows the server's own release channel
this.state = 17;
// Nightly is tested before beta, so a version string that contains both words picks "nightly".
if (de.lannefen.main._version.toLowerCase().contains("nightly")) { 
this.state = 12;
}else if (de.lannefen.main._version.toLowerCase().contains("beta")) { 
this.state = 14;
}else {
this.state = 16;
}if (true) break;

case 12:
this.state = 17;
parent._fil = "nightly";
 if (true) break;

case 14:
this.state = 17;
parent._fil = "beta";
 if (true) break;

case 16:
this.state = 17;
parent._fil = "stable";
 if (true) break;

case 17:
this.state = 18;
// This waits for the _checkversion state machine; its Boolean result arrives in result[0] in case
// 43.
Common.WaitFor("complete", ba, this, parent._checkversion());
this.state = 43;
return;
case 43:
this.state = 18;
_available = (Boolean) result[0];
 if (true) break;

case 18:
this.state = 25;
if (_available) { 
this.state = 20;
}else {
this.state = 22;
}if (true) break;

case 20:
this.state = 25;
// Setting hidden to False shows the update element only when the versions differ.
parent._matrixupdate.SetProp("hidden",(Object)(Common.False));
 if (true) break;

case 22:
this.state = 25;
parent._matrixupdate.SetProp("hidden",(Object)(Common.True));
 if (true) break;

case 25:
this.state = 26;
parent._matrixversion.SetText(BA.ObjectToString(de.lannefen.matrix._matrixinfos.Get((Object)("version"))));
if (true) break;

case 26:
this.state = 31;
if (de.lannefen.matrix._isconnected) { 
this.state = 28;
}else {
this.state = 30;
}if (true) break;

case 28:
this.state = 31;
parent._connect.SetText("True");
 if (true) break;

case 30:
this.state = 31;
parent._connect.SetText("False");
 if (true) break;

case 31:
this.state = 36;
if (de.lannefen.matrix._usb) { 
this.state = 33;
}else {
this.state = 35;
}if (true) break;

case 33:
this.state = 36;
parent._connection.SetText("Serial");
 if (true) break;

case 35:
this.state = 36;
parent._connection.SetText("WiFi");
 if (true) break;

case 36:
this.state = 37;
parent._ip.SetText(BA.ObjectToString(de.lannefen.matrix._matrixinfos.Get((Object)("IP"))));
parent._ssid.SetText(BA.ObjectToString(de.lannefen.matrix._matrixinfos.Get((Object)("wifissid"))));
// Quality and latency get unit suffixes, for example 72 becomes "72%" and 15 becomes "15ms".
parent._quality.SetText(BA.ObjectToString(de.lannefen.matrix._matrixinfos.Get((Object)("wifiquality")))+"%");
parent._latency.SetText(BA.NumberToString(de.lannefen.matrix._latency)+"ms");
if (true) break;

case 37:
this.state = 42;
// Readings of 999999 and above are shown as "NULL"; smaller ones are formatted with no decimals,
// so 412.7 shows as 413.
if (BA.ObjectToNumber(de.lannefen.matrix._matrixinfos.Get((Object)("LUX"))) < 999999.0) { 
this.state = 39;
}else {
this.state = 41;
}if (true) break;

case 39:
this.state = 42;
parent._lux.SetText(Common.NumberFormat(BA.ObjectToNumber(de.lannefen.matrix._matrixinfos.Get((Object)("LUX"))),(int) (0),(int) (0)));
 if (true) break;

case 41:
this.state = 42;
parent._lux.SetText("NULL");
 if (true) break;

case 42:
this.state = -1;
// All SetText and SetProp calls above are queued and sent to the browser by this single flush.
parent._ws.Flush();
if (true) break;
    }
}
}
}
/**
 * Left empty; "complete" results reach the waiting connected handler through WaitFor.
 */
public void  _complete(boolean _value) throws Exception{
}
public String  _websocket_disconnected() throws Exception{
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
