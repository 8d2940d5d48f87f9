package org.telsafen.telsafen.util;

import android.text.format.DateUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Immutable date truncated to the start of its day in the local time zone. Built with truncate
 * false it keeps the time, as alert timestamps need. A null bound in the comparisons means
 * unbounded.
 */
public class CalendarDate {

    private final Date date;

    /**
     * Today.
     */
    public CalendarDate() {
        this(new Date());
    }

    public CalendarDate(Date date) {
        this(date, true);
    }

    public CalendarDate(Date date, boolean truncate) {
        if (truncate) {
            // This uses the default time zone, so the same instant can truncate to different days
            // in different zones.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.date = calendar.getTime();
        } else {
            this.date = date;
        }
    }

    public CalendarDate(CalendarDay day) {
        this(day.getDate());
    }

    /**
     * Parses text with a SimpleDateFormat pattern, for example "ddMMyyyy" and "25122023".
     */
    public CalendarDate(String pattern, String text) {
        this(pattern, text, true);
    }

    public CalendarDate(String pattern, String text, boolean truncate) {
        this(parse(pattern, text), truncate);
    }

    /**
     * Each call builds its own SimpleDateFormat, since that class is not thread-safe. Locale.US
     * keeps parsing independent of the device locale.
     */
    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException ex) {
            // Unparseable text becomes an unchecked exception, so the constructors declare
            // nothing.
            throw new IllegalArgumentException(ex);
        }
    }

    public Date getDate() {
        return date;
    }

    public int getDayOfMonth() {
        return get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 1 for January.
     */
    public int getMonth() {
        return get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return get(Calendar.YEAR);
    }

    /**
     * Calendar.SUNDAY to Calendar.SATURDAY.
     */
    public int getDayOfWeek() {
        return get(Calendar.DAY_OF_WEEK);
    }

    private int get(int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    /**
     * The Vietnamese weekday name, for example "Chủ Nhật".
     */
    public String getWeekdayName() {
        return new SimpleDateFormat("EEEE", new Locale("vi")).format(date);
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Returns a new instance; negative values go back.
     */
    public CalendarDate plusDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Adding calendar days keeps the wall-clock time, so a truncated date stays at midnight
        // and a date built with truncate false keeps its time.
        return new CalendarDate(calendar.getTime(), false);
    }

    public boolean isBefore(Date other) {
        return other != null && date.before(other);
    }

    public boolean isAfter(Date other) {
        return other != null && date.after(other);
    }

    /**
     * A null bound counts as satisfied, so an open end admits every date. isBefore and isAfter
     * instead return false for null.
     */
    public boolean isOnOrBefore(Date other) {
        return other == null || !date.after(other);
    }

    public boolean isOnOrAfter(Date other) {
        return other == null || !date.before(other);
    }

    /**
     * Whole days from from to to, for example 25 when to is 25 days later. Rounding absorbs the
     * hour a daylight saving change adds or removes.
     */
    public static int daysBetween(CalendarDate from, CalendarDate to) {
        // Across a spring-forward change, 25 days measure 599 hours, which is 24.96 days and
        // rounds to 25. Plain truncation would give 24.
        return (int) Math.round((to.date.getTime() - from.date.getTime()) / (double) DateUtils.DAY_IN_MILLIS);
    }

    /**
     * True when exactly one is null, or both are set and fall on different days.
     */
    public static boolean isDifferentDay(CalendarDate first, CalendarDate second) {
        // Formatted local days are compared rather than instants, so two untruncated times on the
        // same day count as equal.
        if (first == null || second == null) return first != second;
        return !first.format("yyyyMMdd").equals(second.format("yyyyMMdd"));
    }

    /**
     * The day in the server's "ddMMyyyy" form, passed to page scripts as a string.
     */
    public String toScriptValue() {
        return format("ddMMyyyy");
    }

    public CalendarDay toCalendarDay() {
        return CalendarDay.from(date);
    }

    /**
     * The day as "dd/MM/yyyy", used for display and for the download date range parameters.
     */
    @Override
    public String toString() {
        return format("dd/MM/yyyy");
    }
}
