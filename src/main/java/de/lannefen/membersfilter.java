/*
 * Decides for each request whether to let it through (true) or to redirect it to ../index.html and
 * block it (false). A request passes when the "weblogin" setting is false, in which case the
 * session is also marked as registered. It also passes when the session already holds
 * registered=true, set here or by login, and it was last accessed less than 30 minutes ago. The
 * class keeps no state between requests.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class membersfilter extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates the BA only once per instance, loads the static sub table for the first instance,
     * then runs the empty Class_Globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.membersfilter", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", membersfilter.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.dateutils _dateutils = null;
public de.lannefen.main _main = null;
/**
 * Filter reads the "weblogin" flag through this reference.
 */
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
 //BA.debugLineNum = 4;BA.debugLine="Sub Class_Globals";
 //BA.debugLineNum = 6;BA.debugLine="End Sub";
return "";
}
/**
 * GetAttribute2 falls back to "", so a missing attribute never equals the boxed True and goes to
 * the redirect. The expiry test uses a strict comparison: last accessed 20 minutes ago gives
 * access time + 30 minutes, which is later than now, so the request passes. At exactly 30 minutes
 * or more the request is redirected. The redirect is relative, resolved one level up from the
 * requested path.
 */
public boolean  _filter(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
 //BA.debugLineNum = 8;BA.debugLine="Sub Filter(req As ServletRequest, Resp As Servlet";
 //BA.debugLineNum = 9;BA.debugLine="If settings.get(\"weblogin\").As(Boolean) = False Th";
if (anywheresoftware.b4a.keywords.Common.Not(BA.ObjectToBoolean(_settings._get("weblogin")))) { 
 //BA.debugLineNum = 10;BA.debugLine="req.GetSession.SetAttribute(\"registered\", True)";
_req.GetSession().SetAttribute("registered",(Object)(anywheresoftware.b4a.keywords.Common.True));
 //BA.debugLineNum = 11;BA.debugLine="Return True";
if (true) return anywheresoftware.b4a.keywords.Common.True;
 };
 //BA.debugLineNum = 13;BA.debugLine="If req.GetSession.GetAttribute2(\"registered\", \"\")";
if ((_req.GetSession().GetAttribute2("registered","")).equals((Object)(anywheresoftware.b4a.keywords.Common.True))) { 
 //BA.debugLineNum = 15;BA.debugLine="If req.GetSession.LastAccessedTime + DateTime.T";
if (_req.GetSession().getLastAccessedTime()+anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute*30>anywheresoftware.b4a.keywords.Common.DateTime.getNow()) { 
 //BA.debugLineNum = 16;BA.debugLine="Return True 'if expired redirect page (returning";
if (true) return anywheresoftware.b4a.keywords.Common.True;
 };
 };
 //BA.debugLineNum = 19;BA.debugLine="Resp.SendRedirect(\"../index.html\")";
_resp.SendRedirect("../index.html");
 //BA.debugLineNum = 20;BA.debugLine="Return False";
if (true) return anywheresoftware.b4a.keywords.Common.False;
 //BA.debugLineNum = 21;BA.debugLine="End Sub";
return false;
}
/**
 * Only sets up the BA; Filter needs no prepared fields.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Saves the sender and answers SubNotFound for every name.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
