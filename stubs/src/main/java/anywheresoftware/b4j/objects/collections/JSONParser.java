// Stand-in for the outside library class anywheresoftware.b4j.objects.collections.JSONParser (with
// JSONGenerator), handing on to openjson. Objects parse into Map.MyMap, arrays into java.util.List.
package anywheresoftware.b4j.objects.collections;

import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import com.github.openjson.JSONTokener;

import java.util.ArrayList;

/**
 * This stub's parser has only NextObject and NextArray, while the library's parser also has
 * NextValue.
 */
public class JSONParser {
    private String text;

    public void Initialize(String text) {
        this.text = text;
    }

    /** Java values as JSON: wrappers unwrapped, maps and lists nested. */
    public static Object toJson(Object o) {
        if (o instanceof ObjectWrapper)
            o = ((ObjectWrapper<?>) o).getObject();
        if (o == null)
            return JSONObject.NULL;
        if (o instanceof java.util.Map) {
            JSONObject jo = new JSONObject();
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet())
                jo.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            return jo;
        }
        if (o instanceof Object[])
            o = java.util.Arrays.asList((Object[]) o);
        if (o instanceof java.util.Collection) {
            JSONArray ja = new JSONArray();
            for (Object item : (java.util.Collection<?>) o)
                ja.put(toJson(item));
            return ja;
        }
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? JSONObject.NULL : o;
        }
        if (o instanceof Boolean || o instanceof String)
            return o;
        return String.valueOf(o);
    }

    /** JSON as Java values: objects as Map.MyMap, arrays as java.util.List. */
    public static Object fromJson(Object o) {
        if (o instanceof JSONObject) {
            JSONObject jo = (JSONObject) o;
            Map.MyMap m = new Map.MyMap();
            for (String key : jo.keySet())
                m.put(key, fromJson(jo.opt(key)));
            return m;
        }
        if (o instanceof JSONArray) {
            JSONArray ja = (JSONArray) o;
            ArrayList<Object> l = new ArrayList<Object>();
            for (int i = 0; i < ja.length(); i++)
                l.add(fromJson(ja.opt(i)));
            return l;
        }
        return o == JSONObject.NULL ? null : o;
    }

    public Map NextObject() {
        Map m = new Map();
        m.setObject((Map.MyMap) fromJson(new JSONObject(new JSONTokener(text))));
        return m;
    }

    @SuppressWarnings("unchecked")
    public List NextArray() {
        List l = new List();
        l.setObject((java.util.List<Object>) fromJson(new JSONArray(new JSONTokener(text))));
        return l;
    }

    public static class JSONGenerator {
        private Object root;

        public void Initialize(Map map) {
            root = toJson(map);
        }

        public void Initialize2(List list) {
            root = toJson(list);
        }

        public String ToString() {
            return root.toString();
        }

        public String ToPrettyString(int indent) {
            return root instanceof JSONObject ? ((JSONObject) root).toString(indent) : ((JSONArray) root).toString(indent);
        }
    }
}
