/*
 * Holds global runtime state as static fields that other modules read and write: counters, premium
 * status, busy flags and two one-entry text caches. Premium status comes from an asynchronous
 * license check against a remote activation endpoint, which then calls _dopremiumstuff to start or
 * stop optional integrations according to the settings. Other asynchronous routines check for host
 * and app updates and restart the process, each built as a resumable state machine that returns at
 * every wait and resumes with the awaited result in result[0]. Smaller helpers measure text width
 * in pixels through the main char map, strip accents, format file sizes and uptime, and escape
 * HTML. _process_globals sets the defaults, and _initialize then reads offline mode before
 * starting the license check and the web server.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.Shell;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import butt.droid.awtRobot.AWTRobot;

public class functions {
/**
 * Single shared instance; every member used in this file is static, so the instance carries no
 * state of its own.
 */
public static functions mostCurrent = new functions();
/**
 * Runtime context for this module; the resumable subs below are resumed with it and the httpjob
 * instances are initialized with it.
 */
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.functions", null);
public static Common __c;
/**
 * _textbuffer and _textlenght form a one-entry cache for _calctextlength: the last measured text
 * and its width in pixels.
 */
public static String _textbuffer = "";
public static int _textlenght;
public static int _availableupdates;
public static long _uptime;
public static int _commandsfromcloud;
public static String _webtheme = "";
public static boolean _mqttconnected;
public static int _apirequests;
/**
 * _ispremium and _premiumexpire are written only by the license check and by setup defaults;
 * _premiumexpire holds the server's expiry date, LIFETIME when the server gives none, or an empty
 * string when not premium.
 */
public static boolean _ispremium;
public static String _premiumexpire = "";
public static boolean _hostupdateavailable;
/**
 * _gameactive, _issleeping, _audioactive and _inmenu are busy flags that _dontproceed combines
 * with two flags from other modules.
 */
public static boolean _gameactive;
public static boolean _issleeping;
public static List _appupdates;
public static boolean _audioactive;
public static String _myip = "";
/**
 * _lastaccentinput and _lastaccentresult form a one-entry cache for _removeaccents.
 */
public static String _lastaccentresult = "";
public static String _lastaccentinput = "";
public static boolean _inmenu;
/**
 * Loaded from the offlineMode setting in _initialize; when true the license check returns false
 * without a request and _dopremiumstuff leaves the network features untouched.
 */
public static boolean _offlinemode;
public static dateutils _dateutils;
public static main _main;
public static settings _settings;
public static icondownloader _icondownloader;
public static matrix _matrix;
public static sleepmode _sleepmode;
public static alarmclock _alarmclock;
public static analytic _analytic;
public static api_settings _api_settings;
public static basics _basics;
public static cloudconnection _cloudconnection;
public static compareobject _compareobject;
public static drawing _drawing;
public static fritzbox _fritzbox;
public static httputils2service _httputils2service;
public static logger _logger;
public static mqtt_broker _mqtt_broker;
public static mqtt_client _mqtt_client;
public static nodeserver _nodeserver;
public static notification _notification;
public static oauthhelper _oauthhelper;
public static periphery _periphery;
public static polling _polling;
public static pushover _pushover;
public static stopuhr _stopuhr;
public static telegrambot _telegrambot;
public static temporaryapp _temporaryapp;
public static timerapp _timerapp;
public static webserver _webserver;
public static webutils _webutils;
public static yeelightcontroller _yeelightcontroller;
public static b4xcollections _b4xcollections;

static {
    // Registers this class's subs with the runtime; under a ShellBA it also raises the SHELL and
    // CREATE events, passing the module name and this context.
    ba.loadHtSubs(functions.class);
    if (ba.getClass().getName().endsWith("ShellBA")) {
        ba.raiseEvent2(null, true, "SHELL", false);
        ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.functions", ba);
    }
}

/**
 * Returns the class itself; the httpjob instances here are initialized with it as the target of
 * their events.
 */
public static Class<?> getObject() {
    return functions.class;
}

/**
 * Increments the API request counter with no upper bound check; the empty string return is how
 * this module's subs signal that they produce no value.
 */
public static String _addrequestcount() throws Exception {
    _apirequests = (int) (_apirequests + 1);
    return "";
}

/**
 * Sums per-character pixel widths from the main char map, reusing the last result when the same
 * text is measured again.
 */
public static int _calctextlength(String _text) throws Exception {
    int _length = 0;
    int _last = 0;
    // Uppercasing happens before the cache comparison, so with the setting on, "ab" and "AB" hit
    // the same cache entry.
    if (BA.ObjectToBoolean(_settings._get("UppercaseLetters"))) {
        _text = _text.toUpperCase();
    }
    // Only recalculate when the text changed since the last call
    if ((_textbuffer).equals(_text) == false) {
        // For an empty text _last is -1 and the loop does not run, giving 0; if the previous text
        // was also empty, the cached width is returned instead.
        _last = (int) (_text.length() - 1);
        for (int _i = 0; _i <= _last; _i++) {
            // Characters without an entry in the char map count as 4 pixels wide
            if (_main._charmap.ContainsKey(Common.Asc(_text.charAt(_i)))) {
                // Widths are looked up by character code: with A mapped to 5 and B to 6, "AB?"
                // with ? unmapped gives 5 + 6 + 4 = 15.
                _length = (int) (_length + BA.ObjectToNumber(_main._charmap.Get(Common.Asc(_text.charAt(_i)))));
            } else {
                _length = _length + 4;
            }
        }
        // Width and text are stored together, so the next identical call skips the loop.
        _textlenght = _length;
        _textbuffer = _text;
        return _length;
    } else {
        return _textlenght;
    }
}

/**
 * Starts the license check and returns a wrapper the caller can wait on. The first resume runs
 * synchronously up to the first HTTP wait, or to the end when offline or when the key is empty.
 */
public static Common.ResumableSubWrapper _checkpremiumkey(String _premkey) throws Exception {
    ResumableSub_CheckPremiumKey rsub = new ResumableSub_CheckPremiumKey(null, _premkey);
    rsub.resume(ba, null);
    return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

/**
 * State machine for the license check: each case sets the next state, and waiting cases store
 * their resume state and return. It completes with false when offline, for an empty key, on a
 * failed request, on an error response, on a missing data object or on an inactive status, and
 * with true only for an active key.
 */
public static class ResumableSub_CheckPremiumKey extends BA.ResumableSub {
public ResumableSub_CheckPremiumKey(de.lannefen.functions parent, String _premkey) {
    this.parent = parent;
    this._premkey = _premkey;
}
de.lannefen.functions parent;
String _premkey;
httpjob _j = null;
JSONParser _parser = null;
Map _r = null;
Map _root = null;
String _status = "";

@Override
public void resume(BA ba, Object[] result) throws Exception {
    // Loops until a case returns; each continue dispatches the state set just before it.
    while (true) {
        switch (state) {
            case -1:
                Common.ReturnFromResumableSub(this, null);
                return;
            case 0:
                this.state = 1;
                continue;
            case 1:
                this.state = 6;
                // Offline mode ends the check with false before any request, leaving the current
                // premium flags unchanged.
                if (_offlinemode) {
                    this.state = 3;
                }
                continue;
            case 3:
                this.state = 6;
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 6:
                this.state = 7;
                continue;
            case 7:
                this.state = 70;
                // An empty key completes with false without touching premium state.
                if (_premkey.length() > 0) {
                    this.state = 9;
                } else {
                    this.state = 69;
                }
                continue;
            case 9:
                // Try the key as a lifetime license first
                this.state = 10;
                _logger._write("Checking Premium key ...");
                _j = new httpjob();
                _j._initialize(ba, "premium", functions.getObject());
                _j._poststring("https://vendor.example/wp-json/woo-license-keys/v1/activate", "store_code=STORE_CODE_PLACEHOLDER&license_key=" + Common.SmartStringFormatter("", (Object) (_premkey)) + "&sku=axPremiumLife");
                // WaitFor suspends the sub until _j raises jobdone; state 71 then takes the
                // finished job from result[0] and moves on to state 10.
                Common.WaitFor("jobdone", ba, this, (Object) (_j));
                this.state = 71;
                return;
            case 10:
                this.state = 67;
                if (_j._success) {
                    this.state = 12;
                } else {
                    this.state = 66;
                }
                continue;
            case 12:
                this.state = 13;
                _parser = new JSONParser();
                _parser.Initialize(_j._getstring());
                _r = new Map();
                _r = _parser.NextObject();
                continue;
            case 13:
                this.state = 49;
                // A response without an error key skips straight to state 49, which evaluates the
                // data object of this first response.
                if (_r.ContainsKey((Object) ("error"))) {
                    this.state = 15;
                }
                continue;
            case 15:
                this.state = 16;
                continue;
            case 16:
                this.state = 48;
                // Only an error value equal to true triggers the trial retry; any other error
                // value also falls through to state 49.
                if ((_r.Get((Object) ("error"))).equals((Object) (Common.True))) {
                    this.state = 18;
                }
                continue;
            case 18:
                // Not a lifetime license, retry as a trial license
                this.state = 19;
                _j = new httpjob();
                _j._initialize(ba, "premium", functions.getObject());
                _j._poststring("https://vendor.example/wp-json/woo-license-keys/v1/activate", "store_code=STORE_CODE_PLACEHOLDER&license_key=" + Common.SmartStringFormatter("", (Object) (_premkey)) + "&sku=axPremiumTrial");
                Common.WaitFor("jobdone", ba, this, (Object) (_j));
                this.state = 72;
                return;
            case 19:
                this.state = 47;
                if (_j._success) {
                    this.state = 21;
                } else {
                    this.state = 46;
                }
                continue;
            case 21:
                this.state = 22;
                _parser = new JSONParser();
                _parser.Initialize(_j._getstring());
                _r = new Map();
                _r = _parser.NextObject();
                continue;
            case 22:
                this.state = 29;
                if (_r.ContainsKey((Object) ("error"))) {
                    this.state = 24;
                }
                continue;
            case 24:
                this.state = 25;
                continue;
            case 25:
                this.state = 28;
                // An error on the trial request logs the server's errors entry and completes with
                // false without changing the premium flags.
                if ((_r.Get((Object) ("error"))).equals((Object) (Common.True))) {
                    this.state = 27;
                }
                continue;
            case 27:
                this.state = 28;
                Common.Log(BA.ObjectToString(_r.Get((Object) ("errors"))));
                _logger._write("checking Premium Key failed!");
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 28:
                this.state = 29;
                continue;
            case 29:
                this.state = 32;
                // Without a data object the response cannot be evaluated, so the check completes
                // with false.
                if (Common.Not(_r.ContainsKey((Object) ("data")))) {
                    this.state = 31;
                }
                continue;
            case 31:
                this.state = 32;
                _logger._write("checking Premium Key failed!");
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 32:
                this.state = 33;
                _root = new Map();
                // The data entry is wrapped as a Map so that its status and expire_date can be
                // read.
                _root.setObject((Map.MyMap) (_r.Get((Object) ("data"))));
                _status = BA.ObjectToString(_root.Get((Object) ("status")));
                continue;
            case 33:
                this.state = 44;
                if ((_status).equals("active")) {
                    this.state = 35;
                } else {
                    this.state = 43;
                }
                continue;
            case 35:
                this.state = 36;
                continue;
            case 36:
                this.state = 41;
                // A null expire_date marks a key with no expiry, stored as LIFETIME.
                if (_root.Get((Object) ("expire_date")) == null) {
                    this.state = 38;
                } else {
                    this.state = 40;
                }
                continue;
            case 38:
                this.state = 41;
                _premiumexpire = "LIFETIME";
                continue;
            case 40:
                this.state = 41;
                _premiumexpire = BA.ObjectToString(_root.Get((Object) ("expire_date")));
                continue;
            case 41:
                this.state = 44;
                _ispremium = Common.True;
                // A valid key is put into the settings, and _dopremiumstuff then starts the
                // features that the settings enable.
                _settings._put("PremiumKey", (Object) (_premkey));
                _logger._write("Premium Key is valid!");
                _dopremiumstuff();
                Common.ReturnFromResumableSub(this, (Object) (Common.True));
                return;
            case 43:
                this.state = 44;
                _premiumexpire = "";
                _ispremium = Common.False;
                _logger._write("Premium Key is invalid!");
                // An inactive key clears premium before _dopremiumstuff runs, so that call stops
                // every premium feature.
                _dopremiumstuff();
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 44:
                this.state = 47;
                continue;
            // A failed trial request clears the premium flags but does not call _dopremiumstuff.
            case 46:
                this.state = 47;
                _ispremium = Common.False;
                _premiumexpire = "";
                _logger._write("checking Premium Key failed!");
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 47:
                this.state = 48;
                continue;
            case 48:
                this.state = 49;
                continue;
            // States 49 to 64 repeat the evaluation of states 29 to 44, this time on the response
            // to the lifetime request.
            case 49:
                this.state = 52;
                if (Common.Not(_r.ContainsKey((Object) ("data")))) {
                    this.state = 51;
                }
                continue;
            case 51:
                this.state = 52;
                _logger._write("checking Premium Key failed!");
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 52:
                this.state = 53;
                _root = new Map();
                _root.setObject((Map.MyMap) (_r.Get((Object) ("data"))));
                _status = BA.ObjectToString(_root.Get((Object) ("status")));
                continue;
            case 53:
                this.state = 64;
                if ((_status).equals("active")) {
                    this.state = 55;
                } else {
                    this.state = 63;
                }
                continue;
            case 55:
                this.state = 56;
                continue;
            case 56:
                this.state = 61;
                if (_root.Get((Object) ("expire_date")) == null) {
                    this.state = 58;
                } else {
                    this.state = 60;
                }
                continue;
            case 58:
                this.state = 61;
                _premiumexpire = "LIFETIME";
                continue;
            case 60:
                this.state = 61;
                _premiumexpire = BA.ObjectToString(_root.Get((Object) ("expire_date")));
                continue;
            case 61:
                this.state = 64;
                _ispremium = Common.True;
                _settings._put("PremiumKey", (Object) (_premkey));
                _logger._write("Premium Key is valid!");
                _dopremiumstuff();
                Common.ReturnFromResumableSub(this, (Object) (Common.True));
                return;
            case 63:
                this.state = 64;
                _premiumexpire = "";
                _ispremium = Common.False;
                _logger._write("Premium Key is invalid!");
                _dopremiumstuff();
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 64:
                this.state = 67;
                continue;
            case 66:
                this.state = 67;
                _ispremium = Common.False;
                _premiumexpire = "";
                _logger._write("checking Premium Key failed!");
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 67:
                this.state = 70;
                continue;
            case 69:
                this.state = 70;
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 70:
                this.state = -1;
                continue;
            // Resume points after the two waits: each takes the finished job from result[0] and
            // continues with that job's success check.
            case 71:
                this.state = 10;
                _j = (httpjob) result[0];
                continue;
            case 72:
                this.state = 19;
                _j = (httpjob) result[0];
                continue;
            default:
                continue;
        }
    }
}
}

/**
 * Has no body; the jobs in this module are awaited with WaitFor, which hands the finished job to
 * the waiting sub.
 */
public static void _jobdone(httpjob _job) throws Exception {
}

/**
 * Starts the host version check; its wrapper completes with true when the remote version string
 * differs from the installed one.
 */
public static Common.ResumableSubWrapper _checkversion() throws Exception {
    ResumableSub_checkVersion rsub = new ResumableSub_checkVersion(null);
    rsub.resume(ba, null);
    return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_checkVersion extends BA.ResumableSub {
public ResumableSub_checkVersion(de.lannefen.functions parent) {
    this.parent = parent;
}
de.lannefen.functions parent;
httpjob _j = null;
String _branch = "";
String _remoteversion = "";
String _localversion = "";

@Override
public void resume(BA ba, Object[] result) throws Exception {
    while (true) {
        switch (state) {
            case -1:
                Common.ReturnFromResumableSub(this, null);
                return;
            case 0:
                this.state = 1;
                _j = new httpjob();
                _branch = "stable";
                continue;
            case 1:
                // The update channel follows the installed version
                this.state = 8;
                // nightly is checked before beta, so a version string that contains both selects
                // the nightly channel; any other string uses stable.
                if (_main._version.toLowerCase().contains("nightly")) {
                    this.state = 3;
                } else if (_main._version.toLowerCase().contains("beta")) {
                    this.state = 5;
                } else {
                    this.state = 7;
                }
                continue;
            case 3:
                this.state = 8;
                _branch = "nightly";
                continue;
            case 5:
                this.state = 8;
                _branch = "beta";
                continue;
            case 7:
                this.state = 8;
                _branch = "stable";
                continue;
            case 8:
                this.state = 9;
                _j._initialize(ba, "getAppList", functions.getObject());
                // The channel selects the remote version file, and the whole response body is
                // taken as the version.
                _j._download("https://vendor.example/lannefen/" + _branch + "/version");
                Common.WaitFor("jobdone", ba, this, (Object) (_j));
                this.state = 26;
                return;
            case 9:
                this.state = 25;
                if (_j._success) {
                    this.state = 11;
                } else {
                    this.state = 24;
                }
                continue;
            case 11:
                this.state = 12;
                _remoteversion = _j._getstring();
                // The job is released before the comparison because only the downloaded string is
                // still needed.
                _j._release();
                _localversion = _main._version;
                continue;
            case 12:
                this.state = 17;
                // The comparison is exact string equality, so any difference counts as an update,
                // an older remote version included.
                if ((_remoteversion).equals(_localversion) == false) {
                    this.state = 14;
                } else {
                    this.state = 16;
                }
                continue;
            case 14:
                this.state = 17;
                _hostupdateavailable = Common.True;
                continue;
            case 16:
                this.state = 17;
                _hostupdateavailable = Common.False;
                continue;
            case 17:
                this.state = 22;
                if (_hostupdateavailable) {
                    this.state = 19;
                } else {
                    this.state = 21;
                }
                continue;
            case 19:
                this.state = 22;
                Common.ReturnFromResumableSub(this, (Object) (Common.True));
                return;
            case 21:
                this.state = 22;
                _hostupdateavailable = Common.False;
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 22:
                this.state = 25;
                continue;
            // A failed download releases the job, clears the flag and completes with false.
            case 24:
                this.state = 25;
                _j._release();
                _hostupdateavailable = Common.False;
                Common.ReturnFromResumableSub(this, (Object) (Common.False));
                return;
            case 25:
                this.state = -1;
                continue;
            case 26:
                this.state = 9;
                _j = (httpjob) result[0];
                continue;
            default:
                continue;
        }
    }
}
}

/**
 * Returns true while any of the six busy flags is set, including the stopwatch flag and the sleep
 * mode flag of other modules.
 */
public static boolean _dontproceed() throws Exception {
    if (_gameactive || _issleeping || _audioactive || _stopuhr._isactive || _sleepmode._sleep_mode || _inmenu) {
        return Common.True;
    } else {
        return Common.False;
    }
}

/**
 * Applies the premium status to the optional integrations: with premium each one follows its own
 * setting, and without premium all are stopped.
 */
public static String _dopremiumstuff() throws Exception {
    if (_ispremium == Common.True) {
        // The network features are toggled only when online; in offline mode they keep their
        // current state, while the alarm clock is still started or stopped.
        if (Common.Not(_offlinemode)) {
            if (BA.ObjectToBoolean(_settings._get("FritzCaller"))) {
                _fritzbox._callmonitor(Common.True);
            } else {
                _fritzbox._callmonitor(Common.False);
            }
            if (BA.ObjectToBoolean(_settings._get("MQTTBroker"))) {
                _mqtt_broker._start();
            } else {
                _mqtt_broker._stop();
            }
            if (BA.ObjectToBoolean(_settings._get("YeeLightActive"))) {
                // _preventonnect is cleared before connecting and set before disconnecting, so it
                // follows the YeeLightActive setting.
                _yeelightcontroller._preventonnect = Common.False;
                _yeelightcontroller._connect();
            } else {
                _yeelightcontroller._preventonnect = Common.True;
                _yeelightcontroller._disconnect();
            }
            if (BA.ObjectToBoolean(_settings._get("PushOver"))) {
                _pushover._initialize();
            } else {
                _pushover._closeconnection();
            }
            if (BA.ObjectToBoolean(_settings._get("CloudActive"))) {
                _cloudconnection._startcloudconnection();
            } else {
                _cloudconnection._stopcloudconnection();
            }
        }
        if (BA.ObjectToBoolean(_settings._get("AlarmEnabled"))) {
            _alarmclock._start();
        } else {
            _alarmclock._stop();
        }
    } else {
        // Without premium every integration is stopped, regardless of the settings or offline
        // mode.
        _cloudconnection._stopcloudconnection();
        _fritzbox._callmonitor(Common.False);
        _yeelightcontroller._disconnect();
        _yeelightcontroller._preventonnect = Common.True;
        _pushover._closeconnection();
        _alarmclock._stop();
        _mqtt_broker._stop();
    }
    return "";
}

/**
 * Scales a byte count to the largest unit of 1024 that keeps the number at least 1, with up to two
 * decimals.
 */
public static String _formatfilesize(float _value) throws Exception {
    double _currentsize = 0;
    int _p = 0;
    String[] _s = new String[]{" Byte", " KB", " MB", " GB", " TB", " PB", " EB", " ZB", " YB"};
    // Zero is handled first because the logarithm of 0 gives no usable exponent.
    if (_value == 0) {
        return "0 Bytes";
    }
    // Negative sizes are shown by their magnitude; the sign is dropped.
    _value = (float) (Common.Abs(_value));
    // _p is the power of 1024 at or below the value: 1536 gives a base-1024 log of about 1.06, so
    // _p = 1, and 1536 / 1024 = 1.5 is shown as "1.5 KB"; 1048576 gives _p = 2 and "1 MB".
    _p = (int) (Common.Floor(Common.Logarithm(_value, 1024)));
    _currentsize = _value / Common.Power(1024, _p);
    return Common.NumberFormat(_currentsize, (int) (1), (int) (2)) + _s[_p];
}

/**
 * Formats the period from _uptime (milliseconds) to DateTime.Now as days, hours, minutes and
 * seconds, for example "2d 3H 4m 5s".
 */
public static String _getuptime() throws Exception {
    dateutils._period _diff = _dateutils._periodbetween(_uptime, DateTime.getNow());
    return BA.NumberToString(_diff.Days) + "d " + BA.NumberToString(_diff.Hours) + "H " + BA.NumberToString(_diff.Minutes) + "m " + BA.NumberToString(_diff.Seconds) + "s";
}

/**
 * Offline mode is read first because the license check depends on it. The check is started but not
 * awaited, so the web server starts while the request is pending, and the premium flags are set
 * once the response arrives.
 */
public static String _initialize() throws Exception {
    _offlinemode = BA.ObjectToBoolean(_settings._get("offlineMode"));
    if (Common.Not(_offlinemode)) {
        _checkpremiumkey(BA.ObjectToString(_settings._get("PremiumKey")));
    }
    _webserver._initialize();
    return "";
}

/**
 * Sets every global of this module to its default: counters zero, flags false, strings empty
 * except _webtheme, which starts as blue.
 */
public static String _process_globals() throws Exception {
    _textbuffer = "";
    _textlenght = 0;
    _availableupdates = (int) (0);
    _uptime = (long) (0);
    _commandsfromcloud = (int) (0);
    _webtheme = "blue";
    _mqttconnected = Common.False;
    _apirequests = (int) (0);
    _ispremium = Common.False;
    _premiumexpire = "";
    _hostupdateavailable = Common.False;
    _gameactive = Common.False;
    _issleeping = Common.False;
    _appupdates = new List();
    _audioactive = Common.False;
    _myip = "";
    _lastaccentresult = "";
    _lastaccentinput = "";
    _inmenu = Common.False;
    _offlinemode = Common.False;
    return "";
}

// Texts from outside (icon names, app texts and infos, login links) are escaped before going into a
// page's HTML.
static String escapeHtml(Object _o) throws Exception {
    // The ampersand is replaced first, so the entities produced by the later replacements are not
    // escaped again; "<a href='x'>" becomes "&lt;a href=&#39;x&#39;&gt;".
    return Common.SmartStringFormatter("", _o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
}

/**
 * Removes diacritics by decomposing the text and dropping combining marks; a repeated call with
 * the same text returns the cached result.
 */
public static String _removeaccents(String _s) throws Exception {
    JavaObject _n2 = null;
    String _n = "";
    StringBuilderWrapper _sb = null;
    // Reuse the cached result when the same text is requested again
    if (!_lastaccentinput.equals(_s)) {
        _lastaccentinput = _s;
        _n2 = new JavaObject();
        _n2.InitializeStatic("java.text.Normalizer");
        // NFD splits accented letters into a base letter followed by combining marks; for example,
        // é becomes e plus a combining acute accent.
        _n = BA.ObjectToString(_n2.RunMethod("normalize", new Object[]{(Object) (_s), (Object) ("NFD")}));
        _sb = new StringBuilderWrapper();
        _sb.Initialize();
        for (int _i = 0; _i <= _n.length() - 1; _i++) {
            // Each character is matched alone against the combining-marks block, and only
            // non-marks are kept, so Café becomes Cafe; characters without a decomposition, such
            // as ß, pass through unchanged.
            if (Regex.IsMatch("\\p{InCombiningDiacriticalMarks}", BA.ObjectToString(_n.charAt(_i))) == Common.False) {
                _sb.Append(BA.ObjectToString(_n.charAt(_i)));
            }
        }
        _lastaccentresult = _sb.ToString();
        return _lastaccentresult;
    } else {
        return _lastaccentresult;
    }
}

/**
 * Restarts the application in the background; it returns nothing, so callers cannot wait for it.
 */
public static void _restartawtrix() throws Exception {
    ResumableSub_restartLANNEFEN rsub = new ResumableSub_restartLANNEFEN(null);
    rsub.resume(ba, null);
}

public static class ResumableSub_restartLANNEFEN extends BA.ResumableSub {
public ResumableSub_restartLANNEFEN(de.lannefen.functions parent) {
    this.parent = parent;
}
de.lannefen.functions parent;
String _os = "";
AWTRobot _awt = null;
Shell _s = null;

@Override
public void resume(BA ba, Object[] result) throws Exception {
    while (true) {
        switch (state) {
            case -1:
                return;
            case 0:
                this.state = 1;
                // The two-second sleep runs first; on resume, state 9 reads the OS name and state
                // 1 then picks the restart method.
                Common.Sleep(ba, this, 2000);
                this.state = 9;
                return;
            case 1:
                this.state = 8;
                // win is checked before mac; Windows and macOS both relaunch the jar through the
                // robot library, and every other system restarts the service.
                if (_os.contains("win")) {
                    this.state = 3;
                } else if (_os.contains("mac")) {
                    this.state = 5;
                } else {
                    this.state = 7;
                }
                continue;
            case 3:
                this.state = 8;
                _awt = new AWTRobot();
                _awt.relaunchSelf("lannefen.jar", "");
                continue;
            case 5:
                this.state = 8;
                _awt = new AWTRobot();
                _awt.relaunchSelf("lannefen.jar", "");
                continue;
            case 7:
                // Other systems run as a systemd service
                this.state = 8;
                _s = new Shell();
                // Runs systemctl with the arguments restart lannefen; sh is the shell's event
                // name, and the timeout of -1 disables the time limit.
                _s.Initialize("sh", "systemctl", Common.ArrayToList(new Object[]{"restart", "lannefen"}));
                _s.Run(ba, (long) (-1));
                continue;
            case 8:
                this.state = -1;
                continue;
            case 9:
                this.state = 1;
                _os = Common.GetSystemProperty("os.name", "").toLowerCase();
                continue;
            default:
                continue;
        }
    }
}
}

/**
 * Updates the theme in memory and in the settings, then saves the settings so the choice persists.
 */
public static String _savethemecolor(String _c) throws Exception {
    _webtheme = _c;
    _settings._put("WebTheme", (Object) (_webtheme));
    _settings._save();
    return "";
}

public static String _tostring(int _data) throws Exception {
    return BA.NumberToString(_data);
}

/**
 * Starts the app update check. Its wrapper always completes with true, even after a failed request
 * or an exception, so callers read the outcome from _availableupdates and _appupdates.
 */
public static Common.ResumableSubWrapper _updates() throws Exception {
    ResumableSub_updates rsub = new ResumableSub_updates(null);
    rsub.resume(ba, null);
    return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

/**
 * State machine for the app update check, with a try/catch around the dispatch loop and two nested
 * loops driven by the index fields: group7 walks the server's app list and group24 walks the
 * installed plugins.
 */
public static class ResumableSub_updates extends BA.ResumableSub {
public ResumableSub_updates(de.lannefen.functions parent) {
    this.parent = parent;
}
de.lannefen.functions parent;
httpjob _j = null;
JSONParser _parser = null;
List _root = null;
Map _colroot = null;
String _name = "";
String _serverversion = "";
Object _item = null;
Map _infos = null;
BA.IterableList group7;
int index7;
int groupLen7;
BA.IterableList group24;
int index24;
int groupLen24;

@Override
public void resume(BA ba, Object[] result) throws Exception {
    while (true) {
        // An exception thrown in any state lands in the catch below; with catchState 25 the loop
        // resumes at the error handler instead of propagating.
        try {
            while (true) {
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        continue;
                    case 1:
                        this.state = 26;
                        this.catchState = 25;
                        this.state = 3;
                        continue;
                    case 3:
                        this.state = 4;
                        this.catchState = 25;
                        // The count and the list are reset before the request, so a failed check
                        // reports zero updates.
                        _availableupdates = (int) (0);
                        _appupdates.Initialize();
                        _j = new httpjob();
                        _j._initialize(ba, "", functions.getObject());
                        _j._download(_main._cloudserver + "/app?type=getAppList");
                        Common.WaitFor("jobdone", ba, this, _j);
                        this.state = 27;
                        return;
                    case 4:
                        this.state = 23;
                        if (_j._success) {
                            this.state = 6;
                        }
                        continue;
                    case 6:
                        this.state = 7;
                        _parser = new JSONParser();
                        _parser.Initialize(_j._getstring());
                        _root = new List();
                        _root = _parser.NextArray();
                        continue;
                    case 7:
                        this.state = 22;
                        _colroot = new Map();
                        // Outer loop over the server's app list (states 28 and 29); each entry is
                        // a map with a name and a version.
                        group7 = _root;
                        index7 = 0;
                        groupLen7 = group7.getSize();
                        this.state = 28;
                        continue;
                    case 9:
                        this.state = 10;
                        _name = BA.ObjectToString(_colroot.Get((Object) ("name")));
                        _serverversion = BA.ObjectToString(_colroot.Get((Object) ("version")));
                        continue;
                    case 10:
                        // Compare the server version with every installed app of that name
                        this.state = 21;
                        // Inner loop over the installed plugin names (states 30 and 31); a name
                        // listed twice is counted twice.
                        group24 = _main._pluginlist;
                        index24 = 0;
                        groupLen24 = group24.getSize();
                        this.state = 30;
                        continue;
                    case 12:
                        this.state = 13;
                        continue;
                    case 13:
                        this.state = 20;
                        if (_item.equals((Object) (_name))) {
                            this.state = 15;
                        }
                        continue;
                    case 15:
                        this.state = 16;
                        _infos = new Map();
                        _infos = _main._getplugininfos(_name);
                        continue;
                    case 16:
                        this.state = 19;
                        // Any difference between the installed AppVersion and the server version
                        // counts as an update; installed 1.2 against server 1.3 adds the name to
                        // _appupdates and raises the count by one.
                        if (Common.Not((_infos.Get((Object) ("AppVersion"))).equals((Object) (_serverversion)))) {
                            this.state = 18;
                        }
                        continue;
                    case 18:
                        this.state = 19;
                        _availableupdates = (int) (_availableupdates + 1);
                        _appupdates.Add(_item);
                        continue;
                    case 19:
                        this.state = 20;
                        continue;
                    case 20:
                        this.state = 31;
                        continue;
                    case 21:
                        this.state = 29;
                        continue;
                    case 22:
                        this.state = 23;
                        continue;
                    case 23:
                        this.state = 26;
                        _j._release();
                        Common.ReturnFromResumableSub(this, (Object) (Common.True));
                        return;
                    // Error handler: catchState is reset to 0 first so that an exception here
                    // propagates; the failure is logged and the sub still completes with true.
                    case 25:
                        this.state = 26;
                        this.catchState = 0;
                        _j._release();
                        Common.Log("Error while get app updates");
                        Common.Log(BA.ObjectToString(Common.LastException(ba)));
                        Common.ReturnFromResumableSub(this, (Object) (Common.True));
                        return;
                    case 26:
                        this.state = -1;
                        this.catchState = 0;
                        continue;
                    case 27:
                        this.state = 4;
                        _j = (httpjob) result[0];
                        continue;
                    case 28:
                        this.state = 22;
                        if (index7 < groupLen7) {
                            this.state = 9;
                            _colroot.setObject((Map.MyMap) (group7.Get(index7)));
                        }
                        continue;
                    case 29:
                        this.state = 28;
                        index7++;
                        continue;
                    case 30:
                        this.state = 21;
                        if (index24 < groupLen24) {
                            this.state = 12;
                            _item = group24.Get(index24);
                        }
                        continue;
                    case 31:
                        this.state = 30;
                        index24++;
                        continue;
                    default:
                        continue;
                }
            }
        } catch (Exception e) {
            // catchState 0 means no handler is active, so the exception goes to the caller.
            if (catchState == 0) {
                throw e;
            }
            state = catchState;
            // The exception is stored so that LastException in the handler state can log it.
            ba.setLastException(e);
        }
    }
}
}
}
