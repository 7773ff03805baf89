/*
 * Serves the browser page for making icons and for a live view on the LED matrix, over a
 * WebSocket, with one public method per page event. new_icon checks the name and size sent by the
 * page, keeps the built text in _sendsting or _animationsting, and calls the page's
 * genUploadMessage or genAnimationMessage with the name. upload_icon and upload_animation later
 * post those kept strings, with _iconname, to the cloud server. start_live and stop_live set _live
 * and pause or resume main, and live_view draws frames only while _live is set and the matrix is
 * connected. Connecting resets _live, and disconnecting also resumes main.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webawtrixer extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded by reflection once for the first instance and shared by
     * every later instance.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	/**
	 * Creates the StandardBA only on the first call for this instance, then runs _class_globals:
	 * directly by reflection in shell mode, otherwise through raiseEvent2.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webawtrixer", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webawtrixer.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
/**
 * Set by new_icon for 8x8 icons and posted by upload_icon; cleared on each connect.
 */
public String _sendsting = "";
/**
 * Set by new_icon for 32x8 animations and posted by upload_animation.
 */
public String _animationsting = "";
/**
 * Name after new_icon strips '*' and trims it; both upload subs send it.
 */
public String _iconname = "";
public int _height = 0;
public int _width = 0;
/**
 * Gates live_view; set only at the end of start_live and cleared by stop_live, connect and
 * disconnect.
 */
public boolean _live = false;
/**
 * Module references; of these, this class reads _main, _matrix, _notification, _drawing, _analytic
 * and _functions.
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
 * Resets all per-instance state to empty values; innerInitialize runs it.
 */
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_sendsting = "";
_animationsting = "";
_iconname = "";
_height = 0;
_width = 0;
_live = false;
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * The "data" entry is JSON text, not a list: for "[[0,255,0]]" the first element [0,255,0] becomes
 * a 3-entry short array drawn at the origin.
 */
public String  _live_view(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
int step8;
int limit8;
int _i = 0;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.List _ls = null;
anywheresoftware.b4a.objects.collections.List _myli = null;
short[] _one = null;
// Frames that arrive before start_live has finished, or while the matrix is disconnected, are
// dropped.
if (_live==__c.True && _matrix._isconnected) { 
_matrix._clear();
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(BA.ObjectToString(_data.Get((Object)("data"))));
_ls = new anywheresoftware.b4a.objects.collections.List();
_ls = _parser.NextArray();
// the first array element holds the pixel values of the frame
_myli = new anywheresoftware.b4a.objects.collections.List();
_myli.setObject((java.util.List)(_ls.Get((int)(0))));
// Sized from the frame so every pixel value gets its own slot.
_one = new short[_myli.getSize()];
;
step8 = 1;
limit8 = (int) (_myli.getSize()-1);
// Step is fixed at 1, so i runs 0 to size-1; an empty frame gives no iterations and draws an empty
// bitmap.
for (_i = (int) (0); (step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8); _i = ((int)(0 + _i + step8))  ) {
_one[_i] = (short)(BA.ObjectToNumber(_myli.Get(_i)));
 }
;
// Width and height come from the message, not from the pixel count, so both must match the frame.
_matrix._drawbmp((int) (0),(int) (0),_one,(int)(BA.ObjectToNumber(_data.Get((Object)("width")))),(int)(BA.ObjectToNumber(_data.Get((Object)("height")))));
_matrix._show();
 }else {
// Not live: the frame is ignored.
if (true) return "";
 };
return "";
}
/**
 * Validates the name, then picks a path by size; each valid path only stores text and calls the
 * page, and uploading happens in a later call.
 */
public String  _new_icon(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
int step1;
int limit1;
int _x = 0;
anywheresoftware.b4a.objects.collections.List _mylist = null;
anywheresoftware.b4a.objects.collections.List _myli = null;
anywheresoftware.b4a.objects.collections.List _ls = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
int _tick = 0;
anywheresoftware.b4a.BA.IterableList group12;
int index12;
int groupLen12;
boolean _e = false;
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _generator = null;
_iconname = BA.ObjectToString(_data.Get((Object)("name")));
_width = (int)(BA.ObjectToNumber(_data.Get((Object)("width"))));
_height = (int)(BA.ObjectToNumber(_data.Get((Object)("height"))));
// For " *Cat* " the result is "Cat"; the placeholder check below runs on this cleaned name.
_iconname = _iconname.replace("*","");
_iconname = _iconname.trim();
// The page's default name is refused, so " New Icon* " is refused too.
if ((_iconname).equals("New Icon")) { 
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{(Object)("Error"),(Object)("Please enter a meaningful name for your icon so that it can be found by other users as well."),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
// 32x8: animation, every frame becomes a bmp draw followed by show and wait
if (_height==8 && _width==32) { 
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_mylist = new anywheresoftware.b4a.objects.collections.List();
_mylist.setObject((java.util.List)(_data.Get((Object)("data"))));
// Converts frames per second to milliseconds per frame with integer truncation: tick 5 gives 200,
// tick 3 gives 333.
_tick = (int)(1000/(double)((int)(BA.ObjectToNumber(_data.Get((Object)("tick"))))));
// Builds a draw command list by hand; each frame's data is inserted in its string form.
_sb.Append("{"+__c.QUOTE+"draw"+__c.QUOTE+":[");
step1 = 1;
limit1 = (int) (_mylist.getSize()-1);
for (_x = (int) (0) ; (step1 > 0 && _x <= limit1) || (step1 < 0 && _x >= limit1); _x = ((int)(0 + _x + step1)) ) {
_sb.Append("{\n"+"\t\t\t\t"+__c.QUOTE+"type"+__c.QUOTE+": "+__c.QUOTE+"bmp"+__c.QUOTE+",\n"+"\t\t\t\t"+__c.QUOTE+"position"+__c.QUOTE+": [0,0],\n"+"\t\t\t\t"+__c.QUOTE+"size"+__c.QUOTE+": ["+__c.SmartStringFormatter("",(Object)(_width))+","+__c.SmartStringFormatter("",(Object)(_height))+"],\n"+"\t\t\t\t"+__c.QUOTE+"data"+__c.QUOTE+": "+__c.SmartStringFormatter("",_mylist.Get(_x))+"\n\t\t\t\t\t},");
// After each bitmap: show it, then wait tick ms.
_sb.Append("{\n"+"\t\t      "+__c.QUOTE+"type"+__c.QUOTE+": "+__c.QUOTE+"show"+__c.QUOTE+"\n\t\t    },\n"+"\t\t    {\n\t\t      "+__c.QUOTE+"type"+__c.QUOTE+": "+__c.QUOTE+"wait"+__c.QUOTE+",\n\t\t      "+__c.QUOTE+"ms"+__c.QUOTE+": "+__c.SmartStringFormatter("",(Object)(_tick))+"\n\t    },");
 }
;
// The exit entry follows the last wait's comma, closing the array; two frames give 7 entries (bmp,
// show, wait twice, then exit).
_sb.Append("{"+__c.QUOTE+"type"+__c.QUOTE+": "+__c.QUOTE+"exit"+__c.QUOTE+"}]}");
_animationsting = _sb.ToString();
_ws.RunFunction("genAnimationMessage",__c.ArrayToList(new Object[]{(Object)(_iconname)}));
_ws.Flush();
if (true) return "";
 };
// 8x8: single icon, or an animated icon when there is more than one frame
if (_height==8 && _width==8) { 
_myli = new anywheresoftware.b4a.objects.collections.List();
_myli.setObject((java.util.List)(_data.Get((Object)("data"))));
// One frame: a plain icon.
if (_myli.getSize()<=1) { 
_e = __c.False;
_ls = new anywheresoftware.b4a.objects.collections.List();
_ls.setObject((java.util.List)(_myli.Get((int)(0))));
group12 = _ls;
index12 = 0;
groupLen12 = group12.getSize();
while (index12 < groupLen12) {
// Stops at the first lit pixel; an all-zero frame means nothing was drawn.
int _nr = (int)(BA.ObjectToNumber(group12.Get(index12)));
if (_nr>0) { 
_e = __c.True;
if (true) break;
 };
index12++;
}
;
if (_e==__c.False) { 
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{(Object)("Nope"),(Object)("This is an Icon creator. So please create one ;)"),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
// The icon is stored as the string form of its single frame's pixel list.
_sendsting = BA.ObjectToString(_myli.Get((int)(0)));
 }else {
// Several frames: stored as JSON with every frame under "data" and the ms-per-frame value under
// "tick".
_tick = (int)(1000/(double)((int)(BA.ObjectToNumber(_data.Get((Object)("tick"))))));
_generator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_m.Put((Object)("data"),_myli.getObject());
_m.Put((Object)("tick"),(Object)(_tick));
_generator.Initialize(_m);
_sendsting = _generator.ToString();
 };
// Both 8x8 paths end here with the name handed back to the page.
_ws.RunFunction("genUploadMessage",__c.ArrayToList(new Object[]{(Object)(_iconname)}));
_ws.Flush();
 }else {
// Any other size is refused with a message.
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{(Object)("Ouch!"),(Object)("You can only upload 8x8 Icons or 32x8 Animations"),(Object)("error")}));
 };
return "";
}
/**
 * Runs the resumable sub until its first Sleep; this call returns then, and the rest continues 100
 * ms later.
 */
public void  _start_live(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
ResumableSub_start_live rsub = new ResumableSub_start_live(this,_data);
rsub.resume(ba, null);
}
/**
 * State machine for start_live; state holds the step to resume at, and -1 ends it.
 */
public static class ResumableSub_start_live extends BA.ResumableSub {
public ResumableSub_start_live(de.lannefen.webawtrixer parent,anywheresoftware.b4a.objects.collections.Map _data) {
this.parent = parent;
this._data = _data;
}
de.lannefen.webawtrixer parent;
anywheresoftware.b4a.objects.collections.Map _data;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 6;
// Not connected: state 3 returns with no Sleep pending, so the sub ends without setting _live.
if (parent.__c.Not(parent._matrix._isconnected)) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
if (true) return ;
 if (true) break;

case 6:
this.state = -1;
;
// Stops notification and drawing output and pauses main so nothing else draws over the live view.
parent._notification._stop();
parent._drawing._stop();
parent._main._pause(parent.__c.True);
// Resumes at state 7 after 100 ms.
parent.__c.Sleep(ba,this,100);
this.state = 7;
return;
case 7:
this.state = -1;
;
// shows "LIVE" on the matrix
parent._matrix._clear();
// Letters at x 8, 12, 14 and 18, all on row 1, each with its own RGB colour.
parent._matrix._drawtext("L",(int) (8),(int) (1),new int[]{0,0,255});
parent._matrix._drawtext("I",(int) (12),(int) (1),new int[]{255,0,255});
parent._matrix._drawtext("V",(int) (14),(int) (1),new int[]{255,255,0});
parent._matrix._drawtext("E",(int) (18),(int) (1),new int[]{255,0,0});
parent._matrix._show();
// Set last, so live_view frames draw only after the banner is shown.
parent._live = parent.__c.True;
 if (true) break;

            }
        }
    }
}
/**
 * Clears the matrix and hands it back to main.
 */
public String  _stop_live(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
_matrix._clear();
_live = __c.False;
_main._pause(__c.False);
return "";
}
public void  _upload_animation(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
ResumableSub_upload_animation rsub = new ResumableSub_upload_animation(this,_data);
rsub.resume(ba, null);
}
/**
 * State machine for upload_animation; the job waits in state 7 and the result branches in states
 * 1, 3 and 5.
 */
public static class ResumableSub_upload_animation extends BA.ResumableSub {
public ResumableSub_upload_animation(de.lannefen.webawtrixer parent,anywheresoftware.b4a.objects.collections.Map _data) {
this.parent = parent;
this._data = _data;
}
de.lannefen.webawtrixer parent;
anywheresoftware.b4a.objects.collections.Map _data;
de.lannefen.httpjob _j = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"saveAnimation",parent);
// Body fields are the public IP, reqType, name and the animation text from new_icon; this sends
// whatever new_icon last stored.
_j._poststring(""+parent._main._cloudserver+"/animation","{"+parent.__c.QUOTE+"ip"+parent.__c.QUOTE+":"+parent.__c.QUOTE+parent.__c.SmartStringFormatter("",(Object)(parent._analytic._publicip))+parent.__c.QUOTE+","+parent.__c.QUOTE+"reqType"+parent.__c.QUOTE+":"+parent.__c.QUOTE+"saveAnimation"+parent.__c.QUOTE+","+parent.__c.QUOTE+"name"+parent.__c.QUOTE+":"+parent.__c.QUOTE+parent.__c.SmartStringFormatter("",(Object)(parent._iconname))+parent.__c.QUOTE+","+parent.__c.QUOTE+"data"+parent.__c.QUOTE+":'"+parent.__c.SmartStringFormatter("",(Object)(parent._animationsting))+"'}");
_j._getrequest().SetContentType("application/json");
// Suspends until this job's jobdone event, then resumes at state 7 with the job in result[0].
parent.__c.WaitFor("jobdone", ba, this, null);
this.state = 7;
return;
case 7:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 6;
if (_j._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{(Object)("Success!"),(Object)("Your animation was successfully uploaded"),(Object)("success")}));
 if (true) break;

case 5:
this.state = 6;
// On failure the error is logged and shown on the page.
parent.__c.Log(_j._errormessage);
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{(Object)("Ouch!"),(Object)(_j._errormessage),(Object)("error")}));
 if (true) break;

case 6:
this.state = -1;
;
// Both outcomes reach state 6, so the page message is always flushed.
parent._ws.Flush();
if (true) break;

            }
        }
    }
}
/**
 * Empty body; the upload subs get the finished job through WaitFor.
 */
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
/**
 * Same flow as upload_animation, but posts _sendsting to /icon under the "iconname" key.
 */
public void  _upload_icon(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
ResumableSub_upload_icon rsub = new ResumableSub_upload_icon(this,_data);
rsub.resume(ba, null);
}
public static class ResumableSub_upload_icon extends BA.ResumableSub {
public ResumableSub_upload_icon(de.lannefen.webawtrixer parent,anywheresoftware.b4a.objects.collections.Map _data) {
this.parent = parent;
this._data = _data;
}
de.lannefen.webawtrixer parent;
anywheresoftware.b4a.objects.collections.Map _data;
de.lannefen.httpjob _j = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"saveIcon",parent);
_j._poststring(""+parent._main._cloudserver+"/icon","{"+parent.__c.QUOTE+"ip"+parent.__c.QUOTE+":"+parent.__c.QUOTE+parent.__c.SmartStringFormatter("",(Object)(parent._analytic._publicip))+parent.__c.QUOTE+","+parent.__c.QUOTE+"reqType"+parent.__c.QUOTE+":"+parent.__c.QUOTE+"saveIcon"+parent.__c.QUOTE+","+parent.__c.QUOTE+"iconname"+parent.__c.QUOTE+":"+parent.__c.QUOTE+parent.__c.SmartStringFormatter("",(Object)(parent._iconname))+parent.__c.QUOTE+","+parent.__c.QUOTE+"data"+parent.__c.QUOTE+":'"+parent.__c.SmartStringFormatter("",(Object)(parent._sendsting))+"'}");
_j._getrequest().SetContentType("application/json");
// Resumes at state 7 with the finished job once the "jobdone" event for it fires.
parent.__c.WaitFor("jobdone", ba, this, null);
this.state = 7;
return;
case 7:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 6;
// Success leads to state 3, failure to state 5; both end in state 6, which flushes.
if (_j._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{(Object)("Success!"),(Object)("Your icon was successfully uploaded"),(Object)("success")}));
 if (true) break;

case 5:
this.state = 6;
parent.__c.Log(_j._errormessage);
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{(Object)("Ouch!"),(Object)(_j._errormessage),(Object)("error")}));
 if (true) break;

case 6:
this.state = -1;
;
parent._ws.Flush();
if (true) break;

            }
        }
    }
}
/**
 * Keeps the new socket for every later RunFunction and Flush call.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _myws) throws Exception{
_ws = _myws;
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>Offline Mode</small>");
 };
// A fresh page starts out of live mode with no icon stored.
_live = __c.False;
_sendsting = "";
return "";
}
/**
 * Clears live mode and resumes main so a closed page does not leave the matrix paused.
 */
public String  _websocket_disconnected() throws Exception{
_live = __c.False;
_main._pause(__c.False);
return "";
}
/**
 * No sub is dispatched by name here; after recording the sender it returns SubNotFound for every
 * name.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
