/*
 * Checks that DatabaseHelper upgrades a schema-version-2 database built by hand with raw SQL. One
 * test shows that existing rows survive, with defaults in the columns the old schema lacked. The
 * other shows that duplicate rows for the same slot are cut to one and that no temporary table is
 * left behind.
 */
package org.telsafen.telsafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.model.dao.DaoSession;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.model.dao.User;

import java.io.File;
import java.util.List;

public class DatabaseHelperTest extends AppTestCase {
    /**
     * This is the start of that day in epoch milliseconds in the default zone, since the
     * two-argument CalendarDate drops the time. It is computed once when the class loads and used
     * as the date of every inserted row.
     */
    private static final long DAY = new CalendarDate("ddMMyyyy", "24122026").getDate().getTime();

    /** A database of schema version 2, before the group, version, ad and alert columns and bible_history. */
    private static SQLiteDatabase version2(String name) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(name);
        // The databases folder may not exist yet, and openOrCreateDatabase cannot create a file in
        // a missing folder.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, auth_token TEXT, prayer_offline_day INTEGER NOT NULL,"
                + " reading_offline_day INTEGER NOT NULL, prayer_date INTEGER, feast_index INTEGER NOT NULL, feast_type_index INTEGER NOT NULL,"
                + " timezone TEXT, font_size INTEGER NOT NULL, first_prayer INTEGER NOT NULL, is_bold INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE prayer (_id INTEGER PRIMARY KEY AUTOINCREMENT, prayer_date INTEGER, active_prayer TEXT, daytime_hour TEXT, content TEXT)");
        db.execSQL("CREATE TABLE reading (_id INTEGER PRIMARY KEY AUTOINCREMENT, reading_date INTEGER, content TEXT)");
        // Every database built here already holds this one prayer row with content 'p', which the
        // duplicate test relies on.
        db.execSQL("INSERT INTO prayer (prayer_date, active_prayer, daytime_hour, content) VALUES (?, 'daytimePrayer', 'h3', 'p')", new Object[]{DAY});
        // Setting user_version to 2 is what makes the helper treat the file as the old schema and
        // upgrade it when it opens.
        db.setVersion(2);
        return db;
    }

    @Test
    public void upgradeKeepsTheDataWithDefaultsForNewColumns() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = version2("v2.db");
        old.execSQL("INSERT INTO user (auth_token, prayer_offline_day, reading_offline_day, feast_index, feast_type_index, timezone, font_size,"
                + " first_prayer, is_bold) VALUES ('token', 3, 2, 1, 0, 'Asia/Saigon', 19, 1, 1)");
        old.execSQL("INSERT INTO reading (reading_date, content) VALUES (?, 'r')", new Object[]{DAY});
        // The file is closed before the helper opens it, so the helper works on the committed rows
        // with no second connection open.
        old.close();

        DaoSession session = new DatabaseHelper(app, "v2.db").getSession();
        User user = session.getUserDao().loadAll().get(0);
        assertEquals("token", user.getAuthToken());
        assertEquals(3, user.getPrayerOfflineDay());
        assertEquals(2, user.getReadingOfflineDay());
        assertEquals("Asia/Saigon", user.getTimezone());
        assertEquals(19, user.getFontSize());
        assertTrue(user.getIsBold());
        // The alert date column did not exist in version 2, so an upgraded user has none.
        assertNull(user.getAlertDate());
        Prayer prayer = session.getPrayerDao().loadAll().get(0);
        assertEquals("h3", prayer.getDaytimeHour());
        assertEquals(DAY, prayer.getDate().getTime());
        // Rows from before the group and version columns come out with 1 in them, for prayers and,
        // two lines down, for readings alike.
        assertEquals(1, prayer.getGroup().intValue());
        assertEquals(1, prayer.getVersion());
        List<Reading> readings = session.getReadingDao().loadAll();
        assertEquals("r", readings.get(0).getContent());
        assertEquals(1, readings.get(0).getVersion());
        // The upgrade creates bible_history, and it starts empty.
        assertEquals(0, session.getBibleHistoryDao().count());
    }

    @Test
    public void upgradeKeepsOneOfDuplicateSlotRows() {
        SQLiteDatabase old = version2("dup.db");
        // The same date, prayer and hour twice, and one date's reading twice, which the old schema allowed.
        old.execSQL("INSERT INTO prayer (prayer_date, active_prayer, daytime_hour, content) VALUES (?, 'daytimePrayer', 'h3', 'q')", new Object[]{DAY});
        // Together with the duplicate prayer above, these are two readings for the same date;
        // after the upgrade only one of each may remain.
        old.execSQL("INSERT INTO reading (reading_date, content) VALUES (?, 'r')", new Object[]{DAY});
        old.execSQL("INSERT INTO reading (reading_date, content) VALUES (?, 's')", new Object[]{DAY});
        old.close();

        DaoSession session = new DatabaseHelper(RuntimeEnvironment.getApplication(), "dup.db").getSession();
        List<Prayer> prayers = session.getPrayerDao().loadAll();
        assertEquals(1, prayers.size());
        // The surviving prayer is the one inserted first, with content 'p', not the later 'q'.
        assertEquals("p", prayers.get(0).getContent());
        assertEquals(1, session.getReadingDao().count());
        assertEquals(0, session.getBibleHistoryDao().count());
        // LIKE '%tmp' matches any schema object whose name ends in tmp, so a count of 0 means the
        // upgrade dropped its temporary tables.
        try (android.database.Cursor tables = session.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name LIKE '%tmp'", null)) {
            assertEquals(0, tables.getCount());
        }
    }
}
