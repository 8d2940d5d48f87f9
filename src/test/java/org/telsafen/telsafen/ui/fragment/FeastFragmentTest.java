/*
 * Picks the second feast in the feast popover for one of today's prayers, then checks the stored
 * choice and that the day's other prayer opens on that feast. The helper opens a prayer through
 * the date popover and treats the setFontSizeAdjust(17) script as the sign that the page has
 * loaded.
 */
package org.telsafen.telsafen.ui.fragment;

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
import org.telsafen.telsafen.model.dto.PrayerFeastSelection;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.util.CalendarDate;

@Config(shadows = AppTestCase.PageScripts.class)
public class FeastFragmentTest extends AppTestCase {

    /**
     * With the feast group that keeps St Andrew today, the user picks that feast for one prayer; the choice is
     * stored and the day's other prayer opens on the same feast.
     */
    @Test
    public void chosenFeastIsShownAndRemembered() {
        MainActivity main = openMainScreen("feast10", 2);
        CalendarDate today = MainActivity.getCurrentUser().getToday();
        // Whichever of morning and evening prayer the screen opened on, the other one is shown
        // first, so the page really reloads.
        boolean morningShown = PageScripts.calls.contains("changePrayerTitle(\"Kinh Sáng\");");
        showPrayerOfToday(main, morningShown ? R.id.eveningPrayerText : R.id.morningPrayerText);

        View popover = openPopover(main, R.id.toolbarFeast, "feast");
        Spinner feasts = popover.findViewById(R.id.feastSelector);
        // Today has two feasts; index 1 is the one whose date info names St Andrew.
        assertEquals(2, feasts.getCount());
        // Cleared so the checks below see only the scripts caused by the new selection.
        PageScripts.calls.clear();
        // The spinner gets a touch-down before the selection is set, as it would from a user's
        // tap.
        feasts.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        feasts.setSelection(1);
        assertTrue(waitFor(() -> PageScripts.calls.contains("setFontSizeAdjust(17);")));
        assertTrue(PageScripts.calls.stream().anyMatch(s -> s.startsWith("changeDateInfo(") && s.contains("Thánh Anrê")));

        PrayerFeastSelection stored = new UserRepository().getFeastSelection();
        assertEquals(today.getDate(), stored.getPrayerDate());
        assertEquals(1, stored.getFeastIndex());
        // The stored choice is today's date, feast index 1 and that feast's first type.
        assertEquals(0, stored.getFeastTypeIndex());

        main.findViewById(R.id.toolbarFeast).performClick();
        // Opens the prayer shown at first, which now loads on the stored feast with "Lễ kính" as
        // its type.
        showPrayerOfToday(main, morningShown ? R.id.morningPrayerText : R.id.eveningPrayerText);
        assertTrue(PageScripts.calls.stream().anyMatch(s -> s.startsWith("changePrayer(") && s.contains("Lễ kính")));
        assertTrue(PageScripts.calls.stream().anyMatch(s -> s.startsWith("changeDateInfo(") && s.contains("Thánh Anrê")));
    }

    private static void showPrayerOfToday(MainActivity main, int prayer) {
        View popover = openPopover(main, R.id.toolbarDate, "dateselection");
        popover.findViewById(R.id.prayerSelButton).performClick();
        popover.findViewById(prayer).performClick();
        // Clearing before the view button lets the wait match only this load's scripts.
        PageScripts.calls.clear();
        popover.findViewById(R.id.prayerViewButton).performClick();
        assertTrue(waitFor(() -> PageScripts.calls.contains("setFontSizeAdjust(17);")));
    }
}
