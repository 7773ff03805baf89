/*
 * Fills a browser map and a statistics table with usage data fetched from the cloud server's
 * /analytic endpoint. When a websocket connects, the title and server version are set and
 * _addmarkers starts: it downloads a list of coordinates, sends one addMarker call per point, then
 * releases its job and calls _filltable. _filltable downloads per-country counts, builds the table
 * body as HTML and sets it on the table element. Both downloads run as resumable state machines
 * that return at WaitFor and continue when resume is called with the finished job, so the table
 * request starts only after the marker pass ends, successful or not.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webmap extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webmap", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", de.lannefen.webmap.class).invoke(this, new Object[] {null});
        }
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _table = null;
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
public void  _addmarkers() throws Exception{
// Runs the machine from state 0 until its first WaitFor returns; the rest runs in later resume
// calls.
ResumableSub_addMarkers rsub = new ResumableSub_addMarkers(this);
rsub.resume(ba, null);
}
/**
 * The sub's locals are fields so they survive between resume calls; group10, index10 and
 * groupLen10 hold the loop over the downloaded list.
 */
public static class ResumableSub_addMarkers extends BA.ResumableSub {
public ResumableSub_addMarkers(de.lannefen.webmap parent) {
this.parent = parent;
}
de.lannefen.webmap parent;
de.lannefen.httpjob _j = null;
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.List _l = null;
int _c = 0;
anywheresoftware.b4a.objects.collections.Map _point = null;
anywheresoftware.b4a.BA.IterableList group10;
int index10;
int groupLen10;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state and breaks out of the switch so the loop dispatches it; a
    // return parks the machine until the next resume, and state -1 ends it.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"map",parent);
_j._download2(parent._main._cloudserver+"/analytic",new String[]{"get","coords","token","YOUR_ANALYTIC_TOKEN"});
 // resumes in state 9 once the job is done
parent.__c.WaitFor("jobdone", ba, this, _j);
this.state = 9;
return;
case 9:
this.state = 1;
// result[0] carries the finished job handed back by the wait.
_j = (de.lannefen.httpjob) result[0];
if (true) break;

case 1:
this.state = 8;
// A failed download skips parsing and goes to state 8, so the job is still released and the table
// still filled.
if (_j._success) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_j._getstring());
_l = new anywheresoftware.b4a.objects.collections.List();
// The body is read as a JSON array; _c numbers the markers from zero.
_l = _jp.NextArray();
_c = (int) (0);
if (true) break;

case 4:
this.state = 7;
// One Map wrapper is reused: each pass points it at the next element's map.
_point = new anywheresoftware.b4a.objects.collections.Map();
group10 = _l;
index10 = 0;
groupLen10 = group10.getSize();
this.state = 10;
if (true) break;

case 6:
this.state = 11;
// Calls the page's addMarker with the running index, lat and lon; for
// [{"lat":1,"lon":2},{"lat":3,"lon":4}] it sends addMarker(0,1,2) then addMarker(1,3,4), flushing
// after each one.
parent._ws.RunFunction("addMarker",parent.__c.ArrayToList(new Object[]{(Object)(_c),_point.Get((Object)("lat")),_point.Get((Object)("lon"))}));
parent._ws.Flush();
_c = (int) (_c+1);
 if (true) break;

case 7:
this.state = 8;
 if (true) break;

case 8:
this.state = -1;
// Reached on both the success and failure paths; the table download begins only here.
_j._release();
parent._filltable();
 if (true) break;

case 10:
this.state = 7;
// While elements remain, load the next map and go to state 6, which passes through state 11 to
// bump the index; after the last one state 7 leads to cleanup.
if (index10 < groupLen10) {
this.state = 6;
_point.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(group10.Get(index10)));}
if (true) break;

case 11:
this.state = 10;
index10++;
if (true) break;
}
}}
}
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_table = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
return "";
}
public void  _filltable() throws Exception{
ResumableSub_filltable rsub = new ResumableSub_filltable(this);
rsub.resume(ba, null);
}
public static class ResumableSub_filltable extends BA.ResumableSub {
public ResumableSub_filltable(de.lannefen.webmap parent) {
this.parent = parent;
}
de.lannefen.webmap parent;
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
de.lannefen.httpjob _j = null;
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
anywheresoftware.b4a.objects.collections.Map _countries = null;
String _country = "";
anywheresoftware.b4a.BA.IterableList group14;
int index14;
int groupLen14;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
            switch (state) {
                case -1:
                    return;

                case 0:
                    state = 1;
                // State 0 falls through into state 1 without a break.
                case 1:
                    // errors from here on are handled in state 13
                    this.state = 14;
                    // The catch block below reads this value; state 13 logs the error, state 14
                    // releases the job, and each resets catchState to 0.
                    this.catchState = 13;
                    this.state = 3;
                    if (true)
                        break;

                case 3:
                    this.state = 4;
                    this.catchState = 13;
                    _sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
                    _sb.Initialize();
                    // Header row with Country and Users columns, then the opening tbody that the
                    // rows are appended into.
                    _sb.Append("\n"+
                            "\t <thead class=\"thead-dark\">\n"+
                            "      <tr>\n"+
                            "       <th scope=\"col\">Country</th>\n"+
                            "         <th scope=\"col\">Users</th>\n"+
                            "          </tr>\n"+
                            "           </thead>\n"+
                            "            <tbody>\n"+
                            "\t");
                    _j = new de.lannefen.httpjob();
                    _j._initialize(ba,"map",parent);
                    // Same endpoint, job name and target as the marker request, this time asking
                    // for countries.
                    _j._download2(parent._main._cloudserver+"/analytic",new String[]{"get","countries","token","YOUR_ANALYTIC_TOKEN"});
                    // resumes in state 15 once the job is done
                    parent.__c.WaitFor("jobdone", ba, this, _j);
                    this.state = 15;
                    return;
                case 15:
                    this.state = 4;
                    _j = (de.lannefen.httpjob) result[0];
                    if (true)
                        break;

                case 4:
                    this.state = 11;
                    // On failure the row states are skipped and state 11 closes the body, so the
                    // table shows only the header.
                    if (_j._success) {
                        this.state = 6;
                    }
                    if (true)
                        break;

                case 6:
                    this.state = 7;
                    _jp = new anywheresoftware.b4j.objects.collections.JSONParser();
                    _jp.Initialize(_j._getstring());
                    _root = new anywheresoftware.b4a.objects.collections.Map();
                    _root = _jp.NextObject();
                    _countries = new anywheresoftware.b4a.objects.collections.Map();
                    // Reads an object holding a Countries map of name to count and a Total value;
                    // for {"Countries":{"X":3,"Y":2},"Total":5} the loop writes rows X 3 and Y 2,
                    // then a bold Total 5 row.
                    _countries.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_root.Get((Object)("Countries"))));
                    if (true)
                        break;

                case 7:
                    this.state = 10;
                    // Each pass sets _country in state 16 and appends its row in state 9, then
                    // state 17 bumps the index.
                    group14 = _countries.Keys();
                    index14 = 0;
                    groupLen14 = group14.getSize();
                    this.state = 16;
                    if (true)
                        break;

                case 9:
                    this.state = 17;
                    _sb.Append("\n"+
                            "\t\t\t<tr>\n"+
                            "              <td>"+parent.__c.SmartStringFormatter("",_country)+"</td>\n"+
                            "               <td>"+parent.__c.SmartStringFormatter("",_countries.Get((Object)(_country)))+"</td>\n"+
                            "                </tr>\n"+
                            "\t\t\t");
                    if (true)
                        break;

                case 10:
                    this.state = 11;
                    _sb.Append("\n"+
                            "\t\t\t<tr>\n"+
                            "             <td><b>Total</b></td>\n"+
                            "             <td><b>"+parent.__c.SmartStringFormatter("",_root.Get((Object)("Total")))+"</b></td>\n"+
                            "             </tr>\n"+
                            "\t\t\t");
                    if (true)
                        break;

                case 11:
                    this.state = 14;
                    _sb.Append("</tbody>");
                    // Replaces the table element's contents with the built HTML and pushes it to
                    // the browser.
                    parent._table.SetHtml((Object)(_sb.ToString()));
                    parent._ws.Flush();
                    if (true)
                        break;

                case 13:
                    this.state = 14;
                    this.catchState = 0;
                    // Logs the exception the catch block stored, then continues to state 14 to
                    // release the job.
                    parent.__c.Log(BA.ObjectToString(parent.__c.LastException(ba)));
                    if (true)
                        break;

                case 14:
                    this.state = -1;
                    // With catchState back at 0, an exception from here on leaves resume.
                    this.catchState = 0;
                    _j._release();
                    if (true)
                        break;

                case 16:
                    this.state = 10;
                    if (index14 < groupLen14) {
                        this.state = 9;
                        _country = BA.ObjectToString(group14.Get(index14));
                    }
                    if (true)
                        break;

                case 17:
                    this.state = 16;
                    index14++;
                    if (true)
                        break;
            }
        } catch (Exception e) {
            // With no handler state set the exception leaves resume; otherwise control jumps to
            // the handler state and the exception is stored for LastException.
            if (catchState == 0)
                throw e;
            else {
                state = catchState;
                ba.setLastException(e);
            }
        }
    }
}
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
}
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
anywheresoftware.b4j.object.WebSocket.JQueryElement _serverversion = null;
_ws = _websocket1;
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml((Object)("LANNEFEN <small>Offline Mode</small>"));
 };
_serverversion = _ws.GetElementById("serverversion");
_serverversion.SetText((Object)(__c.SmartStringFormatter("",_main._version)+""));
// Starts the marker download, which in turn fills the table when it ends.
_addmarkers();
return "";
}
public String  _websocket_disconnected() throws Exception{
return "";
}
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
// Records the sender and answers SubNotFound for every sub name.
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
