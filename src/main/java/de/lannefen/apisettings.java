/*
 * Answers an HTTP request that changes settings. While the matrix link is down, it writes a JSON
 * failure at once. Otherwise a body sent as application/json is counted, read whole and handed to
 * api_settings._dojob, which puts each key into the settings and saves them. A body that fails
 * there gets 500; one that passes gets 200 with no body. A request of another content type gets no
 * body and no status set here.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Servlet handler that changes settings from JSON input through the api_settings module.
 */
public class apisettings extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * The BA is made once per instance. The sub table htSubs is loaded by the first instance only
     * and is shared by all later ones.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apisettings", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public de.lannefen.main _main = null;
public de.lannefen.matrix _matrix = null;
public de.lannefen.functions _functions = null;
public de.lannefen.logger _logger = null;
public de.lannefen.api_settings _api_settings = null;
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _body = null;
if (_main._verbose) { 
_logger._write ("receive request for settings api");
 };
if (__c.Not(_matrix._isconnected)) { 
_resp.Write(("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}"));
if (true) return "";
 };
// The match is exact, so a content type that carries parameters, such as a charset, is not
// handled.
if ("application/json".equals(_req.getContentType())) { 
_functions._addrequestcount ();
_body = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_body.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
try {
_api_settings._dojob (_body.ReadAll());
} catch (Exception e) {
_resp.SendError((int) (500),"{ \"message\" : \"invalid JSON\" }");
return "";
}
_resp.setStatus((int) (200));
 };
return "";
}
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
