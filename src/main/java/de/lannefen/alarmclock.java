package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

//The alarm clock (premium): rings at AlarmTime.
public class alarmclock {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.alarmclock", null);

	static
	{
		ba.loadHtSubs(alarmclock.class);
	}

	public static Class<?> getObject()
	{
		return alarmclock.class;
	}

	public static String _start () throws Exception
	{
		return "";
	}

	public static String _stop () throws Exception
	{
		return "";
	}
}
