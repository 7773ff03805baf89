/*
 * Serves a browser control page over a websocket. On connect it stores the socket, fills the
 * status and version elements and sets the pause button label. It then loads a sample notify
 * request, shows a remote global message if it is new, and starts a one-second timer that
 * refreshes the status cards until the socket disconnects. Page events come in through click
 * handlers: these switch the request mode and its sample JSON, pause or step through apps, run
 * typed terminal commands, or execute the editor text against the current mode. The mode string
 * and the isexecute flag are instance state shared by these handlers, and class_globals must run
 * through initialize before any handler touches the element fields.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so it is shared by every instance: it is filled by the first initialize and reused
     * by all later ones.
     */
    public static HashMap<String, Method> htSubs;
	/**
	 * Builds ba only while it is still null. In shell mode it calls _class_globals by reflection;
	 * otherwise it raises the class_globals event. Either path gives every field a fresh object
	 * before initialize goes on to set up the timer.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webinterface", this);
            // The reflective scan for subs runs only while the shared table is empty, so later
            // instances skip it and take the cached table.
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webinterface.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 

/**
 * Records the sender, then reports every sub name as not found. No sub is ever dispatched from
 * here.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Holds an empty socket from class_globals until WebSocket_Connected replaces it with the
 * connected one. Every page call goes through this field.
 */
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _result = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _servertime = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _centertext = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _version = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _maindiv = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _customtext = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _textarea = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _modebasics = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _modeapp = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _modedraw = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _modesettings = null;
/**
 * Expected to be one of basics, notify, draw or settings, as set by the mode click handlers. With
 * any other value, Execute dispatches nothing.
 */
public String _mode = "";
public anywheresoftware.b4j.object.WebSocket.JQueryElement _btnshow = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _commandline = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _btnsend = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _gotobutton = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _updatearea = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _themecolor = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _appupdates = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _matrixconnected = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _premium = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _uptime = null;
/**
 * Raises CardUpdate_Tick each second while enabled. It is enabled at the end of
 * WebSocket_Connected and disabled on disconnect.
 */
public anywheresoftware.b4a.objects.Timer _cardupdate = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _prevapp = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _nextapp = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _terminal = null;
/**
 * True while an Execute run is in progress; a second click during that time is ignored.
 */
public boolean _isexecute = false;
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
 * Toggles the pause state in main first, then reads it back, so the label names the next action.
 * For example, if the app is now paused, the button reads Resume.
 */
public String  _btnpause_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_main._pauseapp();
if (_main._apppaused) { 
_ws.GetElementById("btnpause").SetText("Resume");
 }else {
_ws.GetElementById("btnpause").SetText("Pause");
 };
return "";
}
/**
 * The routine runs until its first wait or its end. While it waits for the basics job, the click
 * handler has already returned.
 */
public void  _btnshow_click(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
ResumableSub_btnshow_Click rsub = new ResumableSub_btnshow_Click(this,_params);
rsub.resume(ba, null);
}
// Runs the command typed in the page against the API selected by mode; IsExecute blocks overlapping runs.
public static class ResumableSub_btnshow_Click extends BA.ResumableSub {
public ResumableSub_btnshow_Click(de.lannefen.webinterface parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webinterface parent;
anywheresoftware.b4a.objects.collections.Map _params;
anywheresoftware.b4j.object.WebSocket.SimpleFuture _txt = null;
String _command = "";
anywheresoftware.b4j.objects.collections.JSONParser _j = null;
String _r = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state and then either breaks to loop into it, or returns to suspend
    // or finish. A resumed call re-enters at the state saved before returning.
    while (true) {
        try {

        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 6;
// With the matrix disconnected, the routine goes to state 3 and returns without a message and
// without setting the execute flag.
if (anywheresoftware.b4a.keywords.Common.Not(parent._matrix._isconnected)) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
if (true) return ;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 12;
// An earlier run still holds the flag, so this run leaves at state 9 and changes nothing.
if (parent._isexecute) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 12;
if (true) return ;

case 12:
this.state = 13;
// The flag is set before the browser is asked for text. States 15, 22 and 33 each clear it again
// on their way out.
parent._isexecute = anywheresoftware.b4a.keywords.Common.True;
// Calls the page function getText with no arguments, then reads its reply through getValue.
_txt = parent._ws.RunFunctionWithResult("getText",(anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) anywheresoftware.b4a.keywords.Common.Null));
_command = BA.ObjectToString(_txt.getValue());
_command = _command.trim();
if (true) break;

case 13:
this.state = 24;
// Input made only of spaces trims to empty. For example, "   " shows the Empty Command message and
// clears the flag.
if ((_command).equals("")) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
this.state = 24;
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Empty Command"),(Object)("please enter a valid command")}));
parent._isexecute = anywheresoftware.b4a.keywords.Common.False;
if (true) return ;

case 17:
this.state = 18;
if (true) break;

case 18:
// the command must parse as JSON before it is executed
this.state = 23;
// Setting catchState to 22 means an exception in state 20 is caught below, and the loop jumps to
// the error message state instead of the exception propagating.
this.catchState = 22;
this.state = 20;
if (true) break;

case 20:
this.state = 23;
this.catchState = 22;
_j = new anywheresoftware.b4j.objects.collections.JSONParser();
_j.Initialize(_command);
// The parsed value is discarded; only whether parsing succeeds matters. The raw command string is
// what gets dispatched.
_j.NextObject();
if (true) break;

case 22:
this.state = 23;
this.catchState = 0;
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Error"),(Object)("This is not a valid JSON")}));
parent._isexecute = anywheresoftware.b4a.keywords.Common.False;
if (true) return ;

case 23:
this.state = 24;
this.catchState = 0;
if (true) break;

case 24:
this.state = 33;
// Maps the mode to index 0 to 3 in the listed order. An unmatched mode keeps state 33, so nothing
// is dispatched but the flag is still cleared.
switch (BA.switchObjectToInt(parent._mode,"basics","notify","draw","settings")) {
case 0: {
this.state = 26;
 break; }
case 1: {
this.state = 28;
 break; }
case 2: {
this.state = 30;
 break; }
case 3: {
this.state = 32;
 break; }
}
if (true) break;

case 26:
// waits for the basics job to raise Complete with its response
this.state = 33;
// Registers this routine for the complete event from the object that _dojob returns, and then
// suspends. When it resumes, state 34 reads the response string from result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._basics._dojob(_command));
this.state = 34;
return;
case 34:
this.state = 33;
_r = (String) result[0];
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Response"),(Object)(_r)}));
if (true) break;

case 28:
this.state = 33;
// Notify mode queues the command text with a true second argument. No reply is shown in the page.
parent._notification._addtonotifylist(_command,anywheresoftware.b4a.keywords.Common.True);
if (true) break;

case 30:
this.state = 33;
parent._drawing._setdraw(_command);
if (true) break;

case 32:
this.state = 33;
// Settings mode ignores whatever _dojob returns, so the page gets no confirmation.
parent._api_settings._dojob(_command);
if (true) break;

case 33:
this.state = -1;
parent._isexecute = anywheresoftware.b4a.keywords.Common.False;
if (true) break;
}
        }
        catch (Exception e) {
            // A catchState of 0 means no handler is active, so the exception propagates. Otherwise
            // the loop jumps to the handler state with the exception recorded.
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
			ba.setLastException(e);
        }
    }
}
}
/**
 * Has no body; the basics response reaches the Execute routine through its wait on complete.
 */
public void  _complete(String _r) throws Exception{
}
/**
 * Writes four status texts and then flushes them in one push. It runs on every timer tick and once
 * directly when a socket connects.
 */
public String  _cardupdate_tick() throws Exception{
if (_matrix._isconnected) { 
_matrixconnected.SetText("CONNECTED");
 }else {
_matrixconnected.SetText("DISCONNECTED");
 };
if (_functions._ispremium) { 
_premium.SetText("ACTIVE");
 }else {
_premium.SetText("INACTIVE");
 };
_uptime.SetText(_functions._getuptime());
_appupdates.SetText(BA.NumberToString(_functions._availableupdates));
_ws.Flush();
return "";
}
/**
 * Replaces every element wrapper, the socket and the timer with new empty objects, resets mode to
 * notify and clears the execute flag. Calling it again mid-session would drop the connected
 * socket.
 */
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_result = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_servertime = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_centertext = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_version = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_maindiv = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_customtext = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_textarea = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_modebasics = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_modeapp = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_modedraw = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_modesettings = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_mode = "notify";
_btnshow = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_commandline = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_btnsend = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_gotobutton = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_updatearea = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_themecolor = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_appupdates = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_matrixconnected = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_premium = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_uptime = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_cardupdate = new anywheresoftware.b4a.objects.Timer();
_prevapp = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_nextapp = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_terminal = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_isexecute = false;
return "";
}
/**
 * Initialization must come first, because the timer object used here is created by class_globals.
 * The event name CardUpdate routes ticks to _cardupdate_tick.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
// refreshes the status cards once per second
_cardupdate.Initialize(ba,"CardUpdate",(long) (1000));
return "";
}
public String  _modeapp_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// The URL combines the host IP from functions with the WebserverPort setting. For example, port
// 7000 gives a URL ending in :7000/api/v3/notify.
_ws.GetElementById("url").SetText("http://"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_functions._myip))+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_settings._get("WebserverPort"))+"/api/v3/notify");
_mode = "notify";
// Puts a sample notification request into the editor as formatted JSON so it can be edited and
// executed.
_setapitext("{\n"+"   \"name\":\"TestNotification\",\n"+"   \"force\":true,\n"+"   \"icon\":6,\n"+"   \"moveIcon\":true, \n"+"   \"repeat\":2,\n"+"   \"soundfile\":1,\n"+"   \"text\":\"Totally Awesome\",\n"+"   \"color\":[\n"+"      0,\n"+"      255,\n"+"      0\n"+"   ]\n"+"}\n"+"\t");
_btnshow.SetText("Execute notification");
return "";
}
/**
 * Basics mode with a request for settings as the sample; its result comes back through the
 * complete event and is shown.
 */
public String  _modebasics_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_mode = "basics";
_setapitext(("{\"get\":\"settings\"}"));
_ws.GetElementById("url").SetText("http://"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_functions._myip))+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_settings._get("WebserverPort"))+"/api/v3/basics");
_btnshow.SetText("Execute basics command");
return "";
}
public String  _modedraw_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_ws.GetElementById("url").SetText("http://"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_functions._myip))+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_settings._get("WebserverPort"))+"/api/v3/draw");
_mode = "draw";
// The sample is a list of drawing steps: fill, text, circle, rect, line and clear, with show and
// wait steps between them, and a final exit.
_setapitext("{\n"+"   \"repeat\":2,\n"+"   \"draw\":[\n"+"      {\n"+"         \"type\":\"fill\",\n"+"         \"color\":[\n"+"            50,\n"+"            50,\n"+"            50\n"+"         ]\n"+"      },\n"+"      {\n"+"         \"type\":\"text\",\n"+"         \"string\":\"Hello\",\n"+"         \"position\":[\n"+"            4,\n"+"            1\n"+"         ],\n"+"         \"color\":[\n"+"            255,\n"+"            0,\n"+"            0\n"+"         ]\n"+"      },\n"+"      {\n"+"         \"type\":\"show\"\n"+"      },\n"+"      {\n"+"         \"type\":\"wait\",\n"+"         \"ms\":1000\n"+"      },\n"+"      {\n"+"         \"type\":\"circle\",\n"+"         \"radius\":3,\n"+"         \"position\":[\n"+"            5,\n"+"            4\n"+"         ],\n"+"         \"color\":[\n"+"            255,\n"+"            0,\n"+"            255\n"+"         ]\n"+"      },\n"+"      {\n"+"         \"type\":\"show\"\n"+"      },\n"+"      {\n"+"         \"type\":\"wait\",\n"+"         \"ms\":1000\n"+"      },\n"+"      {\n"+"         \"type\":\"rect\",\n"+"         \"size\":[5,5],\n"+"         \"position\":[\n"+"            24,\n"+"            2\n"+"         ],\n"+"         \"color\":[\n"+"            0,\n"+"            0,\n"+"            255\n"+"         ]\n"+"      },\n"+"     \n"+"       {\n"+"         \"type\":\"show\"\n"+"      },\n"+"      {\n"+"         \"type\":\"wait\",\n"+"         \"ms\":1000\n"+"      },\n"+"       {\n"+"         \"type\":\"clear\"\n"+"      },\n"+"      {\n"+"         \"type\":\"line\",\n"+"         \"start\":[\n"+"            0,\n"+"            0\n"+"         ],\n"+"         \"end\":[\n"+"            31,\n"+"            7\n"+"         ],\n"+"         \"color\":[\n"+"            255,\n"+"            255,\n"+"            255\n"+"         ]\n"+"      },\n"+"      {\n"+"         \"type\":\"show\"\n"+"      },\n"+"      {\n"+"         \"type\":\"wait\",\n"+"         \"ms\":1000\n"+"      },\n"+"      {\n"+"         \"type\":\"exit\"\n"+"      }\n"+"   ]\n"+"}\n"+"\t\n"+"\t");
_btnshow.SetText("Execute drawing");
return "";
}
public String  _modesettings_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_mode = "settings";
_ws.GetElementById("url").SetText("http://"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_functions._myip))+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_settings._get("WebserverPort"))+"/api/v3/settings");
// Settings sample changing brightness to 5; when executed it goes to api_settings with no reply
// shown.
_setapitext(("{\"Brightness\":5}"));
_btnshow.SetText("Change settings");
return "";
}
/**
 * Steps main to the next app, then asks the page to show a toast whose arguments give style, text,
 * position and animations. The flush sends it at once.
 */
public String  _nextapp_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_main._nextapp();
_ws.RunFunction("showNotification",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("bg-light-green"),(Object)("Switching to next App"),(Object)("top"),(Object)("center"),(Object)("animated bounceIn"),(Object)("animated bounceOut")}));
_ws.Flush();
return "";
}
/**
 * Mirror of the next-app handler, stepping back and showing the matching toast.
 */
public String  _prevapp_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_main._previousapp();
_ws.RunFunction("showNotification",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("bg-light-green"),(Object)("Switching to previous App"),(Object)("top"),(Object)("center"),(Object)("animated bounceIn"),(Object)("animated bounceOut")}));
_ws.Flush();
return "";
}
/**
 * Shared by all four mode handlers to replace the editor contents through the page function
 * setText.
 */
public String  _setapitext(String _text) throws Exception{
_ws.RunFunction("setText",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_text)}));
_ws.Flush();
return "";
}
/**
 * Reads the terminal field and runs one of eight fixed commands, each answered with a ShowMessage.
 * Anything else gets the unknown-command message.
 */
public String  _terminalsend_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4j.object.WebSocket.SimpleFuture _txt = null;
String _command = "";
_txt = _terminal.GetVal();
_command = BA.ObjectToString(_txt.getValue());
// commands are matched in lower case
_command = _command.trim().toLowerCase();
// The field is cleared and flushed before the command runs, so the input empties even for the
// restart command.
_terminal.SetVal("");
_ws.Flush();
// Matching is on the trimmed, lower-cased text. For example, "  Restart " becomes "restart" and
// picks index 4.
switch (BA.switchObjectToInt(_command,"reset settings","reload apps","revoke cloudtoken","update apps","restart","reset chatid","reset controller","reboot controller")) {
case 0: {
_settings._reset();
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Defaultsettings loaded!"),(Object)("Please restart LANNEFEN.")}));
 break; }
case 1: {
_main._plugin.CheckForNewPlugins();
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Apps"),(Object)("Reloaded...")}));
 break; }
case 2: {
// The message body is the value returned by the token renewal.
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Cloudtoken"),(Object)(_cloudconnection._renew())}));
 break; }
case 3: {
_main._updateall(anywheresoftware.b4a.keywords.Common.True);
 break; }
case 4: {
// The message is queued before the restart call, so the page is told before the process goes down.
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("LANNEFEN"),(Object)("is restarting..")}));
_functions._restartawtrix();
 break; }
case 5: {
// Clears the stored chat ID and saves it at once; the message asks for a restart.
_settings._put("ChatID","");
_settings._save();
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("ChatID"),(Object)("Successful! Restart LANNEFEN")}));
 break; }
case 6: {
// The reset is sent only while the matrix is connected; otherwise only a not-connected message
// appears.
if (_matrix._isconnected) { 
_matrix._resetesp();
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Controller"),(Object)("The controller has been completely reset. You can now configure it again")}));
 }else {
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Controller"),(Object)("not connected!")}));
 };
 break; }
case 7: {
if (_matrix._isconnected) { 
_matrix._rebootesp();
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Controller"),(Object)("Restarting in progress.")}));
 }else {
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Controller"),(Object)("not connected!")}));
 };
 break; }
default: {
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Unkown Command"),(Object)("please enter a valid command")}));
 break; }
}
;
return "";
}
/**
 * Takes the new theme value from the value key of the event map and passes it to functions to be
 * stored.
 */
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
return "";
}
public void  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
ResumableSub_WebSocket_Connected rsub = new ResumableSub_WebSocket_Connected(this,_websocket1);
rsub.resume(ba, null);
}
// Fills the page on connect and shows the global server message once, when it differs from the last one shown.
public static class ResumableSub_WebSocket_Connected extends BA.ResumableSub {
/**
 * The connect routine keeps the page socket, the HTTP job and the parsed message in its own fields
 * so that they survive its wait.
 */
public ResumableSub_WebSocket_Connected(de.lannefen.webinterface parent,anywheresoftware.b4j.object.WebSocket _websocket1) {
this.parent = parent;
this._websocket1 = _websocket1;
}
de.lannefen.webinterface parent;
anywheresoftware.b4j.object.WebSocket _websocket1;
de.lannefen.httpjob _j = null;
String _servermsg = "";
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _m = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The socket must be stored first, because every following step writes through parent._ws.
parent._ws = _websocket1;
if (true) break;

case 1:
this.state = 4;
// In offline mode only the page title changes; the rest of the connect path runs the same.
if (parent._functions._offlinemode) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._ws.GetElementById("title").SetHtml("LANNEFEN <small>Offline Mode</small>");
if (true) break;

case 4:
this.state = 5;
parent._ws.GetElementById("serverversion").SetText(""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._main._version))+"");
parent._ws.Flush();
// Fills the status cards at once instead of waiting for the first timer tick, which comes only
// after the timer is enabled at the end.
parent._cardupdate_tick();
parent._version.SetText(parent._main._version);
if (true) break;

case 5:
this.state = 10;
if (parent._main._apppaused) { 
this.state = 7;
}else {
this.state = 9;
}if (true) break;

case 7:
this.state = 10;
parent._ws.GetElementById("btnpause").SetText("Resume");
if (true) break;

case 9:
this.state = 10;
parent._ws.GetElementById("btnpause").SetText("Pause");
if (true) break;

case 10:
this.state = 13;
// A disconnected matrix shows a warning whose extra two arguments give a link label and a settings
// page path. Setup still goes on.
if (anywheresoftware.b4a.keywords.Common.Not(parent._matrix._isconnected)) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Matrix is not connected"),(Object)("Please make sure that the matrix is turned on and can connect to the Host. Then try again"),(Object)("Matrix connection"),(Object)("/pages/hostsettings.html#matrixconnection")}));
if (true) break;

case 13:
this.state = 14;
// Reuses the notify handler with a placeholder map to set mode, URL and sample text for a new
// page.
parent._modeapp_click(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)(""),(Object)("")}));
parent._btnshow.SetText("Execute notification");
_j = new de.lannefen.httpjob();
// The job names its event getMessage and targets this class. The routine waits on jobdone for this
// job, and when resumed it reads the finished job from result[0].
_j._initialize(ba,"getMessage",parent);
_j._download("https://messages.example/lannefen/message.txt");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 22;
return;
case 22:
this.state = 14;
_j = (de.lannefen.httpjob) result[0];
if (true) break;

case 14:
this.state = 21;
// A failed download skips straight to state 21, which still releases the job and starts the timer.
if (_j._success) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
_servermsg = _j._getstring();
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_servermsg);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _jp.NextObject();
if (true) break;

case 17:
this.state = 20;
// Compares the raw downloaded text with the stored LastGlobalMessage. Equal text is not shown
// again, and new text is shown once and then stored.
if (anywheresoftware.b4a.keywords.Common.Not(_servermsg.compareTo(BA.ObjectToString(parent._settings._get("LastGlobalMessage")))==0)) { 
this.state = 19;
}if (true) break;

case 19:
this.state = 20;
// Shows the title and text entries of the parsed map, with a fixed image name as the third
// argument.
parent._ws.RunFunction("showHtmlMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_m.Get((Object)("title")),_m.Get((Object)("text")),(Object)("message.gif")}));
parent._settings._put("LastGlobalMessage",_servermsg);
parent._settings._save();
if (true) break;

case 20:
this.state = 21;
if (true) break;

case 21:
this.state = -1;
// Reached on both the success and the failure path, so the job is always released.
_j._release();
// The timer starts only after the socket field holds the connected socket.
parent._cardupdate.setEnabled(anywheresoftware.b4a.keywords.Common.True);
parent._ws.Flush();
if (true) break;
}
    }
}
}
/**
 * Has no body; the connect routine receives the finished job through its wait on jobdone.
 */
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
/**
 * Stopping the timer here means no tick writes to a page that has closed.
 */
public String  _websocket_disconnected() throws Exception{
_cardupdate.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
}
