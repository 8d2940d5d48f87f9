/*
 * Robolectric UI tests for saving the settings tab. A registered user opens the fourth menu entry,
 * changes spinners, the font size and switches, and presses save; the outcome is read from the
 * toast, the stored user, the current user held by MainActivity and the device preferences. The
 * server-side fields are compared as Gson JSON, and the device-only settings (keep screen on,
 * default screen) are checked separately. Each test waits on its toast because the save completes
 * asynchronously.
 */
package org.telsafen.telsafen.control.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.gson.Gson;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.api.UserApi;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.DeviceIdProvider;
import org.telsafen.telsafen.util.PrefsUtil;


public class SettingTabFragmentSaveTest extends AppTestCase {

    /**
     * Drains the main looper after setting the position so the spinner's selection callback has
     * run before the next step reads or saves the form.
     */
    private static void select(MainActivity main, int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every setting of the tab is saved: on the server, in the stored user, and on the device. */
    @Test
    public void savesSettings() {
        register("setter", "secret1");
        signIn("setter", "secret1");
        MainActivity main = openMenu(R.id.menuItem4);

        select(main, R.id.regionSpinner, 2);       // Châu Âu
        select(main, R.id.timezoneSpinner, 3);     // Europe/Athens
        select(main, R.id.firstPrayerSpinner, 1);  // Kinh Sáng
        select(main, R.id.feastGroupSpinner, 1);   // group 2
        select(main, R.id.defaultScreenSpinner, 1); // reading
        // Two clicks add two steps to the starting size of 17 (the size the refused-save test
        // still finds), giving the 19 expected in the saved JSON.
        main.findViewById(R.id.increaseButton).performClick();
        main.findViewById(R.id.increaseButton).performClick();
        ((CompoundButton) main.findViewById(R.id.boldSwitch)).setChecked(true);
        ((CompoundButton) main.findViewById(R.id.keepScreenOnSwitch)).setChecked(false);
        main.findViewById(R.id.saveButton).performClick();

        assertTrue(waitFor(() -> main.getString(R.string.msg_setting_update_success).contentEquals(String.valueOf(toastText()))));
        // Only the server-side fields appear: feast group 2 from spinner position 1, first prayer
        // 1, font size 17 + 2 = 19, bold stored as 1, and the chosen timezone. Keep-screen-on and
        // the default screen are checked on the device instead.
        String saved = "{\"feast_group\":2,\"first_prayer\":1,\"font_size\":19,\"is_bold\":1,\"timezone\":\"Europe/Athens\"}";
        assertEquals(saved, new Gson().toJson(new UserRepository().getUser().getUserSetting()));
        assertEquals(saved, new Gson().toJson(MainActivity.getCurrentUser().getUserSettings()));
        // The switch was turned off before saving, so the activity's keep-screen-on flag is off
        // once the save succeeds.
        assertFalse(main.isKeepScreenOn());
        assertEquals("reading", PrefsUtil.getString(main, main.getString(R.string.default_screen_key), null));
        // Signing in again reloads the user from the server, which shows the settings reached the
        // server and were not only stored locally.
        signIn("setter", "secret1");
        assertEquals(saved, new Gson().toJson(MainActivity.getCurrentUser().getUserSettings()));
    }

    /** A new feast group with downloaded days says so and starts their update (without downloads, savesSettings). */
    @Test
    public void feastGroupChangeUpdatesDownloads() {
        register("grouper", "secret1");
        signIn("grouper", "secret1");
        // Stores a prayer row for today with content "{}", so a downloaded day exists whose group
        // and content the feast-group change must update.
        new PrayerRepository().save(new Prayer(null, new CalendarDate().getDate(), "morningPrayer", null, "{}", 1, 1));
        MainActivity main = openMenu(R.id.menuItem4);

        select(main, R.id.feastGroupSpinner, 2);
        main.findViewById(R.id.saveButton).performClick();
        assertTrue(waitFor(() -> main.getString(R.string.msg_feast_group_changed).contentEquals(String.valueOf(toastText()))));
        // Spinner position 2 gives feast group 3, one above the position, just as position 1 gave
        // group 2 in savesSettings.
        assertEquals(3, MainActivity.getCurrentUser().getUserSettings().getFeastGroup());
        // The update finishes after the save toast; only then does the stored row carry group 3
        // and content holding "feasts_list" in place of "{}".
        assertTrue(waitFor(() -> main.getString(R.string.msg_finish_update_prayer).equals(updateNotice())));
        assertEquals(3, (int) new PrayerRepository().getAllSortedByDate().get(0).getGroup());
        assertTrue(new PrayerRepository().getAllSortedByDate().get(0).getContent().contains("feasts_list"));
    }

    /** A save the server turns down (the session was ended elsewhere) stores nothing, not even on the device. */
    @Test
    public void refusedSaveStoresNothing() {
        register("ended", "secret1");
        signIn("ended", "secret1");
        MainActivity main = openMenu(R.id.menuItem4);
        // A one-element array lets the callback lambda set the flag, because a local captured by a
        // lambda must be effectively final.
        boolean[] loggedOut = new boolean[1];
        // Logging out through the API ends the server session while the app keeps its token, so
        // the following save is turned down.
        new UserApi().logout(MainActivity.getCurrentUser().getAuthToken(), DeviceIdProvider.getDeviceId(),
                (result, code, body) -> loggedOut[0] = true);
        assertTrue(waitFor(() -> loggedOut[0]));

        main.findViewById(R.id.increaseButton).performClick();
        ((CompoundButton) main.findViewById(R.id.keepScreenOnSwitch)).setChecked(false);
        select(main, R.id.defaultScreenSpinner, 1);
        main.findViewById(R.id.saveButton).performClick();
        assertTrue(waitFor(() -> main.getString(R.string.msg_setting_update_fail).contentEquals(String.valueOf(toastText()))));
        // Still 17: the single increase click would have made 18 had the refused save been stored.
        assertEquals(17, new UserRepository().getUser().getUserSetting().getFontSize());
        assertEquals(17, MainActivity.getCurrentUser().getUserSettings().getFontSize());
        assertTrue(main.isKeepScreenOn());
        // Passing "prayer" as the fallback makes an absent key and an unchanged value read the
        // same, so either shows the reading choice was not written.
        assertEquals("prayer", PrefsUtil.getString(main, main.getString(R.string.default_screen_key), "prayer"));
    }
}
