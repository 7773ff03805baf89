package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

//Usage statistics, sent to the cloud server (<CloudServer>/analytic) while the setting Analytics is
//on: the host reports itself (an ID of its own and the program version) when it starts and leaves
//when it stops. Each answer tells the host's public IP, which icon and animation requests carry.
public class analytic {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.analytic", null);
	//The public IP of this host, sent along with icon and animation requests
	public static String _publicip = "";
	//Whether this host is reported (Analytics on)
	public static boolean _active = false;
	private final static String ID_FILE = "AnalyticID";

	static
	{
		ba.loadHtSubs(analytic.class);
	}

	public static Class<?> getObject()
	{
		return analytic.class;
	}

	//Called on every settings save with Analytics on: reports this host once
	public static String _start () throws Exception
	{
		// Repeated saves with Analytics on send "start" only once, until _stop clears the flag.
		if (!_active)
		{
			_active = true;
			_send("start");
		}
		return "";
	}

	//Called on every settings save with Analytics off: takes this host off the statistics when it
	//was reported; otherwise only asks for the public IP (no usage data), once
	public static String _stop () throws Exception
	{
		if (_active)
		{
			_active = false;
			// A "stop" is sent only for a host that sent "start".
			_send("stop");
		}
		else if (_publicip.length() == 0)
		{
			_send("ip");
		}
		return "";
	}

	private static void _send (String reqType) throws Exception
	{
		Map m = new Map();
		m.Initialize();
		m.Put("reqType", reqType);
		// An "ip" request carries no ID and no version, so it adds nothing to the statistics.
		if (!reqType.equals("ip"))
		{
			m.Put("id", _hostid());
			m.Put("version", main._version);
		}
		JSONParser.JSONGenerator g = new JSONParser.JSONGenerator();
		g.Initialize(m);
		httpjob j = new httpjob();
		j._initialize(ba, "analytic", analytic.getObject());
		j._poststring(main._cloudserver + "/analytic", g.ToString());
		j._getrequest().SetContentType("application/json");
	}

	//The answer is {"ip": <public IP>}
	public static void _jobdone (httpjob j) throws Exception
	{
		try
		{
			if (j._success)
			{
				JSONParser p = new JSONParser();
				p.Initialize(j._getstring());
				// Only a successful answer changes _publicip. A failed or unparsable one leaves
				// the previous IP and is logged.
				_publicip = BA.ObjectToString(p.NextObject().Get("ip"));
			}
			else if (main._verbose)
			{
				logger._write("Analytics: " + j._errormessage);
			}
		}
		catch (Exception e)
		{
			logger._write("Analytics: " + e);
		}
		// Released on every path, including after a parse error.
		j._release();
	}

	//This host's ID, made once and kept in config/AnalyticID
	private static String _hostid () throws Exception
	{
		String dir = File.Combine(File.getDirApp(), "config");
		// The ID is made on the first call only. MakeDir runs first because the config folder may
		// not exist yet.
		if (!File.Exists(dir, ID_FILE))
		{
			File.MakeDir(File.getDirApp(), "config");
			File.WriteString(dir, ID_FILE, java.util.UUID.randomUUID().toString());
		}
		// trim keeps a line break added to the file out of the ID.
		return File.ReadString(dir, ID_FILE).trim();
	}
}
