/*
 * Checks the date-and-prayer popover: the calendar's bounds online and offline, the header after
 * picking a day and a prayer, and the current-prayer button. Online bounds come from today and the
 * user's online range; offline bounds come from the prayers stored on the device.
 */
package org.telsafen.telsafen.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.ConnectivityMonitor;

import java.time.Duration;

@Config(shadows = AppTestCase.PageScripts.class)
public class PrayerSelectionFragmentTest extends AppTestCase {

    /**
     * The popover's calendar offers a week back to the user's online range ahead; the picked day and prayer show
     * in its header; "current prayer" closes it and the page reloads the prayer of now.
     */
    @Test
    public void choosesDateAndPrayerThenGoesBackToTheCurrentOne() {
        MainActivity main = openMainScreen("prayer9", 1);
        CalendarDate today = MainActivity.getCurrentUser().getToday();
        View popover = openPopover(main, R.id.toolbarDate, "dateselection");
        popover.findViewById(R.id.calendarButton).performClick();
        MaterialCalendarView calendar = popover.findViewById(R.id.calendarView);
        // The earliest day offered is seven days before today; the latest is today plus the user's
        // online range.
        assertEquals(today.plusDays(-7).toCalendarDay(), calendar.getMinimumDate());
        assertEquals(today.plusDays(MainActivity.getCurrentUser().getOnlineDateRange()).toCalendarDay(), calendar.getMaximumDate());

        CalendarDate tomorrow = today.plusDays(1);
        pickDay(popover, tomorrow.getDayOfMonth());
        // Picking tomorrow puts its two-digit day in the header and hides the calendar.
        assertEquals(tomorrow.format("dd"), ((TextView) popover.findViewById(R.id.selDayText)).getText().toString());
        assertEquals(View.GONE, popover.findViewById(R.id.calendarContainer).getVisibility());
        popover.findViewById(R.id.prayerSelButton).performClick();
        popover.findViewById(R.id.eveningPrayerText).performClick();
        assertEquals("Kinh Chiều", ((TextView) popover.findViewById(R.id.selPrayerText)).getText().toString());

        // Cleared so the final check reads the last script of the reload, not an earlier one.
        PageScripts.calls.clear();
        popover.findViewById(R.id.currentPrayerButton).performClick();
        assertTrue(waitFor(() -> PageScripts.calls.contains("setFontSizeAdjust(17);")));
        // Runs 70 ms of main-looper time so the popover's dismissal completes before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
        assertFalse(popover.isAttachedToWindow());
        // The page selects today, in ddMMyyyy form, and not the tomorrow picked above.
        assertEquals("autoChangeSelection(\"" + today.format("ddMMyyyy") + "\");", PageScripts.calls.get(PageScripts.calls.size() - 1));
    }

    /** Offline, the calendar offers only the days between the first and the last prayer stored on the device. */
    @Test
    public void offlineBoundsComeFromTheStoredPrayers() {
        MainActivity main = openMainScreen("prayer9b", 1);
        CalendarDate today = MainActivity.getCurrentUser().getToday();
        PrayerRepository stored = new PrayerRepository();
        // Saved out of order, +4 before -2, so the bounds must come from the dates and not the
        // order of saving.
        stored.save(new Prayer(today.plusDays(4).getDate(), "nightPrayer", null, "{}"));
        stored.save(new Prayer(today.plusDays(-2).getDate(), "morningPrayer", null, "{}"));
        // Marks the device offline before the popover opens, so its calendar uses the stored
        // range.
        ConnectivityMonitor.getInstance().setConnected(false);

        View popover = openPopover(main, R.id.toolbarDate, "dateselection");
        MaterialCalendarView calendar = popover.findViewById(R.id.calendarView);
        assertEquals(today.plusDays(-2).toCalendarDay(), calendar.getMinimumDate());
        // The upper bound is the latest stored prayer, four days ahead, and the lower bound the
        // earliest, two days back.
        assertEquals(today.plusDays(4).toCalendarDay(), calendar.getMaximumDate());
    }
}
