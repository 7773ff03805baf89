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
		if ("settings".equals(cmd.Get("get")))
		{
			gen.Initialize(settings._export());
			return gen.ToString();
		}
		return "{\"success\":false}";
	}
}
