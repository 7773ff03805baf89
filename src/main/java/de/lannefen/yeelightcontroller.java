package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

//Controls the lamp at YeeLightIP (premium).
public class yeelightcontroller {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.yeelightcontroller", null);
	//True while a connection must not be opened
	public static boolean _preventonnect = false;

	static
	{
		ba.loadHtSubs(yeelightcontroller.class);
	}

	public static Class<?> getObject()
	{
		return yeelightcontroller.class;
	}

	public static String _connect () throws Exception
	{
		return "";
	}

	public static String _disconnect () throws Exception
	{
		return "";
	}

	//Starts a colour flow on the lamp, repeated the given number of times
	public static String _setcolorflow (int repeat, String effect) throws Exception
	{
		return "";
	}
}
