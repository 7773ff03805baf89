package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

//Changes settings from a JSON object (HTTP API, MQTT and the /ws page).
public class api_settings {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.api_settings", null);

	static
	{
		ba.loadHtSubs(api_settings.class);
	}

	public static Class<?> getObject()
	{
		return api_settings.class;
	}

	//Puts each key of the JSON object into the settings
	public static String _dojob (String json) throws Exception
	{
		JSONParser parser = new JSONParser();
		parser.Initialize(json);
		// The input must be a JSON object. Anything else throws here, and the API handlers answer
		// 500.
		Map m = parser.NextObject();
		BA.IterableList keys = m.Keys();
		for (int i = 0; i < keys.getSize(); i++)
		{
			String key = BA.ObjectToString(keys.Get(i));
			// Every key is stored as given. Saving once afterwards applies all of them together.
			settings._put(key, m.Get(key));
		}
		//applies them and saves the settings
		settings._savesettings();
		return "";
	}
}
