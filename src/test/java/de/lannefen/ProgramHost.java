package de.lannefen;

import anywheresoftware.b4a.BA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standins.MatrixStandIn;

/** Starts the program once per test run, as main does, in a temporary app folder on a free port. */
public class ProgramHost {
    public static File dir;
    public static int port;

    public static synchronized void start() throws Exception {
        // Only the first call starts the program; later calls from other test classes return at
        // once. synchronized keeps two classes from starting it twice.
        if (dir != null)
            return;
        dir = Files.createTempDirectory("lannefen").toFile();
        // Set before main starts on its own thread below.
        System.setProperty("user.dir", dir.getPath());
        // A free port for the web server. The socket is closed again so the program can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new File(dir, "config").mkdirs();
        // The program takes its web port from this file. Boot animation and uppercase are off, so
        // texts print as the tests send them.
        Files.writeString(new File(dir, "config/Settings").toPath(), "WebserverPort=" + port + "\nBootAnimation=false\nUppercaseLetters=false\n");
        Thread t = new Thread(() -> {
            try {
                main.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "main-loop");
        // A daemon thread, so the program's loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                // Any answer means the web server is up. An IOException means it is not up yet,
                // and after 30 s the last one is thrown.
                http("GET", "/", null, null);
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
        // the start runs to its end before the web server is reached the first time
        onLoop(() -> null);
    }

    /**
     * Answers the task's result. The tests use it to read and change program fields.
     */
    public static <T> T onLoop(Callable<T> task) throws Exception {
        return BA.runOnLoop(task);
    }

    /** A JSON POST to the API path; answers "status body". */
    public static String post(String path, String json) throws Exception {
        return http("POST", path, "application/json", json);
    }

    public static String basics(String json) throws Exception {
        return post("/api/v3/basics", json);
    }

    /** Answers "status body". */
    public static String http(String method, String path, String contentType, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(30000);
        if (contentType != null)
            c.setRequestProperty("Content-Type", contentType);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and up carry their body on the error stream, which can be null. The
        // answer is then only the status.
        int status = c.getResponseCode();
        java.io.InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The controller stand-in connected to the program; its printed lines are collected. */
    public static class Controller implements AutoCloseable {
        private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        private final MatrixStandIn standIn;

        public Controller() throws Exception {
            // The controller connects to the program's matrix port, 7001.
            standIn = new MatrixStandIn("127.0.0.1", 7001, new PrintStream(printed, true));
            Thread t = new Thread(() -> {
                try {
                    standIn.run();
                } catch (Exception e) {
                }
            });
            t.setDaemon(true);
            t.start();
            // The constructor returns only once the program sees the link and "infos" was printed,
            // so no test starts on a half-open link.
            waitFor(() -> onLoop(() -> matrix._isconnected));
            waitFor(() -> lines().contains("infos"));
        }

        public synchronized String lines() {
            return printed.toString(StandardCharsets.UTF_8);
        }

        /** Waits until the stand-in printed a line that contains the text; answers everything printed. */
        public String waitForLine(String text) throws Exception {
            waitFor(() -> lines().contains(text));
            return lines();
        }

        public void clear() {
            printed.reset();
        }

        @Override
        public void close() throws Exception {
            standIn.close();
            // Waits until the program sees the link gone, so the next Controller's wait cannot be
            // met by this old connection.
            waitFor(() -> !onLoop(() -> matrix._isconnected));
        }
    }

    /** Base of the tests that need the controller: the program starts once, a controller stand-in connects before each test and leaves after it. */
    public abstract static class WithController {
        protected Controller controller;

        @org.junit.BeforeClass
        public static void startProgram() throws Exception {
            start();
        }

        @org.junit.Before
        public void connect() throws Exception {
            controller = new Controller();
        }

        @org.junit.After
        public void disconnect() throws Exception {
            controller.close();
        }
    }

    /**
     * A browser page connected to a page class: it keeps the calls the class sends, remembers the
     * values the class sets on elements and answers its questions with them, and raises events.
     */
    public static class Page implements java.net.http.WebSocket.Listener, AutoCloseable {
        private final StringBuilder received = new StringBuilder();
        private final StringBuilder part = new StringBuilder();
        /** Element values ("id" or "id.prop") and page function results ("name()") the page answers with. */
        public final java.util.Map<String, Object> values = new java.util.concurrent.ConcurrentHashMap<String, Object>();
        private final java.net.http.WebSocket socket;

        public Page(String path) throws Exception {
            this(path, null);
        }

        /** The page in the browser session of the cookie. */
        public Page(String path, String cookie) throws Exception {
            java.net.http.WebSocket.Builder b = java.net.http.HttpClient.newHttpClient().newWebSocketBuilder();
            if (cookie != null)
                b.header("Cookie", cookie);
            // get blocks until the socket is open.
            socket = b.buildAsync(java.net.URI.create("ws://127.0.0.1:" + port + path), this).get();
        }

        /**
         * A message may arrive in several parts, and only the last part completes it. Each whole
         * message is a JSON array of calls.
         */
        @Override
        public java.util.concurrent.CompletionStage<?> onText(java.net.http.WebSocket ws, CharSequence data, boolean last) {
            synchronized (received) {
                part.append(data);
                if (last) {
                    received.append(part).append('\n');
                    com.github.openjson.JSONArray calls = new com.github.openjson.JSONArray(part.toString());
                    for (int i = 0; i < calls.length(); i++)
                        apply(ws, calls.getJSONObject(i));
                    part.setLength(0);
                }
            }
            // The socket delivers the next message only after this request.
            ws.request(1);
            return null;
        }

        private void apply(java.net.http.WebSocket ws, com.github.openjson.JSONObject call) {
            com.github.openjson.JSONArray a = call.optJSONArray("a");
            // The key is "name()" for function calls, "id.prop" for property calls and "id"
            // otherwise, the same keys as in values.
            String key = call.has("f") ? call.getString("f") + "()" : call.optString("id")
                    + (call.optString("m").equals("prop") ? "." + a.get(0) : "");
            // A call with fid waits for an answer: the stored value, or JSON null when none was
            // set.
            if (call.has("fid")) {
                Object v = values.get(key);
                send(ws, new com.github.openjson.JSONObject().put("fid", call.get("fid"))
                        .put("value", v == null ? com.github.openjson.JSONObject.NULL : v).toString());
            } else if (call.optString("m").equals("val") && a.length() == 1) {
                values.put(key, a.get(0));
            } else if (call.optString("m").equals("prop") && a.length() == 2) {
                values.put(key, a.get(1));
            }
        }

        public String received() {
            synchronized (received) {
                return received.toString();
            }
        }

        public void raise(String event, String paramsJson) {
            // paramsJson is inserted as it is, so it must already be JSON.
            send(socket, "{\"event\":\"" + event + "\",\"params\":" + paramsJson + "}");
        }

        /** One message at a time: the socket refuses a send while another is still pending. */
        private synchronized void send(java.net.http.WebSocket ws, String text) {
            ws.sendText(text, true).join();
        }

        /** Waits until the class sent a call that contains the text; answers everything it sent. */
        public String waitFor(String text) throws Exception {
            ProgramHost.waitFor(() -> received().contains(text));
            return received();
        }

        @Override
        public void close() {
            socket.abort();
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits at most 15 s and checks every 50 ms. The AssertionError makes the test fail rather
        // than error.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }
}
