package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Holds temporary apps. Each one is shown for a limited number of app-loop passes before it is
 * dropped.
 */
public class temporaryapp {
public static temporaryapp mostCurrent = new temporaryapp();
public static BA ba;
static {
		ba = new StandardBA("de.lannefen", "de.lannefen.temporaryapp", null);
		ba.loadHtSubs(temporaryapp.class);
    if (ba.getClass().getName().endsWith("ShellBA")) {
        ba.raiseEvent2(null, true, "SHELL", false);
		ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.temporaryapp", ba);
     }
}
		
public static anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.objects.collections.List _applist = null;
/**
 * One shared Response. Every call to AddApp, genlist and the like returns this same object, so a
 * result a caller keeps is changed by the next call.
 */
public static de.lannefen.notification._response _res = null;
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
public static de.lannefen.telegrambot _telegrambot = null;
public static de.lannefen.timerapp _timerapp = null;
public static de.lannefen.webserver _webserver = null;
public static de.lannefen.webutils _webutils = null;
public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections = null;

public static Class<?> getObject() {
		return temporaryapp.class;
	}
/**
 * name is the lookup key. lifetime counts the remaining loop passes. data is the request's JSON
 * without "force" and "soundfile", which is passed on to notification.
 */
public static class _temporaryapp{
public boolean IsInitialized;
public String name;
public int lifetime;
public String data;
public void Initialize() {
IsInitialized = true;
name = "";
lifetime = 0;
data = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Parses a JSON object. A "remove" key deletes by name and returns right away. Otherwise it needs
 * "name" and a numeric "lifetime", updates an entry with the same name in place or appends a new
 * one, and returns the full listing.
 */
public static de.lannefen.notification._response  _addapp(String _data) throws Exception{
//BA.debugLine="Sub AddApp(Data As String) As Response";
//BA.debugLine="Dim tb As Map,temp As temporaryapp";
anywheresoftware.b4a.objects.collections.Map _tb = new anywheresoftware.b4a.objects.collections.Map();
de.lannefen.temporaryapp._temporaryapp _temp = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _gen = null;
//BA.debugLine="res.Initialize";
_res.Initialize();
//BA.debugLine="Dim parser As JSONParser";
anywheresoftware.b4j.objects.collections.JSONParser _parser = new anywheresoftware.b4j.objects.collections.JSONParser();
//BA.debugLine="parser.Initialize(Data)";
_parser.Initialize(_data);
//BA.debugLine="tb = parser.NextObject";
_tb = _parser.NextObject();
//BA.debugLine="If tb.ContainsKey(\"remove\") Then";
if (_tb.ContainsKey((Object)("remove"))) { 
//BA.debugLine="If remove(tb.Get(\"remove\")) Then";
if (_remove(BA.ObjectToString(_tb.Get((Object)("remove"))))==anywheresoftware.b4a.keywords.Common.True) { 
//BA.debugLine="res.success = True";
_res.success = anywheresoftware.b4a.keywords.Common.True;
 }else {
//BA.debugLine="res.msg = \"Temporary App not found!\"";
_res.msg = "Temporary App not found!";
//BA.debugLine="res.success = False";
_res.success = anywheresoftware.b4a.keywords.Common.False;
 };
//BA.debugLine="Return res";
if (true) return _res;
 };
//BA.debugLine="If tb.ContainsKey(\"force\") Then tb.Remove(\"force\")";
if (_tb.ContainsKey((Object)("force"))) { 
// "force" and "soundfile" are removed, and temp.data is the text without them.
_tb.Remove((Object)("force"));};
//BA.debugLine="If tb.ContainsKey(\"soundfile\") Then tb.Remove(\"sou";
if (_tb.ContainsKey((Object)("soundfile"))) { 
_tb.Remove((Object)("soundfile"));};
_gen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_tb);
_data = _gen.ToString();
//BA.debugLine="If tb.ContainsKey(\"lifetime\") And tb.ContainsKey(\"";
if (_tb.ContainsKey((Object)("lifetime")) && _tb.ContainsKey((Object)("name")) && anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_tb.Get((Object)("lifetime"))))) { 
//BA.debugLine="For i = applist.Size - 1 To 0 Step -1";
{
final int step11 = -1;
final int limit11 = (int) (0);
// A matching name is replaced by a fresh record at the same index, so its lifetime is reset to the
// new value.
for (int _i = (int) (_applist.getSize()-1) ; (step11 > 0 && _i <= limit11) || (step11 < 0 && _i >= limit11); _i = ((int)(0 + _i + step11)) ) {
//BA.debugLine="temp = applist.Get(i)";
_temp = (de.lannefen.temporaryapp._temporaryapp)(_applist.Get(_i));
//BA.debugLine="If temp.name.Equals(tb.Get(\"name\")) Then";
if (_temp.name.equals(BA.ObjectToString(_tb.Get((Object)("name"))))) { 
//BA.debugLine="If main.verbose Then logger.write(\"Temporary App";
if (main._verbose) { 
logger._write("Temporary App "+_temp.name+" refreshed!");};
//BA.debugLine="Dim temp As temporaryapp";
_temp = new de.lannefen.temporaryapp._temporaryapp();
//BA.debugLine="temp.name = tb.Get(\"name\")";
_temp.name = BA.ObjectToString(_tb.Get((Object)("name")));
//BA.debugLine="temp.lifetime = tb.Get(\"lifetime\")";
_temp.lifetime = (int) (BA.ObjectToNumber(_tb.Get((Object)("lifetime"))));
//BA.debugLine="temp.data = Data";
_temp.data = _data;
//BA.debugLine="applist.Set(i,temp)";
_applist.Set(_i,(Object)(_temp));
//BA.debugLine="Return genlist";
if (true) return _genlist();
 };
 }
};
//BA.debugLine="Dim temp As temporaryapp";
_temp = new de.lannefen.temporaryapp._temporaryapp();
//BA.debugLine="temp.name = tb.Get(\"name\")";
_temp.name = BA.ObjectToString(_tb.Get((Object)("name")));
//BA.debugLine="temp.lifetime = tb.Get(\"lifetime\")";
_temp.lifetime = (int) (BA.ObjectToNumber(_tb.Get((Object)("lifetime"))));
//BA.debugLine="temp.data = Data";
_temp.data = _data;
//BA.debugLine="applist.Add(temp)";
_applist.Add((Object)(_temp));
//BA.debugLine="Return genlist";
if (true) return _genlist();
 }else {
//BA.debugLine="res.success = False";
_res.success = anywheresoftware.b4a.keywords.Common.False;
//BA.debugLine="Return res";
if (true) return _res;
 };
//BA.debugLine="End Sub";
return null;
}
/**
 * On each call, every app with a lifetime above 0 is queued once and counted down. With lifetime 2
 * it is queued on passes 1 and 2 and removed on pass 3. The loop runs downward so RemoveAt does
 * not skip an entry.
 */
public static String  _addapps() throws Exception{
//BA.debugLine="Public Sub addapps";
//BA.debugLine="For i = applist.Size - 1 To 0 Step -1";
{
final int step2 = -1;
final int limit2 = (int) (0);
for (int _i = (int) (_applist.getSize()-1) ; (step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2); _i = ((int)(0 + _i + step2)) ) {
//BA.debugLine="Dim temp As temporaryapp = applist.Get(i)";
de.lannefen.temporaryapp._temporaryapp _temp = (de.lannefen.temporaryapp._temporaryapp)(_applist.Get(_i));
//BA.debugLine="If temp.lifetime > 0 Then";
if (_temp.lifetime>0) { 
//BA.debugLine="notification.addtoNotifylist(temp.data, False)";
notification._addtonotifylist(_temp.data,anywheresoftware.b4a.keywords.Common.False);
//BA.debugLine="temp.lifetime = temp.lifetime - 1";
_temp.lifetime = (int) (_temp.lifetime-1);
//BA.debugLine="applist.Set(i,temp)";
_applist.Set(_i,(Object)(_temp));
//BA.debugLine="If main.verbose Then logger.write(\"Put Temporary";
if (main._verbose) { 
logger._write("Put Temporary App "+_temp.name+" into apploop. Remaining lifetime: "+BA.NumberToString(_temp.lifetime));};
 }else {
//BA.debugLine="If main.verbose Then logger.write(\"Temporary Ap";
if (main._verbose) { 
logger._write("Temporary App "+_temp.name+" died!");};
//BA.debugLine="applist.RemoveAt(i)";
_applist.RemoveAt(_i);
 };
 }
};
//BA.debugLine="End Sub";
return "";
}
/**
 * Builds a JSON array with native apps from main.applist first, each with its LoopID index, then
 * temporary apps with their remaining lifetime. It is pretty-printed with an indent of 2.
 */
public static de.lannefen.notification._response  _genlist() throws Exception{
//BA.debugLine="Sub genlist As Response";
//BA.debugLine="Dim thislist As List";
anywheresoftware.b4a.objects.collections.List _thislist = new anywheresoftware.b4a.objects.collections.List();
//BA.debugLine="Dim appobj As Map, temp As temporaryapp";
anywheresoftware.b4a.objects.collections.Map _appobj = new anywheresoftware.b4a.objects.collections.Map();
de.lannefen.temporaryapp._temporaryapp _temp = null;
//BA.debugLine="Dim jsongen As JSONGenerator";
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
//BA.debugLine="thislist.Initialize";
_thislist.Initialize();
//BA.debugLine="For i = 0 To main.applist.Size - 1";
{
final int step4 = 1;
final int limit4 = (int) (main._applist.getSize()-1);
for (int _i = (int) (0) ; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int)(0 + _i + step4)) ) {
//BA.debugLine="appobj.Initialize";
_appobj.Initialize();
//BA.debugLine="appobj.Put(\"Type\",\"Native App\")";
_appobj.Put((Object)("Type"),(Object)("Native App"));
//BA.debugLine="appobj.Put(\"Name\",main.applist.Get(i))";
_appobj.Put((Object)("Name"),main._applist.Get(_i));
//BA.debugLine="appobj.Put(\"LoopID\",i)";
_appobj.Put((Object)("LoopID"),(Object)(_i));
//BA.debugLine="thislist.Add(appobj)";
_thislist.Add((Object)(_appobj.getObject()));
 }
};
//BA.debugLine="For i = 0 To applist.Size - 1";
{
final int step10 = 1;
final int limit10 = (int) (_applist.getSize()-1);
for (int _i = (int) (0) ; (step10 > 0 && _i <= limit10) || (step10 < 0 && _i >= limit10); _i = ((int)(0 + _i + step10)) ) {
//BA.debugLine="temp = applist.Get(i)";
_temp = (de.lannefen.temporaryapp._temporaryapp)(_applist.Get(_i));
//BA.debugLine="appobj.Initialize";
_appobj.Initialize();
//BA.debugLine="appobj.Put(\"Type\",\"Temporary App\")";
_appobj.Put((Object)("Type"),(Object)("Temporary App"));
//BA.debugLine="appobj.Put(\"Name\",temp.name)";
_appobj.Put((Object)("Name"),(Object)(_temp.name));
//BA.debugLine="appobj.Put(\"Lifetime\",temp.lifetime)";
_appobj.Put((Object)("Lifetime"),(Object)(_temp.lifetime));
//BA.debugLine="thislist.Add(appobj.GetObject)";
_thislist.Add((Object)(_appobj.getObject()));
 }
};
//BA.debugLine="jsongen.Initialize2(thislist)";
_jsongen.Initialize2(_thislist);
//BA.debugLine="res.msg = jsongen.ToPrettyString(2)";
_res.msg = _jsongen.ToPrettyString((int) (2));
//BA.debugLine="res.success = True";
_res.success = anywheresoftware.b4a.keywords.Common.True;
//BA.debugLine="Return res";
if (true) return _res;
//BA.debugLine="End Sub";
return null;
}
/**
 * Must run before AddApp, addapps, genlist or Remove, because process_globals only creates applist
 * without initializing it.
 */
public static String  _initialize() throws Exception{
//BA.debugLine="Public Sub Initialize()";
//BA.debugLine="applist.Initialize";
_applist.Initialize();
//BA.debugLine="End Sub";
return "";
}
public static String  _process_globals() throws Exception{
//BA.debugLine="Private applist As List";
_applist = new anywheresoftware.b4a.objects.collections.List();
//BA.debugLine="Dim res As Response";
_res = new de.lannefen.notification._response();
//BA.debugLine="Type temporaryapp (name As String, lifetime As In";
//BA.debugLine="End Sub";
return "";
}
/**
 * Removes only the last entry with this name and returns False when none matches. Names stay
 * unique when added through AddApp.
 */
public static boolean  _remove(String _name) throws Exception{
//BA.debugLine="Public Sub Remove(Name As String) As Boolean";
//BA.debugLine="For i = applist.Size - 1 To 0 Step -1";
{
final int step2 = -1;
final int limit2 = (int) (0);
for (int _i = (int) (_applist.getSize()-1) ; (step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2); _i = ((int)(0 + _i + step2)) ) {
//BA.debugLine="Dim temp As temporaryapp = applist.Get(i)";
de.lannefen.temporaryapp._temporaryapp _temp = (de.lannefen.temporaryapp._temporaryapp)(_applist.Get(_i));
//BA.debugLine="If temp.name.Equals(Name) Then";
if (_temp.name.equals(_name)) { 
//BA.debugLine="If main.verbose Then logger.write(\"Temporary App";
if (main._verbose) { 
logger._write("Temporary App "+_temp.name+" killed!");};
//BA.debugLine="applist.RemoveAt(i)";
_applist.RemoveAt(_i);
//BA.debugLine="Return True";
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }
 }
};
//BA.debugLine="Return False";
if (true) return anywheresoftware.b4a.keywords.Common.False;
//BA.debugLine="End Sub";
return false;
}
}
