/*
 * Shows a countdown alarm on the matrix, with all state held in static fields shared by every
 * call. _settimer reads the settings map, checks an hh:mm:ss duration and starts the one-shot
 * timer _tim, whose expiry runs _timer_tick. That tick pauses notifications, drawing and main,
 * optionally plays a sound, starts _alarm at one second and draws the first frame at once. Each
 * _alarm_tick flashes the text by swapping background and text colours and counts frames in
 * _alarmcount; past _count it stops, notifications resume and main returns to its active app.
 * _stoptimer cancels the countdown and, once the alarm has begun, unpauses main.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;

public class timerapp {
	public static timerapp mostCurrent = new timerapp();
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.timerapp", null);
	static {
		// Registers this module's methods for event dispatch; under a shell runtime it also raises
		// the SHELL and CREATE events for this module.
		ba.loadHtSubs(timerapp.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.timerapp", ba);
		}
	}
	public static Common __c = null;
	public static anywheresoftware.b4a.objects.Timer _tim = null;
	public static anywheresoftware.b4a.objects.Timer _alarm = null;
	/**
	 * Phase of the next frame: true draws a _color background with black text, false a black
	 * background with coloured text.
	 */
	public static boolean _switch = false;
	/**
	 * Red, green and blue values; _alarm_tick reads indices 0 to 2, so at least three entries are
	 * needed.
	 */
	public static anywheresoftware.b4a.objects.collections.List _color = null;
	public static String _text = "";
	public static int _soundfile = 0;
	public static int _count = 0;
	/**
	 * Counts frames drawn since _timer_tick reset it; a positive value also tells _stoptimer that
	 * the alarm has started.
	 */
	public static int _alarmcount = 0;
	public static b4j.example.dateutils _dateutils = null;
	public static de.lannefen.main _main = null;
	public static de.lannefen.settings _settings = null;
	public static de.lannefen.icondownloader _icondownloader = null;
	public static de.lannefen.matrix _matrix = null;
	public static de.lannefen.sleepmode _sleepmode = null;
	public static de.lannefen.alarmclock _alarmclock = null;
	public static de.lannefen.analytic _analytic = null;
	public static de.lannefen.api_settings _api_settings = null;
	public static de.lannefen.basics _basics = null;
	public static de.lannefen.cloudconnection _cloudconnection = null;
	public static de.lannefen.compareobject _compareobject = null;
	public static de.lannefen.drawing _drawing = null;
	public static de.lannefen.fritzbox _fritzbox = null;
	public static de.lannefen.functions _functions = null;
	public static de.lannefen.httputils2service _httputils2service = null;
	public static de.lannefen.logger _logger = null;
	public static de.lannefen.mqtt_broker _mqtt_broker = null;
	public static de.lannefen.mqtt_client _mqtt_client = null;
	public static de.lannefen.nodeserver _nodeserver = null;
	public static de.lannefen.notification _notification = null;
	public static de.lannefen.oauthhelper _oauthhelper = null;
	public static de.lannefen.periphery _periphery = null;
	public static de.lannefen.polling _polling = null;
	public static de.lannefen.pushover _pushover = null;
	public static de.lannefen.stopuhr _stopuhr = null;
	public static de.lannefen.telegrambot _telegrambot = null;
	public static de.lannefen.temporaryapp _temporaryapp = null;
	public static de.lannefen.webserver _webserver = null;
	public static de.lannefen.webutils _webutils = null;
	public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
	public static de.lannefen.b4xcollections _b4xcollections = null;
	public static Class<?> getObject() {
		return timerapp.class;
	}
	public static String  _alarm_tick() throws Exception{
		if (_switch==true) {
			mostCurrent._matrix._fill(new int[]{(int)(BA.ObjectToNumber(_color.Get((int)(0)))),(int)(BA.ObjectToNumber(_color.Get((int)(1)))),(int)(BA.ObjectToNumber(_color.Get((int)(2))))});
			// Centres the text at 4 pixels per character: on a 32-pixel-wide matrix, "TIMER" (5
			// characters) starts at x = 16 - 10 = 6.
			mostCurrent._matrix._drawtext(_text,(int)((mostCurrent._main._matrixwidth/2.00)-((_text.length()*4)/2.00)),(int)(1),new int[]{(int)(0),(int)(0),(int)(0)});
		}
		else {
			mostCurrent._matrix._fill(new int[]{(int)(0),(int)(0),(int)(0)});
			mostCurrent._matrix._drawtext(_text,(int)((mostCurrent._main._matrixwidth/2.00)-((_text.length()*4)/2.00)),(int)(1),new int[]{(int)(BA.ObjectToNumber(_color.Get((int)(0)))),(int)(BA.ObjectToNumber(_color.Get((int)(1)))),(int)(BA.ObjectToNumber(_color.Get((int)(2))))});
		}
		mostCurrent._matrix._show();
		_switch = anywheresoftware.b4a.keywords.Common.Not(_switch);
		_alarmcount++;
		// _timer_tick resets the counter and calls this once directly, so with the default _count
		// of 5 the counter passes 5 on the sixth frame (the direct call plus five ticks) and the
		// alarm ends.
		if (_alarmcount>_count) {
			_alarm.setEnabled(false);
			// notifications go on; the change below then starts the timers of the app it shows
			mostCurrent._notification._pause(false);
			mostCurrent._main._changeapp(mostCurrent._main._activeapp,"",false);
		}
		return "";
	}
	public static String  _process_globals() throws Exception{
		_tim = new anywheresoftware.b4a.objects.Timer();
		_alarm = new anywheresoftware.b4a.objects.Timer();
		_switch = false;
		_color = new anywheresoftware.b4a.objects.collections.List();
		_text = "";
		_soundfile = 0;
		_count = 0;
		_alarmcount = 0;
		return "";
	}
	public static boolean  _settimer(anywheresoftware.b4a.objects.collections.Map _setting) throws Exception{
		String _t = "";
		String[] _ar = null;
		int _sec = 0;
		try {
			// Re-initialised on every call so colours from an earlier timer don't carry over;
			// without a "color" key the alarm is red (255, 0, 0).
			_color.Initialize();
			_t = BA.ObjectToString(_setting.Get((Object)("timer")));
			if (_setting.ContainsKey((Object)("color"))) {
				_color.setObject((java.util.List)(_setting.Get((Object)("color"))));
			}else {
				_color.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new int[]{(int)(255),(int)(0),(int)(0)}));
			}
			// Missing keys fall back to 5 flashes, the text TIMER and sound 0, which _timer_tick
			// treats as silent; these fields are set before the duration check, so a rejected
			// timer string still replaces them.
			if (_setting.ContainsKey((Object)("count"))) {
				_count = (int)(BA.ObjectToNumber(_setting.Get((Object)("count"))));
			}else {
				_count = (int)(5);
			}
			if (_setting.ContainsKey((Object)("text"))) {
				_text = BA.ObjectToString(_setting.Get((Object)("text")));
			}else {
				_text = "TIMER";
			}
			if (_setting.ContainsKey((Object)("soundfile"))) {
				_soundfile = (int)(BA.ObjectToNumber(_setting.Get((Object)("soundfile"))));
			}else {
				_soundfile = (int)(0);
			}
			// the timer value must be given as hh:mm:ss
			if (!Regex.IsMatch("[0-9]{2}:[0-9]{2}:[0-9]{2}",_t)) {
				return false;
			}
			_ar = Regex.Split(":",_t);
			// Converts to seconds, e.g. "00:01:30" gives 0*3600 + 1*60 + 30 = 90, so the timer
			// fires after 90000 ms; two digits per part cap it at 99:99:99 = 362439 s.
			_sec = (int)(Double.parseDouble(_ar[(int)(0)]))*3600+(int)(Double.parseDouble(_ar[(int)(1)]))*60+(int)(Double.parseDouble(_ar[(int)(2)]));
			// The prefix "timer" routes expiry to _timer_tick.
			_tim.Initialize(ba,"timer",(long)(_sec*1000));
			_tim.setEnabled(anywheresoftware.b4a.keywords.Common.True);
			return anywheresoftware.b4a.keywords.Common.True;
		}
		catch (Exception e) {
			// Any exception, such as a colour value that is not a list, is recorded and reported
			// as false.
			ba.setLastException(e);
			return anywheresoftware.b4a.keywords.Common.False;
		}
	}
	public static String  _showit_tick() throws Exception{
		return "";
	}
	public static String  _stoptimer() throws Exception{
		_tim.setEnabled(anywheresoftware.b4a.keywords.Common.False);
		// The alarm and main are only touched after _timer_tick has run and made _alarmcount
		// positive.
		if (_alarmcount>0) {
			mostCurrent._main._pause(anywheresoftware.b4a.keywords.Common.False);
			_alarm.setEnabled(anywheresoftware.b4a.keywords.Common.False);
		}
		return "";
	}
	public static String  _timer_tick() throws Exception{
		mostCurrent._notification._pause(anywheresoftware.b4a.keywords.Common.True);
		mostCurrent._drawing._stop();
		_alarmcount = (int)(0);
		// Disabling _tim makes the countdown fire only once.
		_tim.setEnabled(anywheresoftware.b4a.keywords.Common.False);
		// Re-initialised each time with the prefix "alarm", so its one-second ticks reach
		// _alarm_tick.
		_alarm.Initialize(ba,"alarm",(long)(1000));
		mostCurrent._main._pause(anywheresoftware.b4a.keywords.Common.True);
		_alarm.setEnabled(anywheresoftware.b4a.keywords.Common.True);
		if (_soundfile>0) {
			mostCurrent._matrix._playmp3(_soundfile);
		}
		// Draws the first frame now rather than a second later on the first tick.
		_alarm_tick();
		return "";
	}
}
