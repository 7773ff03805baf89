package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.ServerWrapper;

import b4j.example.dateutils;

public class webserver {
public static webserver mostCurrent = new webserver();
/**
 * Runtime context for this module; _initialize passes it to the server wrapper together with the
 * event prefix "web".
 */
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.webserver", null);
static {
// Loads the table of subs from this class. In a shell runtime, detected by a class name ending in
// ShellBA, it then raises SHELL and CREATE with the module name and this context.
ba.loadHtSubs(webserver.class);
if (ba.getClass().getName().endsWith("ShellBA")) {
ba.raiseEvent2(null, true, "SHELL", false);
ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.webserver", ba);
}
}
public static Common __c = null;
public static ServerWrapper _web = null;
public static dateutils _dateutils = null;
public static main _main = null;
public static settings _settings = null;
public static icondownloader _icondownloader = null;
public static matrix _matrix = null;
public static sleepmode _sleepmode = null;
public static alarmclock _alarmclock = null;
public static analytic _analytic = null;
public static api_settings _api_settings = null;
public static basics _basics = null;
public static cloudconnection _cloudconnection = null;
public static compareobject _compareobject = null;
public static drawing _drawing = null;
public static fritzbox _fritzbox = null;
public static functions _functions = null;
public static httputils2service _httputils2service = null;
public static logger _logger = null;
public static mqtt_broker _mqtt_broker = null;
public static mqtt_client _mqtt_client = null;
public static nodeserver _nodeserver = null;
public static notification _notification = null;
public static oauthhelper _oauthhelper = null;
public static periphery _periphery = null;
public static polling _polling = null;
public static pushover _pushover = null;
public static stopuhr _stopuhr = null;
public static telegrambot _telegrambot = null;
public static temporaryapp _temporaryapp = null;
public static timerapp _timerapp = null;
public static webutils _webutils = null;
public static yeelightcontroller _yeelightcontroller = null;
public static b4xcollections _b4xcollections = null;
public static Class<?> getObject() {
return webserver.class;
}
/**
 * Requires _web to have been created by _process_globals and _settings and _main to be set,
 * otherwise the first access throws a NullPointerException.
 */
public static String  _initialize() throws Exception{
Map _errorpages = null;
// The helper upper-cases the level and writes it into the org.eclipse.jetty.LEVEL property.
_setlogginglevel("OFF");
if (_main._verbose) {
_logger._write("start webserver");
}
_web.Initialize(ba,"web");
// The setting is tested in string form. For example, "8080" gives port 8080, "8080.9" passes
// IsNumber and the int cast truncates it to 8080, and a missing or non-numeric value such as "abc"
// falls back to 7000.
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_settings._get("WebserverPort")))) {
_web.setPort((int)(BA.ObjectToNumber(_settings._get("WebserverPort"))));
}else {
_web.setPort((int)(7000));
}
_web.setStaticFilesFolder(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"www"));
// Each web socket path is bound to the class named in the second argument, which handles the
// connections on that path.
_web.AddWebSocket("/ws","webinterface");
_web.AddWebSocket("/settings/ws","webSettings");
_web.AddWebSocket("/logs/ws","webLogs");
_web.AddWebSocket("/awtrixer/ws","webAwtrixer");
_web.AddWebSocket("/map/ws","webMap");
_web.AddWebSocket("/matrixstats/ws","webMatrixStats");
_web.AddWebSocket("/myapps/ws","webApps");
_web.AddWebSocket("/login/ws","login");
_web.AddWebSocket("/stats/ws","webStats");
_web.AddWebSocket("/matrix/ws","webMatrix");
_web.AddWebSocket("/matrixlog/ws","matrixlog");
_web.AddWebSocket("/arcade/ws","webArcade");
_web.AddWebSocket("/icons/ws","webIcons");
_web.AddWebSocket("/applist/ws","webApplist");
_web.AddWebSocket("/appstore/ws","webAppstore");
_web.AddWebSocket("/audio/ws","webAudio");
_web.AddWebSocket("/changelog/ws","webChangelog");
// Plain HTTP handlers, each class answering requests for its exact path.
_web.AddHandler("/api/v3/basics","apiBasics",false);
_web.AddHandler("/api/v3/notify","apiNotify",false);
_web.AddHandler("/api/v3/customapp","apiCustomApp",false);
_web.AddHandler("/api/v3/temporaryapp","apiTemporaryApp",false);
_web.AddHandler("/api/v3/settings","apiSettings",false);
_web.AddHandler("/api/v3/draw","apiDraw",false);
_web.AddHandler("/signinHelper","SigninHelper",false);
_web.AddHandler("/login_example/members/membersHandler","MembersHandler",false);
_web.AddHandler("/login_example/members/logout","Logout",false);
_web.AddHandler("/pages/upload","FileUpload",false);
_web.AddHandler("/oauth","oauthCallback",false);
// The filter matches every path under /pages/, which includes the /pages/upload handler and the
// /pages/404.html error page.
_web.AddFilter("/pages/*","MembersFilter",false);
_errorpages = new anywheresoftware.b4a.objects.collections.Map();
_errorpages.Initialize();
// Only status 404 gets a custom page; other error codes keep the server's default response.
_errorpages.Put((Object)(404),(Object)("/pages/404.html"));
_web.SetCustomErrorPages(_errorpages);
_web.setLogsRetainDays((int)(0));
_web.setGzipEnabled(anywheresoftware.b4a.keywords.Common.True);
// Static flag on ServerWrapper, so it applies to every wrapper instance, not only _web.
ServerWrapper.LogWaitingMessages = false;
// Start comes last so that all endpoints, filters and error pages are registered before the server
// accepts requests.
_web.Start();
return "";
}
public static String  _process_globals() throws Exception{
_web = new anywheresoftware.b4j.object.ServerWrapper();
return "";
}
// Creates a Jetty StdErrLog configured with the given level
public static String  _setlogginglevel(String _level) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
anywheresoftware.b4j.object.JavaObject _jp = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
_jp = new anywheresoftware.b4j.object.JavaObject();
// An empty level returns at once and creates no Properties or log object.
if (_level.length()==0) { 
if (true) return "";};
// The level key goes into a fresh java.util.Properties, upper-cased so that "off" becomes "OFF",
// and these properties are passed to the StdErrLog constructor.
_jp.InitializeNewInstance("java.util.Properties",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
_jp.RunMethod("setProperty",new Object[]{(Object)("org.eclipse.jetty.LEVEL"),(Object)(_level.toUpperCase())});
_jo.InitializeNewInstance("org.eclipse.jetty.util.log.StdErrLog",new Object[]{(Object)("JettyLog"),_jp.getObject()});
return "";
}
}
