// Stand-in for the outside runtime library class anywheresoftware.b4a.objects.streams.File: file
// access relative to a folder. getDirApp() is the working directory; getDirAssets() reads Files/
// from the class path.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

public class File {
    private static final String ASSETS = "AssetsDir";

    public static String getDirApp() {
        return System.getProperty("user.dir");
    }

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirTemp() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String Combine(String dir, String name) {
        return new java.io.File(dir, name).toString();
    }

    /** A relative path is taken from the app folder. */
    private static java.io.File file(String dir, String name) {
        java.io.File f = dir.isEmpty() ? new java.io.File(name) : new java.io.File(dir, name);
        return f.isAbsolute() ? f : new java.io.File(getDirApp(), f.getPath());
    }

    private static InputStream open(String dir, String name) throws IOException {
        if (ASSETS.equals(dir)) {
            InputStream in = File.class.getResourceAsStream("/Files/" + name);
            if (in == null)
                throw new java.io.FileNotFoundException("Files/" + name);
            return in;
        }
        return new FileInputStream(file(dir, name));
    }

    public static boolean Exists(String dir, String name) {
        if (ASSETS.equals(dir))
            return File.class.getResource("/Files/" + name) != null;
        return file(dir, name).exists();
    }

    public static boolean Delete(String dir, String name) {
        return file(dir, name).delete();
    }

    public static long Size(String dir, String name) {
        return file(dir, name).length();
    }

    public static void MakeDir(String parent, String dir) {
        file(parent, dir).mkdirs();
    }

    public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
        InputStreamWrapper in = new InputStreamWrapper();
        in.setObject(open(dir, name));
        return in;
    }

    public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
        OutputStreamWrapper out = new OutputStreamWrapper();
        out.setObject(new FileOutputStream(file(dir, name), append));
        return out;
    }

    /** Copies the input to the output and closes both. */
    public static void Copy2(InputStream in, OutputStream out) throws IOException {
        // This stub closes the output stream too, while the library's Copy2 closes only the input,
        // so its callers close the output themselves.
        try (InputStream i = in; OutputStream o = out) {
            i.transferTo(o);
        }
    }

    public static void Copy(String dirSource, String source, String dirTarget, String target) throws IOException {
        Copy2(open(dirSource, source), new FileOutputStream(file(dirTarget, target)));
    }

    public static String ReadString(String dir, String name) throws IOException {
        try (InputStream in = open(dir, name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void WriteString(String dir, String name, String text) throws IOException {
        Files.write(file(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static List ReadList(String dir, String name) throws IOException {
        List l = new List();
        l.setObject(new ArrayList<Object>());
        try (BufferedReader r = new BufferedReader(new InputStreamReader(open(dir, name), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null)
                l.Add(line);
        }
        return l;
    }

    public static void WriteList(String dir, String name, List list) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object o : list.getObject())
            sb.append(o).append('\n');
        WriteString(dir, name, sb.toString());
    }

    /** Reads a properties file (key=value lines) into a Map of strings, in file order. */
    public static Map ReadMap(String dir, String name) throws IOException {
        Map m = new Map();
        m.Initialize();
        Properties p = new Properties() {
            private static final long serialVersionUID = 1L;

            @Override
            public synchronized Object put(Object key, Object value) {
                m.Put(key, value);
                return super.put(key, value);
            }
        };
        try (InputStream in = open(dir, name)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Writes the map as a properties file, each value as text. */
    public static void WriteMap(String dir, String name, Map map) throws IOException {
        Properties p = new Properties();
        for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
            p.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file(dir, name)), StandardCharsets.UTF_8)) {
            p.store(w, null);
        }
    }

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class TextReaderWrapper extends AbsObjectWrapper<BufferedReader> {
        public void Initialize(InputStream in) {
            setObject(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }

        public String ReadAll() throws IOException {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = getObject().read(buf)) > 0)
                sb.append(buf, 0, n);
            getObject().close();
            return sb.toString();
        }
    }
}
