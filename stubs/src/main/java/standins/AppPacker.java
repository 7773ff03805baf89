// Packs the stand-in apps as app jars (Apps/<name>.jar) that the plug-in loader loads.
// Usage: java -cp target/lannefen.jar standins.AppPacker <folder>
package standins;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class AppPacker {
    /** The stand-in apps by name: the plain one and the game. */
    public static final LinkedHashMap<String, Class<?>> APPS = new LinkedHashMap<String, Class<?>>();

    static {
        APPS.put("Counter", standins.apps.CounterApp.class);
        APPS.put("DotGame", standins.apps.DotGame.class);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "Apps");
        folder.mkdirs();
        for (String name : APPS.keySet())
            Files.write(new File(folder, name + ".jar").toPath(), pack(name));
    }

    /** The jar of the named app: the app classes and a manifest naming its class. */
    public static byte[] pack(String name) throws IOException {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Plugin-Class", APPS.get(name).getName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, mf)) {
            // the game uses the plain app's draw-command helpers
            for (Class<?> c : new java.util.LinkedHashSet<Class<?>>(java.util.List.of(standins.apps.CounterApp.class, APPS.get(name)))) {
                String path = c.getName().replace('.', '/') + ".class";
                try (InputStream in = AppPacker.class.getResourceAsStream("/" + path)) {
                    jar.putNextEntry(new JarEntry(path));
                    in.transferTo(jar);
                }
            }
        }
        return bytes.toByteArray();
    }
}
