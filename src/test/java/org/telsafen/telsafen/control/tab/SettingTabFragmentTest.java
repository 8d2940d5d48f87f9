/*
 * Robolectric UI test of logging out from the settings tab. After a user signs in and a prayer row
 * is stored, the log-out click must finish MainActivity, start LoginActivity, and leave neither a
 * stored user nor any stored prayer.
 */
package org.telsafen.telsafen.control.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.LoginActivity;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.repository2.UserRepository;

import java.util.Date;

public class SettingTabFragmentTest extends AppTestCase {

    /** The settings tab's log-out button ends the session on the server, clears the data, opens login. */
    @Test
    public void logsOut() {
        register("nam", "secret1");
        signIn("nam", "secret1");
        // A stored prayer gives the log-out something to clear, so hasAny being false afterwards
        // proves the data was removed.
        new PrayerRepository().save(new Prayer(new Date(), "morningPrayer", null, "{}"));
        MainActivity main = openMenu(R.id.menuItem4);

        main.findViewById(R.id.logoutButton).performClick();
        // Log-out completes asynchronously, so the test waits for the activity to finish before
        // checking the next started activity and the stores.
        assertTrue(waitFor(main::isFinishing));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(new UserRepository().getUser());
        assertFalse(new PrayerRepository().hasAny());
    }
}
