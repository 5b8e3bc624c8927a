// Stand-in for the platform's kd.swc.hsbp.common.util.SWCDateTimeUtils: day arithmetic, day comparisons, formatting and parsing of dates.
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class SWCDateTimeUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String MAX_BSLED = "2999-12-31";

    private SWCDateTimeUtils() {
    }

    /** The date moved by the given number of days (time of day kept). */
    public static Date addDay(Date date, long days) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, (int) days);
        return c.getTime();
    }

    /** The date at 00:00:00.000 of its day. */
    public static Date getDayDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getTodayDateWithoutTime() {
        return getDayDate(new Date());
    }

    /** The open end of a validity range, 2999-12-31. */
    public static Date getMaxBsled() {
        try {
            return parseDate(MAX_BSLED);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int compareDay(Date a, Date b) {
        return getDayDate(a).compareTo(getDayDate(b));
    }

    /** Whether the day of {@code date} is after the day of {@code other}. */
    public static boolean dayAfter(Date date, Date other) {
        return date != null && other != null && compareDay(date, other) > 0;
    }

    /** Whether the day of {@code date} is before the day of {@code other}. */
    public static boolean dayBefore(Date date, Date other) {
        return date != null && other != null && compareDay(date, other) < 0;
    }

    /** Whether both dates fall on the same day. */
    public static boolean dayEquals(Date date, Date other) {
        return date != null && other != null && compareDay(date, other) == 0;
    }

    /** Whether the day of {@code date} lies within [start, end]; a null end is open. */
    public static boolean isCover(Date date, Date start, Date end) {
        if (date == null || start == null) {
            return false;
        }
        return compareDay(date, start) >= 0 && (end == null || compareDay(date, end) <= 0);
    }

    /** Whether the day ranges [start1, end1] and [start2, end2] share a day; a null end is open. */
    public static boolean isDateRangeOverlap(Date start1, Date end1, Date start2, Date end2) {
        if (start1 == null || start2 == null) {
            return false;
        }
        boolean firstEndsBefore = end1 != null && compareDay(end1, start2) < 0;
        boolean secondEndsBefore = end2 != null && compareDay(end2, start1) < 0;
        return !firstEndsBefore && !secondEndsBefore;
    }

    /** Date and time as yyyy-MM-dd HH:mm:ss. */
    public static String format(Date date) {
        return format(date, DATE_TIME_FORMAT);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date as yyyy-MM-dd. */
    public static String formatDate(Date date) {
        return format(date, DATE_FORMAT);
    }

    /** Parses yyyy-MM-dd. */
    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, DATE_FORMAT);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null date text", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text.trim());
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** The month of the year, 1 to 12. */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    /** The day of the month. */
    public static int getDay(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    private static int field(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }
}
