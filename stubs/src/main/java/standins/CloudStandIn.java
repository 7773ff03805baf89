// Stand-in for the cloud server (an outside service): the app store (/app), icons (/icon),
// animations (/animation), the usage statistics (/analytic) and the OAuth login of the stand-in apps
// (/oauth), answered from the data it keeps.
// Usage: java -cp target/lannefen.jar standins.CloudStandIn [port] [folder]   (default 7002; with a
// folder, uploaded icons and animations are kept there, else in memory only)
package standins;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;
import com.github.openjson.JSONTokener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class CloudStandIn implements AutoCloseable {
    /** Uploaded icons get IDs from here on. */
    static final int FIRST_UPLOAD_ID = 2000;

    private final HttpServer server;
    private final File folder;
    /** Icon ID -> {name, data}: data is a bitmap array text or an animated icon object text. */
    private final TreeMap<Integer, String[]> icons = new TreeMap<Integer, String[]>();
    /** Animation name -> drawing text ({"draw":[commands]}). */
    private final LinkedHashMap<String, String> animations = new LinkedHashMap<String, String>();
    private final HashMap<String, Integer> downloads = new HashMap<String, Integer>();
    /** Reporting hosts: ID -> {address, version}. */
    private final LinkedHashMap<String, String[]> hosts = new LinkedHashMap<String, String[]>();
    private final Random random = new Random();
    /** OAuth: the codes issued and not yet swapped, and the refresh tokens issued. */
    private final HashSet<String> codes = new HashSet<String>(), refreshTokens = new HashSet<String>();
    /** Where each request is logged (one line), or null. */
    public java.io.PrintStream log;
    /** The reqType of the request being answered, for the log. */
    private String reqType;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7002;
        CloudStandIn cloud = new CloudStandIn(port, args.length > 1 ? new File(args[1]) : null);
        cloud.log = System.out;
        System.out.println("Cloud stand-in on http://127.0.0.1:" + cloud.getPort());
    }

    /** Starts serving on 127.0.0.1:port (0: a free port); folder may be null (memory only). */
    public CloudStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        builtIns();
        if (folder != null) {
            folder.mkdirs();
            load();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app", ex -> answer(ex, () -> app(ex)));
        server.createContext("/icon", ex -> answer(ex, () -> icon(request(ex))));
        server.createContext("/animation", ex -> answer(ex, () -> animation(request(ex))));
        server.createContext("/analytic", ex -> answer(ex, () -> analytic(ex)));
        server.createContext("/oauth", ex -> answer(ex, () -> oauth(ex)));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- the built-in data: a few icons, two animations, some users for the map ----

    /** RGB565 colours by letter, for the icon pictures below. */
    private static int colour(char c) {
        switch (c) {
        case 'r': return 0xF800;
        case 'g': return 0x07E0;
        case 'b': return 0x001F;
        case 'y': return 0xFFE0;
        case 'w': return 0xFFFF;
        case 'o': return 0xFC00;
        default: return 0;
        }
    }

    /** 8 rows of 8 letters -> the bitmap array of 64 colours. */
    private static JSONArray bitmap(String... rows) {
        JSONArray a = new JSONArray();
        for (String row : rows)
            for (char c : row.toCharArray())
                a.put(colour(c));
        return a;
    }

    private static final String[] HEART = { ".rr..rr.", "rrrrrrrr", "rrrrrrrr", "rrrrrrrr", ".rrrrrr.", "..rrrr..", "...rr...", "........" };
    private static final String[] SMALL_HEART = { "........", "..r..r..", ".rrrrrr.", ".rrrrrr.", "..rrrr..", "...rr...", "........", "........" };

    private void builtIns() {
        icons.put(6, new String[] { "Heart", bitmap(HEART).toString() });
        icons.put(7, new String[] { "Smiley", bitmap("..yyyy..", ".yyyyyy.", "yy.yy.yy", "yyyyyyyy", "yy.yy.yy", "yyy..yyy", ".yyyyyy.", "..yyyy..").toString() });
        icons.put(352, new String[] { "Phone", bitmap("gg......", "ggg.....", "ggg.....", ".gg.....", "..gg....", "...ggg.g", "....gggg", ".....gg.").toString() });
        icons.put(40, new String[] { "Sun", bitmap("o..o..o.", ".o.o.o..", "..yyy...", "ooyyyoo.", "..yyy...", ".o.o.o..", "o..o..o.", "........").toString() });
        JSONObject beat = new JSONObject();
        beat.put("data", new JSONArray().put(bitmap(HEART)).put(bitmap(SMALL_HEART)));
        beat.put("tick", 400);
        icons.put(100, new String[] { "Heartbeat", beat.toString() });

        // a green line that runs across the matrix, and a greeting
        JSONArray scan = new JSONArray();
        for (int x = 0; x < 32; x += 2) {
            scan.put(new JSONObject().put("type", "fill").put("color", new JSONArray("[0,0,0]")));
            scan.put(new JSONObject().put("type", "line").put("start", new JSONArray().put(x).put(0))
                    .put("end", new JSONArray().put(x).put(7)).put("color", new JSONArray("[0,255,0]")));
            scan.put(new JSONObject().put("type", "show"));
            scan.put(new JSONObject().put("type", "wait").put("ms", 60));
        }
        scan.put(new JSONObject().put("type", "exit"));
        animations.put("Scan", new JSONObject().put("draw", scan).toString());
        JSONArray hello = new JSONArray();
        hello.put(new JSONObject().put("type", "fill").put("color", new JSONArray("[0,0,64]")));
        hello.put(new JSONObject().put("type", "bmp").put("position", new JSONArray("[0,0]")).put("size", new JSONArray("[8,8]")).put("data", bitmap(HEART)));
        hello.put(new JSONObject().put("type", "text").put("string", "Hello").put("position", new JSONArray("[10,1]")).put("color", new JSONArray("[255,255,0]")));
        hello.put(new JSONObject().put("type", "show"));
        hello.put(new JSONObject().put("type", "wait").put("ms", 2000));
        hello.put(new JSONObject().put("type", "exit"));
        animations.put("Hello", new JSONObject().put("draw", hello).toString());
    }

    /** Users known to the statistics besides the reporting hosts: country, latitude, longitude. */
    private static final Object[][] USERS = {
            { "Germany", 52.52, 13.40 }, { "Germany", 48.14, 11.58 }, { "Netherlands", 52.37, 4.90 },
            { "United States", 40.71, -74.01 } };

    /** Store texts of the stand-in apps (the rest comes from the app itself). */
    private static final Map<String, String[]> APP_TEXTS = Map.of(
            "Counter", new String[] { "Shows its name and a number that goes up on every frame.", "demo,counter" },
            "DotGame", new String[] { "Move a green dot with the arcade controller.", "game,arcade" });

    // ---- the folder: uploads are appended as one JSON line each ----

    private void load() throws IOException {
        for (JSONObject o : lines("icons.txt"))
            icons.put(o.getInt("id"), new String[] { o.getString("name"), o.getString("data") });
        for (JSONObject o : lines("animations.txt"))
            animations.put(o.getString("name"), o.getString("data"));
    }

    private ArrayList<JSONObject> lines(String name) throws IOException {
        ArrayList<JSONObject> l = new ArrayList<JSONObject>();
        File f = new File(folder, name);
        if (f.exists())
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                if (!line.isBlank())
                    l.add(new JSONObject(line));
        return l;
    }

    private void keep(String name, JSONObject o) throws IOException {
        if (folder != null)
            Files.writeString(new File(folder, name).toPath(), o + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- requests ----

    /** An answer: status, content type and body. */
    static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(Object o) {
            return new Answer(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer error(int status, String text) {
            return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Answer handle() throws Exception;
    }

    private void answer(HttpExchange ex, Handler h) throws IOException {
        Answer a;
        String req;
        synchronized (this) {
            reqType = "";
            try {
                a = h.handle();
            } catch (JSONException e) {
                a = Answer.error(400, "bad request: " + e.getMessage());
            } catch (Exception e) {
                a = Answer.error(500, e.toString());
            }
            req = reqType;
        }
        if (log != null)
            log.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (req.isEmpty() ? "" : " " + req) + " -> " + a.status + " "
                    + (a.status == 200 ? a.body.length + " bytes" : new String(a.body, StandardCharsets.UTF_8)));
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        return pairs(ex.getRequestURI().getRawQuery());
    }

    /** name=value pairs joined by &, URL-encoded (a query or a form). */
    private static Map<String, String> pairs(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    /** The JSON object of a POST body; single quotes and unquoted values are accepted. */
    private JSONObject request(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST"))
            throw new JSONException("POST a JSON object");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject o = new JSONObject(new JSONTokener(body));
        reqType = o.optString("reqType");
        return o;
    }

    /** A value that may come as JSON text or as JSON itself. */
    private static Object parsed(Object data) {
        return data instanceof String ? new JSONTokener((String) data).nextValue() : data;
    }

    // /oauth/authorize?redirect_uri=&state= grants at once: back to redirect_uri with a code.
    // /oauth/token, a form with grant_type=authorization_code&code= or grant_type=refresh_token&refresh_token=:
    // a code or refresh token issued here gets an access token for an hour, any other is refused.
    private Answer oauth(HttpExchange ex) throws Exception {
        if (ex.getRequestURI().getPath().endsWith("/authorize")) {
            Map<String, String> q = query(ex);
            String code = Long.toHexString(random.nextLong());
            codes.add(code);
            String back = q.getOrDefault("redirect_uri", "");
            ex.getResponseHeaders().set("Location", back + (back.contains("?") ? "&" : "?") + "code=" + code + "&state="
                    + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8));
            return new Answer(302, "text/plain; charset=utf-8", new byte[0]);
        }
        Map<String, String> f = pairs(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        reqType = f.getOrDefault("grant_type", "");
        String refresh = f.getOrDefault("refresh_token", "");
        if (reqType.equals("authorization_code") ? !codes.remove(f.getOrDefault("code", "")) : !refreshTokens.contains(refresh))
            return Answer.error(400, "{\"error\":\"invalid_grant\"}");
        if (reqType.equals("authorization_code")) {
            refresh = Long.toHexString(random.nextLong());
            refreshTokens.add(refresh);
        }
        return Answer.json(new JSONObject().put("access_token", Long.toHexString(random.nextLong())).put("token_type", "bearer")
                .put("expires_in", 3600).put("refresh_token", refresh));
    }

    // /app?type=getAppList | downloadApp&name=
    private Answer app(HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex);
        String type = q.getOrDefault("type", "");
        if (type.equals("getAppList")) {
            JSONArray list = new JSONArray();
            for (String name : AppPacker.APPS.keySet())
                list.put(appEntry(name));
            return Answer.json(list);
        }
        if (type.equals("downloadApp")) {
            String name = q.getOrDefault("name", "");
            if (!AppPacker.APPS.containsKey(name))
                return Answer.error(404, "no app " + name);
            downloads.merge(name, 1, Integer::sum);
            return new Answer(200, "application/java-archive", AppPacker.pack(name));
        }
        return Answer.error(400, "unknown type " + type);
    }

    /** A store entry: the texts above, the rest from the app's own infos, the version from versions.txt when listed there. */
    private JSONObject appEntry(String name) throws Exception {
        Object app = AppPacker.APPS.get(name).getDeclaredConstructor().newInstance();
        Map<?, ?> infos = (Map<?, ?>) app.getClass().getMethod("run", String.class, Map.class).invoke(app, "getInfos", new HashMap<String, Object>());
        JSONObject e = new JSONObject();
        e.put("name", name);
        e.put("creator", infos.containsKey("author") ? String.valueOf(infos.get("author")) : "unknown");
        e.put("description", APP_TEXTS.get(name)[0]);
        e.put("tags", APP_TEXTS.get(name)[1]);
        e.put("downloads", downloads.getOrDefault(name, 0));
        e.put("version", publishedVersions().getOrDefault(name, String.valueOf(infos.get("AppVersion"))));
        e.put("icon", infos.get("CoverIcon"));
        return e;
    }

    /** versions.txt in the folder, "Name=version" a line: store versions that differ from the app's own. */
    private Map<String, String> publishedVersions() throws IOException {
        Map<String, String> v = new HashMap<String, String>();
        File f = folder == null ? null : new File(folder, "versions.txt");
        if (f != null && f.exists())
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                if (line.contains("="))
                    v.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
        return v;
    }

    // /icon {"reqType": getIcon | getIconList | saveIcon, ...}
    private Answer icon(JSONObject r) throws Exception {
        switch (r.optString("reqType")) {
        case "getIcon": {
            String[] icon = icons.get(r.getInt("ID"));
            return icon == null ? Answer.error(404, "no icon " + r.get("ID")) : Answer.json(icon[1]);
        }
        case "getIconList": {
            String filter = r.optString("filter").toLowerCase();
            JSONObject list = new JSONObject();
            for (Map.Entry<Integer, String[]> e : icons.entrySet())
                if (e.getValue()[0].toLowerCase().contains(filter) || e.getKey().toString().equals(filter))
                    list.put(e.getKey().toString(), e.getValue()[0]);
            return Answer.json(list);
        }
        case "saveIcon": {
            String name = r.getString("iconname").trim();
            String data = checkIcon(parsed(r.get("data")));
            if (name.isEmpty())
                return Answer.error(400, "an icon needs a name");
            int id = Math.max(FIRST_UPLOAD_ID, icons.lastKey() + 1);
            icons.put(id, new String[] { name, data });
            keep("icons.txt", new JSONObject().put("id", id).put("name", name).put("data", data));
            return Answer.json(new JSONObject().put("ID", id));
        }
        default:
            return Answer.error(400, "unknown reqType " + r.optString("reqType"));
        }
    }

    /** A bitmap of 64 colours, or {"data": [bitmaps], "tick": ms}; answers it as compact text. */
    private static String checkIcon(Object data) {
        if (data instanceof JSONObject) {
            JSONObject o = (JSONObject) data;
            JSONArray frames = o.getJSONArray("data");
            if (frames.length() == 0 || o.getInt("tick") <= 0)
                throw new JSONException("an animated icon needs frames and a tick");
            for (int i = 0; i < frames.length(); i++)
                checkIcon(frames.get(i));
            return new JSONObject().put("data", frames).put("tick", o.getInt("tick")).toString();
        }
        if (!(data instanceof JSONArray) || ((JSONArray) data).length() != 64)
            throw new JSONException("an icon is 8x8: 64 colours");
        JSONArray a = (JSONArray) data;
        for (int i = 0; i < 64; i++)
            if (a.getInt(i) < -32768 || a.getInt(i) > 65535)
                throw new JSONException("not a 16-bit colour: " + a.get(i));
        return a.toString();
    }

    // /animation {"reqType": getAnimation | rndAnimation | getAnimationList | saveAnimation, ...}
    private Answer animation(JSONObject r) throws Exception {
        switch (r.optString("reqType")) {
        case "getAnimation": {
            String a = animations.get(r.getString("name"));
            return a == null ? Answer.error(404, "no animation " + r.getString("name")) : Answer.json(a);
        }
        case "rndAnimation": {
            if (animations.isEmpty())
                return Answer.error(404, "no animations");
            return Answer.json(new ArrayList<String>(animations.values()).get(random.nextInt(animations.size())));
        }
        case "getAnimationList": {
            String filter = r.optString("filter").toLowerCase();
            JSONArray list = new JSONArray();
            for (String name : animations.keySet())
                if (name.toLowerCase().contains(filter))
                    list.put(name);
            return Answer.json(list);
        }
        case "saveAnimation": {
            String name = r.getString("name").trim();
            Object data = parsed(r.get("data"));
            if (name.isEmpty() || !(data instanceof JSONObject) || !(((JSONObject) data).opt("draw") instanceof JSONArray))
                return Answer.error(400, "an animation needs a name and {\"draw\": [commands]}");
            animations.put(name, data.toString());
            keep("animations.txt", new JSONObject().put("name", name).put("data", data.toString()));
            return Answer.json(new JSONObject().put("name", name));
        }
        default:
            return Answer.error(400, "unknown reqType " + r.optString("reqType"));
        }
    }

    // GET /analytic?get=coords|countries; POST /analytic {"reqType": start | stop | ip, "id", "version"}
    private Answer analytic(HttpExchange ex) throws Exception {
        if (ex.getRequestMethod().equals("POST")) {
            JSONObject r = request(ex);
            String address = ex.getRemoteAddress().getAddress().getHostAddress();
            switch (r.optString("reqType")) {
            case "start":
                hosts.put(r.getString("id"), new String[] { address, r.optString("version") });
                break;
            case "stop":
                hosts.remove(r.getString("id"));
                break;
            case "ip":
                break;
            default:
                return Answer.error(400, "unknown reqType " + r.optString("reqType"));
            }
            // the address the request came from is the host's public address
            return Answer.json(new JSONObject().put("ip", address));
        }
        String get = query(ex).getOrDefault("get", "");
        if (get.equals("coords")) {
            // the reporting hosts cannot be placed: the stand-in has no address-to-place table
            JSONArray coords = new JSONArray();
            for (Object[] u : USERS)
                coords.put(new JSONObject().put("lat", u[1]).put("lon", u[2]));
            return Answer.json(coords);
        }
        if (get.equals("countries")) {
            TreeMap<String, Integer> countries = new TreeMap<String, Integer>();
            for (Object[] u : USERS)
                countries.merge((String) u[0], 1, Integer::sum);
            if (!hosts.isEmpty())
                countries.put("Unknown", hosts.size());
            JSONObject c = new JSONObject();
            countries.forEach(c::put);
            return Answer.json(new JSONObject().put("Countries", c).put("Total", USERS.length + hosts.size()));
        }
        return Answer.error(400, "unknown get " + get);
    }
}
