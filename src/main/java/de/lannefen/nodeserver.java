package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Collects the latest data per node topic in savednode. addnodes later hands those values to the
 * notification module in one batch.
 */
public class nodeserver {
	public static nodeserver mostCurrent = new nodeserver();
	public static BA ba;
	
	static {
		ba = new StandardBA("de.lannefen", "de.lannefen.nodeserver", null);
		ba.loadHtSubs(nodeserver.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.nodeserver", ba);
        }
	}
	
    public static Class<?> getObject() {
		return nodeserver.class;
	}
	public static anywheresoftware.b4a.keywords.Common __c = null;
	public static anywheresoftware.b4a.objects.collections.Map _tempnode = null;
	public static anywheresoftware.b4a.objects.collections.Map _savednode = null;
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
public static de.lannefen.b4xcollections _b4xcollections;
/**
 * Must run before addtopicvalue, addnodes or showspecificnode. The Map objects from
 * Process_Globals are only usable after Initialize.
 */
public static String  _initialize() throws Exception{
  //BA.debugLineNum = 8;BA.debugLine="Sub Initialize";
 //BA.debugLineNum = 9;BA.debugLine="tempnode.Initialize";
_tempnode.Initialize();
 //BA.debugLineNum = 10;BA.debugLine="savednode.Initialize";
_savednode.Initialize();
 //BA.debugLineNum = 11;BA.debugLine="End Sub";
return "";
}
public static String  _process_globals() throws Exception{
 //BA.debugLineNum = 3;BA.debugLine="Sub Process_Globals";
 //BA.debugLineNum = 4;BA.debugLine="Private tempnode As Map  ' Temporarily list of all";
_tempnode = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 5;BA.debugLine="Private savednode As Map ' Received Information fr";
_savednode = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 6;BA.debugLine="End Sub";
return "";
}
/**
 * Keeps only the newest value per topic. A second call with the same topic overwrites the first
 * before addnodes sees it.
 */
public static String  _addtopicvalue(String _topic,String _data) throws Exception{
 //BA.debugLineNum = 13;BA.debugLine="Sub addtopicvalue(topic As String,data As String)";
 //BA.debugLineNum = 14;BA.debugLine="savednode.Put(topic,data)";
_savednode.Put((Object)(_topic),(Object)(_data));
 //BA.debugLineNum = 15;BA.debugLine="If main.verbose Then logger.write(\"Got data from";
if (_main._verbose) {
// Logs only when main.verbose is set. The stored value is written either way.
_logger._write("Got data from Node "+_topic);};
 //BA.debugLineNum = 16;BA.debugLine="End Sub";
return "";
}
/**
 * Flushes the buffered node values. With an empty savednode nothing happens. Otherwise every value
 * is copied to tempnode, savednode is cleared, each value goes to the notification list, and
 * tempnode is cleared.
 */
public static String  _addnodes() throws Exception{
String _key = "";
 //BA.debugLineNum = 18;BA.debugLine="Sub addnodes";
 //BA.debugLineNum = 19;BA.debugLine="If savednode.Size = 0 Then  'No Values in the list";
if (_savednode.getSize()==0) { 
 }else {
 //BA.debugLineNum = 22;BA.debugLine="For Each key As String In savednode.Keys ' Add th";
{
// The key list and its size are taken once, before copying starts, so the loop walks a fixed set
// of topics.
final anywheresoftware.b4a.BA.IterableList group3 = _savednode.Keys();
final int groupLen3 = group3.getSize();
for (int index3 = 0;index3 < groupLen3 ;index3++){
_key = BA.ObjectToString(group3.Get(index3));
 //BA.debugLineNum = 23;BA.debugLine="tempnode.Put(key,savednode.Get(key))";
_tempnode.Put((Object)(_key),_savednode.Get((Object)(_key)));
 }
};
 //BA.debugLineNum = 25;BA.debugLine="savednode.Clear  ' Then delete the complete list";
_savednode.Clear();
 //BA.debugLineNum = 26;BA.debugLine="For Each key As String In tempnode.Keys  ' Add th";
{
// savednode is already empty at this point. Each stored value is therefore sent at most once per
// addnodes call, and values added afterwards wait for the next call.
final anywheresoftware.b4a.BA.IterableList group6 = _tempnode.Keys();
final int groupLen6 = group6.getSize();
for (int index6 = 0;index6 < groupLen6 ;index6++){
_key = BA.ObjectToString(group6.Get(index6));
 //BA.debugLineNum = 27;BA.debugLine="notification.addtonotifylist(tempnode.Get(key),";
_notification._addtonotifylist(BA.ObjectToString(_tempnode.Get((Object)(_key))),anywheresoftware.b4a.keywords.Common.True);
 }
};
 //BA.debugLineNum = 29;BA.debugLine="tempnode.Clear  'und lösche die liste";
_tempnode.Clear();
 };
 //BA.debugLineNum = 31;BA.debugLine="End Sub";
return "";
}
/**
 * Only finds topics received since the last addnodes call, because addnodes clears savednode. An
 * unknown topic does nothing.
 */
public static String  _showspecificnode(String _topic) throws Exception{
 //BA.debugLineNum = 33;BA.debugLine="Sub showspecificnode(topic As String)";
 //BA.debugLineNum = 34;BA.debugLine="If savednode.ContainsKey(topic) Then";
if (_savednode.ContainsKey((Object)(_topic))) {
 //BA.debugLineNum = 35;BA.debugLine="notification.showapp(savednode.Get(topic))";
_notification._showapp(BA.ObjectToString(_savednode.Get((Object)(_topic))));
 };
 //BA.debugLineNum = 37;BA.debugLine="End Sub";
return "";
}
}
