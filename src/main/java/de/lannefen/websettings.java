/*
 * Serves a browser settings page over a B4J WebSocket. On connect it fills the form from the
 * shared settings store, and its click handlers and resumable subs write form values back, save
 * them and react to what changed. The JQueryElement fields mirror form controls, and three boolean
 * flags carry change results from the early save steps to the later ones. Saving runs as a state
 * machine that can pause for an MQTT reconnect and for a one-second sleep before it restarts the
 * matrix connection. Uploaded phone books and the in-page editor share one file under config, and
 * premium state decides which page sections are shown.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.collections.JSONParser;
import anywheresoftware.b4j.serial.Serial;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.eclipse.jetty.util.MultiPartInputStreamParser;

/**
 * Each instance serves one WebSocket page; its subs are listed in the shared htSubs table, while
 * callSub here resolves no name at all.
 */
public class websettings  extends B4AClass.ImplB4AClass implements BA.SubDelegator{

    /**
     * Checks a premium key from the browser prompt as a resumable state machine: resume is first
     * called with null results, returns at the WaitFor, and is called again later with the check's
     * result in result[0].
     */
    public static class ResumableSub_new_key extends BA.ResumableSub {
        public ResumableSub_new_key(de.lannefen.websettings parent,Map _params) {
            this.parent = parent;
            this._params = _params;
        }
        de.lannefen.websettings parent;
        Map _params;
        String _key = "";
        boolean _success = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception{

            // Each pass reads state, runs one block and sets the next state; the break after a
            // block loops back to the switch, a return leaves until the framework resumes the sub,
            // and state -1 ends it.
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        // The prompt's answer arrives under "value" in the event map.
                        _key = BA.ObjectToString(_params.Get((Object)("value")));
                        // Wait until the premium key has been checked
                        Common.WaitFor("complete", ba, this, (Object)(parent._functions._checkpremiumkey(_key)));
                        // Set before returning so the resumed call lands in the block that reads
                        // the check's boolean result.
                        this.state = 7;
                        return;
                    case 7:
                        this.state = 1;
                        // The check's outcome is the first result argument; the cast throws a
                        // ClassCastException if it is not a Boolean.
                        _success = (Boolean) result[0];
                        ;
                        if (true) break;

                    case 1:
                        this.state = 6;
                        // Any outcome other than true takes the error branch in state 5.
                        if (_success==anywheresoftware.b4a.keywords.Common.True) { 
                            this.state = 3;
                        }
                        else {
                            this.state = 5;
                        }
                        if (true) break;

                    case 3:
                        this.state = 6;
                        // On success the page shows a thank-you message, hides the key button,
                        // refreshes the premium sections through _checkpremium and saves the
                        // settings.
                        parent._ws.RunFunction("showMessage",Common.ArrayToList((new Object[]{"Awesome!","Thank you for supporting LANNEFEN! <br> You are a premium member now. <br>","success"})));
                        parent._ws.GetElementById("keybutton").SetProp("hidden",(Object)("true"));
                        parent._checkpremium();
                        parent._settings._save();
                        if (true) break;

                    case 5:
                        this.state = 6;
                        parent._ws.RunFunction("showMessage",Common.ArrayToList((new Object[]{"Oops!","Something went wrong!","error"})));
                        if (true) break;

                    case 6:
                        this.state = -1;
                        ;
                        // Both branches meet here, so the queued page changes go out in a single
                        // flush.
                        parent._ws.Flush();
                        if (true) break;

            }
        }
    }
}
/**
 * Copies the whole form into the settings store and acts on what changed. Besides the plain steps
 * it has two resume points: 48 after the MQTT reconnect wait and 49 after the one-second sleep.
 * Old values are kept in _old and _oldport so each change can still be detected after the new
 * value is stored.
 */
public static class ResumableSub_SaveSettings extends BA.ResumableSub {
    public ResumableSub_SaveSettings(de.lannefen.websettings parent) {
        this.parent = parent;
    }
    de.lannefen.websettings parent;
    /**
     * Reused twice: first for the USB flag, later for the offline flag.
     */
    boolean _old = false;
    String _oldport = "";
    String _tc = "";
    anywheresoftware.b4j.object.WebSocket.SimpleFuture _edi = null;
    boolean _success = false;

    @Override
    public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
                    return;

                case 0:
                    this.state = 1;
                    // Cleared at the start so that only changes found during this save lead to the
                    // matrix connection restart at the end.
                    parent._conchanged = parent.__c.False;
                    // Remember the connection mode to detect a change
                    _old = BA.ObjectToBoolean(parent._settings._get("USBMatrix"));
                    parent._settings._put("USBMatrix",(Object)(parent._usb.GetProp("checked").getValue()));
                    if (true) break;
                    case 1:
                this.state = 6;
                // Example: stored USBMatrix false and the USB box now checked makes the two values
                // differ, so state 3 marks the connection as changed.
                if (parent.__c.Not(_old==BA.ObjectToBoolean(parent._settings._get("USBMatrix")))) { 
                    this.state = 3;
                }if (true) break;

                case 3:
                this.state = 6;
                parent._conchanged = parent.__c.True;
                if (true) break;

                case 6:
                this.state = 7;
                ;
                // The old port string is captured before the list value overwrites it.
                _oldport = BA.ObjectToString(parent._settings._get("USBPort"));
                parent._settings._put("USBPort",(Object)(parent._portlist.GetVal().getValue()));
                if (true) break;
                    case 7:
                this.state = 12;
                // Compared as strings, so switching from one port name to another, or to "None",
                // sets the connection-changed flag.
                if (parent.__c.Not(_oldport.equals(BA.ObjectToString(parent._settings._get("USBPort"))))) { 
                    this.state = 9;
                }if (true) break;

                case 9:
                this.state = 12;
                parent._conchanged = parent.__c.True;
                if (true) break;

                case 12:
                this.state = 13;
                ;
                // The color picker value is read as text and checked in the next state before
                // anything is stored.
                _tc = BA.ObjectToString(parent._textcolor.GetVal().getValue());
                if (true) break;
                    case 13:
                this.state = 16;
                // Only accept colors in the form rgb(r,g,b) with values 0-255
                if (parent.__c.Regex.IsMatch("rgb\\((( *0*([1]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5]) *),){2}( *0*([1]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5]) *)\\)",_tc)) { 
                    this.state = 15;
                }if (true) break;

                case 15:
                this.state = 16;
                // Only the three numbers are stored: rgb(255, 0, 128) is kept as "255, 0, 128",
                // and _listsettings wraps the stored text in rgb() again. A value that fails the
                // pattern, such as rgb(256,0,0), leaves the stored TextColor as it was.
                parent._settings._put("TextColor",(Object)(_tc.replace("rgb(","").replace(")","")));
                if (true) break;

                case 16:
                this.state = 17;
                ;
                // The editor's text is fetched from the page through getText and written to the
                // same config file that uploads fill and _listsettings reads, so each save
                // rewrites that file with what the editor holds.
                _edi = parent._ws.RunFunctionWithResult("getText",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) parent.__c.Null));
                parent.__c.File.WriteString(parent.__c.File.getDirApp()+"/config","fritzbox",BA.ObjectToString(_edi.getValue()));
                parent._settings._put("Brightness",(Object)(parent._ws.GetElementById("brightness").GetVal().getValue()));
                parent._settings._put("SleepBrightness",(Object)(parent._ws.GetElementById("sleepbrightness").GetVal().getValue()));
                parent._settings._put("AppDuration",(Object)(parent._ws.GetElementById("appduration").GetVal().getValue()));
                parent._settings._put("ScrollSpeed",(Object)(parent._ws.GetElementById("scrollspeed").GetVal().getValue()));
                parent._settings._put("UpdateInterval",(Object)(parent._ws.GetElementById("update").GetVal().getValue()));
                parent._settings._put("Volume",(Object)(parent._ws.GetElementById("volume").GetVal().getValue()));
                parent._settings._put("TimeZone",(Object)(parent._timezone.GetVal().getValue()));
                parent._settings._put("noSleepSwitch",parent._nosleepswitch.GetProp("checked").getValue());
                parent._settings._put("weblogin",parent._weblogin.GetProp("checked").getValue());
                // The session's registered attribute is the inverse of the login box: checking web
                // login sets it false, unchecking sets it true.
                parent._ws.getSession().SetAttribute("registered",(Object)(parent.__c.Not(BA.ObjectToBoolean(parent._weblogin.GetProp("checked").getValue()))));
                parent._settings._put("CloudActive",parent._cloud.GetProp("checked").getValue());
                parent._settings._put("Analytics",parent._analytics.GetProp("checked").getValue());
                parent._settings._put("BootAnimation",parent._bootanimation.GetProp("checked").getValue());
                parent._settings._put("ColorSwitch",parent._colorswitch.GetProp("checked").getValue());
                parent._settings._put("UppercaseLetters",parent._uppercaseletters.GetProp("checked").getValue());
                parent._settings._put("VerboseLog",parent._verboselog.GetProp("checked").getValue());
                parent._settings._put("SwitchAnimation",parent._switchanimation.GetProp("checked").getValue());
                parent._settings._put("FritzCaller",parent._fritzcaller.GetProp("checked").getValue());
                parent._settings._put("RemoveAccents",parent._accents.GetProp("checked").getValue());
                parent._settings._put("SleepMode",parent._sleepactive.GetProp("checked").getValue());
                parent._settings._put("YeeLightActive",parent._yeelightenabled.GetProp("checked").getValue());
                // The previous offline flag is captured before the new one is stored, for the
                // comparison in state 17.
                _old = BA.ObjectToBoolean(parent._settings._get("offlineMode"));
                parent._settings._put("offlineMode",parent._offline.GetProp("checked").getValue());
                if (true) break;
                    case 17:
                this.state = 22;
                // A change in either direction raises _offchanged, which later selects the save
                // message that asks for a restart of the host.
                if (parent.__c.Not(_old==BA.ObjectToBoolean(parent._settings._get("offlineMode")))) { 
                    this.state = 19;
                }if (true) break;

                case 19:
                this.state = 22;
                parent._offchanged = parent.__c.True;
                if (true) break;

                case 22:
                this.state = 23;
                ;
                // _checkmqtt must run before the MQTT values below are stored, because it compares
                // stored values with the form; run after these puts it would find no difference
                // and never ask for a reconnect.
                parent._checkmqtt();
                parent._settings._put("PushOver",parent._pushoveractive.GetProp("checked").getValue());
                parent._settings._put("MQTTclient",parent._mqttclient.GetProp("checked").getValue());
                parent._settings._put("WebserverPort",(Object)(parent._serverport.GetVal().getValue()));
                parent._settings._put("webpassword",(Object)(parent._webpw.GetVal().getValue()));
                parent._settings._put("MQTThost",(Object)(parent._host.GetVal().getValue()));
                parent._settings._put("MQTTport",(Object)(parent._port.GetVal().getValue()));
                parent._settings._put("MQTTuser",(Object)(parent._user.GetVal().getValue()));
                parent._settings._put("MQTTpass",(Object)(parent._password.GetVal().getValue()));
                parent._settings._put("MQTTprefix",(Object)(parent._prefix.GetVal().getValue()));
                parent._settings._put("YeeLightIP",(Object)(parent._yeelightip.GetVal().getValue()));
                parent._settings._put("FritzBoxIP",(Object)(parent._fritzip.GetVal().getValue()));
                parent._settings._put("ChatID",(Object)(parent._chatid.GetVal().getValue()));
                parent._settings._put("BotToken",(Object)(parent._bottoken.GetVal().getValue()));
                parent._settings._put("SleepStart",(Object)(parent._sleepstart.GetVal().getValue()));
                parent._settings._put("SleepEnd",(Object)(parent._sleepend.GetVal().getValue()));
                parent._settings._put("SleepApp",(Object)(parent._sleepapp.GetVal().getValue()));
                parent._settings._put("AlarmIcon",(Object)(parent._alarmicon.GetVal().getValue()));
                parent._settings._put("AlarmTime",(Object)(parent._alarmtime.GetVal().getValue()));
                parent._settings._put("AlarmDuration",(Object)(parent._alarmduration.GetVal().getValue()));
                parent._settings._put("AlarmVolume",(Object)(parent._alarmvolume.GetVal().getValue()));
                parent._settings._put("AlarmFile",(Object)(parent._alarmfile.GetVal().getValue()));
                parent._settings._put("AlarmEnabled",parent._alarmenabled.GetProp("checked").getValue());
                parent._settings._put("POMail",(Object)(parent._pomail.GetVal().getValue()));
                parent._settings._put("POPass",(Object)(parent._popass.GetVal().getValue()));
                // Both saves run only once every value is in place; _savesettings here belongs to
                // the settings module and is a different method from this class's _savesettings.
                parent._settings._save();
                parent._settings._savesettings();
                if (true) break;
                    case 23:
                this.state = 32;
                // Only a reconnect request from _checkmqtt leads to the disconnect and wait;
                // otherwise the status dot is left as it was.
                if (parent._mqqtshouldreconnect) { 
                    this.state = 25;
                }if (true) break;

                case 25:
                this.state = 26;
                // The old session is dropped first so the connect call starts from the values just
                // stored.
                parent._mqtt_client._disconnectfrommqtt();
                // Reconnect with the new MQTT settings and wait for the result
                parent.__c.WaitFor("complete", ba, this, (Object)(parent._mqtt_client._connecttomqtt()));
                this.state = 48;
                return;
            case 48:
                this.state = 26;
                // The connect result: true paints the status dot green, anything else red.
                _success = (Boolean) result[0];
                ;
                if (true) break;

                case 26:
                this.state = 31;
                if (_success==anywheresoftware.b4a.keywords.Common.True) { 
                    this.state = 28;
                }
                else {
                    this.state = 30;
                }if (true) break;

                case 28:
                this.state = 31;
                parent._dot.SetCSS("background-color","green");
                if (true) break;

                case 30:
                this.state = 31;
                parent._dot.SetCSS("background-color","red");
                if (true) break;

                case 31:
                this.state = 32;
                ;
                if (true) break;
                    case 32:
                this.state = 43;
                // Serial mode with no port chosen is rejected: the port is stored as False and
                // saved, the connection flag is cleared so no restart follows, and the success
                // messages, premium refresh and form reload in states 36 to 42 are skipped.
                if (parent._portlist.GetVal().getValue().equals((Object)("None")) && BA.ObjectToBoolean(parent._settings._get("USBMatrix"))) { 
                    this.state = 34;
                }else {
                    this.state = 36;
                }if (true) break;

                case 34:
                this.state = 43;
                parent._settings._put("USBPort",(Object)(parent.__c.False));
                parent._settings._save();
                parent._conchanged = parent.__c.False;
                parent._ws.RunFunction("swal",Common.ArrayToList(new Object[]{"Error!","You need to select a Port, if you want to use serial conenction","error"}));
                if (true) break;

                case 36:
                this.state = 37;
                ;
                if (true) break;
                    case 37:
                this.state = 42;
                // The restart hint appears only when offline mode was toggled during this save.
                if (parent._offchanged) { 
                    this.state = 39;
                }else {
                    this.state = 41;
                }if (true) break;

                case 39:
                this.state = 42;
                parent._ws.RunFunction("swal",Common.ArrayToList(new Object[]{"Whuup!","Settings have been saved. You need to restart the Host","success"}));
                if (true) break;

                case 41:
                this.state = 42;
                parent._ws.RunFunction("swal",Common.ArrayToList(new Object[]{"Whuup!","Settings have been saved","success"}));
                if (true) break;

                case 42:
                this.state = 43;
                ;
                // After a successful save the premium features are applied again and the form is
                // reloaded from the store, which also resets _offchanged.
                parent._functions._dopremiumstuff();
                parent._listsettings();
                if (true) break;
                    case 43:
                this.state = 44;
                ;
                // Restores the save button that _save_click disabled; both the error and the
                // success path reach this step, and it is flushed before any connection restart.
                parent._ws.GetElementById("save").SetHtml("<i class=\"material-icons\">save</i>");
                parent._ws.GetElementById("save").SetProp("style","");
                parent._ws.Flush();
                if (true) break;
                    case 44:
                this.state = 47;
                // Set by a USB mode or port change, and cleared again by the missing-port error in
                // state 34.
                if (parent._conchanged==anywheresoftware.b4a.keywords.Common.True) { 
                    this.state = 46;
                }if (true) break;

                case 46:
                this.state = 47;
                // Searches for the connection, sleeps one second and resumes at state 49, then
                // restarts the connection.
                parent._matrix._searchconnection();
                parent.__c.Sleep(ba, this, (int) (1000));
                this.state = 49;
                return;
            case 49:
                this.state = 47;
                ;
                parent._matrix._restartconnection();
                if (true) break;
                    case 47:
                this.state = -1;
                ;
                if (true) break;
            }
        }
    }
}
    /**
     * Shared by all instances: the table of subs is loaded from the class once and then attached
     * to each new BA.
     */
    public static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // The BA is built only on the first call for an instance; later calls only run the globals
        // again.
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.websettings", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode the globals sub is invoked through reflection; otherwise it is raised as
        // the class_globals event.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", de.lannefen.websettings.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Replaced by the live socket in _websocket_connected; page changes made through it are sent
     * on Flush.
     */
    public anywheresoftware.b4j.object.WebSocket _ws = null;
    /**
     * Form control wrappers, created in _class_globals and used by the load and save paths to set
     * or read values and checked states.
     */
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _content1 = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _version = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _bootanimation = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _switchanimation = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _colorswitch = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _uppercaseletters = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _verboselog = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _textcolor = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _newkey = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _dot = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _brightness = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _appduration = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _scrollspeed = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _serverport = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _form1 = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _result = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _host = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _port = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _user = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _password = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _mqttclient = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _prefix = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _analytics = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _cloud = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _fritzcaller = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _bottoken = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _chatid = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _telegram = null;
    /**
     * Set by _checkmqtt when the MQTT form values differ from the stored ones; the save flow reads
     * it to decide on a reconnect.
     */
    public boolean _mqqtshouldreconnect = false;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _webpw = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _weblogin = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _accents = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _fritzip = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _timezone = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepactive = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepstart = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepend = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepapp = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _pushoveractive = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _pomail = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _popass = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _editor = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmduration = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmtime = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmenabled = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmfile = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmvolume = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmicon = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _nosleepswitch = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _offline = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _portlist = null;
    /**
     * True when the USB mode or port changed during the current save; it leads to a search and
     * restart of the matrix connection.
     */
    public boolean _conchanged = false;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _wifi = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _usb = null;
    /**
     * True when the offline flag changed during the current save; each _listsettings resets it.
     */
    public boolean _offchanged = false;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _yeelightenabled = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _yeelightip = null;
    /**
     * Other modules of the program, used here to read and save settings, handle connections and
     * call helper functions.
     */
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
public String  _btnexport_click(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
// Writes the settings export as a map file into the www folder, then the browser opens it in a new
// window through a path relative to the page.
__c.File.WriteMap(__c.File.Combine(__c.File.getDirApp(),"www"),"SettingsExport.txt",_settings._export());
_ws.Eval("window.open(arguments[0])",Common.ArrayToList(new Object[]{"../SettingsExport.txt"}));
return "";
}
public String  _btnrestart_click(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
// The message is flushed before the restart is triggered, so it reaches the browser first.
_ws.RunFunction("ShowMessage",Common.ArrayToList(new Object[]{"Restart","LANNEFEN now restarts. Please wait approximately 30s"}));
_ws.Flush();
_functions._restartawtrix();
return "";
}
public String  _checkmqtt() throws Exception{
// Starts false on each call, so a request from an earlier save never carries over.
_mqqtshouldreconnect = __c.False;
// Any change of the MQTT settings requires a reconnect
if (BA.ObjectToBoolean(_mqttclient.GetProp("checked").getValue())) { 
// Checked only when the client box is on, so switching the client from off to on counts as a
// change.
if (__c.Not(_settings._get("MQTTclient").equals(_mqttclient.GetProp("checked").getValue()))) { 
_mqqtshouldreconnect = __c.True;
 };
 };
// Each field is compared with equals against the stored value; example: stored port 1883 and form
// 1884 raise the flag, and so does a changed prefix.
if (__c.Not(_settings._get("MQTThost").equals(_host.GetVal().getValue()))) { 
_mqqtshouldreconnect = __c.True;
 };
if (__c.Not(_settings._get("MQTTport").equals(_port.GetVal().getValue()))) { 
_mqqtshouldreconnect = __c.True;
 };
if (__c.Not(_settings._get("MQTTuser").equals(_user.GetVal().getValue()))) { 
_mqqtshouldreconnect = __c.True;
 };
if (__c.Not(_settings._get("MQTTpass").equals(_password.GetVal().getValue()))) { 
_mqqtshouldreconnect = __c.True;
 };
if (__c.Not(_settings._get("MQTTprefix").equals(_prefix.GetVal().getValue()))) { 
_mqqtshouldreconnect = __c.True;
 };
// An unchecked client box overrides the checks above: the client is disconnected, marked as not
// connected, the dot turns grey and no reconnect is requested.
if (__c.Not(BA.ObjectToBoolean(_mqttclient.GetProp("checked").getValue()))) { 
_mqtt_client._disconnectfrommqtt();
_functions._mqttconnected = __c.False;
_dot.SetCSS("background-color","grey");
_mqqtshouldreconnect = __c.False;
 };
return "";
}
public String  _checkpremium() throws Exception{
// Does nothing for users without premium; the premium section and the key button keep the state
// the page already has.
if (_functions._ispremium) { 
_ws.GetElementById("premiumsection").SetProp("hidden",(Object)(__c.False));
_ws.GetElementById("keybutton").SetProp("hidden",(Object)("true"));
_ws.GetElementById("cloudtoken").SetText(_cloudconnection._cloudtoken);
_ws.Flush();
 };
return "";
}
public String  _class_globals() throws Exception{
// Creates fresh wrappers for every field and resets the three flags; _ws is replaced later by the
// real socket.
_ws = new anywheresoftware.b4j.object.WebSocket();
_content1 = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_version = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_bootanimation = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_switchanimation = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_colorswitch = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_uppercaseletters = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_verboselog = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_textcolor = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_newkey = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_dot = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_brightness = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_appduration = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_scrollspeed = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_serverport = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_form1 = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_result = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_host = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_port = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_user = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_password = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_mqttclient = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_prefix = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_analytics = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_cloud = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_fritzcaller = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_bottoken = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_chatid = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_telegram = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_mqqtshouldreconnect = false;
_webpw = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_weblogin = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_accents = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_fritzip = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_timezone = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepactive = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepstart = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepend = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepapp = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_pushoveractive = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_pomail = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_popass = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_editor = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmduration = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmtime = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmenabled = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmfile = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmvolume = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmicon = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_nosleepswitch = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_offline = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_portlist = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_conchanged = false;
_wifi = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_usb = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_port = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_offchanged = false;
_yeelightenabled = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_yeelightip = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
return "";
}
public String  _fileerror(String _error) throws Exception{
// Called with the error text of a failed upload and shows it in red in the result element.
_result.SetText("Error uploading file: "+_error);
_result.SetCSS("color","red");
_ws.Flush();
return "";
}
public String  _fileuploaded(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
// Handles an upload whose file part sits under "file" in the map. The temp file is deleted after
// the try block, whether the contents were accepted, rejected or failed to read.
JServlet.PartWrapper _pw = null;
JSONParser _fa = null;
String _phonebook = "";
_pw = new JServlet.PartWrapper();
_pw.setObject((MultiPartInputStreamParser.MultiPart)(_m.Get((Object)("file"))));
// Size in kilobytes with no fraction digits; a 2,500 byte file gives 2.5 before formatting.
_result.SetText("File uploaded successfully: "+_pw.getSubmittedFilename()+" size = "+__c.NumberFormat(__c.File.Size("",_pw.getTempFile())/(double)1000,(int) (0),(int) (0))+"kb");
try {
_phonebook = __c.File.ReadString("",_pw.getTempFile());
// The only content check is that the text contains "phonebook"; the JSON parser is initialised
// with that text before the copy.
if (_phonebook.contains("phonebook")) { 
_fa = new JSONParser();
_fa.Initialize(_phonebook);
// Store the uploaded phone book for the call monitor; any other file leaves the stored one
__c.File.Copy("",_pw.getTempFile(),__c.File.getDirApp()+"/config","fritzbox");
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{"Mhhhh... Numbers!","Looks like you got a lot of friends.<br> Your Fritz!box call monitor is ready!","success"}));
 }else {
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{"Oops!","This doesn't look like a Fritz Box phone book.","error"}));
 };
 } 
       catch (Exception e) {
			// Any exception while reading or copying is stored on the BA and shown as a generic
			// error; the cleanup below still runs.
			ba.setLastException(e);_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{"Oops!","Something went wrong!","error"}));
 };
// Reached on every path, so each upload's temp file is deleted once the result is known.
__c.File.Delete("",_pw.getTempFile());
_ws.Flush();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
// Creation entry point for the page object; it hands the caller's BA to innerInitialize.
innerInitialize(_ba);
return "";
}
/**
 * Fills the whole form from the settings store. It clears _offchanged, rebuilds the serial port
 * list, sets the radio buttons, checkboxes and fields, loads the editor file when it exists, then
 * loads the form scripts and selects the stored port last, after its option has been added.
 */
public String  _listsettings() throws Exception{
Serial _s = null;
BA.IterableList _ports;
int _index;
int _portcount;
String _p = "";
boolean _isusb = false;
_offchanged = __c.False;
_ws.RunFunction("emptyPort",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
// Offer every available serial port as an option
_s = new Serial();
// The loop walks the list by index; with no ports the body never runs and no options are added
// here.
_ports = _s.ListPorts();
_index = 0;
_portcount = _ports.getSize();
while (_index < _portcount) {
_p = BA.ObjectToString(_ports.Get(_index));
_index++;
_ws.RunFunction("addOption",Common.ArrayToList(new String[]{_p,_p,BA.ObjectToString(__c.True)}));
 }
;
// Exactly one of the two connection radios is checked, and the connection block is shown only in
// USB mode.
_isusb = BA.ObjectToBoolean(_settings._get("USBMatrix"));
_wifi.SetProp("checked",(Object)(__c.Not(_isusb)));
_usb.SetProp("checked",(Object)(_isusb));
if (_isusb) { 
_ws.GetElementById("connection").SetProp("hidden",(Object)(__c.False));
_ws.Flush();
 }else {
_ws.GetElementById("connection").SetProp("hidden",(Object)(__c.True));
_ws.Flush();
 };
// These flags only ever check a box; a false value leaves the box as the page delivered it.
if (BA.ObjectToBoolean(_settings._get("YeeLightActive"))) { 
_yeelightenabled.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("noSleepSwitch"))) { 
_nosleepswitch.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("CloudActive"))) { 
_cloud.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("MQTTclient"))) { 
_mqttclient.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("Analytics"))) { 
_analytics.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("BootAnimation"))) { 
_bootanimation.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("SwitchAnimation"))) { 
_switchanimation.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("ColorSwitch"))) { 
_colorswitch.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("UppercaseLetters"))) { 
_uppercaseletters.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("VerboseLog"))) { 
_verboselog.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("FritzCaller"))) { 
_fritzcaller.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("weblogin"))) { 
_weblogin.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("RemoveAccents"))) { 
_accents.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("SleepMode"))) { 
_sleepactive.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("PushOver"))) { 
_pushoveractive.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("AlarmEnabled"))) { 
_alarmenabled.SetProp("checked","checked");};
if (BA.ObjectToBoolean(_settings._get("offlineMode"))) { 
_offline.SetProp("checked","checked");};
// The stored TextColor holds only the numbers, so it is wrapped in rgb() again: "255, 0, 128"
// becomes rgb(255, 0, 128).
_textcolor.SetVal((Object)("rgb("+BA.ObjectToString(_settings._get("TextColor"))+")"));
_ws.GetElementById("brightness").SetVal(_settings._get("Brightness"));
_ws.GetElementById("sleepbrightness").SetVal(_settings._get("SleepBrightness"));
_ws.GetElementById("appduration").SetVal(_settings._get("AppDuration"));
_ws.GetElementById("update").SetVal(_settings._get("UpdateInterval"));
_ws.GetElementById("scrollspeed").SetVal(_settings._get("ScrollSpeed"));
_ws.GetElementById("volume").SetVal(_settings._get("Volume"));
_yeelightip.SetVal(_settings._get("YeeLightIP"));
_serverport.SetVal(_settings._get("WebserverPort"));
_webpw.SetVal(_settings._get("webpassword"));
_host.SetVal(_settings._get("MQTThost"));
_port.SetVal(_settings._get("MQTTport"));
_user.SetVal(_settings._get("MQTTuser"));
_pomail.SetVal(_settings._get("POMail"));
_popass.SetVal(_settings._get("POPass"));
_fritzip.SetVal(_settings._get("FritzBoxIP"));
_password.SetVal(_settings._get("MQTTpass"));
_timezone.SetVal(_settings._get("TimeZone"));
_prefix.SetVal(_settings._get("MQTTprefix"));
_bottoken.SetVal(_settings._get("BotToken"));
_chatid.SetVal(_settings._get("ChatID"));
_alarmicon.SetVal(_settings._get("AlarmIcon"));
// The status dot shows the current MQTT connection: green when connected, grey otherwise.
if (_functions._mqttconnected) { 
_dot.SetCSS("background-color","green");
 }else {
_dot.SetCSS("background-color","grey");
 };
_checkpremium();
// The editor is filled only when the config file exists; without it the editor keeps its initial
// text.
if (__c.File.Exists(__c.File.getDirApp()+"/config","fritzbox")) { 
_ws.RunFunction("setText",Common.ArrayToList(new String[]{__c.File.ReadString(__c.File.getDirApp()+"/config","fritzbox")}));
 };
_sleepstart.SetVal(_settings._get("SleepStart"));
_sleepend.SetVal(_settings._get("SleepEnd"));
_sleepapp.SetVal(_settings._get("SleepApp"));
_alarmtime.SetVal(_settings._get("AlarmTime"));
_alarmduration.SetVal(_settings._get("AlarmDuration"));
_alarmfile.SetVal(_settings._get("AlarmFile"));
_alarmvolume.SetVal(_settings._get("AlarmVolume"));
// Scripts are loaded after the values are set, and the form script is loaded only after a flush
// has sent the plugin loads.
_ws.Eval("$.getScript(\"../plugins/bootstrap-colorpicker/js/bootstrap-colorpicker.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Eval("$.getScript(\"../plugins/jquery-inputmask/jquery.inputmask.bundle.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Eval("$.getScript(\"../plugins/jquery-spinner/js/jquery.spinner.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Flush();
_ws.Eval("$.getScript(\"../js/pages/forms/advanced-form-elements.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
// The stored port is selected after the options were added above, then the select picker is
// refreshed so it shows the choice.
_portlist.SetVal(_settings._get("USBPort"));
_ws.Eval("$("+BA.ObjectToString(__c.Chr((int) (34)))+"#portlist"+BA.ObjectToString(__c.Chr((int) (34)))+").selectpicker('refresh');",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Flush();
return "";
}
public void  _new_key(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Starts the key check; the call returns at the first wait and the rest runs when the result
// arrives.
ResumableSub_new_key rsub = new ResumableSub_new_key(this,_params);
rsub.resume(ba, null);
}
/**
 * Empty sub whose name matches the "complete" event that both resumable subs wait for.
 */
public void  _complete(boolean _result1) throws Exception{
}
public String  _newkey_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// The prompt's third argument names new_key, the sub that receives the entered key.
_ws.RunFunction("showPromptMessage",Common.ArrayToList(new Object[]{"PREMIUM","Enter your premium key here.","new_key"}));
_ws.Flush();
return "";
}
public String  _resetchat_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Clears the stored chat id, saves and reloads the form so the field shows empty.
_settings._put("ChatID","");
_settings._save();
_listsettings();
return "";
}
public String  _revoke_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// A new cloud token is made first, so the form reload and the message both show the new one.
_cloudconnection._renew();
_listsettings();
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{"Revoke","Your new cloudtoken is <br>"+_cloudconnection._cloudtoken,"success"}));
_ws.Flush();
return "";
}
public String  _save_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Disable the save button while saving
_ws.GetElementById("save").SetProp("style"," pointer-events: none; cursor: default;");
_ws.GetElementById("save").SetHtml("<i class=\"material-icons\" style=\"color:lightgreen;\">hourglass_empty</i>");
_ws.Flush();
// Runs the save state machine; this handler returns once that reaches its first wait or finishes.
_savesettings();
return "";
}
public void  _savesettings() throws Exception{
// Starts the save at state 0 of the state machine.
ResumableSub_SaveSettings rsub = new ResumableSub_SaveSettings(this);
rsub.resume(ba, null);
}
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Passes the chosen theme value straight to the functions module to be saved.
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket) throws Exception{
// Every later handler writes to the page through this socket.
_ws = _websocket;
// Shows the server version and, in offline mode, a title suffix before the form is loaded.
_ws.GetElementById("serverversion").SetText(""+__c.SmartStringFormatter("",(Object)(_main._version))+"");
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>Offline Mode</small>");
 };
_ws.Flush();
// Uploaded files are reported back to this page
_ws.getSession().SetAttribute("file_upload_sender",(Object)(this));
// Fills the form as soon as the page connects.
_listsettings();
return "";
}
public String  _websocket_disconnected() throws Exception{
// Nothing is released on disconnect.
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender and reports every name as not found, so no sub is dispatched by this method.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
