/*
 * Serves a web settings page over a B4J WebSocket for the matrix's light-sensor and
 * colour-temperature options. On connect it fills the page's fields from the settings store.
 * Save_Click writes the form back to settings, packs the resistor and temperature-correction
 * values into a three-byte packet for the matrix, reports the outcome in a swal dialog and then
 * refills the page. Temperature correction is stored as an index from 0 to 20 and shown as one of
 * 21 named presets: savesettings maps name to index and setvalues maps index back to name. Every
 * handler works through the shared WS field, and each batch of page changes ends with Flush.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Each instance is one page session; _initialize must run before any handler, because it builds
 * the BA, runs class_globals to create the element objects, and initializes sb.
 */
public class webmatrix extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded by reflection once, by the first instance, and every
     * later instance reuses the same map.
     */
    public static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // ba is null only on the first call, so initializing again keeps the existing BA and its
        // sub table.
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webmatrix", this);
            // Only the first instance in the process fills the static cache; later instances skip
            // the reflection scan.
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode class_globals is called by reflection, otherwise it is raised as an event;
        // either way the globals are reset to fresh objects.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webmatrix.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * The socket for the current browser connection; WebSocket_Connected replaces it, and queued page
 * changes reach the browser only on Flush.
 */
public anywheresoftware.b4j.object.WebSocket _ws = null;
/**
 * In B4J WebSocket handlers, JQueryElement globals are matched to page elements by id, as with the
 * tempcorrection select that setvalues refreshes by its id.
 */
public anywheresoftware.b4j.object.WebSocket.JQueryElement _content1 = null;
public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _tempcorrection = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _ldractive = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _resistor = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _minlux = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _maxlux = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _minbri = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _maxbri = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _finishsentence = null;
/**
 * References to the program's other modules; this page uses settings for storage, matrix for
 * sending and connection state, functions for offline mode and theme, and main for the version.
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
/**
 * Makes the browser reload the page, which opens a new connection and runs WebSocket_Connected
 * again; Null means no arguments are passed to the script.
 */
public String  _alert_close(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
 //BA.debugLine="Public Sub Alert_Close (Data As Map)";
 //BA.debugLine="WS.Eval(\"window.location.reload();\", Null)";
_ws.Eval("window.location.reload();",(anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (anywheresoftware.b4a.keywords.Common.Null))));
 //BA.debugLine="ws.Flush";
_ws.Flush();
 //BA.debugLine="End Sub";
return "";
}
/**
 * Recreates every global as a new empty object, so running it again drops the current socket and
 * element references.
 */
public String  _class_globals() throws Exception{
 //BA.debugLine="Sub Class_Globals";
 //BA.debugLine="Public WS As WebSocket";
_ws = new anywheresoftware.b4j.object.WebSocket();
 //BA.debugLine="Public Content1 As jQueryElement";
_content1 = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLine="Private sb As StringBuilder";
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
 //BA.debugLine="Private TempCorrection, ldractive, resistor, minlux, maxlux, minbri, maxbri, finishsentence As jQueryElem";
_tempcorrection = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_ldractive = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_resistor = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_minlux = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_maxlux = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_minbri = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_maxbri = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_finishsentence = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
 //BA.debugLine="End Sub";
return "";
}
/**
 * innerInitialize has to come first, because it creates the sb object that is initialized next.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
 //BA.debugLine="Public Sub Initialize";
 //BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLine="End Sub";
return "";
}
/**
 * Builds and sends the settings packet. Resistor is read as an int; with AutoBrightness on,
 * ShortsToBytes turns it into two bytes, otherwise two zero bytes are sent. One byte of
 * TempCorrection follows, giving three bytes in all, which go to matrix.SettingsToMatrix. A
 * success or "offline" swal dialog is then chosen by matrix.IsConnected, and setvalues refills the
 * page from the stored settings.
 */
public String  _progresstimer_tick() throws Exception{
// Starts empty; both branches replace it with exactly two bytes, so the packet length is the same
// either way.
byte[] _brbyte = null;
// Narrowed to short before conversion, so 10000 is sent unchanged, but 40000 wraps to -25536 under
// Java's cast rules.
int _resi = 0;
short _u = 0;
short _l = 0;
int _minb = 0;
int _maxb = 0;
// Holds the preset index narrowed to a byte; every index from 0 to 20 fits unchanged.
byte _tempcorr = 0;
anywheresoftware.b4a.agraham.byteconverter.ByteConverter _con = null;
// Byte order in the packet: resistor bytes first, then the correction byte, e.g. resistor 0 with
// AutoBrightness on and Halogen gives three bytes ending in 4.
de.lannefen.b4xbytesbuilder _sendi = null;
 //BA.debugLine="Sub ProgressTimer_Tick";
 //BA.debugLine="Dim brbyte() As Byte";
_brbyte = new byte[(int) (0)];
;
 //BA.debugLine="Dim u,l As Short";
_u = 0;
_l = 0;
 //BA.debugLine="Dim minb, maxb As Int";
_minb = 0;
_maxb = 0;
 //BA.debugLine="Dim resi As Int";
_resi = 0;
 //BA.debugLine="Dim tempcorr As Byte";
_tempcorr = 0;
 //BA.debugLine="Dim con As ByteConverter";
_con = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
 //BA.debugLine="resi = settings.get(\"Resistor\")";
_resi = (int) (BA.ObjectToNumber(_settings._get /*Object*/ ("Resistor")));
 //BA.debugLine="If settings.get(\"AutoBrightness\") Then";
if (BA.ObjectToBoolean(_settings._get /*Object*/ ("AutoBrightness"))) { 
 //BA.debugLine="brbyte = con.ShortsToBytes(Array As Short(reist";
_brbyte = _con.ShortsToBytes(new short[]{(short) (_resi)});
 }else {
 //BA.debugLine="brbyte = Array As Byte(0,0)";
_brbyte = new byte[]{(byte) (0),(byte) (0)};
 };
 //BA.debugLine="tempcorr = settings.get(\"TempCorrection\")";
_tempcorr = (byte) (BA.ObjectToNumber(_settings._get /*Object*/ ("TempCorrection")));
 //BA.debugLine="Dim sendi As b4xbytesbuilder";
_sendi = new de.lannefen.b4xbytesbuilder();
 //BA.debugLine="sendi.Initialize";
_sendi._initialize /*String*/ (ba);
 //BA.debugLine="sendi.append(brbyte)";
_sendi._append /*String*/ (_brbyte);
 //BA.debugLine="sendi.append(Array As Byte(tempcorr))";
_sendi._append /*String*/ (new byte[]{_tempcorr});
 //BA.debugLine="matrix.SettingsToMatrix(sendi.ToArray)";
_matrix._settingstomatrix /*String*/ (_sendi._toarray /*byte[]*/ ());
 //BA.debugLine="If matrix.IsConnected Then";
if (_matrix._isconnected /*boolean*/ ) { 
 //BA.debugLine="WS.RunFunction(\"swal\",Array As Object(\"Yee-haw!";
_ws.RunFunction("swal",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Yee-haw!"),(Object)("Settings were sent to the matrix. Wait for reboot"),(Object)("success")}));
 //BA.debugLine="ws.Flush";
_ws.Flush();
 }else {
 //BA.debugLine="WS.RunFunction(\"swal\",Array As Object(\"Half way!";
_ws.RunFunction("swal",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Half way!"),(Object)("Your Matrix is offline but your settings have been saved. Resend it when the controller is connected again"),(Object)("error")}));
 //BA.debugLine="ws.Flush";
_ws.Flush();
 };
 //BA.debugLine="setvalues";
_setvalues();
 //BA.debugLine="End Sub";
return "";
}
/**
 * savesettings must run first, so that ProgressTimer_Tick reads and sends the values the user just
 * entered rather than the old ones.
 */
public String  _save_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
 //BA.debugLine="Public Sub Save_Click (data As Map)";
 //BA.debugLine="savesettings";
_savesettings();
 //BA.debugLine="ProgressTimer_Tick";
_progresstimer_tick();
 //BA.debugLine="ws.Flush";
_ws.Flush();
 //BA.debugLine="End Sub";
return "";
}
/**
 * Copies the form into the settings store and saves it. The checkbox's checked property becomes
 * AutoBrightness, the chosen preset name becomes its index, and the resistor, lux and brightness
 * fields are stored as the raw values from the page, with no conversion or range check here.
 */
public String  _savesettings() throws Exception{
 //BA.debugLine="Sub savesettings";
 //BA.debugLine="settings.put(\"AutoBrightness\", ldractive.GetProp(";
_settings._put /*boolean*/ ("AutoBrightness",_ldractive.GetProp /*Object*/ ("checked").getValue());
// map the selected color temperature preset to its index, unknown names fall back to 0
switch (BA.switchObjectToInt(_tempcorrection.GetVal().getValue(),"Standard","Candle","Tungsten40W","Tungsten100W","Halogen","CarbonArc","HighNoonSun","DirectSunlight","OvercastSky","ClearBlueSky","WarmFluorescent","StandardFluorescent","CoolWhiteFluorescent","FullSpectrumFluorescent","GrowLightFluorescent","BlackLightFluorescent","MercuryVapor","SodiumVapor","MetalHalide","HighPressureSodium","UncorrectedTemperature")) {
// Each case stores the name's position in the list above, e.g. "Halogen" is fifth and is stored as
// 4, "UncorrectedTemperature" as 20.
case 0: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(0));
 break;
case 1: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(1));
 break;
case 2: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(2));
 break;
case 3: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(3));
 break;
case 4: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(4));
 break;
case 5: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(5));
 break;
case 6: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(6));
 break;
case 7: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(7));
 break;
case 8: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(8));
 break;
case 9: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(9));
 break;
case 10: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(10));
 break;
case 11: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(11));
 break;
case 12: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(12));
 break;
case 13: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(13));
 break;
case 14: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(14));
 break;
case 15: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(15));
 break;
case 16: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(16));
 break;
case 17: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(17));
 break;
case 18: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(18));
 break;
case 19: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(19));
 break;
case 20: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(20));
 break;
default: 
_settings._put /*boolean*/ ("TempCorrection",(Object)(0));
 break;
}
;
 //BA.debugLine="settings.put(\"Resistor\", resistor.GetVal.Value)";
_settings._put /*boolean*/ ("Resistor",_resistor.GetVal().getValue());
 //BA.debugLine="settings.put(\"MinLux\", minlux.GetVal.Value)";
_settings._put /*boolean*/ ("MinLux",_minlux.GetVal().getValue());
 //BA.debugLine="settings.put(\"MaxLux\", maxlux.GetVal.Value)";
_settings._put /*boolean*/ ("MaxLux",_maxlux.GetVal().getValue());
 //BA.debugLine="settings.put(\"MinBrightness\", minbri.GetVal.Val";
_settings._put /*boolean*/ ("MinBrightness",_minbri.GetVal().getValue());
 //BA.debugLine="settings.put(\"MaxBrightness\", maxbri.GetVal.Val";
_settings._put /*boolean*/ ("MaxBrightness",_maxbri.GetVal().getValue());
 //BA.debugLine="settings.Save";
_settings._save /*String*/ ();
 //BA.debugLine="End Sub";
return "";
}
/**
 * Fills the page from the stored settings: sets the checkbox, copies Resistor, lux and brightness
 * values into their inputs, shows the preset name for the stored index, asks the selectpicker
 * widget to redraw, and picks the hint text by matrix.IsConnected before one final Flush.
 */
public String  _setvalues() throws Exception{
int _tc = 0;
 //BA.debugLine="Sub setvalues";
 //BA.debugLine="Dim tc As Int";
_tc = 0;
 //BA.debugLine="If settings.get(\"AutoBrightness\") = True Then";
if (BA.ObjectToBoolean(_settings._get /*Object*/ ("AutoBrightness"))==anywheresoftware.b4a.keywords.Common.True) { 
 //BA.debugLine="ldractive.SetProp(\"checked\",True)";
_ldractive.SetProp /*String*/ ("checked",(Object)(anywheresoftware.b4a.keywords.Common.True));
 }else {
 //BA.debugLine="ldractive.SetProp(\"checked\",False)";
_ldractive.SetProp /*String*/ ("checked",(Object)(anywheresoftware.b4a.keywords.Common.False));
 };
 //BA.debugLine="resistor.SetVal(settings.get(\"Resistor\"))";
_resistor.SetVal /*String*/ ((Object)(_settings._get /*Object*/ ("Resistor")));
 //BA.debugLine="TempCorrection.SetVal(settings.get(\"TempCorrecti";
_tempcorrection.SetVal /*String*/ ((Object)(_settings._get /*Object*/ ("TempCorrection")));
 //BA.debugLine="minlux.SetVal(settings.get(\"MinLux\"))";
_minlux.SetVal /*String*/ ((Object)(_settings._get /*Object*/ ("MinLux")));
 //BA.debugLine="maxlux.SetVal(settings.get(\"MaxLux\"))";
_maxlux.SetVal /*String*/ ((Object)(_settings._get /*Object*/ ("MaxLux")));
 //BA.debugLine="maxbri.SetVal(settings.get(\"MaxBrightness\"))";
_maxbri.SetVal /*String*/ ((Object)(_settings._get /*Object*/ ("MaxBrightness")));
 //BA.debugLine="minbri.SetVal(settings.get(\"MinBrightness\"))";
_minbri.SetVal /*String*/ ((Object)(_settings._get /*Object*/ ("MinBrightness")));
 //BA.debugLine="Select(settings.Get(\"TempCorrection\"))";
switch ((int) (BA.ObjectToNumber(_settings._get /*Object*/ ("TempCorrection")))) {
// Reverse of the mapping in savesettings, e.g. a stored 4 selects "Halogen", so a saved preset
// round-trips to the same name.
case 0: 
 //BA.debugLine="TempCorrection.SetVal(\"Standard\")";
_tempcorrection.SetVal /*String*/ ((Object)("Standard"));
 break;
case 1: 
 //BA.debugLine="TempCorrection.SetVal(\"Candle\")";
_tempcorrection.SetVal /*String*/ ((Object)("Candle"));
 break;
case 2: 
 //BA.debugLine="TempCorrection.SetVal(\"Tungsten40W\")";
_tempcorrection.SetVal /*String*/ ((Object)("Tungsten40W"));
 break;
case 3: 
 //BA.debugLine="TempCorrection.SetVal(\"Tungsten100W\")";
_tempcorrection.SetVal /*String*/ ((Object)("Tungsten100W"));
 break;
case 4: 
 //BA.debugLine="TempCorrection.SetVal(\"Halogen\")";
_tempcorrection.SetVal /*String*/ ((Object)("Halogen"));
 break;
case 5: 
 //BA.debugLine="TempCorrection.SetVal(\"CarbonArc\")";
_tempcorrection.SetVal /*String*/ ((Object)("CarbonArc"));
 break;
case 6: 
 //BA.debugLine="TempCorrection.SetVal(\"HighNoonSun\")";
_tempcorrection.SetVal /*String*/ ((Object)("HighNoonSun"));
 break;
case 7: 
 //BA.debugLine="TempCorrection.SetVal(\"DirectSunlight\")";
_tempcorrection.SetVal /*String*/ ((Object)("DirectSunlight"));
 break;
case 8: 
 //BA.debugLine="TempCorrection.SetVal(\"OvercastSky\")";
_tempcorrection.SetVal /*String*/ ((Object)("OvercastSky"));
 break;
case 9: 
 //BA.debugLine="TempCorrection.SetVal(\"ClearBlueSky\")";
_tempcorrection.SetVal /*String*/ ((Object)("ClearBlueSky"));
 break;
case 10: 
 //BA.debugLine="TempCorrection.SetVal(\"WarmFluorescent\")";
_tempcorrection.SetVal /*String*/ ((Object)("WarmFluorescent"));
 break;
case 11: 
 //BA.debugLine="TempCorrection.SetVal(\"StandardFluorescent\")";
_tempcorrection.SetVal /*String*/ ((Object)("StandardFluorescent"));
 break;
case 12: 
 //BA.debugLine="TempCorrection.SetVal(\"CoolWhiteFluorescent\")";
_tempcorrection.SetVal /*String*/ ((Object)("CoolWhiteFluorescent"));
 break;
case 13: 
 //BA.debugLine="TempCorrection.SetVal(\"FullSpectrumFluorescent";
_tempcorrection.SetVal /*String*/ ((Object)("FullSpectrumFluorescent"));
 break;
case 14: 
 //BA.debugLine="TempCorrection.SetVal(\"GrowLightFluorescent\")";
_tempcorrection.SetVal /*String*/ ((Object)("GrowLightFluorescent"));
 break;
case 15: 
 //BA.debugLine="TempCorrection.SetVal(\"BlackLightFluorescent\")";
_tempcorrection.SetVal /*String*/ ((Object)("BlackLightFluorescent"));
 break;
case 16: 
 //BA.debugLine="TempCorrection.SetVal(\"MercuryVapor\")";
_tempcorrection.SetVal /*String*/ ((Object)("MercuryVapor"));
 break;
case 17: 
 //BA.debugLine="TempCorrection.SetVal(\"SodiumVapor\")";
_tempcorrection.SetVal /*String*/ ((Object)("SodiumVapor"));
 break;
case 18: 
 //BA.debugLine="TempCorrection.SetVal(\"MetalHalide\")";
_tempcorrection.SetVal /*String*/ ((Object)("MetalHalide"));
 break;
case 19: 
 //BA.debugLine="TempCorrection.SetVal(\"HighPressureSodium\")";
_tempcorrection.SetVal /*String*/ ((Object)("HighPressureSodium"));
 break;
case 20: 
 //BA.debugLine="TempCorrection.SetVal(\"UncorrectedTemperature\")";
_tempcorrection.SetVal /*String*/ ((Object)("UncorrectedTemperature"));
 break;
// Any stored index outside 0 to 20 is shown as "Standard".
default: 
 //BA.debugLine="TempCorrection.SetVal(\"Standard\")";
_tempcorrection.SetVal /*String*/ ((Object)("Standard"));
 break;
}
;
 //BA.debugLine="WS.Eval($\"\$(\"#tempcorrection\").selectpicker('refre";
_ws.Eval("$(\"#tempcorrection\").selectpicker('refresh');",(anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (anywheresoftware.b4a.keywords.Common.Null))));
 //BA.debugLine="If matrix.IsConnected = True Then";
if (_matrix._isconnected /*boolean*/ ==anywheresoftware.b4a.keywords.Common.True) { 
 //BA.debugLine="finishsentence.SetText(\"Press finish to send the";
_finishsentence.SetText("Press finish to send the Settings to your Matrix");
 }else {
 //BA.debugLine="finishsentence.SetText(\"Matrix is not connected";
_finishsentence.SetText("Matrix is not connected. Click Finish to save your settings. Execute the settings process again when the matrix is connected.");
 };
 //BA.debugLine="ws.Flush";
_ws.Flush();
 //BA.debugLine="End Sub";
return "";
}
/**
 * Passes the "value" entry of the event data, converted to a string, to functions.SaveThemeColor;
 * nothing on the page is updated here.
 */
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
 //BA.debugLine="Sub Theme_Changed (Data As Map)";
 //BA.debugLine="functions.SaveThemeColor(Data.Get(\"value\"))";
_functions._savethemecolor /*String*/ (BA.ObjectToString(_data.Get((Object)("value"))));
 //BA.debugLine="End Sub";
return "";
}
/**
 * Stores the new socket first, because setvalues and all later handlers send through WS. The title
 * and version changes are flushed before setvalues, which flushes its own batch afterwards.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websock) throws Exception{
 //BA.debugLine="Sub WebSocket_Connected (WebSock As WebSocket)";
 //BA.debugLine="WS = WebSock";
_ws = _websock;
 //BA.debugLine="If functions.OfflineMode Then";
if (_functions._offlinemode /*boolean*/ ) { 
 //BA.debugLine="WS.GetElementById(\"title\").SetHTML(\"LANNEFEN <smal";
_ws.GetElementById("title").SetHtml("LANNEFEN <small>Offline Mode</small>");
 };
// SmartStringFormatter with an empty format string inserts main's version as plain text.
_ws.GetElementById("serverversion").SetText((""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_main._version /*String*/ ))+""));
 //BA.debugLine="ws.Flush";
_ws.Flush();
 //BA.debugLine="setvalues";
_setvalues();
 //BA.debugLine="End Sub";
return "";
}
/**
 * Nothing to release on disconnect; WS keeps the old socket until the next connect replaces it.
 */
public String  _websocket_disconnected() throws Exception{
 //BA.debugLine="Sub WebSocket_Disconnected";
 //BA.debugLine="End Sub";
return "";
}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is recorded in BA.senderHolder before the lookup result is returned.
BA.senderHolder.set(sender);
// Returns SubNotFound for every sub name, so callSub never runs a sub itself.
return BA.SubDelegator.SubNotFound;
}
}
