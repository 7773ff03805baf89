package de.lannefen;

import anywheresoftware.b4a.BA;

/**
 * One instance serves one web page over a WebSocket and drives the selected game plugin through
 * the shared plugin runner in main.
 */
public class webarcade extends anywheresoftware.b4a.B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.StandardBA("de.lannefen", "de.lannefen.webarcade", this);
            // The sub lookup table is built once per class and shared by every later instance, so
            // reflection over the class runs only on the first initialization.
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode the globals sub is called by reflection; otherwise it is raised as the
        // "class_globals" event. Either way every field gets a fresh object before Initialize
        // continues.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webarcade.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _buttona = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _buttonb = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _buttonx = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _buttony = null;
public anywheresoftware.b4a.objects.collections.List _gameslist = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _gameselect = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _controller = null;
public String _game = "";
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
public b4j.example.dateutils _dateutils = null;
public de.lannefen.b4xcollections _b4xcollections = null;
/**
 * Sends the pressed button to the app named by main's global app name, not to Game, with "dir"
 * true meaning down. The "button" value is passed on as received and may be null if the page omits
 * it.
 */
public String  _button_down(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
 //BA.debugLineNum = 132;BA.debugLine="Sub Button_Down(m As Map)";
 //BA.debugLineNum = 133;BA.debugLine="plugin.RunPlugin(globalappname,\"controller\", Cre";
_main._plugin.RunPlugin(_main._globalappname,"controller",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("button"),_m.Get((Object)("button")),(Object)("dir"),anywheresoftware.b4a.keywords.Common.True}));
 //BA.debugLineNum = 134;BA.debugLine="End Sub";
return "";
}
/**
 * Counterpart of button down with "dir" false; a plugin that tracks held buttons needs both events
 * to pair up.
 */
public String  _button_up(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
 //BA.debugLineNum = 136;BA.debugLine="Sub Button_Up(m As Map)";
 //BA.debugLineNum = 137;BA.debugLine="plugin.RunPlugin(globalappname,\"controller\", Cre";
_main._plugin.RunPlugin(_main._globalappname,"controller",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("button"),_m.Get((Object)("button")),(Object)("dir"),anywheresoftware.b4a.keywords.Common.False}));
 //BA.debugLineNum = 138;BA.debugLine="End Sub";
return "";
}
/**
 * Resets every per-connection field; Game starts empty, and the disconnect handler relies on that
 * to tell whether a game was ever chosen.
 */
public String  _class_globals() throws Exception{
 //BA.debugLineNum = 4;BA.debugLine="Private ws As WebSocket";
_ws = new anywheresoftware.b4j.object.WebSocket();
 //BA.debugLineNum = 5;BA.debugLine="Private buttona As JQueryElement";
_buttona = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 6;BA.debugLine="Private buttonb As JQueryElement";
_buttonb = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 7;BA.debugLine="Private buttonx As JQueryElement";
_buttonx = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 8;BA.debugLine="Private buttony As JQueryElement";
_buttony = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 9;BA.debugLine="Private gameslist As List";
_gameslist = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLineNum = 10;BA.debugLine="Private gameselect As JQueryElement";
_gameselect = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 11;BA.debugLine="Private controller As JQueryElement";
_controller = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLineNum = 12;BA.debugLine="Private Game As String=\"\"";
_game = "";
 //BA.debugLineNum = 13;BA.debugLine="End Sub";
return "";
}
/**
 * Stores the chosen plugin name before anything else, because start_game and the disconnect
 * handler both read Game rather than taking a parameter.
 */
public String  _gameselect_change(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
anywheresoftware.b4a.objects.collections.Map _plugininfo = null;
 //BA.debugLineNum = 140;BA.debugLine="Private Sub gameselect_Change(data As Map)";
 //BA.debugLineNum = 141;BA.debugLine="Game=gameselect.GetVal";
_game = BA.ObjectToString(_gameselect.GetVal().getValue());
 //BA.debugLineNum = 143;BA.debugLine="Dim plugininfo As Map";
_plugininfo = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 144;BA.debugLine="plugininfo=main.GetPluginInfos(Game)";
_plugininfo = _main._getplugininfos(_game);
 //BA.debugLineNum = 145;BA.debugLine="If plugininfo.ContainsKey(\"howToPLay\") Then";
if (_plugininfo.ContainsKey((Object)("howToPLay"))) { 
 //BA.debugLineNum = 146;BA.debugLine="ws.RunFunction(\"genHowToMessage\",Array(plugininf";
_ws.RunFunction("genHowToMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_plugininfo.Get((Object)("howToPLay"))}));
 //BA.debugLineNum = 147;BA.debugLine="ws.Flush";
_ws.Flush();
 }else {
 //BA.debugLineNum = 149;BA.debugLine="start_game(Null)";
_start_game((anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null)));
 };
 //BA.debugLineNum = 151;BA.debugLine="End Sub";
return "";
}
/**
 * The gameslist must be initialized here, after the globals run, since listgames clears and fills
 * it on each connection.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLineNum = 15;BA.debugLine="Sub Initialize";
 //BA.debugLineNum = 17;BA.debugLine="gameslist.Initialize";
_gameslist.Initialize();
 //BA.debugLineNum = 18;BA.debugLine="End Sub";
return "";
}
/**
 * Rebuilds the game dropdown from scratch: gameslist is cleared so repeated connections do not
 * collect duplicates, and the first option has an empty value as the placeholder.
 */
public String  _listgames() throws Exception{
anywheresoftware.b4a.objects.collections.Map _plugininfo = null;
String _plugin = "";
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
 //BA.debugLineNum = 69;BA.debugLine="Sub listgames";
 //BA.debugLineNum = 70;BA.debugLine="Dim plugininfo As Map";
_plugininfo = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 71;BA.debugLine="Dim plugin As String";
_plugin = "";
 //BA.debugLineNum = 74;BA.debugLine="gameslist.Clear";
_gameslist.Clear();
 //BA.debugLineNum = 75;BA.debugLine="Dim sb As StringBuilder";
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
 //BA.debugLineNum = 76;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 77;BA.debugLine="sb.Append( $\"";
_sb.Append(("\n"+"	<option value=\"\">-- Select Game --</option>"+"\n"+"	"));
 //BA.debugLineNum = 78;BA.debugLine="For Each plugin As String In main.pluginlist";
_plugin = "";
{
// The plugin list is read once by size, so entries added during the loop are not visited.
final anywheresoftware.b4a.BA.IterableList group4 = _main._pluginlist;
final int groupLen4 = group4.getSize()
;int index4 = 0;
;
for (; index4 < groupLen4;index4++){
// A plugin counts as a game only when its info has an "isGame" key that converts to true; a
// missing key or a false value skips it.
_plugin = BA.ObjectToString(group4.Get(index4));
 //BA.debugLineNum = 80;BA.debugLine="plugininfo=main.GetPluginInfos(plugin)";
_plugininfo = _main._getplugininfos(_plugin);
 //BA.debugLineNum = 81;BA.debugLine="If plugininfo.ContainsKey(\"isGame\") And plugininf";
if (_plugininfo.ContainsKey((Object)("isGame")) && BA.ObjectToBoolean(_plugininfo.Get((Object)("isGame")))) { 
 //BA.debugLineNum = 82;BA.debugLine="gameslist.Add(plugin)";
_gameslist.Add((Object)(_plugin));
 //BA.debugLineNum = 84;BA.debugLine="sb.Append( $\"<option value=\"${plugin}\">${plugin}";
_sb.Append(("<option value=\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_plugin))+"\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_plugin))+"</option>"));
 };
 }
};
 //BA.debugLineNum = 86;BA.debugLine="gameselect.SetHtml(sb.ToString)";
_gameselect.SetHtml(_sb.ToString());
 //BA.debugLineNum = 87;BA.debugLine="End Sub";
return "";
}
/**
 * The tag argument is ignored; all state comes from Game. The plugin is told the game started
 * before the app switch, so it is ready when it becomes the shown app.
 */
public String  _start_game(anywheresoftware.b4a.objects.collections.Map _tag) throws Exception{
 //BA.debugLineNum = 153;BA.debugLine="Sub start_game(tag As Map)";
 //BA.debugLineNum = 155;BA.debugLine="plugin.RunPlugin(Game,\"controller\", Createmap(\"Ga";
_main._plugin.RunPlugin(_game,"controller",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("GameStart"),(Object)(anywheresoftware.b4a.keywords.Common.True)}));
 //BA.debugLineNum = 156;BA.debugLine="main.ChangeApp(0,Game,False)";
_main._changeapp(0,_game,anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLineNum = 158;BA.debugLine="ws.RunFunction(\"enterFullscreen\",Array())";
_ws.RunFunction("enterFullscreen",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{}));
 //BA.debugLineNum = 161;BA.debugLine="ws.GetElementById(\"card\").SetProp(\"hidden\", True)";
_ws.GetElementById("card").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
 //BA.debugLineNum = 162;BA.debugLine="controller.SetProp(\"hidden\", False)";
_controller.SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
 //BA.debugLineNum = 172;BA.debugLine="End Sub";
return "";
}
/**
 * Stores the socket first, because every later call in this class, including listgames, writes to
 * the page through ws.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
 //BA.debugLineNum = 20;BA.debugLine="Sub WebSocket_Connected (WebSocket1 As WebSocket)";
 //BA.debugLineNum = 22;BA.debugLine="ws=WebSocket1";
_ws = _websocket1;
 //BA.debugLineNum = 24;BA.debugLine="If functions.offlinemode Then";
if (_functions._offlinemode) { 
 //BA.debugLineNum = 25;BA.debugLine="ws.GetElementById(\"title\").SetHtml($\"LANNEFEN <sma";
_ws.GetElementById("title").SetHtml(("LANNEFEN <small>Offline Mode</small>"));
 };
 //BA.debugLineNum = 33;BA.debugLine="ws.GetElementById(\"serverversion\").SetText($\"${ma";
_ws.GetElementById("serverversion").SetText((anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_main._version))+""));
 //BA.debugLineNum = 34;BA.debugLine="ws.Flush";
_ws.Flush();
 //BA.debugLineNum = 40;BA.debugLine="listgames";
_listgames();
 //BA.debugLineNum = 47;BA.debugLine="End Sub";
return "";
}
/**
 * Tells the running game to stop only if one was selected; an empty Game means nothing was started
 * on this connection.
 */
public String  _websocket_disconnected() throws Exception{
 //BA.debugLineNum = 49;BA.debugLine="Sub WebSocket_Disconnected";
 //BA.debugLineNum = 50;BA.debugLine="If Game.Length>0 Then";
if (_game.length()>0) { 
 //BA.debugLineNum = 51;BA.debugLine="plugin.RunPlugin(Game,\"controller\", Createmap(\"Ga";
_main._plugin.RunPlugin(_game,"controller",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("GameStart"),(Object)(anywheresoftware.b4a.keywords.Common.False)}));
// the game's hold ends with the page: the loop goes on
if (_functions._gameactive) {
_main._changeapp((int) (_main._activeapp+1),"",anywheresoftware.b4a.keywords.Common.False);
 };
 };
 //BA.debugLineNum = 53;BA.debugLine="End Sub";
return "";
}

/**
 * No subs are routed through here, so every call reports SubNotFound and falls back to the
 * reflected sub table.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
