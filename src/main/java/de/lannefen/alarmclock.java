package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.Timer;

//The alarm clock (premium): rings at AlarmTime.
public class alarmclock {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.alarmclock", null);
	public static Timer _clock = new Timer();
	//The minute (counted from 1970) the alarm last rang, so that it rings once a day
	private static long _rang = -1;

	static
	{
		ba.loadHtSubs(alarmclock.class);
	}

	public static Class<?> getObject()
	{
		return alarmclock.class;
	}

	//Checks every second whether it is AlarmTime (hh:mm)
	public static String _start () throws Exception
	{
		_clock.Initialize(ba, "clock", 1000);
		_clock.setEnabled(true);
		return "";
	}

	public static String _stop () throws Exception
	{
		_clock.setEnabled(false);
		return "";
	}

	public static void _clock_tick () throws Exception
	{
		long now = DateTime.getNow();
		// The minute of the day, for example 07:30 gives 7 * 60 + 30 = 450. It is compared with
		// AlarmTime given as hh:mm.
		int minute = DateTime.GetHour(now) * 60 + DateTime.GetMinute(now);
		String[] time = settings._getstring("AlarmTime").split(":");
		// The tick runs every second. Without the check against _rang, a matching minute would
		// ring up to 60 times.
		if (time.length < 2 || minute != Integer.parseInt(time[0].trim()) * 60 + Integer.parseInt(time[1].trim()) || now / DateTime.TicksPerMinute == _rang)
			return;
		// Counted in whole minutes since 1970, so the same clock time on the next day passes the
		// check again.
		_rang = now / DateTime.TicksPerMinute;
		matrix._volumemp3((int) BA.ObjectToNumber(settings._get("AlarmVolume")));
		// AlarmIcon, AlarmFile and AlarmDuration are put in unquoted, so each stored value must
		// already be a JSON value.
		notification._addtonotifylist("{\"text\":\"ALARM\",\"force\":true,\"icon\":" + settings._getstring("AlarmIcon")
				+ ",\"soundfile\":" + settings._getstring("AlarmFile") + ",\"duration\":" + settings._getstring("AlarmDuration") + "}", false);
	}
}
