/*
 * Fetches LED-matrix icons and animations from the cloud server over JSON POST requests and caches
 * icon responses by ID. The public subs each start a resumable state machine: every resume call
 * runs a switch on state until it reaches a WaitFor on the job's completion and returns. The next
 * resume runs the case that reads the finished job from result[0]. _process_globals must run first
 * because it creates the maps, and _initialize then sets the icon URL and loads the cache.
 * Downloaded icon bodies are kept as raw JSON strings in _iconcache and parsed again on every hit.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

public class icondownloader
{
	/**
	 * Shared module instance; the resumable subs are built with a null parent and use only the
	 * static fields below.
	 */
	public static icondownloader mostCurrent = new icondownloader();
    public static BA ba;
public static anywheresoftware.b4a.keywords.Common __c;
/**
 * Keys are icon IDs converted by functions._tostring; values are the unparsed JSON response
 * bodies, either an array or an object.
 */
public static Map _iconcache;
/**
 * Target URL for icon requests, set to the cloud server plus "/icon" in _initialize; until then it
 * is empty.
 */
public static String _link = "";
/**
 * Bitmap returned under "data" whenever an icon cannot be downloaded or parsed, so callers always
 * receive a map.
 */
public static short[] _noicon;
/**
 * Only initialized here; none of the subs shown read or fill it.
 */
public static Map _animationlist;
public static dateutils _dateutils;
public static de.lannefen.main _main;
public static de.lannefen.settings _settings;
public static de.lannefen.matrix _matrix;
public static de.lannefen.sleepmode _sleepmode;
public static de.lannefen.alarmclock _alarmclock;
public static de.lannefen.analytic _analytic;
public static de.lannefen.api_settings _api_settings;
public static de.lannefen.basics _basics;
public static de.lannefen.cloudconnection _cloudconnection;
public static de.lannefen.compareobject _compareobject;
public static de.lannefen.drawing _drawing;
public static de.lannefen.fritzbox _fritzbox;
public static de.lannefen.functions _functions;
public static de.lannefen.httputils2service _httputils2service;
public static de.lannefen.logger _logger;
public static de.lannefen.mqtt_broker _mqtt_broker;
public static de.lannefen.mqtt_client _mqtt_client;
public static de.lannefen.nodeserver _nodeserver;
public static de.lannefen.notification _notification;
public static de.lannefen.oauthhelper _oauthhelper;
public static de.lannefen.periphery _periphery;
public static de.lannefen.polling _polling;
public static de.lannefen.pushover _pushover;
public static de.lannefen.stopuhr _stopuhr;
public static de.lannefen.telegrambot _telegrambot;
public static de.lannefen.temporaryapp _temporaryapp;
public static de.lannefen.timerapp _timerapp;
public static de.lannefen.webserver _webserver;
public static de.lannefen.webutils _webutils;
public static de.lannefen.yeelightcontroller _yeelightcontroller;
public static de.lannefen.b4xcollections _b4xcollections;
    static
    {
		// The module's BA context, through which the resumable subs receive their WaitFor results.
		ba = new StandardBA("de.lannefen", "de.lannefen.icondownloader", null);
		ba.loadHtSubs(icondownloader.class);
	    // The SHELL and CREATE events are raised only when the runtime context is a shell variant;
	    // a plain StandardBA skips them.
	    if (ba.getClass().getName().endsWith("ShellBA")) {
		    ba.raiseEvent2(null, true, "SHELL", false);
		    ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.icondownloader", ba);
	    }
	}

/**
 * Handed to each httpjob as its event target, so completion events are routed to this module.
 */
public static Class<?> getObject() {
return icondownloader.class;
}

/**
 * Runs without waiting and returns nothing; the response is applied by the state machine itself,
 * either by drawing it or by moving to the next app.
 */
public static void  _getanimation(Object _name) throws Exception{
ResumableSub_getAnimation rsub = new ResumableSub_getAnimation(null,_name);
rsub.resume(ba, null);
}
/**
 * State path: 0 creates the job, 1/6 pick the request type, 12 waits, 13 branches on the result,
 * 18 releases the job and ends at -1.
 */
public static class ResumableSub_getAnimation extends BA.ResumableSub {
public ResumableSub_getAnimation(de.lannefen.icondownloader parent,Object _name) {
this.parent = parent;
this._name = _name;
}
de.lannefen.icondownloader parent;
Object _name;
de.lannefen.httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{
    while (true) {
		switch (state) {
			case -1:
return;

case 0:
this.state = 1;
_j = new de.lannefen.httpjob();
// The job is created before the name is inspected, so every branch posts on the same job object.
_j._initialize(ba,"rndAni",icondownloader.getObject());
if (true) break;

case 1:
this.state = 12;
// "random" and any non-String name both send reqType rndAnimation; only a String other than
// "random" sends getAnimation. For example, the name "fire" sends getAnimation while the number 3
// sends rndAnimation with name 3.
if (_name.equals("random")) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 12;
// The public IP and name are spliced into the JSON text without escaping, so a name containing a
// quote changes the body.
_j._poststring(main._cloudserver +"/animation","{\"ip\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",analytic._publicip)+"\",\"reqType\":\"rndAnimation\",\"name\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_name)+"\"}");
 if (true) break;

case 5:
this.state = 6;
if (true) break;

case 6:
this.state = 11;
if (_name instanceof String) { 
this.state = 8;
}else {
this.state = 10;
}if (true) break;

case 8:
this.state = 11;
_j._poststring(main._cloudserver +"/animation","{\"ip\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",analytic._publicip)+"\",\"reqType\":\"getAnimation\",\"name\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_name)+"\"}");
 if (true) break;

case 10:
this.state = 11;
_j._poststring(main._cloudserver +"/animation","{\"ip\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",analytic._publicip)+"\",\"reqType\":\"rndAnimation\",\"name\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_name)+"\"}");
 if (true) break;

case 11:
this.state = 12;
if (true) break;

case 12:
this.state = 13;
// PostString has to come before this because it creates the request whose content type is set
// here.
_j._getrequest().SetContentType("application/json");
// Hands control back to the caller; resume is called again with the completed job in result[0] and
// continues in case 19.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 19;
return;
case 19:
this.state = 13;
_j = (de.lannefen.httpjob) result[0];
 if (true) break;

case 13:
this.state = 18;
// An empty body counts as failure even when the HTTP request succeeded.
if (_j._success && anywheresoftware.b4a.keywords.Common.Not(_j._getstring().equals(""))) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
this.state = 18;
// The raw response text is passed on unparsed; drawing interprets it.
drawing._setdraw(_j._getstring());
 if (true) break;

case 17:
this.state = 18;
// no animation received: skip to the next app
main._changeapp(main._activeapp +1,"",anywheresoftware.b4a.keywords.Common.False);
 if (true) break;

case 18:
this.state = -1;
// Reached from both the success and failure branches, so the job is released exactly once per
// call.
_j._release();
 if (true) break;
            }
        }
    }
}
/**
 * Empty on purpose: the resumable subs catch the jobdone event through WaitFor, and this sub only
 * supplies the handler name.
 */
public static void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
/**
 * Returns a wrapper the caller can wait on; the resumable sub completes with the response body
 * string or with "Error".
 */
public static Common.ResumableSubWrapper  _getanimationlist() throws Exception{
ResumableSub_getAnimationList rsub = new ResumableSub_getAnimationList(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_getAnimationList extends BA.ResumableSub {
public ResumableSub_getAnimationList(de.lannefen.icondownloader parent) {
this.parent = parent;
}
de.lannefen.icondownloader parent;
de.lannefen.httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
		switch (state) {
			case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return ;
case 0:
this.state = 1;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"getAnimationList",icondownloader.getObject());
// The request carries no IP and an empty filter, unlike the animation and icon requests.
_j._poststring(main._cloudserver +"/animation","{\"reqType\":\"getAnimationList\",\"filter\":\"\"}");
_j._getrequest().SetContentType("application/json");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 7;
return;
case 7:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
if (true) break;

case 1:
this.state = 6;
// Failure and an empty body are treated alike and both produce the literal "Error", which callers
// must check for before using the result as data.
if (_j._success && anywheresoftware.b4a.keywords.Common.Not(_j._getstring().equals(""))) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
// The body is read into the return value before the job is released.
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _j._getstring());
_j._release();
return;

case 5:
this.state = 6;
_j._release();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, "Error");
return;

case 6:
this.state = -1;
if (true) break;
}
}
}
}
/**
 * Returns a wrapper that completes with a Map: either {"data": short[]} for a JSON-array response,
 * the server's own parsed object for any other body, or {"data": _noicon} after a failed download
 * or parse.
 */
public static Common.ResumableSubWrapper  _geticonmain(final int _id,final String _name,final boolean _hiddenlog) throws Exception{
ResumableSub_getIconMain rsub = new ResumableSub_getIconMain(null,_id,_name,_hiddenlog);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Path: cache hit returns from cases 9-18; a miss logs and posts in 28; failure triggers one retry
 * from 49; parse exceptions land in 46 or 67 through catchState.
 */
public static class ResumableSub_getIconMain extends BA.ResumableSub {
public ResumableSub_getIconMain(de.lannefen.icondownloader parent,int _id,String _name,boolean _hiddenlog) {
this.parent = parent;
this._id = _id;
this._name = _name;
this._hiddenlog = _hiddenlog;
}
de.lannefen.icondownloader parent;
int _id;
String _name;
boolean _hiddenlog;
/**
 * Holds the cached JSON text; which parse branch runs is chosen from its first character.
 */
String _data = "";
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.List _bmproot = null;
short[] _bmp = null;
int _bm = 0;
anywheresoftware.b4a.objects.collections.Map _icon = null;
anywheresoftware.b4a.objects.collections.Map _i = null;
de.lannefen.httpjob _j = null;
de.lannefen.httpjob _j2 = null;
de.lannefen.httpjob _j3 = null;
anywheresoftware.b4a.objects.collections.Map _i1 = null;
/**
 * Step and limit pairs back the three array-to-short loops, one pair per loop, because a loop's
 * counters must survive between resume calls.
 */
int step9;
int limit9;
int step37;
int limit37;
int step78;
int limit78;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
		// Exceptions thrown in any case end up in the catch below, which sends them to the catch
		// state when one is set.
		try {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, null);
return ;
case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 28;
// The ID is converted to the same string form used when entries are stored, so an int ID and its
// cache key always match.
if (_iconcache.ContainsKey(functions._tostring(_id))) { 
this.state = 3;
}else {
this.state = 21;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 9;
// Logging happens only in verbose mode and when the caller has not asked for a hidden log.
if (main._verbose && anywheresoftware.b4a.keywords.Common.Not(_hiddenlog)) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
logger._write("use cached Icon with ID "+BA.NumberToString(_id)+" for "+_name);
 if (true) break;

case 9:
this.state = 10;
// A cache hit never contacts the server; a bad cached body is not covered by a catch state, so its
// parse exception is rethrown to the caller.
_data = BA.ObjectToString(_iconcache.Get(functions._tostring(_id)));
_parser = new JSONParser();
_parser.Initialize(_data);
if (true) break;

case 10:
this.state = 19;
// a JSON array holds the raw bitmap, anything else is an icon object
if (_data.startsWith("[")) { 
this.state = 12;
}else {
this.state = 18;
}if (true) break;

case 12:
this.state = 13;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
// The List created on the previous line is replaced by the parser's array.
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
if (true) break;

case 13:
this.state = 16;
step9 = 1;
// For-loop over indices 0 to size-1; for "[5,7,9]" the limit is 2, so indices 0, 1 and 2 are
// filled before 3 ends the loop, and an empty array gives limit -1 and skips the loop entirely.
limit9 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 73;
if (true) break;

case 15:
this.state = 74;
// Each JSON number is narrowed to a short; a value outside the short range wraps, e.g. 70000
// becomes 4464.
_bmp[_bm] = (short)(BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 74:
this.state = 73;
_bm = ((int)(0 + _bm + step9)) ;
if (true) break;

case 73:
this.state = 16;
// With step fixed at 1 only the first half of the condition can ever hold.
if ((step9 > 0 && _bm <= limit9) || (step9 < 0 && _bm >= limit9)) this.state = 15;
if (true) break;

case 16:
this.state = 19;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
// Array responses are wrapped so callers always read the bitmap from the "data" key.
_icon.Put("data",_bmp);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _icon);
return;

case 18:
this.state = 19;
_parser = new JSONParser();
_parser.Initialize(_data);
_i = new anywheresoftware.b4a.objects.collections.Map();
// Object responses are returned as parsed, so their keys depend entirely on what the server sent.
_i = _parser.NextObject();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _i);
return;

case 19:
this.state = 28;
if (true) break;

case 21:
this.state = 22;
if (true) break;

case 22:
this.state = 27;
if (main._verbose && anywheresoftware.b4a.keywords.Common.Not(_hiddenlog)) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 27;
logger._write("downloading Icon with ID "+BA.NumberToString(_id)+" for "+_name);
 if (true) break;

case 27:
this.state = 28;
if (true) break;

case 28:
this.state = 29;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"getIcon",icondownloader.getObject());
// The ID is posted as a JSON string, not a number, to the URL held in _link.
_j._poststring(_link,"{\"ip\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",analytic._publicip)+"\",\"reqType\":\"getIcon\",\"ID\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_id))+"\"}");
_j._getrequest().SetContentType("application/json");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 75;
return;
case 75:
this.state = 29;
_j = (de.lannefen.httpjob) result[0];
if (true) break;

case 29:
this.state = 72;
// A successful request with an empty body takes the retry path just like a failed one.
if (_j._success && anywheresoftware.b4a.keywords.Common.Not(_j._getstring().equals(""))) { 
this.state = 31;
}else {
this.state = 49;
}if (true) break;

case 31:
this.state = 32;
if (true) break;

case 32:
this.state = 47;
// From here until case 47 any exception jumps to case 46, which returns the fallback icon instead
// of failing the caller.
this.catchState = 46;
this.state = 34;
if (true) break;

case 34:
this.state = 35;
this.catchState = 46;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
 if (true) break;

case 35:
this.state = 44;
// The check uses the raw body text, so leading whitespace before "[" makes the body go to the
// object branch.
if (_j._getstring().startsWith("[")) { 
this.state = 37;
}else {
this.state = 43;
}if (true) break;

case 37:
this.state = 38;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
if (true) break;

case 38:
this.state = 41;
step37 = 1;
limit37 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 76;
if (true) break;

case 40:
this.state = 77;
// Same conversion and wrapping as the cached path, applied to the fresh body.
_bmp[_bm] = (short)(BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 77:
this.state = 76;
_bm = ((int)(0 + _bm + step37)) ;
if (true) break;

case 76:
this.state = 41;
if ((step37 > 0 && _bm <= limit37) || (step37 < 0 && _bm >= limit37)) this.state = 40;
if (true) break;

case 41:
this.state = 44;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put("data",_bmp);
// The body is cached only after it parsed, so a malformed first response is not stored.
_iconcache.Put(functions._tostring(_id),_j._getstring());
_j._release();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _icon);
return;

case 43:
this.state = 44;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_i = new anywheresoftware.b4a.objects.collections.Map();
_i = _parser.NextObject();
// Stored as raw text; the next hit reparses it through the cache branch.
_iconcache.Put(functions._tostring(_id),_j._getstring());
_j._release();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _i);
return;

case 44:
this.state = 47;
if (true) break;

// Logs the message, the job's error and the exception, then answers with _noicon so the icon
// request still yields a displayable bitmap.
case 46:
this.state = 47;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.Log("Error while parsing icon information");
anywheresoftware.b4a.keywords.Common.Log(_j._errormessage);
_j._release();
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put("data",_noicon);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _icon);
return;

case 47:
this.state = 72;
this.catchState = 0;
if (true) break;

case 49:
this.state = 50;
// first request failed: release it and retry once
_j._release();
// The retry is a new job with its own event name; the old one is released first so it is not left
// open.
_j2 = new de.lannefen.httpjob();
_j2._initialize(ba,"getIcon2",icondownloader.getObject());
_j2._poststring(_link,"{\"ip\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",analytic._publicip)+"\",\"reqType\":\"getIcon\",\"ID\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_id))+"\"}");
_j2._getrequest().SetContentType("application/json");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j2);
this.state = 78;
return;
case 78:
this.state = 50;
// The completed retry job arrives in result[0] and is kept in _j3; later cases read only _j3.
_j3 = (de.lannefen.httpjob) result[0];
if (true) break;

case 50:
this.state = 71;
if (_j3._success && anywheresoftware.b4a.keywords.Common.Not(_j3._getstring().equals(""))) { 
this.state = 52;
}else {
this.state = 70;
}if (true) break;

case 52:
this.state = 53;
// Unlike the first attempt, the retry body is stored in the cache before it is parsed.
_iconcache.Put(functions._tostring(_id),_j3._getstring());
if (true) break;

case 53:
this.state = 68;
this.catchState = 67;
this.state = 55;
if (true) break;

case 55:
this.state = 56;
this.catchState = 67;
_parser = new JSONParser();
_parser.Initialize(_j3._getstring());
 if (true) break;

case 56:
this.state = 65;
if (_j3._getstring().startsWith("[")) { 
this.state = 58;
}else {
this.state = 64;
}if (true) break;

case 58:
this.state = 59;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
if (true) break;

case 59:
this.state = 62;
step78 = 1;
limit78 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 79;
if (true) break;

case 61:
this.state = 80;
// Fills the bitmap with the same narrowing to short as the first attempt.
_bmp[_bm] = (short)(BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 80:
this.state = 79;
_bm = ((int)(0 + _bm + step78)) ;
if (true) break;

case 79:
this.state = 62;
if ((step78 > 0 && _bm <= limit78) || (step78 < 0 && _bm >= limit78)) this.state = 61;
if (true) break;

case 62:
this.state = 65;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put("data",_bmp);
_j3._release();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _icon);
return;

case 64:
this.state = 65;
_parser = new JSONParser();
_parser.Initialize(_j3._getstring());
// The job is released before NextObject runs; the parser already holds the body text.
_j3._release();
_i1 = new anywheresoftware.b4a.objects.collections.Map();
_i1 = _parser.NextObject();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _i1);
return;

case 65:
this.state = 68;
if (true) break;

case 67:
this.state = 68;
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.Log("Error while parsing icon information");
anywheresoftware.b4a.keywords.Common.Log(_j3._errormessage);
_j3._release();
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put("data",_noicon);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _icon);
return;

case 68:
this.state = 71;
this.catchState = 0;
if (true) break;

// Reached only when both attempts failed or returned empty bodies; the log shows the retry job's
// error only.
case 70:
this.state = 71;
anywheresoftware.b4a.keywords.Common.Log("Error while downloading icon with ID "+BA.NumberToString(_id));
anywheresoftware.b4a.keywords.Common.Log(_j3._errormessage);
_j3._release();
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put("data",_noicon);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this, _icon);
return;

case 71:
this.state = 72;
if (true) break;

case 72:
this.state = -1;
if (true) break;
            }
        }
        catch (Exception e) {
			// A zero catchState means no protected region is active, so the exception leaves the
			// resumable sub.
			if (catchState == 0) throw e;
			// Continuing from the stored catch state lets the loop run the matching fallback case
			// on the next pass.
			state = catchState;
			ba.setLastException(e);}
    }
}
}
/**
 * Must run after _process_globals and before any getIconMain call, since it sets _link.
 */
public static String  _initialize() throws Exception{
_iconcache.Initialize();
_animationlist.Initialize();
_link = main._cloudserver +"/icon";
// Replaces the map just initialized with the one read from the bundled "iconcache" asset, so any
// ID listed there is answered without a download.
_iconcache = File.ReadMap(File.getDirAssets(),"iconcache");
return "";
}
/**
 * Creates the empty maps and the fallback bitmap; _initialize relies on these objects existing.
 */
public static String  _process_globals() throws Exception{
_iconcache = new Map();
_link = "";
// fallback bitmap shown when an icon cannot be loaded
_noicon = new short[]{0, 0, 0, -2048, -2048, 0, 0, 0, 0, 0, -2048, 0, 0, -2048, 0, 0, 0, 0, 0, 0, 0, -2048, 0,
        0, 0, 0, 0, 0, -2048, 0, 0, 0, 0, 0, 0, -2048, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2048, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
// Created here but filled by none of the subs shown.
_animationlist = new Map();
return "";
}
}
