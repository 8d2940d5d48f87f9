package org.telsafen.telsafen.repository.migration;

import java.util.ArrayList;

import org.telsafen.telsafen.model.dao.PrayerDao;
import org.telsafen.telsafen.model.dao.ReadingDao;
import org.telsafen.telsafen.model.dao.UserDao;

/**
 * Rebuilds the user, prayer and reading tables with their current column sets and unique
 * constraints, keeping legacy data.
 */
public class LegacyTablesMigration extends DbMigration {
    @Override
    protected ArrayList<String> getStatements() {
        ArrayList<String> statements = new ArrayList<>();

        statements.add(
                "CREATE TABLE IF NOT EXISTS user_tmp (" +
                UserDao.Properties.Id.e + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                UserDao.Properties.AuthToken.e + " TEXT," +
                UserDao.Properties.PrayerOfflineDay.e + " INTEGER NOT NULL," +
                UserDao.Properties.ReadingOfflineDay.e + " INTEGER NOT NULL," +
                UserDao.Properties.PrayerDate.e + " INTEGER," +
                UserDao.Properties.FeastIndex.e + " INTEGER NOT NULL," +
                UserDao.Properties.FeastTypeIndex.e + " INTEGER NOT NULL," +
                UserDao.Properties.Timezone.e + " TEXT," +
                UserDao.Properties.FontSize.e + " INTEGER NOT NULL," +
                UserDao.Properties.FirstPrayer.e + " INTEGER NOT NULL," +
                UserDao.Properties.IsBold.e + " INTEGER NOT NULL," +
                UserDao.Properties.Group.e + " INTEGER," +
                UserDao.Properties.ShowAd.e + " INTEGER NOT NULL DEFAULT 0," +
                UserDao.Properties.AlertDate.e + " INTEGER DEFAULT NULL" +
                ");"
        );
        // The unique key on date, active prayer and daytime hour means a duplicate in the old
        // table aborts the copy, which then returns false.
        statements.add(
                "CREATE TABLE IF NOT EXISTS prayer_tmp (" +
                PrayerDao.Properties.Id.e + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                PrayerDao.Properties.PrayerDate.e + " INTEGER," +
                PrayerDao.Properties.ActivePrayer.e + " TEXT," +
                PrayerDao.Properties.DaytimeHour.e + " TEXT," +
                PrayerDao.Properties.Content.e  + " TEXT," +
                PrayerDao.Properties.Group.e  + " INTEGER DEFAULT 1," +
                PrayerDao.Properties.Version.e  + " INTEGER DEFAULT 1," +
                String.format("CONSTRAINT prayer_unique UNIQUE (%s, %s, %s)", PrayerDao.Properties.PrayerDate.e, PrayerDao.Properties.ActivePrayer.e, PrayerDao.Properties.DaytimeHour.e) +
                ");"
        );
        // Readings become unique per date, and saveReading depends on that.
        statements.add(
                "CREATE TABLE IF NOT EXISTS reading_tmp (" +
                ReadingDao.Properties.Id.e + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                ReadingDao.Properties.ReadingDate.e + " INTEGER," +
                ReadingDao.Properties.Content.e + " TEXT," +
                ReadingDao.Properties.Group.e + " INTEGER DEFAULT 1," +
                ReadingDao.Properties.Version.e + " INTEGER DEFAULT 1," +
                String.format("CONSTRAINT reading_unique UNIQUE (%s)", ReadingDao.Properties.ReadingDate.e) +
                ");"
        );

        // Only one user row is copied. Ids are not copied, so new ones are assigned, and the
        // columns that are left out take their defaults or null.
        statements.add(String.format("INSERT INTO user_tmp (%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s) " +
                        "SELECT %2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s FROM %1$s LIMIT 1;",
                "user", UserDao.Properties.AuthToken.e, UserDao.Properties.PrayerOfflineDay.e, UserDao.Properties.ReadingOfflineDay.e,
                UserDao.Properties.PrayerDate.e, UserDao.Properties.FeastIndex.e, UserDao.Properties.FeastTypeIndex.e, UserDao.Properties.Timezone.e,
                UserDao.Properties.FontSize.e, UserDao.Properties.FirstPrayer.e, UserDao.Properties.IsBold.e)
        );
        // Group and version fall back to their default of 1 for every migrated row.
        statements.add(String.format("INSERT INTO prayer_tmp (%2$s,%3$s,%4$s,%5$s) SELECT %2$s,%3$s,%4$s,%5$s FROM %1$s;",
                "prayer", PrayerDao.Properties.PrayerDate.e, PrayerDao.Properties.ActivePrayer.e, PrayerDao.Properties.DaytimeHour.e, PrayerDao.Properties.Content.e));
        statements.add(String.format("INSERT INTO reading_tmp (%2$s,%3$s) SELECT %2$s,%3$s FROM %1$s;",
                "reading", ReadingDao.Properties.ReadingDate.e, ReadingDao.Properties.Content.e));

        // The old tables are dropped only after every copy has succeeded, because a failure stops
        // the list earlier.
        statements.add(String.format("DROP TABLE %s;", "user"));
        statements.add(String.format("DROP TABLE %s;", "prayer"));
        statements.add(String.format("DROP TABLE %s;", "reading"));

        statements.add(String.format("ALTER TABLE user_tmp RENAME TO %s;", "user"));
        statements.add(String.format("ALTER TABLE prayer_tmp RENAME TO %s;", "prayer"));
        statements.add(String.format("ALTER TABLE reading_tmp RENAME TO %s;", "reading"));

        return statements;
    }
}
