/*
 * Serves the basics API over HTTP by running each request as a resumable state machine, so the
 * handler can pause until a job result arrives. It logs when verbose and answers with a JSON error
 * while the matrix is not connected. For a JSON POST it reads the body, passes it to the basics
 * job routine, waits for a complete event and writes the returned string. Failures inside that
 * read-and-wait block become a JSON error carrying the last exception. initialize must run first
 * so that ba exists.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class apibasics extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table shared by all instances: filled by reflection from the first instance's
     * class, then reused by later ones.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA context is created only once per instance, so repeated initialize calls keep the
        // same context.
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apibasics", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // Class globals run by reflection in shell mode and as an event otherwise; both paths
        // reach _class_globals, which sets nothing here.
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", de.lannefen.apibasics.class).invoke(this, new Object[] {null});
        }
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 /**
  * These module references start null, and the handler dereferences _main, _matrix, _logger,
  * _basics and _functions, so those must be assigned before any request is handled.
  */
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
public void  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
// The resumable sub holds the request, the response and the locals as fields, so they survive
// across the wait in resume.
ResumableSub_Handle rsub = new ResumableSub_Handle(this,_req,_resp);
rsub.resume(ba, null);
}
public static class ResumableSub_Handle extends BA.ResumableSub {
public ResumableSub_Handle(de.lannefen.apibasics parent,anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) {
this.parent = parent;
this._req = _req;
this._resp = _resp;
}
de.lannefen.apibasics parent;
anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req;
anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp;
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _body = null;
String _r = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state and breaks back into the loop. The loop ends only by return:
    // at state -1, after the not-connected reply, or while waiting for complete.
    while (true) {
    try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 6;
if (parent._main._verbose) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
parent._logger._write ("receive request for basics API");
if (true) break;

case 6:
this.state = 7;
;
if (true) break;

case 7:
this.state = 10;
// Not connected: the error JSON is written and the sub ends before the URI is logged or the
// request is counted.
if (parent.__c.Not(parent._matrix._isconnected)) { 
this.state = 9;
;}if (true) break;

case 9:
this.state = 10;
_resp.Write(("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}"));
return;

case 10:
this.state = 11;
;
parent._logger._write (_req.getFullRequestURI());
if (true) break;

case 11:
this.state = 24;
// Only POST reaches the body handling; other methods jump to state 24 and end with no response
// text written.
if ((_req.getMethod()).equals("POST")) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 14;
;
if (true) break;

case 14:
//try
this.state = 23;
// From here on catchState is 22, so an exception in states 16 to 25 is routed by the catch below
// to the error reply instead of propagating.
this.catchState = 22;
this.state = 16;
;
if (true) break;

case 16:
this.state = 17;
this.catchState = 22;
if (true) break;

case 17:
this.state = 20;
if ((_req.getContentType()).equals("application/json")) { 
this.state = 19;
}if (true) break;

case 19:
this.state = 20;
this.catchState = 22;
_body = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_body.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
// WaitFor registers this sub for the complete event, and returning suspends it. The next resume
// call enters state 25 with the event's arguments in result.
parent.__c.WaitFor("complete", ba, this, (Object)(parent._basics._dojob(_body.ReadAll())));
this.state = 25;
return;
case 25:
this.state = 20;
// result[0] is the single string argument of complete, and it is written to the response
// unchanged.
_r = (String) result[0];
;
_resp.Write(_r);
parent._functions._addrequestcount ();
 if (true) break;

case 20:
this.state = 23;
;
 if (true) break;

case 22:
this.state = 23;
this.catchState = 0;
// catchState is reset to 0 first, so an exception while writing the error reply propagates instead
// of re-entering this state.
_resp.Write(("{\"success\":false,\"error\":\""+parent.__c.SmartStringFormatter("",parent.__c.LastException(ba).getObject())+"\"}"));
 if (true) break;

case 23:
this.state = 24;
this.catchState = 0;
;
 if (true) break;

case 24:
this.state = -1;
;
if (true) break;

            }
    } catch (Exception e) {
        // hand the exception to the active catch state, if any
        if (catchState == 0)
            throw e;
        // Jumping to the catch state lets the loop continue with the error branch, and the saved
        // exception is what LastException reads there.
        state = catchState;
        ba.setLastException(e);
    }
        }
    }
}
public void  _complete(String _r) throws Exception{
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
