/*
 * Answers an HTTP request that adds, updates or removes a temporary app. While the matrix link is
 * down, the request is refused with a JSON failure. A body of type application/json is counted,
 * read whole and passed to temporaryapp._addapp, whose response decides the answer. A request of
 * another content type gets no body and no status set here.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Servlet handler that adds, updates or removes a temporary app from JSON input and relays the
 * result from the temporaryapp module.
 */
public class apitemporaryapp extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * There is one BA per instance. htSubs is filled by the first instance and shared, so later
     * instances reuse it.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apitemporaryapp", this);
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
public de.lannefen.temporaryapp _temporaryapp = null;
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _body = null;
de.lannefen.notification._response _r = null;
if (_main._verbose) { 
_logger._write ("receive request for temporary app api");
 };
if (__c.Not(_matrix._isconnected)) { 
_resp.Write(("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}"));
if (true) return "";
 };
if ("application/json".equals(_req.getContentType())) { 
// The request is counted before parsing, so requests that fail still count.
_functions._addrequestcount ();
_body = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_body.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
try {
_r = _temporaryapp._addapp (_body.ReadAll());
} catch (Exception e) {
_resp.SendError((int) (500),"{ \"message\" : \"invalid JSON\" }");
return "";
}
// A success relays the module's message as the body with status 200. A failure wraps the message
// as the message field of a 500 error.
if (_r.success) { 
_resp.setStatus((int) (200));
_resp.Write(_r.msg);
 }else {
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
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
