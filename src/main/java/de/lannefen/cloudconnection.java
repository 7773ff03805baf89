/*
 * Keeps a web socket to the cloud server open, with a token that identifies this host. The token
 * is taken from memory first, then from config/CloudToken, and otherwise is made new and saved.
 * The connected and closed events keep _isconnected. Each text message is counted and run through
 * basics._dojob, and its answer is sent back on the same socket once it completes.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;
import anywhersoftware.b4j.objects.WebSocketClientWrapper;

//The connection to the cloud service (premium): a web socket to the cloud server, over which
//commands in the basics form arrive; each is counted, run and answered.
public class cloudconnection {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.cloudconnection", null);
	public static String _cloudtoken = "";
	public static boolean _isconnected = false;
	public static WebSocketClientWrapper _socket = new WebSocketClientWrapper();
	//The token is kept in config/CloudToken until it is revoked
	private final static String TOKEN_FILE = "CloudToken";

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
		if (_cloudtoken.length() == 0)
			_cloudtoken = File.Exists(File.getDirApp() + "/config", TOKEN_FILE) ? File.ReadString(File.getDirApp() + "/config", TOKEN_FILE).trim() : _newtoken();
		_socket.Initialize(ba, "cloud");
		// replaceFirst turns the http or https scheme into ws or wss. The token then goes in the
		// query as /cloud?token=<token>.
		_socket.Connect(main._cloudserver.replaceFirst("^http", "ws") + "/cloud?token=" + _cloudtoken);
		return "";
	}

	public static String _stopcloudconnection () throws Exception
	{
		if (_socket.getConnected())
			_socket.Close();
		_isconnected = false;
		return "";
	}

	//Makes a new cloud token and connects with it; answers the token
	public static String _renew () throws Exception
	{
		_cloudtoken = _newtoken();
		// Only a live connection is reopened; otherwise the new token is used at the next start.
		if (_isconnected)
		{
			_stopcloudconnection();
			_startcloudconnection();
		}
		return _cloudtoken;
	}

	private static String _newtoken () throws Exception
	{
		String token = java.util.UUID.randomUUID().toString();
		File.WriteString(File.getDirApp() + "/config", TOKEN_FILE, token);
		return token;
	}

	public static void _cloud_connected () throws Exception
	{
		_isconnected = true;
		logger._write("Connected to the cloud");
	}

	public static void _cloud_closed (String reason) throws Exception
	{
		_isconnected = false;
	}

	public static void _cloud_textmessage (String command) throws Exception
	{
		functions._commandsfromcloud = functions._commandsfromcloud + 1;
		new ResumableSub_Command(command).resume(ba, null);
	}

	public static class ResumableSub_Command extends BA.ResumableSub {
		String command;

		public ResumableSub_Command(String command) {
			this.command = command;
		}

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			// The first call waits for the command's answer; the second call carries it in
			// result[0] and sends it. A command whose JSON fails to parse throws in the first
			// call, and nothing is sent.
			if (state == 0) {
				state = 1;
				Common.WaitFor("complete", ba, this, basics._dojob(command));
				return;
			}
			_socket.SendText((String) result[0]);
		}
	}
}
