/*
 * Stores three prayers for one day through PrayerDao, reads one back and checks that date, prayer
 * type and daytime hour together allow only one row.
 */
package org.telsafen.telsafen.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteConstraintException;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.util.CalendarDate;

public class PrayerDaoTest extends AppTestCase {

    @Test
    public void storesEveryFieldAndOneRowPerDateTypeAndHour() {
        PrayerDao dao = Telsafen.getInstance().getDaoSession().getPrayerDao();
        CalendarDate day = new CalendarDate("ddMMyyyy", "24122026");
        // An empty daytime hour is given here, yet the load below returns null, so empty and
        // missing hours end up stored alike.
        Prayer office = new Prayer(day.getDate(), "officeReading", "", "{\"a\":1}");
        office.setGroup(2);
        office.setVersion(3);
        dao.insert(office);
        dao.insert(new Prayer(day.getDate(), "daytimePrayer", "h3", "{}"));
        dao.insert(new Prayer(day.getDate(), "daytimePrayer", "h6", "{}"));
        // Detaching every cached entity makes load read the row from the database instead of
        // returning the inserted object.
        dao.detachAll();

        Prayer loaded = dao.load(office.getId());
        assertEquals(day.getDate(), loaded.getDate());
        assertEquals("officeReading", loaded.getActivePrayer());
        assertNull(loaded.getDaytimeHour());
        assertEquals("{\"a\":1}", loaded.getContent());
        assertEquals(2, loaded.getGroup().intValue());
        assertEquals(3, loaded.getVersion());
        // h3 and h6 on the same day and type coexist, but a second h3 breaks the rule; the failed
        // insert adds nothing, so the count stays 3.
        assertThrows(SQLiteConstraintException.class, () -> dao.insert(new Prayer(day.getDate(), "daytimePrayer", "h3", "{}")));
        assertEquals(3, dao.count());
    }
}
