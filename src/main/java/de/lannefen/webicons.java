/*
 * Serves a websocket page that lists community icons as HTML cards, 27 per page, and previews a
 * chosen icon on the matrix. On connect, the icon list is fetched from the cloud server with a
 * JSON POST. The reply is parsed into a map of icon id to name, which is sorted by numeric id in
 * descending order and rendered into the content element. Paging and search events either
 * re-render the stored map or fetch it again. A preview downloads one icon and either draws a
 * single 8x8 bitmap or starts a timer that steps through animation frames. Handlers share state
 * through fields: the map, the page index and page count, the frame list and the frame counter.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Browser events reach the underscore-prefixed handlers by name. Asynchronous work runs in the
 * nested resumable classes, which resume when the named completion event fires.
 */
public class webicons extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded by the first instance only and then attached to the
     * runtime object of every later instance.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The runtime object is created once per instance, so repeated initialize calls reuse it.
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webicons", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // Either path runs _class_globals, which allocates fresh field objects; it must run before
        // any handler touches _ws, _sb or _iconmap.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webicons.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _content = null;
public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _search = null;
public anywheresoftware.b4a.objects.Timer _icontimer = null;
public anywheresoftware.b4a.objects.collections.List _iconlist = null;
public int _animcount = 0;
public short[] _icon = null;
public boolean _isanimated = false;
public int _totalicons = 0;
/**
 * Zero-based page index used by _buildpage; the pager shows it plus one.
 */
public int _currentpage = 0;
public int _pagecount = 0;
public anywheresoftware.b4a.objects.collections.Map _iconmap = null;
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
 * Rebuilds the whole grid from _iconmap and _currentpage on every call, then pushes it to the
 * browser in one flush. Nothing is fetched here, so paging costs no server request.
 */
public String  _buildpage() throws Exception{
 int _z = 0;
String _iconid = "";
_sb.Initialize();
_sb.Append("<H3> "+__c.SmartStringFormatter("",(Object)(_totalicons))+" Community Icons</H3>");
_sb.Append("<div class=\"flexbox-list icons\">");
_sb.Append("\n\t\t\t<div class=\"list-item icon\">\n\t\t\t<div class=\"card\" onclick=\"javascript:location.href='newIcon.html'\">\n\t\t\t    <div class=\"header bg-green\">\t\t     \n\t\t\t           New Icon  \n\t\t\t    </div>\n\t\t\t    <div class=\"body\">\n\t\t\t\t<div class=\"card-block text-center\">\n\t\t\t\t\n\t\t\t        <img src=\"https://icons.example/icons/717\" alt=\"717\" style='height: 100%; width: 100%; object-fit: contain' class=\"icon\"> \n\t\t\t\t\t</div>\n\t\t\t\t  </div>\n\t\t\t\t    <div class=\"footer\">\n\t\t\t\t\t<small>Click me!</small>\n\t\t\t\t\t </div>\n\t\t\t    </div>\n\t\t\t</div>\n\t\t");
// cards of the current page, 27 entries per page; icon 717 is already shown as the "New Icon" card
{
final int limit23 = _iconmap.getSize();
// Starts at the first index of the current page. If that index is at or past the map size, for
// example a page number beyond the last page, no icon cards are written.
for (int _i = _currentpage * 27; _i < limit23; _i++) {
_iconid = BA.ObjectToString(_iconmap.GetKeyAt(_i));
if (_iconid.equals(BA.NumberToString(717))) { 
if (true) continue;};
// Stops at the first index of the next page, so page 1 covers indices 27 to 53.
if (_i==(_currentpage+1)*27) { 
if (true) break;};
// The icon name is HTML-escaped in both the tooltip and the header. The id is placed unescaped
// inside the JavaScript call and the image URL.
_sb.Append("\n\t\t\t<div class=\"list-item icon\" title=\" "+functions.escapeHtml(_iconmap.Get((Object)(_iconid)))+"\">\n\n\t\t\t<div class=\"card\" onclick=\"lannefen_raiseEvent('icon_preview', {'id' : '"+__c.SmartStringFormatter("",(Object)(_iconid))+"'});\">\n\t\t\t\t\n\t\t\t    <div class=\"header bg-blue-grey\">\t\t     \n\t\t\t            "+functions.escapeHtml(_iconmap.Get((Object)(_iconid)))+"  \n\t\t\t    </div>\n\t\t\t    <div class=\"body\">\n\t\t\t\t<div class=\"card-block text-center\">\n\t\t\t\t\n\t\t\t        <img src=\"https://icons.example/icons/"+__c.SmartStringFormatter("",(Object)(_iconid))+"\" alt=\"ICON "+__c.SmartStringFormatter("",(Object)(_iconid))+"\" style='height: 100%; width: 100%; object-fit: contain' class=\"icon\"> \n\t\t\t\t\t</div>\n\t\t\t\t  </div>\n\t\t\t\t    <div class=\"footer\">\n\t\t\t\t\t<small>IconID "+__c.SmartStringFormatter("",(Object)(_iconid))+"</small>\n\t\t\t\t\t </div>\n\t\t\t    </div>\n\t\t\t</div>\n\t\t");
 }
};
_sb.Append("</div>");
_sb.Append("<div class=\"pagination\">");
// The page value sent with prev_page and next_page is ignored; those handlers step from
// _currentpage.
_sb.Append("<a href=\"javascript: lannefen_raiseEvent('prev_page', {'page' : '0'});\">&laquo;</a>");
{
final int step45 = 1;
final int limit45 = _pagecount;
_z = (int) (0) ;
// The bound is inclusive because _pagecount holds the last page index. With _pagecount 2 this
// writes links for pages 0, 1 and 2, and only the link for the current page gets the active class.
for (;(step45 > 0 && _z <= limit45) || (step45 < 0 && _z >= limit45) ;_z = ((int)(0 + _z + step45))  ) {
if (_z==_currentpage) { 
_sb.Append("<a href=\"javascript: lannefen_raiseEvent('show_page', {'page' : '"+__c.SmartStringFormatter("",(Object)(_z))+"'});\" class=\"active\">"+__c.SmartStringFormatter("",(Object)(_z+1))+"</a>");
 }else {
_sb.Append("<a href=\"javascript: lannefen_raiseEvent('show_page', {'page' : '"+__c.SmartStringFormatter("",(Object)(_z))+"'});\">"+__c.SmartStringFormatter("",(Object)(_z+1))+"</a>");
 };
 }
};
_sb.Append("<a href=\"javascript: lannefen_raiseEvent('next_page', {'page' : '0'});\">&raquo;</a>");
_sb.Append("</div>");
// SetHtml queues the change; the following Flush sends it to the browser.
_content.SetHtml(BA.ObjectToString(_sb));
_ws.Flush();
return "";
}
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_content = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_search = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_icontimer = new anywheresoftware.b4a.objects.Timer();
_iconlist = new anywheresoftware.b4a.objects.collections.List();
_animcount = 0;
_icon = new short[(int) (0)];
;
_isanimated = false;
_totalicons = 0;
_currentpage = 0;
_pagecount = 0;
_iconmap = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
public void  _geticonlist(final String _filter) throws Exception{
new ResumableSub_getIconList(this,_filter).resume(ba, null);
}
/**
 * Runs the fetch as a state machine. Each case is one step, and the step stored in state is where
 * resume continues after the wait.
 */
public static class  ResumableSub_getIconList extends BA.ResumableSub {
public ResumableSub_getIconList(de.lannefen.webicons parent,String _filter) {
this.parent = parent;
this._filter = _filter;
}
de.lannefen.webicons parent;
String _filter;
de.lannefen.httpjob _j = null;
JSONParser _jp = null;
Map _m = null;

 @Override
 public void resume(BA ba, Object[] _result) throws Exception{

            // Loops until state -1. A return inside a case suspends the machine, and the framework
            // calls resume again later with _result.
            while (state != -1) {
                try {
                switch (state) {
                    case 0:
                        this.state = 1;
if (true) break;

case 1:
this.state = 10;
// From here on, any exception jumps to state 9, which logs it and shows the error line.
this.catchState = 9;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 9;
parent._content.SetHtml("\n        <div class=\"loader inner-div\">\n          <div class=\"preloader pl-size-xl\">\n                                    <div class=\"spinner-layer pl-blue-grey\">\n                                        <div class=\"circle-clipper left\">\n                                            <div class=\"circle\"></div>\n                                        </div>\n                                        <div class=\"circle-clipper right\">\n                                            <div class=\"circle\"></div>\n                                        </div>\n\t\t\t\t\t\t\t\t\t\t\n                                    </div>\n\t\t\t\t\t\t\t\t\t\n                                </div>\n\t\t\t\t\t\t\t\t  <p>Please wait...</p>\n        </div>\t\t\t\n\t");
parent._ws.Flush();
_j = new de.lannefen.httpjob();
// Clears the shared builder before the request, so a render still in progress cannot append to old
// text.
parent._sb.Initialize();
_j._initialize(ba,"getIconList",parent);
// quotes and backslashes in the filter are escaped so the JSON body stays valid
_j._poststring(parent._main._cloudserver+"/icon",("{\"reqType\":\"getIconList\",\"filter\":\""+parent.__c.SmartStringFormatter("",(Object)(_filter)).replace("\\", "\\\\").replace("\"", "\\\"")+"\"}"));
_j._getrequest().SetContentType("application/json");
// Suspends until the job raises JobDone, and _jobdone exists as that event's target. If the
// request fails, a line that says so replaces the loader markup.
parent.__c.WaitFor("jobdone", ba, this, null);
this.state = 11;
return;
case 11:
this.state = 4;
// The finished job arrives as the first element of the resume arguments.
_j = (de.lannefen.httpjob) _result[0];
;
if (true) break;

case 4:
this.state = 7;
// Both conditions are needed: the job name confirms this is the list request, and the success flag
// confirms there is a body to parse.
if ((_j._jobname).equals("getIconList") && _j._success) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
_jp = new JSONParser();
_jp.Initialize(_j._getstring());
_m = new Map();
// The reply must be a single JSON object whose keys are icon ids and whose values are names.
// _buildpage later shows those names as card titles.
_m = _jp.NextObject();
// False means descending, so the highest id becomes the first card.
parent._sortmapkeys(_m,parent.__c.False);
parent._iconmap = _m;
parent._totalicons = (int) (_m.getSize());
// _pagecount is the last page index: 60 icons give 59/27 = 2.18, stored as 2, and the pager then
// lists pages 0 to 2 (labels 1 to 3) because its loop bound is inclusive; 54 icons give pages 0 to 1.
parent._pagecount = (int) ((parent._totalicons-1)/(double)27);
parent._buildpage();
 if (true) break;

case 7:
this.state = 10;
;
// Shown only for a failed job; on success state 6 has already rendered the grid.
if (!_j._success) { 
parent._content.SetHtml("<p>The icons could not be loaded.</p>");};
 if (true) break;

// Reached through the catch block below, which stores the exception so LastException can log it.
case 9:
this.state = 10;
this.catchState = 0;
parent.__c.Log(BA.ObjectToString(parent.__c.LastException(ba)));
parent._content.SetHtml("<p>The icons could not be loaded.</p>");
 if (true) break;

case 10:
this.state = -1;
this.catchState = 0;
;
if (true) break;

            }
                } catch (Exception e) {
                    // With catchState 0 no handler is active, so the exception propagates to the
                    // caller of resume.
                    if (this.catchState == 0) {
                        throw e;
                    }
                    this.state = this.catchState;
                    ba.setLastException(e);
                }
        }
    }
}
/**
 * Empty on purpose; it only gives the jobdone event a target so the wait in getIconList can
 * complete.
 */
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
public void  _icon_preview(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
new ResumableSub_icon_preview(this,_params).resume(ba, null);
}
/**
 * Runs a preview in steps: check whether drawing is allowed, stop any running display, download
 * the icon, then draw it.
 */
public static class  ResumableSub_icon_preview extends BA.ResumableSub {
public ResumableSub_icon_preview(de.lannefen.webicons parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webicons parent;
anywheresoftware.b4a.objects.collections.Map _params;
int _id = 0;
anywheresoftware.b4a.objects.collections.Map _returnicon = null;

 @Override
 public void resume(BA ba, Object[] _result) throws Exception{

            while (state != -1) {
                
                switch (state) {
                    case 0:
                        this.state = 1;
if (true) break;

case 1:
this.state = 4;
// When the matrix is blocked, the user gets a red notification and the machine ends here without
// stopping anything already shown.
if (parent._functions._dontproceed()) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._ws.RunFunction("showNotification",parent.__c.ArrayToList(new Object[]{(Object)("bg-red"),(Object)("Cannot preview icon because Matrix is blocked"),(Object)("top"),(Object)("center"),(Object)("animated bounceIn"),(Object)("animated bounceOut")}));
return;

case 4:
// Stops the other drawing, the previous animation timer and the main display before clearing, so
// nothing overwrites the preview. _websocket_disconnected later calls _pause(False).
this.state = 5;
parent._drawing._stop();
parent._icontimer.setEnabled(parent.__c.False);
parent._main._pause(parent.__c.True);
parent._matrix._clear();
// The id arrives as text from the card's click handler and is converted to an int here.
_id = (int)(BA.ObjectToNumber(_params.Get((Object)("id"))));
parent._ws.RunFunction("showNotification",parent.__c.ArrayToList(new Object[]{(Object)("bg-amber"),(Object)("Preview Icon "+BA.NumberToString(_id)),(Object)("top"),(Object)("center"),(Object)("animated bounceIn"),(Object)("animated bounceOut")}));
// Suspends until the downloader raises complete; the result map it delivers comes back in
// _result[0].
parent.__c.WaitFor("complete", ba, this, (Object)(parent._icondownloader._geticonmain(_id,"IconsViewer",parent.__c.False)));
this.state = 16;
return;
case 16:
this.state = 5;
_returnicon = (anywheresoftware.b4a.objects.collections.Map) _result[0];
;
// Resets the frame list for every preview, whatever kind of icon comes back.
parent._iconlist.Initialize();
if (true) break;

case 5:
this.state = 14;
// A result containing noIcon leaves the matrix cleared and ends the preview.
if (parent.__c.Not(_returnicon.ContainsKey((Object)("noIcon")))) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 8;
if (true) break;

case 8:
this.state = 13;
if (_returnicon.ContainsKey((Object)("tick"))) { 
this.state = 10;
}else {
this.state = 12;
}if (true) break;

case 10:
// animated icon: frames are shown one by one by the icon timer
this.state = 13;
parent._iconlist.setObject((java.util.List)(_returnicon.Get((Object)("data"))));
// The 1000 ms given at initialize is replaced at once by the icon's own tick interval.
parent._icontimer.Initialize(ba,"iconTimer",(long) (1000));
parent._icontimer.setInterval(BA.ObjectToLongNumber(_returnicon.Get((Object)("tick"))));
parent._icontimer.setEnabled(parent.__c.True);
// Draws the first frame immediately instead of waiting one interval. _animcount is not reset here,
// so the animation resumes at the old count; the tick wraps it to 0 once it passes the last frame.
parent._icontimer_tick();
parent._isanimated = parent.__c.True;
 if (true) break;

case 12:
this.state = 13;
// A static icon's data is already a short array, drawn as an 8 by 8 bitmap at the origin.
parent._icon = (short[])(_returnicon.Get((Object)("data")));
parent._isanimated = parent.__c.False;
parent._matrix._clear();
parent._matrix._drawbmp((int) (0),(int) (0),parent._icon,(int) (8),(int) (8));
parent._matrix._show();
 if (true) break;

case 13:
this.state = 14;
;
 if (true) break;

case 14:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
/**
 * Empty on purpose; it gives the complete event a target for the wait in the preview.
 */
public void  _complete(anywheresoftware.b4a.objects.collections.Map _result) throws Exception{
}
/**
 * Draws the frame at _animcount and then advances the counter. Each list entry is a JSON array
 * string of pixel numbers.
 */
public String  _icontimer_tick() throws Exception{
String _data = "";
JSONParser _jp = null;
List _l = null;
short[] _frame = null;
int _z = 0;
try {
_jp = new JSONParser();
// Wraps the counter past the end: with 3 frames, a count of 3 goes back to 0. With an empty list,
// Get(0) throws, and the catch block stops the timer.
if (_animcount>_iconlist.getSize()-1) { 
_animcount = (int) (0);};
_data = BA.ObjectToString(_iconlist.Get(_animcount));
_jp.Initialize(_data);
_l = new List();
_l = _jp.NextArray();
// The frame array has the length of the parsed JSON array, and each number is cast to short.
_frame = new short[_l.getSize()];
final int limit12 = _l.getSize()-1;
for (_z = 0; _z <= limit12; _z++) {
_frame[_z] = (short) (BA.ObjectToNumber(_l.Get(_z)));
}
_icon = _frame;
_matrix._clear();
_matrix._drawbmp((int) (0),(int) (0),_icon,(int) (8),(int) (8));
_matrix._show();
 } 
       catch (Exception e15) {
			ba.setLastException(e15);
_icontimer.setEnabled(__c.False);
__c.Log("Error in iconwatcher iconrenderer");
__c.Log(BA.ObjectToString(__c.LastException(ba)));
 };
// Runs even after an error, so the next tick would try the following frame.
_animcount = (int) (_animcount+1);
return "";
}
public String  _initialize(final anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _next_page(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Clamped to the last page index, so pressing next on the last page redraws that same page.
_currentpage = (int) (__c.Min(_pagecount,_currentpage+1));
_buildpage();
return "";
}
public String  _prev_page(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Clamped at page 0.
_currentpage = (int) (__c.Max(0,_currentpage-1));
_buildpage();
return "";
}
public String  _search_keyup(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4j.object.WebSocket.SimpleFuture _future = null;
String _searchtext = "";
_future = _ws.GetElementById("search").GetVal();
_searchtext = BA.ObjectToString(_future.getValue());
// Two or more characters start a filtered fetch from page 0. A single character triggers nothing,
// and the grid keeps showing the previous result.
if (_searchtext.length()>1) { 
_currentpage = (int) (0);
_geticonlist(BA.ObjectToString(_future.getValue()));
 };
// Clearing the field fetches the full list again.
if (_searchtext.length()==0) { 
_currentpage = (int) (0);
_geticonlist("");
 };
return "";
}
public String  _show_page(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Taken from the browser without clamping. A page past the last one renders the pager with an
// empty grid.
_currentpage = (int) (BA.ObjectToNumber(_params.Get((Object)("page"))));
_buildpage();
return "";
}
/**
 * Reorders _m in place by numeric key, so "12" sorts after "5" as numbers instead of before it as
 * text. Example, descending: keys 5, 12, 3 come back as 12, 5, 3. Every key must convert to a
 * number, and every value comes back as a string.
 */
public String  _sortmapkeys(final anywheresoftware.b4a.objects.collections.Map _m,final boolean _Ascending) throws Exception{
List _KeyList = null;
Map _tmpm = null;
int _i = 0;
int _keynum = 0;
String _value = "";
anywheresoftware.b4a.BA.IterableList group23;
int index23;
int groupLen23;
String _key = "";
_KeyList = new List();
_KeyList.Initialize();
_tmpm = new Map();
_tmpm.Initialize();
_i = 0;
_value = "";
{
final int step6 = 1;
final int limit6 = (int) (_m.getSize()-1);
_i = (int) (0) ;
for (;(step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6) ;_i = ((int)(0 + _i + step6)) ) {
// Keys are converted to ints so that the sort compares them as numbers.
_KeyList.Add((Object)((int) (BA.ObjectToNumber(_m.GetKeyAt(_i)))));
 }
};
// Looking values up by _tostr(keynum) only works when the stored key string equals the number's
// string form.
_KeyList.Sort(_Ascending);
// rebuild in sorted order: the temporary map holds numeric keys, m gets them back as strings
{
final int limit17 = (int) (_KeyList.getSize()-1);
for (_i = 0; _i <= limit17; _i++) {
_keynum = (int) (BA.ObjectToNumber(_KeyList.Get(_i)));
_value = BA.ObjectToString(_m.Get((Object)(_tostr(_keynum))));
_tmpm.Put((Object)(_keynum),(Object)(_value));
 }
};
// _m is cleared and refilled rather than replaced, so the caller's reference gets the new order.
// This depends on the map keeping keys in insertion order.
_m.Clear();
group23 = _tmpm.Keys();
index23 = 0;
groupLen23 = group23.getSize();
while (index23 < groupLen23) {
_key = BA.ObjectToString(group23.Get(index23));
index23++;
// _tmpm stores Integer keys, so the key string is turned back into an int to read its value.
_m.Put((Object)(_key),_tmpm.Get((Object)(_toint(_key))));
 }
;
return "";
}
public String  _theme_changed(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Passes the chosen theme value to the shared functions module to be stored.
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
return "";
}
public int  _toint(final Object _o) throws Exception{
return (int) (BA.ObjectToNumber(_o));
}
public String  _tostr(final Object _o) throws Exception{
return BA.ObjectToString(_o);
}
/**
 * Each new connection replaces _ws and starts from an empty map on page 0 before the list is
 * fetched.
 */
public String  _websocket_connected(final anywheresoftware.b4j.object.WebSocket _conn) throws Exception{
_ws = _conn;
_iconmap.Initialize();
_currentpage = (int) (0);
_ws.GetElementById("serverversion").SetText(""+__c.SmartStringFormatter("",(Object)(_main._version))+"");
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>Offline Mode</small>");};
_ws.Flush();
// An empty filter requests the unfiltered list.
_geticonlist("");
return "";
}
/**
 * Stops any running animation and calls _pause(False), which _icon_preview had set with
 * _pause(True).
 */
public String  _websocket_disconnected() throws Exception{
_icontimer.setEnabled(__c.False);
_main._pause(__c.False);
return "";
}
/**
 * Records the sender in the shared holder and always returns SubNotFound, so this delegate never
 * runs a sub itself.
 */
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception{
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
