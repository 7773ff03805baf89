/*
 * Runs one command given as a JSON object and answers with a JSON string. _dojob wraps a resumable
 * sub that parses the text and builds the answer in its first resume, so a parse error is thrown
 * out of _dojob itself. A get key is answered with the data asked for. Otherwise the first of
 * timer, stopwatch, app, showAnimation and power that is found is run, and the answer gives its
 * success.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

//Basic commands as JSON (HTTP API, MQTT and the /ws page); each answers a JSON string
public class basics {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.basics", null);

	static
	{
		ba.loadHtSubs(basics.class);
	}

	public static Class<?> getObject()
	{
		return basics.class;
	}

	//Runs the command; completes with the answer
	public static Common.ResumableSubWrapper _dojob (String json) throws Exception
	{
		ResumableSub_DoJob rsub = new ResumableSub_DoJob(json);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	public static class ResumableSub_DoJob extends BA.ResumableSub {
		String json;

		public ResumableSub_DoJob(String json) {
			this.json = json;
		}

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			JSONParser parser = new JSONParser();
			parser.Initialize(json);
			Map cmd = parser.NextObject();
			Common.ReturnFromResumableSub(this, _answer(cmd));
		}
	}

	private static String _answer(Map cmd) throws Exception
	{
		JSONParser.JSONGenerator gen = new JSONParser.JSONGenerator();
		boolean success = true;
		// get is checked before every other key and returns the data itself: settings and
		// matrixInfo as JSON objects, installedApps as a JSON array through Initialize2. An
		// unknown value gets an error rather than falling through.
		if (cmd.ContainsKey("get"))
		{
			String what = BA.ObjectToString(cmd.Get("get"));
			if (what.equals("settings"))
				gen.Initialize(settings._export());
			else if (what.equals("matrixInfo"))
				gen.Initialize(matrix._matrixinfos);
			else if (what.equals("installedApps"))
				gen.Initialize2(main._pluginlist);
			else
				return "{\"success\":false,\"error\":\"unknown get\"}";
			return gen.ToString();
		}
		if (cmd.ContainsKey("timer"))
		{
			// Any Boolean stops the timer, so {"timer":true} stops it too. Other values pass the
			// whole command to _settimer, whose result becomes the success.
			if (cmd.Get("timer") instanceof Boolean)
				timerapp._stoptimer();
			else
				success = timerapp._settimer(cmd);
		}
		else if (cmd.ContainsKey("stopwatch"))
		{
			// Without an icon key the stopwatch starts with icon -1.
			if (BA.ObjectToBoolean(cmd.Get("stopwatch")))
				stopuhr._startstopuhr(cmd.ContainsKey("icon") ? (int) BA.ObjectToNumber(cmd.Get("icon")) : -1);
			else
				stopuhr._stopstopuhr();
		}
		else if (cmd.ContainsKey("app"))
		{
			String app = BA.ObjectToString(cmd.Get("app"));
			if (app.equals("next"))
				main._nextapp();
			else if (app.equals("back"))
				main._previousapp();
			else if (app.equals("pause"))
				main._pauseapp();
			else if (main._pluginlist.IndexOf(app) >= 0)
				main._changeapp(0, app, false);
			else
				success = false;
		}
		else if (cmd.ContainsKey("showAnimation"))
		{
			icondownloader._getanimation(cmd.Get("showAnimation"));
		}
		else if (cmd.ContainsKey("power"))
		{
			//power off blanks the display and holds the app loop until power on
			functions._issleeping = !BA.ObjectToBoolean(cmd.Get("power"));
			// Example: {"power":false} marks the display as sleeping, pauses both timers and shows
			// a blank frame. {"power":true} lets the timers run again, though the frame is blank
			// until the next tick.
			main._pause(functions._issleeping);
			matrix._clear();
			matrix._show();
		}
		else
		{
			return "{\"success\":false,\"error\":\"unknown command\"}";
		}
		return "{\"success\":" + success + "}";
	}
}
