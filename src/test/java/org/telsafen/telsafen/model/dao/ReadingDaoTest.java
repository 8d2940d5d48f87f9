/*
 * Round-trips one reading through ReadingDao and checks that only one reading per date can be
 * stored.
 */
package org.telsafen.telsafen.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteConstraintException;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.util.CalendarDate;

public class ReadingDaoTest extends AppTestCase {

    @Test
    public void storesEveryFieldAndOneRowPerDate() {
        ReadingDao dao = Telsafen.getInstance().getDaoSession().getReadingDao();
        CalendarDate day = new CalendarDate("ddMMyyyy", "24122026");
        // The first argument is the id; null lets the database assign it, and the load below reads
        // it back through getId.
        Reading reading = new Reading(null, day.getDate(), "{\"r\":1}", 2, 3);
        dao.insert(reading);
        dao.detachAll();

        Reading loaded = dao.load(reading.getId());
        assertEquals(day.getDate(), loaded.getDate());
        assertEquals("{\"r\":1}", loaded.getContent());
        assertEquals(2, loaded.getGroup().intValue());
        assertEquals(3, loaded.getVersion());
        // A second reading for the same date fails the constraint, so the count stays 1.
        assertThrows(SQLiteConstraintException.class, () -> dao.insert(new Reading(day.getDate(), "{}")));
        assertEquals(1, dao.count());
    }
}
