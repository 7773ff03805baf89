// Stand-in for the outside runtime library class anywheresoftware.b4a.objects.collections.Map: a
// wrapper around an insertion-ordered map (MyMap).
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Map extends AbsObjectWrapper<Map.MyMap> {
    public void Initialize() {
        setObject(new MyMap());
    }

    public Object Put(Object key, Object value) {
        return getObject().put(key, value);
    }

    public Object Get(Object key) {
        return getObject().get(key);
    }

    public boolean ContainsKey(Object key) {
        return getObject().containsKey(key);
    }

    public Object Remove(Object key) {
        return getObject().remove(key);
    }

    public void Clear() {
        getObject().clear();
    }

    public int getSize() {
        return getObject().size();
    }

    public Object GetKeyAt(int index) {
        return new ArrayList<Object>(getObject().keySet()).get(index);
    }

    private static List listOf(java.util.Collection<Object> items) {
        List l = new List();
        l.setObject(new ArrayList<Object>(items));
        return l;
    }

    public BA.IterableList Keys() {
        return listOf(getObject().keySet());
    }

    public BA.IterableList Values() {
        return listOf(getObject().values());
    }

    /** The map every Map wraps; JSON objects are parsed into it. */
    public static class MyMap extends LinkedHashMap<Object, Object> {
        private static final long serialVersionUID = 1L;
    }
}
