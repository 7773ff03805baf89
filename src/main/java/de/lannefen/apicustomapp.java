/*
 * Accepts custom-app content as JSON and forwards it to the notification module. The handler logs
 * when verbose and answers with a JSON error while the matrix is not connected. For JSON content
 * it counts the request, then builds a JSON string from the request parameters or from the raw
 * body. That text is parsed as an object and marked with force set to true. If the object has an
 * ID, it is re-serialized and handed with that ID to the custom-app update; without an ID the
 * reply is a 500 error.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class apicustomapp extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the BA once per instance and loads the shared sub table once per class, then runs
     * the class globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apicustomapp", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", de.lannefen.apicustomapp.class).invoke(this, new Object[] {null});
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
anywheresoftware.b4a.BA.IterableList group14;
int index14;
int groupLen14;
String _key = "";
anywheresoftware.b4a.objects.collections.Map _data = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _json = null;
String _r = "";
if (_main._verbose) { 
_logger._write ("Receive request for custom app");
 };
// Not connected: the error JSON is written and the request is not counted.
if (__c.Not(_matrix._isconnected)) { 
_resp.Write(("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}"));
if (true) return "";
 };
_r = "";
// The constant-first equals also returns false when no content type is sent, so such requests,
// like any non-JSON ones, get no response text.
if ("application/json".equals(_req.getContentType())) { 
// Each request is counted when it arrives, with parameters or a body.
_functions._addrequestcount ();
// Parameters take precedence: if any are present, the body is never read.
if (_req.getParameterMap().getSize()>0) { 
_postdata = new anywheresoftware.b4a.objects.collections.Map();
_postdata = _req.getParameterMap();
group14 = _postdata.Keys();
index14 = 0;
groupLen14 = group14.getSize();
// Example: ?ID=3&text=hi arrives as ID mapped to the one-element array ["3"] and becomes ID "3",
// so the generated JSON holds plain strings.
for (; index14 < groupLen14;index14++){
_key = BA.ObjectToString(group14.Get(index14));
// keep only the first value of each parameter
_postdata.Put((Object)(_key),((String[]) _postdata.Get((Object)(_key)))[0]);
 }
;
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize(_postdata);
_r = _json.ToString();
 }else {
_body = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_body.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
_r = _body.ReadAll();
 };
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_r);
_data = new anywheresoftware.b4a.objects.collections.Map();
// The text must parse as a JSON object, since the following steps treat the result as a map.
_data = _parser.NextObject();
// force is set on every payload, replacing any value the client sent.
_data.Put((Object)("force"),(Object)(__c.True));
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize(_data);
if (_data.ContainsKey((Object)("ID"))) { 
// The ID may be a number or a numeric string, as with parameters: ObjectToNumber turns "3" into 3
// before the int cast. The JSON passed along still includes ID and force.
_notification._addtocustomapp ((int) (BA.ObjectToNumber(_data.Get((Object)("ID")))),_json.ToString());
_resp.setStatus((int) (200));
_resp.Write(("{\"success\":true}"));
 }else {
_logger._write ("no ID found");
// A missing ID is logged and answered with status 500 and a JSON message.
_resp.SendError((int) (500),("{ \"message\" : \"no ID found\" }"));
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
