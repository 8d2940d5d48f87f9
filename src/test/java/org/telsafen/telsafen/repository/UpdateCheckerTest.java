/*
 * Stores prayers and readings with chosen groups and versions for a signed-in user, runs
 * UpdateChecker, then reloads each row to see whether it was rewritten. The helpers save through
 * the repository2 repositories and return the saved entities, so their ids can be loaded after the
 * check.
 */
package org.telsafen.telsafen.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.util.CalendarDate;

public class UpdateCheckerTest extends AppTestCase {

    /**
     * Content "{}" marks a row the checker left alone, since refreshed rows carry the server's
     * content.
     */
    private static Prayer prayer(CalendarDate day, String type, int group, int version) {
        Prayer p = new Prayer(day.getDate(), type, null, "{}");
        p.setGroup(group);
        p.setVersion(version);
        new org.telsafen.telsafen.repository2.PrayerRepository().save(p);
        return p;
    }

    private static Reading reading(CalendarDate day, int version) {
        Reading r = new Reading(day.getDate(), "{}");
        r.setGroup(1);
        r.setVersion(version);
        new org.telsafen.telsafen.repository2.ReadingRepository().saveReading(r);
        return r;
    }

    @Test
    public void refreshesOlderVersionsAndOtherGroupsOnly() {
        // With no user signed in and nothing stored, the checker answers false, and a null
        // callback is accepted on that path.
        assertFalse("nothing stored, nothing to ask", new UpdateChecker().checkForUpdates(null));
        register("checker", "secret1");
        signIn("checker", "secret1");
        // The user's feast group is 1; the server has version 1 today and version 2 the day after next.
        CalendarDate today = MainActivity.getCurrentUser().getToday();
        Prayer older = prayer(today, "morningPrayer", 1, 0);
        Prayer current = prayer(today, "eveningPrayer", 1, 1);
        Prayer otherGroup = prayer(today, "officeReading", 2, 1);
        Reading currentReading = reading(today, 1);
        Reading olderReading = reading(today.plusDays(2), 1);

        // The one-element array lets the lambda publish the callback's flag; done[0] stays null
        // until the callback runs.
        Boolean[] done = new Boolean[1];
        assertTrue(new UpdateChecker().checkForUpdates(flag -> done[0] = flag));
        assertTrue(waitFor(() -> done[0] != null));
        assertTrue(done[0]);

        // Clears the session's cached entities so the loads below return rows as now stored, not
        // the objects saved above.
        Telsafen.getInstance().getDaoSession().clear();
        org.telsafen.telsafen.model.dao.PrayerDao prayers = Telsafen.getInstance().getDaoSession().getPrayerDao();
        org.telsafen.telsafen.model.dao.ReadingDao readings = Telsafen.getInstance().getDaoSession().getReadingDao();
        // Version 0 is older than the server's version 1 for today, so this prayer was refreshed.
        assertNotEquals("{}", prayers.load(older.getId()).getContent());
        // It was stored under group 2 while the user's group is 1, so it was fetched again and now
        // carries group 1.
        assertEquals(1, prayers.load(otherGroup.getId()).getGroup().intValue());
        assertEquals("{}", prayers.load(current.getId()).getContent());
        // The server has version 2 two days ahead, so the stored version 1 reading was replaced.
        assertEquals(2, readings.load(olderReading.getId()).getVersion());
        assertEquals("{}", readings.load(currentReading.getId()).getContent());
    }
}
