/*
 * Robolectric UI test of the reading screen with the PageScripts shadow recording page scripts. It
 * checks today's mass reading, switches to the day's other feast through the feast popover, then
 * picks tomorrow in the calendar popover; after each step it waits for a recorded
 * changeMassReading call that names the expected gospel.
 */
package org.telsafen.telsafen.fragment.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.util.CalendarDate;

import java.util.function.Predicate;

@Config(shadows = AppTestCase.PageScripts.class)
public class ReadingFragmentTest extends AppTestCase {

    /** Today's mass reading, then the day's other feast, then tomorrow's reading from the calendar. */
    @Test
    public void showsTheReadingOfTheChosenFeastAndDate() {
        MainActivity main = openMainScreen("reading11", 2);
        // Cleared so a matching call must come from the menu click and not from the screen's first
        // load.
        PageScripts.calls.clear();
        main.findViewById(R.id.menuItem1).performClick();
        assertTrue(waitFor(() -> PageScripts.calls.stream().anyMatch(massReading("Mt 8,5-11"))));

        View feastPopover = openPopover(main, R.id.toolbarFeast, "feast");
        Spinner feasts = feastPopover.findViewById(R.id.feastSelector);
        // A touch-down before the selection makes the pick start as a user's would.
        feasts.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        feasts.setSelection(1);
        assertTrue(waitFor(() -> PageScripts.calls.stream().anyMatch(massReading("Mt 4,18-22"))));
        // Clicking the toolbar feast button again closes the feast popover before the calendar
        // opens.
        main.findViewById(R.id.toolbarFeast).performClick();

        CalendarDate tomorrow = MainActivity.getCurrentUser().getToday().plusDays(1);
        View calendar = openPopover(main, R.id.toolbarDate, "calendar");
        pickDay(calendar, tomorrow.getDayOfMonth());
        assertTrue(waitFor(() -> PageScripts.calls.stream().anyMatch(massReading("Lc 10,21-24"))));
        // Picking a day closes the calendar popover, so its view is detached from the window.
        assertEquals(false, calendar.isAttachedToWindow());
    }

    /**
     * Matches a changeMassReading call whose arguments contain the given gospel reference.
     */
    private static Predicate<String> massReading(String gospel) {
        return s -> s.startsWith("changeMassReading(") && s.contains(gospel);
    }
}
