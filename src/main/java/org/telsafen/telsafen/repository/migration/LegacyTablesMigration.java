/*
 * Rebuilds the user, prayer and reading tables with AUTOINCREMENT ids and unique constraints,
 * using the same create, copy, drop and rename steps as BibleHistoryMigration. Only some columns
 * are copied and ids are left out, so every copied row gets a new id. Rows that would break a
 * unique constraint are skipped rather than failing the migration, leaving at most one prayer per
 * key and one reading per date.
 */
package org.telsafen.telsafen.repository.migration;

import java.util.ArrayList;

import org.telsafen.telsafen.model.dao.PrayerDao;
import org.telsafen.telsafen.model.dao.ReadingDao;
import org.telsafen.telsafen.model.dao.UserDao;

public class LegacyTablesMigration extends DbMigration {
    @Override
    protected ArrayList<String> getStatements() {
        ArrayList<String> statements = new ArrayList<>();

        // AUTOINCREMENT makes SQLite not reuse the id of a deleted row, unlike a plain INTEGER
        // PRIMARY KEY.
        statements.add(
                "CREATE TABLE IF NOT EXISTS user_tmp (" +
                UserDao.Properties.Id.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                UserDao.Properties.AuthToken.columnName + " TEXT," +
                UserDao.Properties.PrayerOfflineDay.columnName + " INTEGER NOT NULL," +
                UserDao.Properties.ReadingOfflineDay.columnName + " INTEGER NOT NULL," +
                UserDao.Properties.PrayerDate.columnName + " INTEGER," +
                UserDao.Properties.FeastIndex.columnName + " INTEGER NOT NULL," +
                UserDao.Properties.FeastTypeIndex.columnName + " INTEGER NOT NULL," +
                UserDao.Properties.Timezone.columnName + " TEXT," +
                UserDao.Properties.FontSize.columnName + " INTEGER NOT NULL," +
                UserDao.Properties.FirstPrayer.columnName + " INTEGER NOT NULL," +
                UserDao.Properties.IsBold.columnName + " INTEGER NOT NULL," +
                UserDao.Properties.Group.columnName + " INTEGER," +
                UserDao.Properties.ShowAd.columnName + " INTEGER NOT NULL DEFAULT 0," +
                UserDao.Properties.AlertDate.columnName + " INTEGER DEFAULT NULL" +
                ");"
        );
        // Unique on date, active prayer and daytime hour; the copy below keeps the first of the
        // duplicates the old table allowed.
        statements.add(
                "CREATE TABLE IF NOT EXISTS prayer_tmp (" +
                PrayerDao.Properties.Id.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                PrayerDao.Properties.PrayerDate.columnName + " INTEGER," +
                PrayerDao.Properties.ActivePrayer.columnName + " TEXT," +
                PrayerDao.Properties.DaytimeHour.columnName + " TEXT," +
                PrayerDao.Properties.Content.columnName  + " TEXT," +
                PrayerDao.Properties.Group.columnName  + " INTEGER DEFAULT 1," +
                PrayerDao.Properties.Version.columnName  + " INTEGER DEFAULT 1," +
                String.format("CONSTRAINT prayer_unique UNIQUE (%s, %s, %s)", PrayerDao.Properties.PrayerDate.columnName, PrayerDao.Properties.ActivePrayer.columnName, PrayerDao.Properties.DaytimeHour.columnName) +
                ");"
        );
        // One row per reading date, the key the reading copy below deduplicates on.
        statements.add(
                "CREATE TABLE IF NOT EXISTS reading_tmp (" +
                ReadingDao.Properties.Id.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                ReadingDao.Properties.ReadingDate.columnName + " INTEGER," +
                ReadingDao.Properties.Content.columnName + " TEXT," +
                ReadingDao.Properties.Group.columnName + " INTEGER DEFAULT 1," +
                ReadingDao.Properties.Version.columnName + " INTEGER DEFAULT 1," +
                String.format("CONSTRAINT reading_unique UNIQUE (%s)", ReadingDao.Properties.ReadingDate.columnName) +
                ");"
        );

        // Copies ten columns, AuthToken through IsBold (%2$s to %11$s), from one user row; the id
        // gets a new value, Group is left null, ShowAd takes its default 0 and AlertDate stays
        // null.
        statements.add(String.format("INSERT INTO user_tmp (%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s) " +
                        "SELECT %2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s FROM %1$s LIMIT 1;",
                "user", UserDao.Properties.AuthToken.columnName, UserDao.Properties.PrayerOfflineDay.columnName, UserDao.Properties.ReadingOfflineDay.columnName,
                UserDao.Properties.PrayerDate.columnName, UserDao.Properties.FeastIndex.columnName, UserDao.Properties.FeastTypeIndex.columnName, UserDao.Properties.Timezone.columnName,
                UserDao.Properties.FontSize.columnName, UserDao.Properties.FirstPrayer.columnName, UserDao.Properties.IsBold.columnName)
        );
        // Only date, active prayer, daytime hour and content are copied, so every migrated prayer
        // gets Group and Version of 1; OR IGNORE skips a row whose key is already present instead
        // of aborting.
        statements.add(String.format("INSERT OR IGNORE INTO prayer_tmp (%2$s,%3$s,%4$s,%5$s) SELECT %2$s,%3$s,%4$s,%5$s FROM %1$s;",
                "prayer", PrayerDao.Properties.PrayerDate.columnName, PrayerDao.Properties.ActivePrayer.columnName, PrayerDao.Properties.DaytimeHour.columnName, PrayerDao.Properties.Content.columnName));
        // Readings are copied by date and content only, with Group and Version of 1; of several
        // old rows for one date, only the first one inserted survives.
        statements.add(String.format("INSERT OR IGNORE INTO reading_tmp (%2$s,%3$s) SELECT %2$s,%3$s FROM %1$s;",
                "reading", ReadingDao.Properties.ReadingDate.columnName, ReadingDao.Properties.Content.columnName));

        // Drops come after all copies, so a failed copy leaves the old tables untouched.
        statements.add(String.format("DROP TABLE %s;", "user"));
        statements.add(String.format("DROP TABLE %s;", "prayer"));
        statements.add(String.format("DROP TABLE %s;", "reading"));

        // The renamed tables take the names the DAOs query; no bible_history table is made in this
        // migration.
        statements.add(String.format("ALTER TABLE user_tmp RENAME TO %s;", "user"));
        statements.add(String.format("ALTER TABLE prayer_tmp RENAME TO %s;", "prayer"));
        statements.add(String.format("ALTER TABLE reading_tmp RENAME TO %s;", "reading"));

        return statements;
    }
}
