/*
 * Passes drawing commands from a JSON request body to the drawing module. Only requests whose
 * content type is exactly application/json are handled. For them the handler logs when verbose and
 * answers with a JSON error while the matrix is not connected. Otherwise it reads the whole body,
 * hands the text to the drawing setter and counts the request. No response text is written on
 * success, and other content types get no response text at all.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class apidraw extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the BA once per instance and loads the shared sub table once per class, then runs
     * the class globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apidraw", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", de.lannefen.apidraw.class).invoke(this, new Object[] {null});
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
// The content type is checked before the connection, so non-JSON requests get no reply even when
// the matrix is down. The constant-first equals returns false for a missing content type.
if ("application/json".equals(_req.getContentType())) { 
if (_main._verbose) { 
_logger._write ("receive request for drawing api");};
// Not connected: the error JSON is written, and the request is neither drawn nor counted.
if (__c.Not(_matrix._isconnected)) { 
_resp.Write(("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}"));
if (true) return "";
 };
_body = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_body.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
// The body is passed to the drawing setter as raw text, without parsing here.
_drawing._setdraw (_body.ReadAll());
// Counting comes after the drawing call, so an exception from reading or drawing leaves the
// request uncounted.
_functions._addrequestcount ();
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
