/*
 * Serves the web page for ordering the apps shown on the matrix, kept as a working list _newlist
 * of app ids that may repeat. On connect, _websocket_connected copies main's app list into
 * _newlist and _buildlist renders it as HTML items with Clone and Delete buttons. Those buttons
 * and the client's list_changed event edit _newlist and re-render it, while main stays untouched
 * until _save_click writes the list back in order, reloads plugins and redirects the browser. Each
 * rendered item carries its position as count, which the click handlers use as an index into
 * _newlist, so every edit ends in a full re-render.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webapplist extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Creates this instance's BA on first use and loads the method table only once per class,
     * sharing it through the static htSubs; then runs _class_globals, by reflection in shell mode
     * and through the event system otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webapplist", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webapplist.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _btnsavesettings = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _list = null;
public anywheresoftware.b4a.objects.collections.List _newlist = null;
public anywheresoftware.b4a.objects.StringUtils _su = null;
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
/**
 * Rebuilds the whole list from _newlist on each call, so the labels ID0, ID1, ... always match the
 * indices the buttons send back; ids are HTML-escaped in markup and passed through jsEncode inside
 * the onclick string literals.
 */
public String  _buildlist() throws Exception{
String _id = "";
anywheresoftware.b4a.objects.collections.Map _plugininfo = null;
int _icon = 0;
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _count = 0;
anywheresoftware.b4a.BA.IterableList _ids;
int _index;
int _size;
_id = "";
_plugininfo = new anywheresoftware.b4a.objects.collections.Map();
_icon = 0;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_count = (int) (0);
_id = "";
_ids = _newlist;
_index = 0;
_size = _ids.getSize();
for (;_index < _size;_index++) {
_id = BA.ObjectToString(_ids.Get(_index));
_plugininfo = new anywheresoftware.b4a.objects.collections.Map();
_plugininfo = _main._getplugininfos(_id);
if (_plugininfo.ContainsKey((Object)("CoverIcon"))) { 
_icon = (int)(BA.ObjectToNumber(_plugininfo.Get((Object)("CoverIcon"))));
 }else {
// Apps whose plugin info has no CoverIcon get icon 6.
_icon = (int)(6);
 };
_sb.Append(("\n"+"<li class=\"dd-item\" data-id=\""+functions.escapeHtml(_id)+"\">\n"+"        <div class=\"dd-handle\"> "+__c.SmartStringFormatter("","ID"+BA.NumberToString(_count))+" "+functions.escapeHtml(_id)+"</div>\n"+"        <div class=\"panel panel-default\">\n"+"            <div class=\"panel-heading clearfix\">\n"+"        \n"+"                <img class=\"panel-title pull-left\"\n"+"                    src=\"https://icons.example/icons/"+__c.SmartStringFormatter("",(Object)(_icon))+"\" width=\"80\" height=\"80\">\n"+"    \t\t\t\t\n"+"                <div class=\"btn-group pull-right\">\n"+"                    <a href=\"#\" onclick=\"lannefen_raiseEvent('clone_click', {'id' : '"+jsEncode(_id)+"','count' : '"+__c.SmartStringFormatter("",(Object)(_count))+"'});\" class=\"btn bg-blue\">Clone</a>\n"+"                    <a href=\"#\" onclick=\"lannefen_raiseEvent('delete_click', {'id' : '"+jsEncode(_id)+"','count' : '"+__c.SmartStringFormatter("",(Object)(_count))+"'});\" class=\"btn bg-red\">Delete</a>\n"+"                </div>\n"+"            </div>\n"+"        </div>\n"+"    </li>\n"+""));
// _count serves both as the label number and as the index the Clone and Delete events carry.
_count = (int) (_count+1);
 }
;
_list.SetHtml(_sb.ToString());
// Flushes so the browser receives the new list at once.
_ws.Flush();
return "";
}
private static String jsEncode(String s) {
StringBuilder out = new StringBuilder(s.length());
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
out.append(c);
} else {
out.append(String.format("\\u%04x", (int) c));
}
}
return out.toString();
}
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_btnsavesettings = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_list = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
// _newlist is created here but only initialised in _initialize, which has to run before any
// handler uses it.
_newlist = new anywheresoftware.b4a.objects.collections.List();
_su = new anywheresoftware.b4a.objects.StringUtils();
return "";
}
public String  _clone_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Inserts the id at its own index, so the copy lands just before the original: cloning b at count
// 1 in [a, b] gives [a, b, b].
_newlist.InsertAt((int) (BA.ObjectToNumber(_params.Get((Object)("count")))),_params.Get((Object)("id")));
_buildlist();
return "";
}
public void  _delete_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Runs as a resumable sub because of the short Sleep before re-rendering.
ResumableSub_delete_click rsub = new ResumableSub_delete_click(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_delete_click extends BA.ResumableSub {
public ResumableSub_delete_click(de.lannefen.webapplist parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webapplist parent;
anywheresoftware.b4a.objects.collections.Map _params;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
// Removes by position first, then checks whether the id still occurs elsewhere.
parent._newlist.RemoveAt((int) (BA.ObjectToNumber(_params.Get((Object)("count")))));
if (true) break;

case 1:
state = 6;
// the last remaining instance of an app must not be removed
if (parent._newlist.IndexOf(_params.Get((Object)("id")))==-1) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
state = 6;
parent._ws.RunFunction("showMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Error"),(Object)("You cannot delete the last instance of this app")}));
// Puts the id back at the same index: deleting b at count 1 from [a, b] leaves [a], so b returns
// to give [a, b], whereas deleting one b from [a, b, b] stands.
parent._newlist.InsertAt((int) (BA.ObjectToNumber(_params.Get((Object)("count")))),_params.Get((Object)("id")));
 if (true) break;

case 5:
state = 6;
;
 if (true) break;

case 6:
state = -1;
;
// Waits 10 ms and returns; the framework resumes in state 7, which re-renders the list after both
// outcomes.
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (10));
this.state = 7;
return;
case 7:
this.state = -1;
;
parent._buildlist();
if (true) break;

            }
        }
    }
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
// Must be the first call on an instance: it sets up BA and the globals, then initialises _newlist
// for the handlers.
_newlist.Initialize();
return "";
}
/**
 * Replaces _newlist with the order the client reports: params "list" is a JSON array of objects
 * with an id, e.g. [{"id":"b"},{"id":"a"}] gives [b, a]. The list is cleared before parsing, so
 * JSON that fails to parse leaves it empty.
 */
public String  _list_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4a.objects.collections.Map _tmp = null;
anywheresoftware.b4a.BA.IterableList _items;
int _index;
int _size;
anywheresoftware.b4j.objects.collections.JSONParser _json = null;
anywheresoftware.b4a.BA.IterableList _list_data = null;
_newlist.Clear();
_tmp = new anywheresoftware.b4a.objects.collections.Map();
_json = new anywheresoftware.b4j.objects.collections.JSONParser();
_json.Initialize(BA.ObjectToString(_params.Get((Object)("list"))));
_list_data = _json.NextArray();
_tmp = new anywheresoftware.b4a.objects.collections.Map();
_items = _list_data;
_index = 0;
_size = _items.getSize();
for (;_index < _size;_index++) {
// _tmp only wraps each element in turn, so one Map serves the whole loop.
_tmp.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_items.Get(_index)));
_newlist.Add(_tmp.Get((Object)("id")));
 }
;
_buildlist();
return "";
}
public String  _save_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
Object _id = null;
anywheresoftware.b4a.BA.IterableList _ids;
int _index;
int _size;
_id = new Object();
// Main's app list is cleared and refilled in _newlist's order, duplicates included; plugins are
// then checked for new ones and reloaded, and main refreshes its list before the browser moves to
// the app overview page.
_main._clearapplist();
_id = new Object();
_ids = _newlist;
_index = 0;
_size = _ids.getSize();
for (;_index < _size;_index++) {
_id = _ids.Get(_index);
_main._addtoapplist(BA.ObjectToString(_id));
 }
;
_main._plugin.CheckForNewPlugins();
_main._reloadplugins();
_main._refreshapplist();
_ws.Eval("window.location = arguments[0]",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("/pages/myApps.html")}));
return "";
}
public String  _setmaxtextmessage(int _max) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
// Called with 1048576, i.e. 1 MiB, from _websocket_connected; reaches the wrapped socket's session
// field by reflection.
_jo.setObject((Object)(_ws));
// raise the text message limit of the underlying websocket session policy
_jo.setObject(_jo.GetFieldJO("session").RunMethod("getPolicy",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
_jo.RunMethod("setMaxTextMessageSize",new Object[]{(Object)(_max)});
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _lws) throws Exception{
Object _id = null;
anywheresoftware.b4a.BA.IterableList _apps;
int _index;
int _size;
_ws = _lws;
_ws.GetElementById("serverversion").SetText(""+__c.SmartStringFormatter("",(Object)(_main._version))+"");
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml(("LANNEFEN <small>Offline Mode</small>"));
 };
// Without a matrix connection the handler shows a message linking to the host settings and returns
// before _newlist is filled or the list drawn.
if (__c.Not(_matrix._isconnected)) { 
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Matrix is not connected"),(Object)("Please make sure that the matrix is turned on and can connect to the Host. Then try again"),(Object)("Matrix connection"),(Object)("/pages/hostsettings.html#matrixconnection")}));
if (true) return "";
 };
// Copies main's list element by element, so edits on this page stay local until _save_click.
_newlist.Clear();
_apps = _main._applist;
_index = 0;
_size = _apps.getSize();
for (;_index < _size;_index++) {
_id = _apps.Get(_index);
_newlist.Add(_id);
 }
;
_setmaxtextmessage((int) (1048576));
_buildlist();
return "";
}
public String  _websocket_disconnected() throws Exception{
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender and reports every name as not found, so events are dispatched through the
// methods loaded into htSubs.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
