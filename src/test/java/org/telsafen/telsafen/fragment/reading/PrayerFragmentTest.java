/*
 * Robolectric UI test of choosing a prayer by date and hour, run with the PageScripts shadow
 * recording scripts sent to the page. Through the date popover the user picks tomorrow, the
 * daytime prayer and the sixth hour, then views it; the test checks the loaded page, its title,
 * the prayer text, the day's information and the script that closes the sequence.
 */
package org.telsafen.telsafen.fragment.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.util.CalendarDate;

import java.time.Duration;

@Config(shadows = AppTestCase.PageScripts.class)
public class PrayerFragmentTest extends AppTestCase {

    /** The signed-in user picks tomorrow's sixth hour; the page gets that prayer from the backend. */
    @Test
    public void showsThePrayerOfTheChosenDateAndHour() {
        MainActivity main = openMainScreen("prayer8", 1);
        CalendarDate tomorrow = MainActivity.getCurrentUser().getToday().plusDays(1);

        View popover = openPopover(main, R.id.toolbarDate, "dateselection");
        popover.findViewById(R.id.calendarButton).performClick();
        pickDay(popover, tomorrow.getDayOfMonth());
        popover.findViewById(R.id.prayerSelButton).performClick();
        popover.findViewById(R.id.daytimePrayerText).performClick();
        // The hour choices are found by view tag; "DAYTIME_6" is the sixth hour.
        popover.findViewWithTag("DAYTIME_6").performClick();
        // Cleared just before viewing so the recorded calls, and above all the last one, come from
        // this view alone.
        PageScripts.calls.clear();
        popover.findViewById(R.id.prayerViewButton).performClick();

        // The page receives the default font size of 17 once it starts filling.
        assertTrue(waitFor(() -> PageScripts.calls.contains("setFontSizeAdjust(17);")));
        // Advances the main looper clock by 70 ms so the scripts posted with a delay after loading
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
        assertEquals("file:///android_asset/html/daytimePrayer.html", shadowOf((WebView) main.findViewById(R.id.contentWebview)).getLastLoadedUrl());
        assertTrue(PageScripts.calls.contains("changePrayerTitle(\"Kinh Trưa - Giờ Sáu\");"));
        // Tomorrow in the backend's data set: the memorial of St Francis Xavier, whose sixth hour reads Rm 13,10.
        assertTrue(PageScripts.calls.stream().anyMatch(s -> s.startsWith("changePrayer(") && s.contains("Rm 13,10")));
        assertTrue(PageScripts.calls.stream().anyMatch(s -> s.startsWith("changeDateInfo(") && s.contains("Thánh Phanxicô Xaviê")));
        // The sequence ends with the selection set to tomorrow, its date written as ddMMyyyy.
        assertEquals("autoChangeSelection(\"" + tomorrow.format("ddMMyyyy") + "\");", PageScripts.calls.get(PageScripts.calls.size() - 1));
    }
}
