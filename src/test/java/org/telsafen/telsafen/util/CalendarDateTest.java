/*
 * Tests how CalendarDate parses, formats, adds days and compares dates, including a run in a zone
 * with daylight saving. The default time zone is captured when the test object is made and
 * restored after each test, so the zone one test sets cannot leak into the others.
 */
package org.telsafen.telsafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

public class CalendarDateTest {
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** Server dates ("ddMMyyyy") become the start of that day; times are kept only when asked; bad text is refused. */
    @Test
    public void parsesServerDates() {
        // 2024 is a leap year, so the 29th of February must parse.
        CalendarDate day = new CalendarDate("ddMMyyyy", "29022024");
        assertEquals("29/02/2024", day.toString());
        assertEquals("29022024", day.toScriptValue());
        // With false as the third argument the time of day is kept; the two-argument form on the
        // next line gives midnight instead.
        assertEquals("05:07", new CalendarDate("dd/MM/yyyy HH:mm:ss", "01/03/2024 05:07:09", false).format("HH:mm"));
        assertEquals("00:00", new CalendarDate("dd/MM/yyyy HH:mm:ss", "01/03/2024 05:07:09").format("HH:mm"));
        // Text that does not fit the pattern must throw IllegalArgumentException rather than give
        // a date.
        assertThrows(IllegalArgumentException.class, () -> new CalendarDate("ddMMyyyy", "ngày 29"));
    }

    /** Day arithmetic crosses month, year and daylight-saving changes; a null bound means no bound. */
    @Test
    public void countsAndComparesDays() {
        // In Berlin the week after march includes the spring clock change, a day of 23 hours.
        // plusDays(7) reaching 01/04 shows that days are counted by the calendar, not in 24-hour
        // steps.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        CalendarDate march = new CalendarDate("ddMMyyyy", "25032024");
        assertEquals("01/04/2024", march.plusDays(7).toString());
        assertEquals("31/12/2023", new CalendarDate("ddMMyyyy", "01012024").plusDays(-1).toString());
        assertEquals(7, CalendarDate.daysBetween(march, march.plusDays(7)));
        // The count is signed. From march back to the 24th of February there are 5 days left in
        // leap February (25 to 29) plus 25 in March, 30 in all. It is negative because the second
        // date is the earlier one.
        assertEquals(-30, CalendarDate.daysBetween(march, new CalendarDate("ddMMyyyy", "24022024")));

        CalendarDate next = march.plusDays(1);
        assertTrue(march.isBefore(next.getDate()) && next.isAfter(march.getDate()));
        // A null bound makes the strict checks false and the inclusive checks two lines down true.
        assertFalse(march.isBefore(null) || march.isAfter(null));
        assertTrue(march.isOnOrBefore(march.getDate()) && march.isOnOrAfter(march.getDate()));
        assertTrue(march.isOnOrBefore(null) && march.isOnOrAfter(null));
        assertFalse(next.isOnOrBefore(march.getDate()));

        // A kept time of 23:59 on the same date is still the same day.
        assertFalse(CalendarDate.isDifferentDay(march, new CalendarDate("dd/MM/yyyy HH:mm", "25/03/2024 23:59", false)));
        assertTrue(CalendarDate.isDifferentDay(march, next));
        // One null side counts as a different day; two nulls do not.
        assertTrue(CalendarDate.isDifferentDay(march, null));
        assertFalse(CalendarDate.isDifferentDay(null, null));
    }
}
