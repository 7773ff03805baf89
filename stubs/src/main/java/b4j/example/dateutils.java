// Stand-in for the outside library module b4j.example.dateutils: the calendar period between two
// times.
package b4j.example;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class dateutils {
    /** A period in calendar terms. */
    public static class _period {
        public int Years;
        public int Months;
        public int Days;
        public int Hours;
        public int Minutes;
        public int Seconds;

        @Override
        public String toString() {
            return Years + "y " + Months + "m " + Days + "d " + Hours + "h " + Minutes + "m " + Seconds + "s";
        }
    }

    /**
     * Years, months and days between the two dates (local time zone), then hours, minutes and
     * seconds of what remains. Times in ms since 1970; when end is before start all parts are
     * negative.
     */
    public static _period _periodbetween(long start, long end) {
        int sign = end < start ? -1 : 1;
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime a = Instant.ofEpochMilli(Math.min(start, end)).atZone(zone);
        ZonedDateTime b = Instant.ofEpochMilli(Math.max(start, end)).atZone(zone);
        LocalDate to = b.toLocalDate();
        Period p = Period.between(a.toLocalDate(), to);
        if (a.plus(p).isAfter(b)) // the end's time of day is before the start's: one day less
            p = Period.between(a.toLocalDate(), to.minusDays(1));
        long secs = Duration.between(a.plus(p), b).getSeconds();
        _period r = new _period();
        r.Years = sign * p.getYears();
        r.Months = sign * p.getMonths();
        r.Days = sign * p.getDays();
        r.Hours = sign * (int) (secs / 3600);
        r.Minutes = sign * (int) (secs / 60 % 60);
        r.Seconds = sign * (int) (secs % 60);
        return r;
    }
}
