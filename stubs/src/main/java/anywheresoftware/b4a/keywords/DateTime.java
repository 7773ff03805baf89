// Stand-in for the outside runtime library class anywheresoftware.b4a.keywords.DateTime: ticks are
// milliseconds since 1970; dates and times are formatted with the set patterns and time zone.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTime {
    public static final long TicksPerMinute = 60000L;
    private static String dateFormat = "MM/dd/yyyy";
    private static String timeFormat = "HH:mm:ss";
    private static TimeZone timeZone = TimeZone.getDefault();

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static void setDateFormat(String pattern) {
        dateFormat = pattern;
    }

    public static void setTimeFormat(String pattern) {
        timeFormat = pattern;
    }

    public static String getDeviceDefaultTimeFormat() {
        // This stub always gives a fixed pattern, while the runtime gives the device's own default
        // time format.
        return "HH:mm:ss";
    }

    private static String format(String pattern, long ticks) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(timeZone);
        return f.format(new Date(ticks));
    }

    public static String Date(long ticks) {
        return format(dateFormat, ticks);
    }


    private static int field(long ticks, int field) {
        Calendar c = Calendar.getInstance(timeZone);
        c.setTimeInMillis(ticks);
        return c.get(field);
    }

    public static int GetHour(long ticks) {
        return field(ticks, Calendar.HOUR_OF_DAY);
    }

    public static int GetMinute(long ticks) {
        return field(ticks, Calendar.MINUTE);
    }

    public static int GetSecond(long ticks) {
        return field(ticks, Calendar.SECOND);
    }

    /** Sets the time zone as an offset in hours from UTC. */
    public static void SetTimeZone(double offsetHours) {
        timeZone = new java.util.SimpleTimeZone((int) Math.round(offsetHours * 3600000), "custom");
    }

    /** The current offset of the time zone from UTC, in hours. */
    public static double getTimeZoneOffset() {
        return timeZone.getOffset(getNow()) / 3600000.0;
    }
}
