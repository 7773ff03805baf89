/*
 * Decides from the settings SleepMode, SleepStart and SleepEnd whether the current time lies in
 * the sleep window and keeps the answer in _sleep_mode; settings._savesettings calls it to pick
 * the brightness. Times are "HH:MM" texts compared as seconds since midnight.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;

import b4j.example.dateutils;

public class sleepmode {
	
	public static sleepmode mostCurrent = new sleepmode();
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.sleepmode", null);
	public static Common __c;
	/**
	 * Result of the latest _checksleep call, false until then.
	 */
	public static boolean _sleep_mode;
	public static dateutils _dateutils;
	public static main _main;
	public static settings _settings;
	public static icondownloader _icondownloader;
	public static matrix _matrix;
	public static alarmclock _alarmclock;
	public static analytic _analytic;
	public static api_settings _api_settings;
	public static basics _basics;
	public static cloudconnection _cloudconnection;
	public static compareobject _compareobject;
	public static drawing _drawing;
	public static fritzbox _fritzbox;
	public static functions _functions;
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

	static
	{
		ba.loadHtSubs(sleepmode.class);
		if (ba.getClass().getName().endsWith("ShellBA"))
		{
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.sleepmode", ba);
		}
	}

	public static Class<?> getObject()
	{
		return sleepmode.class;
	}
	
	//Prüft ob die aktuelle Uhrzeit im Schlafzeitraum liegt (auch über Mitternacht)
	public static boolean _checksleep () throws Exception
	{
        // With SleepMode off the times are never read and the result is false.
        boolean DoSleep = BA.ObjectToBoolean(settings._get("SleepMode")); //Check if sleep mode is on
		if (DoSleep){
			String[] StartTime = Regex.Split(":", BA.ObjectToString(settings._get("SleepStart")));
			String[] EndTime = Regex.Split(":", BA.ObjectToString(settings._get("SleepEnd")));
			long now = DateTime.getNow();
			int h = DateTime.GetHour(now);
			int m = DateTime.GetMinute(now);
			int s = DateTime.GetSecond(now);
			int VarCurT = 0;
			int VarStart = 0;
			int VarEnd = 0;
			// Seconds since midnight, e.g. 14:05:30 gives 50400 + 300 + 30 = 50730.
			VarCurT = VarCurT + h * 3600;
			VarCurT = VarCurT + m * 60;
			VarCurT = VarCurT + s;
			// Start and end use hours and minutes only, e.g. 22:00 gives 79200.
			VarStart = (int) (VarStart + Double.parseDouble(StartTime[0])*3600);
			VarStart = (int) (VarStart + Double.parseDouble(StartTime[1])*60);
			VarEnd =  (int) (VarEnd + Double.parseDouble(EndTime[0])*3600);	
			VarEnd = (int) (VarEnd + Double.parseDouble(EndTime[1])*60);
			// Same-day window with both ends included: for 08:00 to 12:00, 12:00:00 counts but
			// 12:00:01 does not.
			if (VarStart < VarEnd)
			{
				if (VarCurT >= VarStart &&  VarCurT <= VarEnd)
				{
					_sleep_mode = true;
					return _sleep_mode;
				}
			}
			else
			{
				// Window across midnight, e.g. 22:00 to 06:30 (79200, 23400): 23:15 is 83700 and
				// matches, 07:00 is 25200 and does not. Equal start and end fall here and match at
				// every time.
				if (VarCurT >= VarStart  ||  VarCurT <= VarEnd)
				{
					_sleep_mode = true;
					return _sleep_mode;
				}
			}
		} else {
		    _sleep_mode = false;
	        return false;
		}	
		// Reached when the time lies outside the window.
		_sleep_mode = false;
		return false;
	}

	public static String _process_globals() throws Exception
	{
		_sleep_mode = false;
		return "";
	}

}
