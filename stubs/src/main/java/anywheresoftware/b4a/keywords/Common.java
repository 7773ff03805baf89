// Stand-in for the outside runtime library class anywheresoftware.b4a.keywords.Common: the
// language's keywords (constants, helpers, Wait For, Sleep, CallSubDelayed, the message loop).
// Written from the program's own callers.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.nio.charset.Charset;
import java.text.DecimalFormat;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static final String QUOTE = "\"";
    public static final String CRLF = "\n";

    public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
    public static final DateTime DateTime = new DateTime();
    public static final Regex Regex = new Regex();

    public static void Log(String s) {
        BA.Log(s);
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    /** The $"${value}"$ formatting: numbers as NumberToString does, anything else as text. */
    public static String SmartStringFormatter(String format, Object value) {
        // The format argument is ignored in this stub, while the runtime applies a given number,
        // date or time format to the value first.
        if (value instanceof Number)
            return BA.NumberToString(((Number) value).doubleValue());
        return String.valueOf(value);
    }

    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.Initialize();
        for (Object o : array)
            l.Add(o);
        return l;
    }

    public static List ArrayToList(int[] array) {
        List l = new List();
        l.Initialize();
        for (int i : array)
            l.Add(i);
        return l;
    }

    /** A map from key, value, key, value, ... */
    public static Map createMap(Object[] keysAndValues) {
        Map m = new Map();
        m.Initialize();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            m.Put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    public static double Abs(double a) {
        return Math.abs(a);
    }

    public static double Floor(double a) {
        return Math.floor(a);
    }

    public static double Power(double a, double b) {
        return Math.pow(a, b);
    }

    public static double Logarithm(double number, double base) {
        return Math.log(number) / Math.log(base);
    }

    /** The number with at least minInt integer digits, at most maxFrac fraction digits, grouped. */
    public static String NumberFormat(double number, int minInt, int maxFrac) {
        DecimalFormat f = new DecimalFormat();
        f.setMinimumIntegerDigits(minInt);
        f.setMaximumFractionDigits(maxFrac);
        f.setGroupingUsed(true);
        return f.format(number);
    }

    public static boolean IsNumber(String s) {
        return s != null && s.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    }

    public static int Asc(char c) {
        return c;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static String BytesToString(byte[] data, int start, int length, String charset) throws java.io.UnsupportedEncodingException {
        return new String(data, start, length, Charset.forName(charset));
    }

    public static String GetSystemProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static void ExitApplication() {
        System.exit(0);
    }

    // ---- the message loop, events and resumable subs ----

    public static void StartMessageLoop(BA ba) {
        BA.runMessageLoop();
    }

    public static void StopMessageLoop(BA ba) {
        BA.stopMessageLoop();
    }

    /** Calls the sub of a module (its class) or class instance later, on the loop. */
    public static void CallSubDelayed2(BA ba, Object component, String sub, Object argument) {
        BA target = BA.baOf(component);
        BA.post(() -> target.raiseEvent(component, sub, argument));
    }

    public static void CallSubDelayed(BA ba, Object component, String sub) {
        BA target = BA.baOf(component);
        BA.post(() -> target.raiseEvent(component, sub));
    }

    /** Wait For: the sub resumes when the event is raised (by the sender, if one is given). */
    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        BA.addWaiter(event, ba, rs, sender);
    }

    /** Sleep: the sub resumes after ms milliseconds, from the loop. */
    public static void Sleep(BA ba, BA.ResumableSub rs, int ms) {
        BA.postDelayed(() -> {
            try {
                rs.resume(ba, null);
            } catch (Exception e) {
                ba.setLastException(e);
                e.printStackTrace();
            }
        }, ms);
    }

    /** Ends a resumable sub: whoever waits on its wrapper gets "complete" with the value. */
    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        BA.post(() -> BA.complete(rs, value));
    }

    public static ExceptionWrapper LastException(BA ba) {
        ExceptionWrapper e = new ExceptionWrapper();
        e.setObject(ba.getLastException());
        return e;
    }

    /** What a resumable sub returns to its caller, to wait on with Wait For (... ) Complete. */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    public static class ExceptionWrapper extends AbsObjectWrapper<Throwable> {
        @Override
        public String toString() {
            Throwable t = getObject();
            return t == null ? "null" : "(" + t.getClass().getSimpleName() + ") " + t;
        }
    }
}
