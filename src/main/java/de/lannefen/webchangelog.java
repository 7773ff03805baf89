/*
 * Fills the changelog page: when a browser connects it shows the server version, then downloads
 * the changelog list and renders it as HTML cards. getchangelog starts an HTTP job named getlogs
 * and blocks in a message loop. callSub routes JOBDONE to jobdone, which parses the JSON array,
 * writes the cards into _changelog and stops the loop. The loop is stopped whether or not the
 * download succeeded, so websocket_connected returns in both cases.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webchangelog extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so all instances share one sub table loaded on first initialization.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webchangelog", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webchangelog.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
/**
 * Base address; getchangelog appends the query "?type=getlogs".
 */
public String _link = "";
/**
 * Element whose HTML jobdone replaces with the rendered cards.
 */
public anywheresoftware.b4j.object.WebSocket.JQueryElement _changelog = null;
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
_ws = new anywheresoftware.b4j.object.WebSocket();
_link = "https://updates.example/chnglog";
_changelog = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
return "";
}
/**
 * The job name "getlogs" is what jobdone checks before rendering.
 */
public String  _getchangelog() throws Exception{
de.lannefen.httpjob _j = null;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"getlogs",this);
_j._download(_link+"?type=getlogs");
// Blocks here until jobdone calls StopMessageLoop.
__c.StartMessageLoop(ba);
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Runs when an HTTP job ends; only a successful getlogs job renders.
 */
public String  _jobdone(de.lannefen.httpjob _j) throws Exception{
anywheresoftware.b4a.objects.collections.List _ls = null;
anywheresoftware.b4a.objects.collections.Map _mp = null;
String _version = "";
String _text = "";
String _timestamp = "";
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4j.objects.collections.JSONParser _p = null;
anywheresoftware.b4a.BA.IterableList group11;
int index11;
int groupLen11;
_version = "";
_text = "";
_timestamp = "";
// One Map wrapper is reused, pointed at each entry in turn by setObject.
_mp = new anywheresoftware.b4a.objects.collections.Map();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
if (_j._success) { 
if (_j._jobname.equals("getlogs")) { 
if (_j._success) { 
_p = new anywheresoftware.b4j.objects.collections.JSONParser();
_p.Initialize(_j._getstring());
// The body is already read into the parser, so the job can be released here.
_j._release();
_ls = new anywheresoftware.b4a.objects.collections.List();
_ls = _p.NextArray();
_sb.Append("<H4>Changelogs</H4>");
_sb.Append("<small>your version: "+_main._version+"</small></br></br>");
// one card per changelog entry
group11 = _ls;
index11 = 0;
groupLen11 = group11.getSize();
while (index11 < groupLen11) {
// Each element must be a map with "version", "changelog" and "timestamp" keys.
_mp.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(group11.Get(index11)));
_version = BA.ObjectToString(_mp.Get((Object)("version")));
_text = BA.ObjectToString(_mp.Get((Object)("changelog")));
_timestamp = BA.ObjectToString(_mp.Get((Object)("timestamp")));
// Values go into the HTML as they are, one card per entry in the list's order.
_sb.Append("\n"+"\t\t\t\t\t<div class=\"card\">\n"+"\t\t\t\t\t  <div class=\"card-header\" >\n"+"\t\t\t\t\t    "+__c.SmartStringFormatter("",(Object)(_timestamp))+"\n"+"\t\t\t\t\t  </div>\n"+"\t\t\t\t\t  <div class=\"card-body\">\n"+"\t\t\t\t\t    <h5 class=\"card-title\" style=\"color:#7386D5;\">"+__c.SmartStringFormatter("",(Object)(_version))+"</h5>\n"+"\t\t\t\t\t    <p class=\"card-text\">"+__c.SmartStringFormatter("",(Object)(_text))+"</p>\n"+"\t\t\t\t\t  </div>\n"+"\t\t\t\t\t</div></br></br>\n"+"\t\t\t\t\t");
index11++;
 }
;
// Replaces the whole element, so a repeat load does not duplicate cards.
_changelog.SetHtml(_sb.ToString());
 };
 };
 };
// Runs on every path, success or failure, so getchangelog never stays blocked.
__c.StopMessageLoop(ba);
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _myws) throws Exception{
_ws = _myws;
// Shown before the download so the version appears even if the request fails.
_ws.GetElementById("serverversion").SetText(""+__c.SmartStringFormatter("",(Object)(_main._version))+"");
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>Offline Mode</small>");
 };
// Called last; this blocks the connect handler until jobdone ends the loop.
_getchangelog();
return "";
}
public String  _websocket_disconnected() throws Exception{
return "";
}
/**
 * JOBDONE is the only name dispatched; any other returns SubNotFound.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "JOBDONE"))
	return _jobdone((de.lannefen.httpjob) args[0]);
return BA.SubDelegator.SubNotFound;
}
}
