/*
 * Module with no state or behaviour of its own: its static block sets up a BA for the class, and
 * both Initialize and Process_Globals return an empty string without doing anything else. Other
 * modules can hold a reference to it through their static telegrambot field.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class telegrambot {
public static telegrambot mostCurrent = new telegrambot();
public static BA ba;
static {
		// The BA is created for this class and its subs are loaded so that they can be called by
		// name through it.
		ba = new StandardBA("de.lannefen", "de.lannefen.telegrambot", null);
		ba.loadHtSubs(telegrambot.class);
    // Only when the BA's class name ends in ShellBA are the SHELL and CREATE events raised, the
    // latter passing this class name and the BA.
    if (ba.getClass().getName().endsWith("ShellBA")) {
        ba.raiseEvent2(null, true, "SHELL", false);
		ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.telegrambot", ba);
     }
}
		
public static anywheresoftware.b4a.keywords.Common __c = null;
public static b4j.example.dateutils _dateutils = null;
public static de.lannefen.main _main = null;
public static de.lannefen.settings _settings = null;
public static de.lannefen.icondownloader _icondownloader = null;
public static de.lannefen.matrix _matrix = null;
public static de.lannefen.sleepmode _sleepmode = null;
public static de.lannefen.alarmclock _alarmclock = null;
public static de.lannefen.analytic _analytic = null;
public static de.lannefen.api_settings _api_settings = null;
public static de.lannefen.basics _basics = null;
public static de.lannefen.cloudconnection _cloudconnection = null;
public static de.lannefen.compareobject _compareobject = null;
public static de.lannefen.drawing _drawing = null;
public static de.lannefen.fritzbox _fritzbox = null;
public static de.lannefen.functions _functions = null;
public static de.lannefen.httputils2service _httputils2service = null;
public static de.lannefen.logger _logger = null;
public static de.lannefen.mqtt_broker _mqtt_broker = null;
public static de.lannefen.mqtt_client _mqtt_client = null;
public static de.lannefen.nodeserver _nodeserver = null;
public static de.lannefen.notification _notification = null;
public static de.lannefen.oauthhelper _oauthhelper = null;
public static de.lannefen.periphery _periphery = null;
public static de.lannefen.polling _polling = null;
public static de.lannefen.pushover _pushover = null;
public static de.lannefen.stopuhr _stopuhr = null;
public static de.lannefen.temporaryapp _temporaryapp = null;
public static de.lannefen.timerapp _timerapp = null;
public static de.lannefen.webserver _webserver = null;
public static de.lannefen.webutils _webutils = null;
public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections = null;

/**
 * Returns the class object, through which the static members of this module are reached.
 */
public static Class<?> getObject() {
		return telegrambot.class;
	}

/**
 * Has no body beyond returning an empty string, so calling it any number of times changes nothing.
 */
public static String  _initialize() throws Exception{
//BA.debugLine="Public Sub Initialize()";
//BA.debugLine="End Sub";
return "";
}
/**
 * There are no globals to set, so it only returns an empty string.
 */
public static String  _process_globals() throws Exception{
//BA.debugLine="End Sub";
return "";
}
}
