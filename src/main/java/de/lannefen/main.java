package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import plugins.PluginLoader;

//The start of the program and the app loop: one app per turn, for AppDuration seconds
public class main {
	
	private final static String APPLIST_NAME = "applist";

	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.main", null);
	public static String _version = "1.0";
	public static boolean _verbose = false;
	//Character code -> width in pixels, for characters narrower than the usual 4
	public static Map _charmap;
	public static String _cloudserver = "";
	public static int _matrixwidth = 32;
	public static PluginLoader _plugin;
	//The installed apps
	public static List _pluginlist;
	//The native apps in the loop, in order (an app may stand in it more than once)
	public static List _applist;
	public static int _activeapp = 0;
	public static String _globalappname = "";
	public static boolean _apppaused = false;
	public static boolean _isswitching = false;
	public static Timer _updatetimer;
	public static Timer _apptimer;
	public static Timer _ticktimer;

	static
	{
		ba.loadHtSubs(main.class);
	}

	public static Class<?> getObject()
	{
		return main.class;
	}

	public static void main(String[] args) throws Exception
	{
		//The log goes to the console and to logs.txt in the app folder, where the logs page reads it
		java.io.OutputStream console = System.out;
		// Opened in append mode, so logs.txt grows across runs.
		java.io.OutputStream logfile = new java.io.FileOutputStream(File.Combine(File.getDirApp(), "logs.txt"), true);
		// Both write forms are forwarded. The array form passes whole blocks instead of going byte
		// by byte. autoflush is on.
		System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
			public void write(int b) throws java.io.IOException {
				console.write(b);
				logfile.write(b);
			}
			public void write(byte[] b, int off, int len) throws java.io.IOException {
				console.write(b, off, len);
				logfile.write(b, off, len);
			}
		}, true));
		// Posted, so the start runs on the message loop once it is up. Any failure there ends the
		// program.
		BA.post(() -> {
			try {
				_appstart();
			} catch (Exception e) {
				e.printStackTrace();
				Common.ExitApplication();
			}
		});
		Common.StartMessageLoop(ba);
	}

	//Starts every module, the web server, the matrix link and the app loop
	public static String _appstart () throws Exception
	{
		// Every module's globals are made before any module is initialized, so initializers find
		// their objects.
		webserver._process_globals();
		settings._process_globals();
		logger._process_globals();
		functions._process_globals();
		notification._process_globals();
		drawing._process_globals();
		icondownloader._process_globals();
		mqtt_client._process_globals();
		mqtt_broker._process_globals();
		nodeserver._process_globals();
		oauthhelper._process_globals();
		pushover._process_globals();
		fritzbox._process_globals();
		sleepmode._process_globals();
		stopuhr._process_globals();
		telegrambot._process_globals();
		temporaryapp._process_globals();
		timerapp._process_globals();
		_process_globals();
		settings._initialize();
		logger._initialize();
		logger._write("Starting LANNEFEN " + _version);
		// Read once here. Analytics and the cloud connection use this value.
		_cloudserver = settings._getstring("CloudServer");
		functions._initialize();
		notification._initialize();
		temporaryapp._initialize();
		nodeserver._initialize();
		icondownloader._initialize();
		telegrambot._initialize();
		mqtt_client._initialize();
		_plugin.Initialize(ba, File.Combine(File.getDirApp(), "Apps"));
		// _pluginlist is still empty here, so every installed app is appended to _applist. A saved
		// applist then replaces that, so only a first start takes all apps in found order.
		_reloadplugins();
		if (File.Exists(File.getDirApp() + "/config", APPLIST_NAME))
			_applist = File.ReadList(File.getDirApp() + "/config", APPLIST_NAME);
		// Drops saved entries of uninstalled apps and writes the list back.
		_refreshapplist();
		oauthhelper._initialize();
		settings._savesettings();
		functions._uptime = DateTime.getNow();
		functions._myip = _localip();
		functions._webtheme = settings._getstring("WebTheme");
		_updatetimer.setEnabled(true);
		// The link opens after the app list is ready, just before the first app is shown.
		matrix._initialize();
		_changeapp(0, "", false);
		return "";
	}

	//The first IPv4 address of this host that is not the loopback, else 127.0.0.1
	private static String _localip () throws Exception
	{
		// The order is the platform's listing order. On a host with several interfaces, any
		// non-loopback IPv4 may come first.
		for (java.net.NetworkInterface n : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
			for (java.net.InetAddress a : java.util.Collections.list(n.getInetAddresses()))
				if (a instanceof java.net.Inet4Address && !a.isLoopbackAddress())
					return a.getHostAddress();
		return "127.0.0.1";
	}

	public static String _process_globals() throws Exception
	{
		_charmap = new Map();
		_charmap.Initialize();
		// These eight characters get width 2.
		for (char c : " .,:;!'|".toCharArray())
			_charmap.Put(Common.Asc(c), 2);
		_plugin = new PluginLoader();
		_pluginlist = new List();
		_pluginlist.Initialize();
		_applist = new List();
		_applist.Initialize();
		_updatetimer = new Timer();
		// The update timer fires hourly (3,600,000 ms), the app timer after 7 s per app, and the
		// tick every 100 ms.
		_updatetimer.Initialize(ba, "updatetimer", 3600000);
		_apptimer = new Timer();
		_apptimer.Initialize(ba, "apptimer", 7000);
		_ticktimer = new Timer();
		_ticktimer.Initialize(ba, "apptick", 100);
		return "";
	}

	//The info map an app gives (AppVersion, CoverIcon, isGame, howToPLay, oauth, ...)
	public static Map _getplugininfos (String name) throws Exception
	{
		Map infos = new Map();
		// An app that gives no map still yields an empty map, so Get on any key does not fail.
		infos.setObject(new Map.MyMap());
		Object o = _plugin.RunPlugin(name, "getInfos", null);
		if (o instanceof Map.MyMap)
			infos.setObject((Map.MyMap) o);
		return infos;
	}

	//Shows the app at the index of the loop (the queued notifications, then the apps of applist,
	//then the custom apps), or the app of that name
	public static String _changeapp (int index, String name, boolean flag) throws Exception
	{
		// Both timers stop first, so no tick or turn change runs during the switch.
		_isswitching = true;
		_apptimer.setEnabled(false);
		_ticktimer.setEnabled(false);
		//only the new turn's output reaches the matrix
		notification._stop();
		drawing._stop();
		_globalappname = "";
		functions._gameactive = false;
		// Temporary and node apps are added on every switch, before the loop count is taken.
		temporaryapp._addapps();
		nodeserver._addnodes();
		//sleep dims the matrix, waking brightens it again
		boolean wasasleep = sleepmode._sleep_mode;
		if (sleepmode._checksleep() != wasasleep)
			matrix._sendbrightness(sleepmode._sleep_mode);
		if (sleepmode._sleep_mode)
		{
			//during sleep the app SleepApp is shown when it is installed, else the blank matrix
			if (_pluginlist.IndexOf(settings._getstring("SleepApp")) >= 0)
				_showapp(settings._getstring("SleepApp"));
			else
			{
				matrix._clear();
				matrix._show();
			}
			// While asleep, each turn runs _changeapp again, which checks sleep anew.
			_apptimer.setEnabled(true);
		}
		else if (name.length() > 0)
		{
			//a game started from the arcade is played: it holds back other output and stays until
			//another app is chosen
			functions._gameactive = BA.ObjectToBoolean(_getplugininfos(name).Get("isGame"));
			//Next and Back go on from the chosen app
			if (_applist.IndexOf(name) >= 0)
				_activeapp = _applist.IndexOf(name);
			_showapp(name);
			// A game keeps the app timer off, as does a paused loop.
			_apptimer.setEnabled(!functions._gameactive && !_apppaused);
		}
		else if (notification._applistsize > 0)
		{
			notification._startnextapp();
		}
		else
		{
			List ids = new List();
			// A snapshot of the custom app IDs, in the map's key order.
			ids.setObject(new java.util.ArrayList<Object>(notification._customappmap.getObject().keySet()));
			// With count 0 the loop does not run, so there is no modulo by zero, and the timer
			// retries next turn.
			int count = _applist.getSize() + ids.getSize();
			//a disabled custom app gives its turn to the next entry at once; when no entry can be
			//shown, the loop waits a turn
			boolean shown = false;
			for (int i = 0; i < count && !shown; i++)
			{
				// The double modulo keeps the index in range for negative values. Back from index
				// 0 with count 5 gives ((-1 % 5) + 5) % 5 = 4, the last entry.
				_activeapp = (((index + i) % count) + count) % count;
				if (_activeapp < _applist.getSize())
				{
					_showapp(BA.ObjectToString(_applist.Get(_activeapp)));
					shown = true;
				}
				else
					shown = notification._callbyid((int) BA.ObjectToNumber(ids.Get(_activeapp - _applist.getSize())));
			}
			if (!shown)
				_apptimer.setEnabled(true);
		}
		_isswitching = false;
		// Delayed, so Switchfinish runs after the switch has returned.
		Common.CallSubDelayed(ba, stopuhr.getObject(), "Switchfinish");
		return "";
	}

	private static void _showapp (String name) throws Exception
	{
		_globalappname = name;
		_pause(false);
		// Draws the first frame at once instead of after the first 100 ms tick.
		_apptick_tick();
	}

	//Draws the next frame of the shown app
	public static void _apptick_tick () throws Exception
	{
		Object o = _plugin.RunPlugin(_globalappname, "tick", null);
		// Only a list of draw commands is drawn. Other results are ignored.
		if (o instanceof java.util.List)
		{
			List commands = new List();
			commands.setObject((java.util.List<Object>) o);
			drawing._singedraw(commands);
		}
	}

	public static void _apptimer_tick () throws Exception
	{
		_nextapp();
	}

	public static void _updatetimer_tick () throws Exception
	{
		_updateall(false);
	}

	public static String _nextapp () throws Exception
	{
		_changeapp(_activeapp + 1, "", false);
		return "";
	}

	public static String _previousapp () throws Exception
	{
		_changeapp(_activeapp - 1, "", false);
		return "";
	}

	//Pauses the app loop (True) or goes on with it (False)
	public static String _pause (boolean pause) throws Exception
	{
		// A user pause keeps the app timer off. The tick runs only while an app is shown.
		_apptimer.setEnabled(!pause && !_apppaused);
		_ticktimer.setEnabled(!pause && _globalappname.length() > 0);
		return "";
	}

	//Stops or resumes the switching to the next app
	public static String _pauseapp () throws Exception
	{
		_apppaused = !_apppaused;
		// Each call flips the pause.
		_apptimer.setEnabled(!_apppaused);
		return "";
	}

	public static String _resetapptimer () throws Exception
	{
		_apptimer.setEnabled(false);
		return "";
	}

	public static String _changeappduration (int seconds) throws Exception
	{
		// Multiplied as long. For example, 15 seconds gives 15000 ms.
		_apptimer.setInterval(seconds * 1000L);
		return "";
	}

	public static String _changetick (int ms) throws Exception
	{
		_ticktimer.setInterval(ms);
		return "";
	}

	//Sends "update" to every installed app; completes with True
	public static Common.ResumableSubWrapper _updateall (boolean force) throws Exception
	{
		// A copy, so changes to _pluginlist while an update waits for a token leave this run
		// unchanged.
		return _update(new java.util.ArrayList<Object>(_pluginlist.getObject()));
	}

	//Sends "update" to one app; completes with True. An app just installed is loaded, joins the loop and gets its login
	public static Common.ResumableSubWrapper _updatebyname (String name, boolean force) throws Exception
	{
		// An unknown name reloads the Apps folder. The update is sent to the name even if it is
		// still not installed.
		if (_pluginlist.IndexOf(name) < 0)
		{
			_reloadplugins();
			_refreshapplist();
			oauthhelper._addapp(name);
		}
		return _update(java.util.List.of(name));
	}

	private static Common.ResumableSubWrapper _update (java.util.List<Object> apps) throws Exception
	{
		ResumableSub_Update rsub = new ResumableSub_Update(apps);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	//Sends "update" to each app in turn; an app with an OAuth login first gets its token, handed on
	//with the update as "token"
	public static class ResumableSub_Update extends BA.ResumableSub {
		java.util.List<Object> apps;
		int i = 0;

		public ResumableSub_Update(java.util.List<Object> apps) {
			this.apps = apps;
		}

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			// On the resume after a token wait, the waiting app gets its update with the token,
			// and i moves past it.
			if (state == 1)
				_plugin.RunPlugin(BA.ObjectToString(apps.get(i++)), "update", Common.createMap(new Object[] {"token", result[0]}));
			for (; i < apps.size(); i++)
			{
				String app = BA.ObjectToString(apps.get(i));
				if (oauthhelper._oauthmap.ContainsKey(app))
				{
					// The loop goes on from the same app after the token arrives.
					state = 1;
					Common.WaitFor("complete", ba, this, oauthhelper._gettoken(app));
					return;
				}
				_plugin.RunPlugin(app, "update", null);
			}
			Common.ReturnFromResumableSub(this, true);
		}
	}

	public static String _clearapplist () throws Exception
	{
		_applist.Clear();
		return "";
	}

	public static String _addtoapplist (String name) throws Exception
	{
		_applist.Add(name);
		return "";
	}

	//Loads new apps from the Apps folder; a newly installed app joins the loop
	public static String _reloadplugins () throws Exception
	{
		List before = _pluginlist;
		_plugin.CheckForNewPlugins();
		_pluginlist = _plugin.GetAvailablePlugins();
		for (int i = 0; i < _pluginlist.getSize(); i++)
			if (before.IndexOf(_pluginlist.Get(i)) < 0)
				_applist.Add(_pluginlist.Get(i));
		return "";
	}

	//Drops uninstalled apps from the loop and saves it
	public static String _refreshapplist () throws Exception
	{
		// Removed from the back, so RemoveAt does not shift entries that are still to be checked.
		for (int i = _applist.getSize() - 1; i >= 0; i--)
			if (_pluginlist.IndexOf(_applist.Get(i)) < 0)
				_applist.RemoveAt(i);
		File.WriteList(File.getDirApp() + "/config", APPLIST_NAME, _applist);
		return "";
	}
}
