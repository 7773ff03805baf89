// Stand-in for the outside library class anywheresoftware.b4j.object.ServerWrapper: the web server on
// Jetty 9.4 (static files, web sockets, handlers, filters, sessions); class modules run on the event loop.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import com.github.openjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ErrorPageErrorHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class ServerWrapper {
    /** Logs when a handler's answer waits for a resumable sub. */
    public static boolean LogWaitingMessages = true;
    /** How long a request waits for its handler (and the subs it started). */
    static final long HANDLER_TIMEOUT_MS = 60000;
    /** The page script and jQuery, served from the class path. */
    static final String CLIENT_SCRIPT = "www-client/b4j_ws.js";
    static final String JQUERY = "META-INF/resources/webjars/jquery/3.7.1/jquery.min.js";
    /** Where the web-jar packages on the class path keep their files; served under /webjars/. */
    static final String WEBJARS = "META-INF/resources/webjars/";

    private BA ba;
    private String packageName = "";
    private int port = 8080;
    private String staticFolder;
    private final LinkedHashMap<String, String> webSockets = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, String> handlers = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, String> filters = new LinkedHashMap<String, String>();
    private final LinkedHashMap<Integer, String> errorPages = new LinkedHashMap<Integer, String>();
    private boolean gzip;
    private Server server;

    /** Class names given later are looked up in the package of this BA's module. */
    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        int dot = ba.className.lastIndexOf('.');
        packageName = dot < 0 ? "" : ba.className.substring(0, dot);
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setStaticFilesFolder(String folder) {
        staticFolder = folder;
    }

    public void AddWebSocket(String path, String className) {
        webSockets.put(path, className);
    }

    /**
     * The singleThreaded flag is ignored in this stub, unlike the B4J server, which runs a handler
     * added with False on the server's own threads rather than on the main thread.
     */
    public void AddHandler(String path, String className, boolean singleThreaded) {
        // every handler runs on the event loop, so it is single threaded anyway
        handlers.put(path, className);
    }

    /**
     * The singleThreaded flag is ignored here as well, so every filter runs on the event loop,
     * unlike the B4J server, which runs a filter added with False on the server's own threads.
     */
    public void AddFilter(String path, String className, boolean singleThreaded) {
        filters.put(path, className);
    }

    /** Status code -> page path (served from the static folder). */
    public void SetCustomErrorPages(Map pages) {
        for (java.util.Map.Entry<Object, Object> e : pages.getObject().entrySet())
            errorPages.put((int) BA.ObjectToNumber(e.getKey()), String.valueOf(e.getValue()));
    }

    /** Days of request logs to keep; the program keeps none (0), and none are written. */
    public void setLogsRetainDays(int days) {
    }

    public void setGzipEnabled(boolean enabled) {
        gzip = enabled;
    }

    /** A Map whose inner map may be used from several threads. */
    public Map CreateThreadSafeMap() {
        Map m = new Map();
        m.setObject(new ThreadSafeMap());
        return m;
    }

    public void Start() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(port);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setWelcomeFiles(new String[] { "index.html" });

        ServletHolder files = new ServletHolder("static", DefaultServlet.class);
        if (staticFolder != null)
            files.setInitParameter("resourceBase", new java.io.File(staticFolder).getAbsolutePath());
        files.setInitParameter("dirAllowed", "false");
        context.addServlet(files, "/");
        context.addServlet(new ServletHolder(new ResourceServlet(CLIENT_SCRIPT, "application/javascript")), "/b4j_ws.js");
        context.addServlet(new ServletHolder(new ResourceServlet(JQUERY, "application/javascript")), "/jquery.min.js");
        context.addServlet(new ServletHolder(new WebJarServlet()), "/webjars/*");

        for (java.util.Map.Entry<String, String> e : webSockets.entrySet())
            context.addServlet(new ServletHolder(new SocketServlet(e.getValue())), e.getKey());
        for (java.util.Map.Entry<String, String> e : handlers.entrySet())
            context.addServlet(new ServletHolder(new HandlerServlet(e.getValue())), e.getKey());
        for (java.util.Map.Entry<String, String> e : filters.entrySet())
            context.addFilter(new FilterHolder(new ClassFilter(e.getValue())), e.getKey(), EnumSet.of(DispatcherType.REQUEST));

        ErrorPageErrorHandler errors = new ErrorPageErrorHandler();
        errors.setShowServlet(false);
        for (java.util.Map.Entry<Integer, String> e : errorPages.entrySet())
            errors.addErrorPage(e.getKey(), e.getValue());
        context.setErrorHandler(errors);

        if (gzip) {
            GzipHandler g = new GzipHandler();
            g.setHandler(context);
            server.setHandler(g);
        } else {
            server.setHandler(context);
        }
        server.start();
    }

    // ---- class modules ----

    private final ConcurrentHashMap<String, Class<?>> classes = new ConcurrentHashMap<String, Class<?>>();

    /** A class module by its registered name: the generated class is the lower-cased name. */
    private Class<?> resolve(String name) throws ClassNotFoundException {
        Class<?> c = classes.get(name);
        if (c == null) {
            c = Class.forName((packageName.isEmpty() ? "" : packageName + ".") + name.toLowerCase());
            classes.put(name, c);
        }
        return c;
    }

    /** A new instance of the class module, initialized; on the loop. */
    private Object newInstance(String name) throws Exception {
        Class<?> cls = resolve(name);
        Object inst = cls.getDeclaredConstructor().newInstance();
        cls.getMethod("_initialize", BA.class).invoke(inst, ba);
        return inst;
    }

    /** Calls a sub of the instance directly, throwing its own exception. */
    private static Object callSub(Object inst, String sub, Object... args) throws Exception {
        Method m = ((B4AClass) inst).getBA().htSubs.get(sub);
        if (m == null)
            throw new RuntimeException("Sub " + sub + " not found in " + inst.getClass().getName());
        try {
            return m.invoke(inst, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
        }
    }

    private static void report(String name, Throwable e) {
        BA.LogError("Error in " + name + ": " + e);
        e.printStackTrace();
    }

    /** Keeps the loop polling until the instance no longer waits for a resumable sub. */
    private static void awaitIdle(BA iba, CompletableFuture<Void> done) {
        if (done.isDone() || !iba.isWaiting())
            done.complete(null);
        else
            BA.postDelayed(() -> awaitIdle(iba, done), 10);
    }

    private class HandlerServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;
        private final String className;

        HandlerServlet(String className) {
            this.className = className;
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.setCharacterEncoding("UTF-8");
            JServlet.ServletRequestWrapper rq = new JServlet.ServletRequestWrapper();
            rq.setObject(req);
            JServlet.ServletResponseWrapper rs = new JServlet.ServletResponseWrapper();
            rs.setObject(resp);
            CompletableFuture<Void> done = new CompletableFuture<Void>();
            BA.post(() -> {
                BA iba;
                try {
                    Object inst = newInstance(className);
                    iba = ((B4AClass) inst).getBA();
                    callSub(inst, "_handle", rq, rs);
                } catch (Throwable e) {
                    report(className, e);
                    try {
                        if (!resp.isCommitted())
                            resp.sendError(500, String.valueOf(e));
                    } catch (Exception ignored) {
                        // the answer is already on its way
                    }
                    done.complete(null);
                    return;
                }
                if (LogWaitingMessages && iba.isWaiting())
                    BA.Log(className + ": the answer waits for a resumable sub.");
                awaitIdle(iba, done);
            });
            try {
                done.get(HANDLER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                BA.LogError(className + ": no answer within " + HANDLER_TIMEOUT_MS / 1000 + " s.");
                if (!resp.isCommitted())
                    resp.sendError(503, "timeout");
            } catch (Exception e) {
                report(className, e);
            } finally {
                rs.finished = true;
                done.complete(null);
            }
        }
    }

    private class ClassFilter implements Filter {
        private final String className;

        ClassFilter(String className) {
            this.className = className;
        }

        @Override
        public void init(FilterConfig config) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            JServlet.ServletRequestWrapper rq = new JServlet.ServletRequestWrapper();
            rq.setObject((HttpServletRequest) request);
            JServlet.ServletResponseWrapper rs = new JServlet.ServletResponseWrapper();
            rs.setObject((HttpServletResponse) response);
            boolean pass;
            try {
                pass = BA.runOnLoop(() -> Boolean.TRUE.equals(callSub(newInstance(className), "_filter", rq, rs)));
            } catch (Exception e) {
                report(className, e);
                if (!response.isCommitted())
                    ((HttpServletResponse) response).sendError(500, String.valueOf(e));
                return;
            } finally {
                rs.finished = true;
            }
            if (pass)
                chain.doFilter(request, response);
        }
    }

    /** Serves one file from the class path. */
    private static class ResourceServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;
        private final String resource;
        private final String type;

        ResourceServlet(String resource, String type) {
            this.resource = resource;
            this.type = type;
        }

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            try (InputStream in = ServerWrapper.class.getClassLoader().getResourceAsStream(resource)) {
                if (in == null) {
                    resp.sendError(404);
                    return;
                }
                resp.setContentType(type);
                resp.setCharacterEncoding("UTF-8");
                in.transferTo(resp.getOutputStream());
            }
        }
    }

    /** Serves /webjars/<package>/<version>/<file> from the web-jar packages on the class path. */
    private static class WebJarServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String path = req.getPathInfo();
            if (path == null || path.endsWith("/") || path.contains("..")) {
                resp.sendError(404);
                return;
            }
            try (InputStream in = ServerWrapper.class.getClassLoader().getResourceAsStream(WEBJARS + path.substring(1))) {
                if (in == null) {
                    resp.sendError(404);
                    return;
                }
                String type = getServletContext().getMimeType(path);
                if (type != null)
                    resp.setContentType(type);
                resp.setCharacterEncoding("UTF-8");
                in.transferTo(resp.getOutputStream());
            }
        }
    }

    // ---- web sockets ----

    private class SocketServlet extends WebSocketServlet {
        private static final long serialVersionUID = 1L;
        private final String className;

        SocketServlet(String className) {
            this.className = className;
        }

        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.setCreator((req, resp) -> new Endpoint(className, req.getSession()));
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            req.getSession(true); // the socket shares the page's HTTP session; make one if needed
            super.service(req, resp);
        }
    }

    /** What the server knows of a web-socket class: its element fields and bound events. */
    private static final class SocketClass {
        final ArrayList<Field> elements = new ArrayList<Field>();
        final ArrayList<String[]> binds = new ArrayList<String[]>();
    }

    private final ConcurrentHashMap<Class<?>, SocketClass> socketClasses = new ConcurrentHashMap<Class<?>, SocketClass>();

    private SocketClass socketClass(Class<?> cls, BA iba) {
        return socketClasses.computeIfAbsent(cls, c -> {
            SocketClass sc = new SocketClass();
            Set<String> ids = new LinkedHashSet<String>();
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == WebSocket.JQueryElement.class && f.getName().startsWith("_")) {
                    f.setAccessible(true);
                    sc.elements.add(f);
                    ids.add(f.getName().substring(1));
                }
            }
            // sub _x_event(Map) with element field _x: jQuery event "event" of #x
            for (java.util.Map.Entry<String, Method> e : iba.htSubs.entrySet()) {
                String sub = e.getKey().substring(1);
                int u = sub.lastIndexOf('_');
                Class<?>[] p = e.getValue().getParameterTypes();
                if (u > 0 && p.length == 1 && p[0] == Map.class && ids.contains(sub.substring(0, u)))
                    sc.binds.add(new String[] { sub.substring(0, u), sub.substring(u + 1) });
            }
            return sc;
        });
    }

    /** One connection: its class-module instance lives on the event loop. */
    private class Endpoint implements WebSocketListener {
        private final String className;
        private final HttpSession httpSession;
        private WebSocket ws;
        private Object inst;
        private BA iba;

        Endpoint(String className, HttpSession httpSession) {
            this.className = className;
            this.httpSession = httpSession;
        }

        @Override
        public void onWebSocketConnect(Session session) {
            ws = new WebSocket(session, httpSession);
            BA.post(this::connected);
        }

        private void connected() {
            try {
                inst = newInstance(className);
                iba = ((B4AClass) inst).getBA();
                SocketClass sc = socketClass(inst.getClass(), iba);
                for (Field f : sc.elements)
                    f.set(inst, ws.GetElementById(f.getName().substring(1)));
                for (String[] b : sc.binds)
                    ws.add(new JSONObject().put("op", "bind").put("id", b[0]).put("ev", b[1]));
            } catch (Throwable e) {
                report(className, e);
                ws.Close();
                return;
            }
            iba.raiseEvent(null, "websocket_connected", ws);
            ws.Flush();
        }

        @Override
        public void onWebSocketText(String message) {
            JSONObject m;
            try {
                m = new JSONObject(message);
            } catch (Exception e) {
                return;
            }
            if (m.has("fid")) {
                // an answer: the loop may be the one waiting for it, so complete it here
                ws.answer(m.optInt("fid"), anywheresoftware.b4j.objects.collections.JSONParser.fromJson(m.opt("value")), m.has("error") ? m.optString("error") : null);
                return;
            }
            String event = m.optString("event", "");
            if (event.isEmpty())
                return;
            Object p = anywheresoftware.b4j.objects.collections.JSONParser.fromJson(m.opt("params"));
            Map params = new Map();
            params.setObject(p instanceof Map.MyMap ? (Map.MyMap) p : new Map.MyMap());
            BA.post(() -> raise(event.toLowerCase(), params));
        }

        /** A page event calls sub _name(Map); any other sub of that name is left alone. */
        private void raise(String name, Map params) {
            if (iba == null)
                return;
            Method m = iba.htSubs.get("_" + name);
            if (m != null && (m.getParameterCount() != 1 || m.getParameterTypes()[0] != Map.class))
                return;
            iba.raiseEvent(ws, name, params);
            ws.Flush();
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            if (ws == null)
                return;
            ws.closed();
            BA.post(() -> {
                if (iba != null)
                    iba.raiseEvent(null, "websocket_disconnected");
            });
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            // Jetty closes the connection after an error; onWebSocketClose follows
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
        }
    }

    /** A MyMap whose operations are synchronized; its key, value and entry views are copies. */
    private static class ThreadSafeMap extends Map.MyMap {
        private static final long serialVersionUID = 1L;

        @Override
        public synchronized Object get(Object key) {
            return super.get(key);
        }

        @Override
        public synchronized Object put(Object key, Object value) {
            return super.put(key, value);
        }

        @Override
        public synchronized Object remove(Object key) {
            return super.remove(key);
        }

        @Override
        public synchronized boolean containsKey(Object key) {
            return super.containsKey(key);
        }

        @Override
        public synchronized boolean containsValue(Object value) {
            return super.containsValue(value);
        }

        @Override
        public synchronized void putAll(java.util.Map<?, ?> m) {
            super.putAll(m);
        }

        @Override
        public synchronized void clear() {
            super.clear();
        }

        @Override
        public synchronized int size() {
            return super.size();
        }

        @Override
        public synchronized boolean isEmpty() {
            return super.isEmpty();
        }

        @Override
        public synchronized Set<Object> keySet() {
            return new LinkedHashSet<Object>(super.keySet());
        }

        @Override
        public synchronized Collection<Object> values() {
            return new ArrayList<Object>(super.values());
        }

        @Override
        public synchronized Set<java.util.Map.Entry<Object, Object>> entrySet() {
            return new LinkedHashSet<java.util.Map.Entry<Object, Object>>(super.entrySet());
        }

        @Override
        public synchronized String toString() {
            return super.toString();
        }
    }
}
