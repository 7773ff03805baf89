package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

//Usage statistics sent to the cloud server while the setting Analytics is on.
public class analytic {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.analytic", null);
	//The public IP of this host, sent along with icon and animation requests
	public static String _publicip = "";

	static
	{
		ba.loadHtSubs(analytic.class);
	}

	public static Class<?> getObject()
	{
		return analytic.class;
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
