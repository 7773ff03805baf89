/*
 * Answers a sign-in request: it compares the request parameter pw with the webpassword setting,
 * writes a JSON reply and stores the outcome in the session attribute registered. An instance is
 * prepared through _initialize, which builds its BA and runs _class_globals before _handle is
 * used.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class signinhelper extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	
	/**
	 * Shared by every instance: the sub table is loaded from the class once and then handed to
	 * each new BA.
	 */
	public static HashMap<String, Method> htSubs;
	 
	private void innerInitialize(BA ba) throws Exception 
	{
		// The BA is built only on the first call for this instance; later calls reuse it.
		if (this.ba == null) 
		{ 
			this.ba = new StandardBA("de.lannefen", "de.lannefen.signinhelper", this);
			if (htSubs == null) 
			{
				this.ba.loadHtSubs(this.getClass()); 
				htSubs = this.ba.htSubs; 
			} 
			this.ba.htSubs = htSubs; 
		} 
		// In shell mode _class_globals is called by reflection, otherwise through the
		// class_globals event.
		if (BA.isShellModeRuntimeCheck(this.ba))
		{
			this.getClass().getMethod("_class_globals", signinhelper.class).invoke(this, new Object[] {null});
		}
		else
		{
			this.ba.raiseEvent2(null, true, "class_globals", false);
		}
	}
	/**
	 * Records the sender and reports every sub as not found, so nothing is dispatched through this
	 * delegator.
	 */
	@Override
	public java.lang.Object callSub(String sub, java.lang.Object sender, java.lang.Object[] args) throws java.lang.Exception 
	{ 
		BA.senderHolder.set(sender); 
		return BA.SubDelegator.SubNotFound;
	}

	public Common __c = null;
	public dateutils _dateutils = null;
	public main _main = null;
	public settings _settings = null;
	public icondownloader _icondownloader = null;
	public matrix _matrix = null;
	public sleepmode _sleepmode = null;
	public alarmclock _alarmclock = null;
	public analytic _analytic = null;
	public api_settings _api_settings = null;
	public basics _basics = null;
	public cloudconnection _cloudconnection = null;
	public compareobject _compareobject = null;
	public drawing _drawing = null;
	public fritzbox _fritzbox = null;
	public functions _functions = null;
	public httputils2service _httputils2service = null;
	public logger _logger = null;
	public mqtt_broker _mqtt_broker = null;
	public mqtt_client _mqtt_client = null;
	public nodeserver _nodeserver = null;
	public notification _notification = null;
	public oauthhelper _oauthhelper = null;
	public periphery _periphery = null;
	public polling _polling = null;
	public pushover _pushover = null;
	public stopuhr _stopuhr = null;
	public telegrambot _telegrambot = null;
	public temporaryapp _temporaryapp = null;
	public timerapp _timerapp = null;
	public webserver _webserver = null;
	public webutils _webutils = null;
	public yeelightcontroller _yeelightcontroller = null;
	public b4xcollections _b4xcollections = null;
public String  _class_globals() throws Exception{
return "";
}
//Prüft das übergebene Passwort und merkt sich das Ergebnis in der Session
public String  _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
String _passw = "";
boolean _checkuser = false;
JSONParser.JSONGenerator _generator = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
_passw = "";
_checkuser = __c.False;
_generator = new JSONParser.JSONGenerator();
_data = new anywheresoftware.b4a.objects.collections.Map();
_data = _req.getParameterMap();
_passw = _req.GetParameter("pw");
// Exact, case-sensitive match against the setting converted to text; any difference leaves
// _checkuser false.
if (_passw.equals(BA.ObjectToString(settings._get("webpassword")))) { 
_checkuser = __c.True;
 };
// Initialize gives _data a fresh empty map, so the reply carries only success and, on a mismatch,
// errorMessage, not the request parameters.
_data.Initialize();
_data.Put((Object)("success"),(Object)(_checkuser));
if (_checkuser==__c.False) { 
_data.Put((Object)("errorMessage"),(Object)("Password do not match"));};
_generator.Initialize(_data);
_resp.setContentType("application/json");
_resp.Write(_generator.ToString());
// Written on every request, so a failed attempt sets registered back to false even after an
// earlier success.
_req.GetSession().SetAttribute("registered",(Object)(_checkuser));
__c.Log("SigningHelper: "+_generator.ToString());
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
}
