/*
 * Drives the main screen's reading options popover and checks each control by two effects: the
 * scripts recorded through the PageScripts shadow, and the values then held in preferences. The
 * record is cleared once the popover is open. Every control is then changed in turn, and the test
 * waits for the one script that arrives late before asserting.
 */
package org.telsafen.telsafen.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.util.PrefsUtil;

import java.util.ArrayList;

/**
 * This shadow is what fills PageScripts.calls, so without it every script assertion below would
 * fail.
 */
@Config(shadows = AppTestCase.PageScripts.class)
public class ReadingOptionFragmentTest extends AppTestCase {

    /** Every option restyles the prayer page at once; colours and auto scroll are kept on the device. */
    @Test
    public void optionsRestyleThePageAndAreKept() {
        MainActivity main = openMainScreen("options12", 1);
        View popover = openPopover(main, R.id.toolbarOption, "option");
        // The record is cleared after the screen and popover open, so scripts sent while loading
        // cannot satisfy the startsWith checks below.
        PageScripts.calls.clear();

        popover.findViewById(R.id.fontSizeSelector).findViewById(R.id.increaseButton).performClick();
        popover.findViewById(R.id.boldSwitch).performClick();
        popover.findViewById(R.id.scrollContinuitySwitch).performClick();
        SeekBar background = popover.findViewById(R.id.backgroundColorSeekBar);
        background.setProgress(2);
        // Calling setProgress from code fires onProgressChanged but not onStopTrackingTouch, so
        // the listener's stop-tracking callback is called directly through the Robolectric shadow.
        shadowOf(background).getOnSeekBarChangeListener().onStopTrackingTouch(background);
        ((Spinner) popover.findViewById(R.id.textColorSchemeSpinner)).setSelection(1);
        Spinner firstPrayer = popover.findViewById(R.id.firstPrayerSpinner);
        // A down event at (1,1), with equal down and event times, reaches the spinner before its
        // selection changes, so the spinner has been touched when the new selection arrives.
        firstPrayer.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        firstPrayer.setSelection(1);
        // Spinner selection listeners run from a posted callback, not inside setSelection, so the
        // test polls until a changeInvitatory script is recorded.
        waitFor(() -> PageScripts.calls.stream().anyMatch(s -> s.startsWith("changeInvitatory(")));

        // Index 2 matches the seek bar progress of 2, so the expected colour is the key at that
        // position in the map's iteration order.
        String dark = new ArrayList<>(Liturgy.themeModes.keySet()).get(2);
        assertTrue(PageScripts.calls.contains("setFontSizeAdjust(18);"));
        assertTrue(PageScripts.calls.contains("setBold(true);"));
        assertTrue(PageScripts.calls.contains("setScrollContinuity(true);"));
        // Both kinds of applyTheme call must appear: one with the dark background and the #fabd2f
        // function panel, and one with the same background but without that colour.
        assertTrue(PageScripts.calls.stream().anyMatch(s -> s.startsWith("applyTheme({\"background\":\"" + dark + "\",\"functionPanel\":\"#fabd2f\"")));
        assertTrue(PageScripts.calls.stream().anyMatch(s -> s.startsWith("applyTheme({\"background\":\"" + dark + "\"") && !s.contains("#fabd2f")));
        assertTrue(PageScripts.calls.stream().anyMatch(s -> s.startsWith("changeInvitatory(") && s.endsWith(",true);")));
        // The background colour, text colour scheme and scroll continuity are read back from
        // preferences to show they were saved, not only applied to the page.
        assertEquals(dark, PrefsUtil.getString(main, main.getString(R.string.background_color_key), null));
        assertEquals("monochrome", PrefsUtil.getString(main, main.getString(R.string.text_color_scheme_key), null));
        assertTrue(PrefsUtil.getBoolean(main, main.getString(R.string.prayer_scroll_continuity_key), false));
    }
}
