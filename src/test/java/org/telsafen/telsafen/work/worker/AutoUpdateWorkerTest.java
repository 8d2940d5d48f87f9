package org.telsafen.telsafen.work.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.gui.activity.LoginActivity;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.repository2.ReadingRepository;
import org.telsafen.telsafen.util.CalendarDate;

public class AutoUpdateWorkerTest extends AppTestCase {

    @Test
    public void signInAndThePeriodicWorkRefreshStaleRows() throws Exception {
        register("update", "secret1");
        signIn("update", "secret1");
        // The user is in feast group 2, saved as the Settings tab saves it.
        saveSettings(2);
        Context app = RuntimeEnvironment.getApplication();
        CalendarDate today = MainActivity.getCurrentUser().getToday();
        // Today's reading stored at version 0; the server has version 1.
        Reading reading = new Reading(today.getDate(), "{}");
        // The reading is saved in group 1 while the user is in group 2, and it is still expected
        // to be refreshed.
        reading.setGroup(1);
        new ReadingRepository().saveReading(reading);

        // The login screen signs in again with the stored token, then checks for updates.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The update runs in the background, and its notice text shows when it has finished.
        assertTrue(waitFor(() -> app.getString(R.string.msg_finish_update_reading).equals(updateNotice())));
        reading = Telsafen.getInstance().getDaoSession().getReadingDao().loadAll().get(0);
        assertEquals(1, reading.getVersion());
        assertNotEquals("{}", reading.getContent());

        // A stale daytime prayer is refreshed, in the user's feast group, when the periodic update job runs in a process
        // where no screen has signed in: the worker signs in with the stored token itself.
        Prayer prayer = new Prayer(today.getDate(), "daytimePrayer", "h6", "{}");
        prayer.setGroup(2);
        new PrayerRepository().save(prayer);
        // Without this, the worker could use the user that the login screen set.
        MainActivity.setCurrentUser(null);
        runPeriodicWorkNow("AUTO_UPDATE_JOB");
        assertTrue(waitFor(() -> app.getString(R.string.msg_finish_update_prayer).equals(updateNotice())));
        prayer = Telsafen.getInstance().getDaoSession().getPrayerDao().loadAll().get(0);
        assertEquals(1, prayer.getVersion());
        // The refresh must keep the row's hour and feast group, not only raise its version.
        assertEquals("h6", prayer.getDaytimeHour());
        assertEquals(2, (int) prayer.getGroup());
        assertNotEquals("{}", prayer.getContent());
    }
}
