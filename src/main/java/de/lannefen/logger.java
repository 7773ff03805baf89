package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Static module that trims logs.txt on a timer and writes timestamped lines to the log. One
 * instance and one BA serve the whole process.
 */
public class logger {
	public static logger mostCurrent = new logger();
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.logger", null);

static {
		// Registers this module's subs by name, so the timer's "check" event can reach
		// _check_tick.
		ba.loadHtSubs(logger.class);
		// SHELL and CREATE are raised only when the BA class name ends in ShellBA. Otherwise
		// nothing is raised here.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.logger", ba);
		}

	}
	/**
	 * Controls how many trailing lines survive a trim of logs.txt. _process_globals sets it to
	 * 100.
	 */
	public static int _showserverloglines = 0;
public static anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.objects.Timer _t = null;
public static anywheresoftware.b4a.objects.collections.List _loglist = null;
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
public static de.lannefen.mqtt_broker _mqtt_broker = null;
public static de.lannefen.mqtt_client _mqtt_client = null;
public static de.lannefen.nodeserver _nodeserver = null;
public static de.lannefen.notification _notification = null;
public static de.lannefen.oauthhelper _oauthhelper = null;
public static de.lannefen.periphery _periphery = null;
public static de.lannefen.polling _polling = null;
public static de.lannefen.pushover _pushover = null;
public static de.lannefen.stopuhr _stopuhr = null;
public static de.lannefen.telegrambot _telegrambot = null;
public static de.lannefen.temporaryapp _temporaryapp = null;
public static de.lannefen.timerapp _timerapp = null;
public static de.lannefen.webserver _webserver = null;
public static de.lannefen.webutils _webutils = null;
public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections = null;
public static Class<?> getObject() {
		return logger.class;
	}
/**
 * Runs on each tick of the "check" timer, every 600000 ms (10 minutes). It does nothing unless
 * logs.txt exists and is larger than 1024*1024*5 = 5,242,880 bytes. The kept lines are copied into
 * memory before the file is deleted and written again.
 */
public static String  _check_tick() throws Exception{
anywheresoftware.b4a.objects.collections.List _nlist = null;
int _start = 0;
int _maxls = 0;
int _a = 0;
anywheresoftware.b4a.objects.collections.List _tmplist = null;
Object _m = null;
 //BA.debugLineNum = 50;BA.debugLine="Private Sub check_Tick";
 //BA.debugLineNum = 51;BA.debugLine="If File.Exists(File.DirApp,\"logs.txt\") Then";
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"logs.txt")==anywheresoftware.b4a.keywords.Common.True) { 
 //BA.debugLineNum = 52;BA.debugLine="If File.Size(File.DirApp,\"logs.txt\") > 1024 * 10";
if (anywheresoftware.b4a.keywords.Common.File.Size(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"logs.txt")>1024*1024*5) { 
 //BA.debugLineNum = 54;BA.debugLine="If main.verbose Then logger.write(\"logs exceeds";
if (_main._verbose /*boolean*/ ) {_write("logs exceeds 5MB..deleting");};
 //BA.debugLineNum = 56;BA.debugLine="Dim nlist As List";
_nlist = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLineNum = 57;BA.debugLine="nlist = File.ReadList(File.DirApp, \"logs.txt\")";
_nlist = anywheresoftware.b4a.keywords.Common.File.ReadList(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"logs.txt");
 //BA.debugLineNum = 59;BA.debugLine="Dim start As Int";
_start = 0;
 //BA.debugLineNum = 60;BA.debugLine="Dim maxls As Int";
_maxls = 0;
 //BA.debugLineNum = 62;BA.debugLine="If nlist.Size >= showserverloglines Then start =";
if (_nlist.getSize()>=_showserverloglines) { 
_start = (int) (_nlist.getSize()-_showserverloglines);}
else {
_start = 0;};
 //BA.debugLineNum = 63;BA.debugLine="maxls = nlist.Size - 1";
_maxls = _nlist.getSize()-1;
 //BA.debugLineNum = 65;BA.debugLine="'read lines and add to list which will be displa";
 //BA.debugLineNum = 66;BA.debugLine="Dim a As Int";
_a = 0;
 //BA.debugLineNum = 67;BA.debugLine="Dim tmplist As List";
_tmplist = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLineNum = 68;BA.debugLine="tmplist.Initialize";
_tmplist.Initialize();
 //BA.debugLineNum = 70;BA.debugLine="For a = start To maxls";
{
final int step38 = 1;
// The limit is read once and the loop includes maxls, so the last line is always copied.
final int limit38 = _maxls;
_a = _start ;
for (;_a <= limit38 ;_a = _a + step38 ) {
 //BA.debugLineNum = 72;BA.debugLine="Dim m As Object";
 //BA.debugLineNum = 73;BA.debugLine="m = nlist.Get(a)";
_m = _nlist.Get(_a);
 //BA.debugLineNum = 76;BA.debugLine="tmplist.Add(m)";
_tmplist.Add(_m);
 }
};
 //BA.debugLineNum = 83;BA.debugLine="File.Delete(File.DirApp, \"logs.txt\")";
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"logs.txt");
 //BA.debugLineNum = 84;BA.debugLine="File.WriteList(File.DirApp, \"logs.txt\", tmplist)";
anywheresoftware.b4a.keywords.Common.File.WriteList(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"logs.txt",_tmplist);
 };
 };
 //BA.debugLineNum = 87;BA.debugLine="End Sub";
return "";
}
/**
 * Must run after _process_globals, which creates loglist and t. The "check" prefix routes ticks to
 * _check_tick.
 */
public static String  _initialize() throws Exception{
 //BA.debugLineNum = 13;BA.debugLine="Sub initialize";
 //BA.debugLineNum = 15;BA.debugLine="loglist.Initialize";
_loglist.Initialize();
 //BA.debugLineNum = 17;BA.debugLine="t.Initialize(\"check\", 600000) 'check every 10 min";
_t.Initialize(ba,"check",(long)(600000));
 //BA.debugLineNum = 18;BA.debugLine="t.Enabled = True";
_t.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLineNum = 19;BA.debugLine="End Sub";
return "";
}
/**
 * Creates the timer and list objects that _initialize uses, and sets the trim size.
 */
public static String  _process_globals() throws Exception{
 //BA.debugLineNum = 3;BA.debugLine="Sub Process_Globals";
 //BA.debugLineNum = 5;BA.debugLine="Private t As Timer";
_t = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLineNum = 7;BA.debugLine="Public showserverloglines As Int = 100";
_showserverloglines = (int) (100);
 //BA.debugLineNum = 9;BA.debugLine="Private loglist As List";
_loglist = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLineNum = 10;BA.debugLine="End Sub";
return "";
}
/**
 * Output goes through Log only; nothing here appends to logs.txt or loglist. Setting DateFormat
 * changes the shared DateTime format, so later DateTime.Date calls anywhere print the device time
 * format. Example output: "<time>      text", with six spaces between.
 */
public static String  _write(Object _logtext) throws Exception{
long _now = 0L;
 //BA.debugLineNum = 33;BA.debugLine="Sub write(logtext As Object)";
 //BA.debugLineNum = 34;BA.debugLine="Dim now As Long = DateTime.now";
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
 //BA.debugLineNum = 36;BA.debugLine="DateTime.DateFormat = DateTime.DeviceDefaultTime";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(anywheresoftware.b4a.keywords.Common.DateTime.getDeviceDefaultTimeFormat());
 //BA.debugLineNum = 38;BA.debugLine="Log(DateTime.Date(now) & \"      \" & logtext)";
anywheresoftware.b4a.keywords.Common.Log(anywheresoftware.b4a.keywords.Common.DateTime.Date(_now)+"      "+BA.ObjectToString(_logtext));
return "";
}
/**
 * Produces exactly the same output as write, with no separate level or destination.
 */
public static String  _writefatal(Object _logtext) throws Exception{
long _now = 0L;
 //BA.debugLineNum = 20;BA.debugLine="Sub writefatal(logtext As Object)";
 //BA.debugLineNum = 21;BA.debugLine="Dim now As Long = DateTime.now";
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
 //BA.debugLineNum = 23;BA.debugLine="DateTime.DateFormat = DateTime.DeviceDefaultTime";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(anywheresoftware.b4a.keywords.Common.DateTime.getDeviceDefaultTimeFormat());
 //BA.debugLineNum = 25;BA.debugLine="Log(DateTime.Date(now) & \"      \" & logtext)";
anywheresoftware.b4a.keywords.Common.Log(anywheresoftware.b4a.keywords.Common.DateTime.Date(_now)+"      "+BA.ObjectToString(_logtext));
 //BA.debugLineNum = 32;BA.debugLine="End Sub";
return "";
}
}
