// Stand-in for the outside runtime library class anywheresoftware.b4a.BA: the event loop, event
// dispatch to subs found by lower-case name, Wait For / Sleep resumption, and value conversions.
// Written from the program's own callers.
package anywheresoftware.b4a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BA {
    public HashMap<String, Method> htSubs = new HashMap<String, Method>();
    /** The class instance this BA belongs to; null for a code module. */
    public final Object instance;
    public final String className;
    private Exception lastException;

    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();

    protected BA(String packageName, String className, Object instance) {
        this.className = className;
        this.instance = instance;
    }

    // ---- the event loop ----

    private static final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private static volatile Thread loopThread;
    /** The stop flags of the running loops, innermost first (a sub may run a loop of its own). */
    private static final java.util.ArrayDeque<boolean[]> loops = new java.util.ArrayDeque<boolean[]>();
    /** Runs timers and delays; the tasks it fires are posted to the loop. */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "runtime-scheduler");
        t.setDaemon(true);
        return t;
    });

    /** Posts a task to the event loop; safe from any thread. */
    public static void post(Runnable task) {
        queue.add(task);
    }

    /** Posts a task after the delay in milliseconds. */
    public static void postDelayed(Runnable task, long ms) {
        scheduler.schedule(() -> post(task), Math.max(0, ms), TimeUnit.MILLISECONDS);
    }

    /** Runs a task on the loop and waits for its result (runs it directly on the loop thread). */
    public static <T> T runOnLoop(Callable<T> task) throws Exception {
        if (Thread.currentThread() == loopThread)
            return task.call();
        CompletableFuture<T> f = new CompletableFuture<T>();
        post(() -> {
            try {
                f.complete(task.call());
            } catch (Throwable e) {
                f.completeExceptionally(e);
            }
        });
        try {
            return f.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof Exception)
                throw (Exception) e.getCause();
            throw e;
        }
    }

    /** Runs the event loop on the calling thread until stopMessageLoop. */
    public static void runMessageLoop() {
        Thread outer = loopThread;
        loopThread = Thread.currentThread();
        boolean[] stop = { false };
        loops.push(stop);
        while (!stop[0]) {
            Runnable r;
            try {
                r = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            try {
                r.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        loops.pop();
        loopThread = outer;
    }

    /** Ends the innermost running loop. */
    public static void stopMessageLoop() {
        post(() -> loops.peek()[0] = true);
    }

    // ---- subs and events ----

    public void loadHtSubs(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            String name = m.getName();
            if (name.startsWith("_") && Modifier.isPublic(m.getModifiers()))
                htSubs.put(name.toLowerCase(), m);
        }
    }

    private static final class Waiter {
        final String event;
        final BA ba;
        final ResumableSub rs;
        final Object sender;

        Waiter(String event, BA ba, ResumableSub rs, Object sender) {
            this.event = event;
            this.ba = ba;
            this.rs = rs;
            this.sender = sender;
        }
    }

    private static final ArrayList<Waiter> waiters = new ArrayList<Waiter>();

    private static Object unwrap(Object o) {
        return o instanceof ObjectWrapper ? ((ObjectWrapper<?>) o).getObject() : o;
    }

    /** Registers a resumable sub that waits for an event (Wait For). */
    public static void addWaiter(String event, BA ba, ResumableSub rs, Object sender) {
        synchronized (waiters) {
            waiters.removeIf(w -> w.rs == rs);
            waiters.add(new Waiter(event.toLowerCase(), ba, rs, unwrap(sender)));
        }
    }

    private static Waiter takeWaiter(BA target, String event, Object sender) {
        Object s = unwrap(sender);
        synchronized (waiters) {
            for (int i = 0; i < waiters.size(); i++) {
                Waiter w = waiters.get(i);
                if (!w.event.equals(event))
                    continue;
                if (w.sender != null ? w.sender == s : w.ba == target) {
                    waiters.remove(i);
                    return w;
                }
            }
        }
        return null;
    }

    /** True while a resumable sub of this module or instance waits for an event. */
    public boolean isWaiting() {
        synchronized (waiters) {
            for (Waiter w : waiters)
                if (w.ba == this)
                    return true;
        }
        return false;
    }

    /** Delivers the value of a finished resumable sub to whoever waits on it. */
    public static void complete(ResumableSub rs, Object value) {
        Waiter w = takeWaiter(null, "complete", rs);
        if (w != null)
            resume(w, new Object[] { value });
    }

    private static void resume(Waiter w, Object[] args) {
        try {
            w.rs.resume(w.ba, args);
        } catch (Exception e) {
            w.ba.setLastException(e);
            e.printStackTrace();
        }
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /** Raises the event on the loop, from any thread. */
    public void raiseEventFromDifferentThread(Object sender, String event, Object... params) {
        post(() -> raiseEvent(sender, event, params));
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
            Object... params) {
        event = event.toLowerCase();
        Waiter w = takeWaiter(this, event, sender);
        if (w != null) {
            resume(w, params);
            return null;
        }
        Method m = htSubs.get("_" + event);
        if (m == null) {
            if (throwErrorIfMissingSub)
                throw new RuntimeException("Sub " + event + " was not found.");
            return null;
        }
        senderHolder.set(sender);
        try {
            Object[] args = params == null ? new Object[0] : params;
            if (args.length != m.getParameterCount())
                args = java.util.Arrays.copyOf(args, m.getParameterCount());
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : instance, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            setLastException(t instanceof Exception ? (Exception) t : new RuntimeException(t));
            System.err.println("Error in sub " + m.getName() + " (" + className + "):");
            t.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    /**
     * Always false in this stub; in the real runtime this tells whether the program runs in the
     * debugger's shell mode.
     */
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    /** The BA of a code module (its class) or of a class instance. */
    public static BA baOf(Object component) {
        if (component instanceof B4AClass)
            return ((B4AClass) component).getBA();
        try {
            return (BA) ((Class<?>) component).getField("ba").get(null);
        } catch (Exception e) {
            throw new RuntimeException("No module: " + component, e);
        }
    }

    // ---- logging and conversions ----

    public static void Log(String s) {
        System.out.println(s);
    }

    public static void LogError(String s) {
        System.err.println(s);
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Double || o instanceof Float)
            return NumberToString(((Number) o).doubleValue());
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        if (o instanceof Character)
            return (Character) o;
        if (o instanceof Boolean)
            throw new NumberFormatException("Boolean is not a number");
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Number && !(o instanceof Double) && !(o instanceof Float))
            return ((Number) o).longValue();
        String s = String.valueOf(o).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        return "true".equalsIgnoreCase(String.valueOf(o).trim());
    }

    public static String NumberToString(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        String s = Double.toString(d);
        return s.contains("E") ? new java.math.BigDecimal(d).stripTrailingZeros().toPlainString() : s;
    }

    public static String NumberToString(int i) {
        return Integer.toString(i);
    }

    public static String TypeToString(Object o, boolean clsName) {
        return (clsName ? "[" + o.getClass().getName() + "] " : "") + String.valueOf(o);
    }

    /** Index of the first case equal to the value, -1 when none is. */
    public static int switchObjectToInt(Object value, Object... cases) {
        for (int i = 0; i < cases.length; i++) {
            Object c = cases[i];
            if (value instanceof Number && c instanceof Number) {
                if (((Number) value).doubleValue() == ((Number) c).doubleValue())
                    return i;
            } else if (value != null && value.equals(c))
                return i;
        }
        return -1;
    }

    public static boolean fastSubCompare(String s1, String s2) {
        return s1.equalsIgnoreCase(s2);
    }

    // ---- nested types ----

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    /** A sub that can pause (Wait For, Sleep) and resume later. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Version {
        float value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Author {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ShortName {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface DesignerName {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Hide {
    }
}
