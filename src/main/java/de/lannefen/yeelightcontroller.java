package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.SocketWrapper;

//Controls the lamp at YeeLightIP (premium).
public class yeelightcontroller {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.yeelightcontroller", null);
	//True while a connection must not be opened
	public static boolean _preventonnect = false;
	public static SocketWrapper _lamp = new SocketWrapper();

	static
	{
		ba.loadHtSubs(yeelightcontroller.class);
	}

	public static Class<?> getObject()
	{
		return yeelightcontroller.class;
	}

	//Connects to the lamp's LAN control port
	public static String _connect () throws Exception
	{
		// Does nothing while _preventonnect is set or a connection is open, so repeated calls
		// never open a second socket.
		if (_preventonnect || _lamp.getConnected())
			return "";
		// The event prefix "lamp" routes the result of Connect to _lamp_connected.
		_lamp.Initialize("lamp");
		// Port 55443, with the attempt ending after 5000 ms.
		_lamp.Connect(ba, settings._getstring("YeeLightIP"), 55443, 5000);
		return "";
	}

	public static void _lamp_connected (boolean success) throws Exception
	{
		logger._write(success ? "Connected to the YeeLight lamp" : "YeeLight lamp not reachable");
	}

	public static String _disconnect () throws Exception
	{
		if (_lamp.getConnected())
			_lamp.Close();
		return "";
	}

	//Starts a colour flow (a flow expression) on the lamp, repeated the given number of times
	public static String _setcolorflow (int repeat, String effect) throws Exception
	{
		// Without a connection the command is dropped without any message.
		if (!_lamp.getConnected())
			return "";
		// Quotes are stripped from effect so it cannot end the JSON string. Each command is one
		// JSON line ended by CRLF.
		String command = "{\"id\":1,\"method\":\"start_cf\",\"params\":[" + repeat + ",0,\"" + effect.replace("\"", "") + "\"]}\r\n";
		_lamp.getOutputStream().write(command.getBytes("UTF8"));
		_lamp.getOutputStream().flush();
		return "";
	}
}
