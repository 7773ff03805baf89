/*
 * Keeps the program's settings in the map _kvs, stored as a key-value file named Settings in the
 * config folder of the app directory, with defaults read from settings.txt in the assets.
 * _initialize needs _zip from _process_globals, and getters can only fill missing keys from the
 * defaults once _initialize has loaded them. _get and _getstring add a missing key and write the
 * file at once, while _put changes memory only until _save runs. _savesettings pushes the current
 * values into main, matrix, analytic and DateTime, then saves.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;

import b4j.example.dateutils;

import flm.b4a.archiver.ArchiverForB4A;

public class settings {
	
	private final static String SETTINGS_NAME = "Settings";
	private final static String SETTINGS_FOLDER = "config";

	public static settings mostCurrent = new settings();
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.settings", null);
	public static Common __c;
	/**
	 * Live values; _initialize replaces this map, and every getter, _put and _save work on that
	 * replacement.
	 */
	public static Map _kvs;
	public static ArchiverForB4A _zip;
	/**
	 * Defaults used to fill missing or empty keys and by _reset.
	 */
	public static Map _defaulsettings;
	public static dateutils _dateutils;
	public static main _main;
	public static icondownloader _icondownloader;
	public static matrix _matrix;
	public static sleepmode _sleepmode;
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
		// Registers this module's subs with the runtime; the two events are raised only when the
		// BA class name ends with ShellBA.
		ba.loadHtSubs(settings.class);
		if (ba.getClass().getName().endsWith("ShellBA"))
		{
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.settings", ba);
		}
	}

	public static Class<?> getObject()
	{
		return settings.class;
	}

	/**
	 * Copies the default for key into _kvs and rewrites the whole file; a key the defaults lack
	 * changes nothing and writes nothing.
	 */
	public static String _addkey (String key) throws Exception
	{
		if (_defaulsettings.ContainsKey(key))
		{
			_kvs.Put(key, _defaulsettings.Get(key));
			File.WriteMap(File.getDirApp() + "/" + SETTINGS_FOLDER, SETTINGS_NAME, _kvs);
		}
		return "";
	}
	
	/**
	 * Same as _addkey but without writing, so _initialize can fill many keys and write the file
	 * once.
	 */
	public static String _addkeywosave (String key) throws Exception
	{
		if (_defaulsettings.ContainsKey(key))
		{
			_kvs.Put(key, _defaulsettings.Get(key));
		}
		return "";
	}
	
	//Prüft ob ein Key in den Settings vorhanden ist
	public static Object _containskey (String key) throws Exception
	{
		if (_kvs.ContainsKey(key)) {
			return true;
		} else {
			// A missing key is only logged here, not added from the defaults.
			Common.Log("Missing settingskey: " + key);
			return false;
		}
	}
	
	//Exportiert die Settings und gibt sie als Map zurück
	public static Map _export () throws Exception
	{
		// The result is a new map, so callers can change it without touching _kvs; the value
		// objects themselves are shared.
		Object key = null;
		Map download_settings;
		download_settings = new Map();
		download_settings.Initialize();
		//Settings zu download Map zuweisen
		BA.IterableList l = _kvs.Keys();
		for (int i = 0; i < l.getSize(); i++)
		{
			key = l.Get(i);
			download_settings.Put(key, _kvs.Get(key));
		}
		return download_settings;
	}
	
	//Liest den Wert eines Settingskeys, fehlende Keys werden aus den Standardwerten ergänzt
	public static Object _get (String Key) throws Exception
	{
		// On a miss, _addkey stores and saves the default; a key the defaults also lack returns
		// Integer 0 without being stored, and any exception also returns 0.
		try {
			if (settings._kvs.ContainsKey(Key)) {
				return settings._kvs.Get(Key);
			}
			else
			{
				Common.Log("Settingskey " + Key + " not found. Adding...");
				_addkey(Key);
				if (settings._kvs.ContainsKey(Key)) {
					return settings._kvs.Get(Key);
				} else {
					return 0;
				}
			}
		} catch (Exception e) {
			ba.setLastException(e);
			Common.Log(Key + " not found");
			return 0;
		}

	}
	
	public static String _getstring (String Key) throws Exception
	{
		// Like _get but converts to text and trims, e.g. " abc " becomes "abc"; the fallback is
		// BA.NumberToString(0), and a miss is not logged.
		try {
			if (_kvs.ContainsKey(Key)) {
				return BA.ObjectToString(_kvs.Get(Key)).trim();
			} else {
				_addkey(Key);
				if (_kvs.ContainsKey(Key)) {
					return BA.ObjectToString(_kvs.Get(Key)).trim();
				} else {
					return BA.NumberToString(0);
				}
			}
		} catch (Exception e) {
			ba.setLastException(e);
			Common.Log(Key + " not found");
			return BA.NumberToString(0);
		}

	}
	
	//Lädt die Settings, bei fehlender Datei werden die Standardwerte geschrieben
	public static String _initialize() throws Exception
	{
		// The map comes from webserver._web, so that object must exist before this runs. An old
		// file named datastore is then renamed to Settings so it is read below, and the defaults
		// are read from the assets on every start.
		_kvs = webserver._web.CreateThreadSafeMap();
		//Rename Datastorage
		if (File.Exists(File.getDirApp() + "/" + SETTINGS_FOLDER, "datastore"))
			_renameto(File.getDirApp() + "/" + SETTINGS_FOLDER, "datastore", File.getDirApp() + "/" + SETTINGS_FOLDER, SETTINGS_NAME);
		//Load default settings from file
		_defaulsettings = File.ReadMap(File.getDirAssets(), "settings.txt");
		logger._write("Loading settings");
		if (File.Exists(File.getDirApp() + "/" + SETTINGS_FOLDER, SETTINGS_NAME) == false)
		{
			// First start: the folder is created and every default is copied into _kvs before the
			// file is written.
			File.MakeDir(File.getDirApp(), SETTINGS_FOLDER);
			logger._write("Settings not found, default settings loaded!");
			BA.IterableList l = _defaulsettings.Keys();
			String key;
			for (int i = 0; i < l.getSize(); i++)
			{
				key = BA.ObjectToString(l.Get(i));
				_kvs.Put(key, _defaulsettings.Get(key));
			}
			File.WriteMap(File.getDirApp() + "/" + SETTINGS_FOLDER, SETTINGS_NAME, _kvs);
		}
		else
		{
			// Keys in the file but not in the defaults are kept; defaults absent from the file are
			// not added here but on their first read through _get or _getstring.
			_kvs.getObject().putAll(File.ReadMap(File.getDirApp() + "/" +  SETTINGS_FOLDER, SETTINGS_NAME).getObject());

			BA.IterableList l = _kvs.Keys();
			String key;
			for (int i = 0; i < l.getSize(); i++)
			{
				key = BA.ObjectToString(l.Get(i));
				// Entries holding null or the text "null" are refilled from the defaults without
				// saving; if the defaults lack the key the entry stays, and the single write below
				// covers all changes.
				if (_kvs.Get(key).equals("null"))
				{
					_addkeywosave(key);
				}
				else if (_kvs.Get(key) == null)
				{
					_addkeywosave(key);
				}
			}
			File.WriteMap(File.getDirApp() + "/" + SETTINGS_FOLDER, SETTINGS_NAME, _kvs);
		}
		// Runs on both paths, so the web files are unpacked on every start.
		_loadfiles();
		return "";
	}

	public static String _loadfiles () throws Exception
	{
		try {
			logger._write("Unzip www folder");
			File.MakeDir(File.getDirApp(), "www");
			File.MakeDir(File.getDirApp(), SETTINGS_FOLDER);
			// The zip is copied from the assets, unpacked in the app directory and deleted; any
			// exception here is logged and ends the application.
			File.Copy(File.getDirAssets(), "www.zip", File.getDirApp(), "www.zip");
			_zip.UnZip(ba, File.getDirApp(), "www.zip", File.getDirApp(), "zip2");
			// boot.json is copied only when absent, so an existing copy in the config folder is
			// kept.
			if (!File.Exists(File.getDirApp() + "/" + SETTINGS_FOLDER, "boot.json")) 
			{
				File.Copy(File.getDirAssets(), "boot.json", File.getDirApp() + "/" + SETTINGS_FOLDER, "boot.json");
			}
			File.Delete(File.getDirApp(), "www.zip");
			logger._write("Unzipping complete");
		} catch (Exception e) {
			ba.setLastException(e);
			logger._write("Error while unzip www folder. Start aborted");
			Common.Log(BA.ObjectToString(Common.LastException(ba)));
			Common.ExitApplication();
		}
		return "";
	}

	public static String _process_globals() throws Exception
	{
		_kvs = new Map();
		_zip = new ArchiverForB4A();
		_defaulsettings= new Map();
		return "";
	}
	
	public static String _put (String key, Object value) throws Exception
	{
		// The value reaches the file only on the next _save, _savesettings or _addkey call.
		_kvs.Put(key, value);
		return "";
	}
	
	//Benennt eine Datei über java.io.File um
	public static boolean _renameto (String path, String oldname, String newpath, String newname) throws Exception
	{
		// Returns the result of java.io.File.renameTo, which reports failure as false instead of
		// throwing.
		JavaObject from, to;
		from = new JavaObject();
		from.InitializeNewInstance("java.io.File", new Object[] {path, oldname});
		to = new JavaObject();
		to.InitializeNewInstance("java.io.File", new Object[] {newpath, newname});
		return BA.ObjectToBoolean(from.RunMethod("renameTo", new Object[] {to.getObject()}));
	}

	//Setzt die Werte auf die Standardwerte zurück
	public static String _reset () throws Exception {
		String key;
		// Keys in the defaults get their default back in _kvs, keys only in _kvs keep their value
		// in memory, and the file is written from the defaults map, so it then holds only default
		// keys.
		BA.IterableList l = _defaulsettings.Keys();
		for (int i = 0; i < l.getSize(); i++)
		{
			key = BA.ObjectToString(l.Get(i));
			_kvs.Put(key, _defaulsettings.Get(key));
		}
		File.WriteMap(File.getDirApp() + "/" + SETTINGS_FOLDER, SETTINGS_NAME, _defaulsettings);
		return "";
	}

	//Save all settings
	public static String _save () throws Exception
	{
		File.WriteMap(File.getDirApp() + "/" + SETTINGS_FOLDER, SETTINGS_NAME, _kvs);
		return "";
	}
	
	//Werte der Settings Übernehmen
	public static String _savesettings () throws Exception {
		String[] TextColortmp;
		if (main._verbose) logger._write("Save Settings");
		try {
			//Anzeigedauer der Apps
			if (BA.ObjectToNumber(_get("AppDuration")) > 1) {
				// Values above 1 are passed as they are; 0, 1 or a missing key (read as 0) give
				// 1000.
				main._changeappduration((int) BA.ObjectToNumber(_get("AppDuration")));
			} else {
				main._changeappduration(1000);
			}
			//Verbosemode start
			main._verbose = BA.ObjectToBoolean(_get("VerboseLog"));
			// UpdateInterval is taken as seconds, e.g. 5 gives an interval of 5000.
			main._updatetimer.setInterval((long) (1000 * BA.ObjectToNumber(_get("UpdateInterval"))));
			// Brightness is set only when AutoBrightness is off; SleepBrightness then applies
			// while _checksleep reports the sleep window.
			if (!BA.ObjectToBoolean(_get("AutoBrightness")))
			{
				if (sleepmode._checksleep()) {
					matrix._setbrightness((int) BA.ObjectToNumber(_get("SleepBrightness")));
				} else {
					matrix._setbrightness((int) BA.ObjectToNumber(_get("Brightness")));
				}
			}
			// TextColor is a comma-separated triple, e.g. "255,128,0" gives {255,128,0}; fewer
			// than three parts or non-numeric parts throw and skip all later steps.
			TextColortmp = Regex.Split(",", BA.ObjectToString(_get("TextColor")));
			matrix._textcolor = new int [] 
			{
					(int) Double.parseDouble(TextColortmp[0]), (int) Double.parseDouble(TextColortmp[1]), (int) Double.parseDouble(TextColortmp[2])	
			};
			// A value below 30 is replaced in _kvs, e.g. 10 becomes 30, so the next _get and the
			// final save both use 30.
			if (BA.ObjectToNumber(_get("ScrollSpeed")) < 30) {
				_kvs.Put("ScrollSpeed", 30);
			} 
			main._changetick((int) BA.ObjectToNumber(_get("ScrollSpeed")));
			if (BA.ObjectToBoolean(_get("Analytics")))
			{
				analytic._start();
			} else {
				analytic._stop();
			}
			matrix._volumemp3((int) BA.ObjectToNumber(_get("Volume")));
			main._verbose = BA.ObjectToBoolean(_get("VerboseLog"));
			// Only a stored text "0" selects the system's own offset; a key the defaults also lack
			// yields Integer 0, which does not equal "0" and so gives offset 0 through the else
			// branch.
			if (_get("TimeZone").equals("0"))
			{
				DateTime.SetTimeZone(DateTime.getTimeZoneOffset());
			}
			else
			{
				DateTime.SetTimeZone(BA.ObjectToNumber(_get("TimeZone")));
			}
			
		} catch (Exception e) {
			ba.setLastException(e);
			logger._write("Error while saveSettings");
			logger._write(Common.LastException(ba).getObject());
		}
		// Runs even after an exception, so values changed above, such as the ScrollSpeed floor,
		// are written.
		_save();
		return "";
	}

}
