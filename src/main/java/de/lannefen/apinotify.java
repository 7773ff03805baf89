/*
 * Adds notifications sent as JSON to the notification list. The handler logs when verbose and
 * answers with a JSON error while the matrix is not connected. For JSON content it builds the
 * notification text from the request parameters or from the raw body. That text goes to the
 * notification module with the second flag set to true. The returned response object decides the
 * reply: status 200 with its message, or status 500 with the message wrapped in JSON. Requests
 * with another content type get no response text.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class apinotify extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the BA once per instance and loads the shared sub table once per class, then runs
     * the class globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apinotify", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", de.lannefen.apinotify.class).invoke(this, new Object[] {null});
        }
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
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
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _body = null;
anywheresoftware.b4a.objects.collections.Map _postdata = null;
anywheresoftware.b4a.BA.IterableList group15;
int index15;
int groupLen15;
String _key = "";
String _data = "";
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _json = null;
de.lannefen.notification._response _r = null;
if (_main._verbose) { 
_logger._write ("receive request for notify api");
 };
// Not connected: the error JSON is written and the request is not counted.
if (__c.Not(_matrix._isconnected)) { 
_resp.Write(("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}"));
if (true) return "";
 };
if ("application/json".equals(_req.getContentType())) { 
// Each request is counted when it arrives, with parameters or a body, so a failed read or rejected
// notification is still counted.
_functions._addrequestcount ();
// Parameters take precedence: if any are present, the body is never read.
if (_req.getParameterMap().getSize()>0) { 
_postdata = new anywheresoftware.b4a.objects.collections.Map();
_postdata = _req.getParameterMap();
group15 = _postdata.Keys();
index15 = 0;
groupLen15 = group15.getSize();
// Example: ?title=hi&text=x arrives as title mapped to ["hi"] and becomes title "hi", so the
// generated JSON holds plain strings.
for (; index15 < groupLen15;index15++){
_key = BA.ObjectToString(group15.Get(index15));
// keep only the first value of each parameter
_postdata.Put((Object)(_key),((String[]) _postdata.Get((Object)(_key)))[0]);
 }
;
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize(_postdata);
_data = _json.ToString();
 }else {
_body = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_body.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
_data = _body.ReadAll();
 };
// The flag is the literal true for this API. The returned response carries success and msg, and
// both decide the reply below.
_r = _notification._addtonotifylist (_data,__c.True);
if (_r.success) { 
_resp.setStatus((int) (200));
// On success, msg from the notification module is written as the body unchanged.
_resp.Write(_r.msg);
 }else {
// On failure, msg is placed in a JSON message field and sent with status 500.
_resp.SendError((int) (500),("{ \"message\" : \""+__c.SmartStringFormatter("",_r.msg)+"\" }"));
 };
 };
return "";
}
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is recorded for the calling thread, and every sub name is answered as not found.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
