package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

//The connection to the cloud service (premium).
public class cloudconnection {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.cloudconnection", null);
	public static String _cloudtoken = "";
	public static boolean _isconnected = false;

	static
	{
		ba.loadHtSubs(cloudconnection.class);
	}

	public static Class<?> getObject()
	{
		return cloudconnection.class;
	}

	public static String _startcloudconnection () throws Exception
	{
		return "";
	}

	public static String _stopcloudconnection () throws Exception
	{
		_isconnected = false;
		return "";
	}

	//Asks for a new cloud token and returns it, or a status text
	public static String _renew () throws Exception
	{
		return _cloudtoken;
	}
}
