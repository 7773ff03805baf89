// Stand-in for the outside library class anywheresoftware.b4j.object.WebSocket: one browser page's
// connection (Jetty 9.4 web socket); queues calls on page elements and functions for the page script.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.collections.JSONParser;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.websocket.api.Session;

/*
 * Messages (JSON of our own). To the page: an array of calls, each {"op": ...}:
 *   {"op":"el","id":id,"m":"text"|"html"|"val"|"prop"|"css","a":[args],"fid":n?}  jQuery method on the element
 *   {"op":"eval","js":code,"a":[args],"fid":n?}     code run as a function body, args as `arguments`
 *   {"op":"run","f":name,"a":[args],"fid":n?}       window[name](...args)
 *   {"op":"alert","s":text}
 *   {"op":"bind","id":id,"ev":event}                sends {"event":id_event,"params":{...}} on the jQuery event
 * From the page: {"event":name,"params":{...}} raises sub _name(Map); {"fid":n,"value":v} or
 * {"fid":n,"error":text} answers a future; {"ping":1} keeps the connection alive.
 */
public class WebSocket {
    /** How long getValue waits for the browser. */
    static final long ANSWER_TIMEOUT_MS = 30000;

    /** The Jetty session (reached by reflection under this name). */
    private Session session;
    private HttpSession httpSession;
    private final ArrayList<JSONObject> queue = new ArrayList<JSONObject>();
    private boolean flushPosted;
    private final ConcurrentHashMap<Integer, SimpleFuture> futures = new ConcurrentHashMap<Integer, SimpleFuture>();
    private final AtomicInteger nextId = new AtomicInteger();
    private volatile boolean closed;

    public WebSocket() {
    }

    WebSocket(Session session, HttpSession httpSession) {
        this.session = session;
        this.httpSession = httpSession;
    }

    public JQueryElement GetElementById(String id) {
        JQueryElement e = new JQueryElement();
        e.ws = this;
        e.id = id;
        return e;
    }

    /** Runs the code in the page; it sees the list's items as `arguments`. */
    public void Eval(String js, List args) {
        add(op("eval").put("js", js).put("a", args(args)));
    }

    /** Calls the page's global function with the list's items. */
    public void RunFunction(String name, List args) {
        add(op("run").put("f", name).put("a", args(args)));
    }

    /** Calls the page's global function; the future gets what it returns. */
    public SimpleFuture RunFunctionWithResult(String name, List args) {
        // The library also has EvalWithResult; in this stub a result comes only from
        // RunFunctionWithResult, GetVal and GetProp.
        return ask(op("run").put("f", name).put("a", args(args)));
    }

    public void Alert(String message) {
        add(op("alert").put("s", message));
    }

    /** Sends the queued calls to the page. */
    public void Flush() {
        String text;
        synchronized (queue) {
            flushPosted = false;
            if (queue.isEmpty())
                return;
            JSONArray calls = new JSONArray();
            for (JSONObject c : queue)
                calls.put(c);
            queue.clear();
            text = calls.toString();
        }
        send(text);
    }

    public void Close() {
        Flush();
        if (session != null)
            session.close();
    }

    /** The HTTP session of the page that opened this socket. */
    public JServlet.HttpSessionWrapper getSession() {
        JServlet.HttpSessionWrapper s = new JServlet.HttpSessionWrapper();
        s.setObject(httpSession);
        return s;
    }

    // ---- internals ----

    private static JSONObject op(String name) {
        return new JSONObject().put("op", name);
    }

    private static JSONArray args(List list) {
        if (list == null || list.getObject() == null)
            return new JSONArray();
        return (JSONArray) JSONParser.toJson(list);
    }

    /** Queues a call; anything still queued is sent at the latest after the current loop task. */
    void add(JSONObject call) {
        synchronized (queue) {
            queue.add(call);
            if (flushPosted)
                return;
            flushPosted = true;
        }
        BA.post(this::Flush);
    }

    SimpleFuture ask(JSONObject call) {
        SimpleFuture f = new SimpleFuture(this);
        int id = nextId.incrementAndGet();
        futures.put(id, f);
        if (closed)
            f.fail("the web socket is closed");
        add(call.put("fid", id));
        return f;
    }

    private void send(String text) {
        if (session == null || closed || !session.isOpen())
            return;
        try {
            synchronized (this) {
                session.getRemote().sendString(text);
            }
        } catch (Exception e) {
            BA.LogError("web socket send failed: " + e);
        }
    }

    /** A message from the page that answers a future (called on a Jetty thread). */
    void answer(int id, Object value, String error) {
        SimpleFuture f = futures.remove(id);
        if (f == null)
            return;
        if (error != null)
            f.fail(error);
        else
            f.set(value);
    }

    /** The connection ended: waiting futures give up at once. */
    void closed() {
        closed = true;
        for (Integer id : futures.keySet())
            answer(id, null, "the web socket is closed");
    }

    // ---- nested types ----

    /** A page element, by its id. */
    public static class JQueryElement {
        /**
         * The library's JQueryElement has many more methods; this stub keeps only these five
         * setters and the GetVal and GetProp getters.
         */
        WebSocket ws;
        String id;

        private void call(String method, Object... args) {
            ws.add(element(method, args));
        }

        private JSONObject element(String method, Object... args) {
            return op("el").put("id", id).put("m", method).put("a", JSONParser.toJson(args));
        }

        public void SetText(Object text) {
            call("text", text);
        }

        public void SetHtml(Object html) {
            call("html", html);
        }

        public void SetVal(Object value) {
            call("val", value);
        }

        public void SetProp(String name, Object value) {
            call("prop", name, value);
        }

        public void SetCSS(String name, String value) {
            call("css", name, value);
        }

        public SimpleFuture GetVal() {
            return ws.ask(element("val"));
        }

        public SimpleFuture GetProp(String name) {
            return ws.ask(element("prop", name));
        }
    }

    /** A value the page sends later. */
    public static class SimpleFuture {
        private final WebSocket ws;
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object value;
        private volatile String error;

        SimpleFuture(WebSocket ws) {
            this.ws = ws;
        }

        void set(Object v) {
            value = v;
            done.countDown();
        }

        void fail(String message) {
            error = message;
            done.countDown();
        }

        /** Sends the queued calls, then waits (bounded) for the page's answer. */
        public Object getValue() {
            ws.Flush();
            try {
                if (!done.await(ANSWER_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    ws.futures.values().remove(this);
                    throw new RuntimeException("The page did not answer within " + ANSWER_TIMEOUT_MS / 1000 + " s.");
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (error != null)
                throw new RuntimeException("The page could not answer: " + error);
            return value;
        }
    }
}
