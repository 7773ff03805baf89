// Stand-in for the outside plug-in loader library: loads the apps (Apps/*.jar) and runs their
// events. An app jar names its class in the manifest attribute "Plugin-Class"; the class has a
// public no-arg constructor and a method Object run(String event, java.util.Map params).
package plugins;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.jar.JarFile;

public class PluginLoader {
    private File folder;
    private final TreeMap<String, Object> apps = new TreeMap<String, Object>();
    private final TreeMap<String, Long> loadedAt = new TreeMap<String, Long>();

    public void Initialize(BA ba, String folder) {
        this.folder = new File(folder);
        this.folder.mkdirs();
    }

    /** Loads the jars that are new or changed since the last call and forgets the removed ones. */
    public void CheckForNewPlugins() {
        File[] jars = folder.listFiles((d, n) -> n.endsWith(".jar"));
        ArrayList<String> present = new ArrayList<String>();
        for (File jar : jars == null ? new File[0] : jars) {
            String name = jar.getName().substring(0, jar.getName().length() - 4);
            present.add(name);
            if (loadedAt.containsKey(name) && loadedAt.get(name) == jar.lastModified())
                continue;
            try (JarFile jf = new JarFile(jar)) {
                String cls = jf.getManifest().getMainAttributes().getValue("Plugin-Class");
                URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ClassLoader.getPlatformClassLoader());
                apps.put(name, loader.loadClass(cls).getDeclaredConstructor().newInstance());
                loadedAt.put(name, jar.lastModified());
            } catch (Exception e) {
                BA.LogError("Cannot load app " + name + ": " + e);
            }
        }
        apps.keySet().retainAll(present);
        loadedAt.keySet().retainAll(present);
    }

    /** The names of the loaded apps, sorted. */
    public List GetAvailablePlugins() {
        List l = new List();
        l.setObject(new ArrayList<Object>(apps.keySet()));
        return l;
    }

    /** Runs the app's handler for the event; maps and lists come back as Map.MyMap and java.util.List. */
    public Object RunPlugin(String name, String event, Map params) {
        Object app = apps.get(name);
        if (app == null)
            return null;
        try {
            Method run = app.getClass().getMethod("run", String.class, java.util.Map.class);
            return convert(run.invoke(app, event, params == null ? new Map.MyMap() : params.getObject()));
        } catch (Exception e) {
            BA.LogError("Error in app " + name + " (" + event + "): " + e);
            return null;
        }
    }

    private static Object convert(Object o) {
        if (o instanceof ObjectWrapper)
            o = ((ObjectWrapper<?>) o).getObject();
        if (o instanceof java.util.Map) {
            Map.MyMap m = new Map.MyMap();
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet())
                m.put(e.getKey(), convert(e.getValue()));
            return m;
        }
        if (o instanceof java.util.Collection) {
            ArrayList<Object> l = new ArrayList<Object>();
            for (Object item : (java.util.Collection<?>) o)
                l.add(convert(item));
            return l;
        }
        return o;
    }
}
