/*
 * Rebuilds the user, prayer and reading tables and then adds a bible_history table, as SQL
 * statements that DbMigration.migrate runs in list order. Each table is rebuilt the same way:
 * create a _tmp table with the wanted schema, copy every column including the id, drop the old
 * table and rename the copy into its place. The order matters, because dropping before copying
 * would lose the rows and renaming before dropping would clash with the old name.
 */
package org.telsafen.telsafen.repository.migration;

import java.util.ArrayList;

import org.telsafen.telsafen.model.dao.BibleHistoryDao;
import org.telsafen.telsafen.model.dao.PrayerDao;
import org.telsafen.telsafen.model.dao.ReadingDao;
import org.telsafen.telsafen.model.dao.UserDao;

public class BibleHistoryMigration extends DbMigration {
    @Override
    protected ArrayList<String> getStatements() {
        ArrayList<String> statements = new ArrayList<>();

        // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it aliases the rowid; IF
        // NOT EXISTS means an existing user_tmp is reused with whatever rows it already holds.
        statements.add(
                "CREATE TABLE IF NOT EXISTS user_tmp (" +
                        UserDao.Properties.Id.columnName + " INTEGER PRIMARY KEY," +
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
        // Unique on date, active prayer and daytime hour; Group and Version default to 1 only for
        // inserts that omit them, and the copy below supplies both.
        statements.add(
                "CREATE TABLE IF NOT EXISTS prayer_tmp (" +
                        PrayerDao.Properties.Id.columnName + " INTEGER PRIMARY KEY," +
                        PrayerDao.Properties.PrayerDate.columnName + " INTEGER," +
                        PrayerDao.Properties.ActivePrayer.columnName + " TEXT," +
                        PrayerDao.Properties.DaytimeHour.columnName + " TEXT," +
                        PrayerDao.Properties.Content.columnName  + " TEXT," +
                        PrayerDao.Properties.Group.columnName  + " INTEGER DEFAULT 1," +
                        PrayerDao.Properties.Version.columnName  + " INTEGER DEFAULT 1," +
                        String.format("CONSTRAINT prayer_unique UNIQUE (%s, %s, %s)", PrayerDao.Properties.PrayerDate.columnName, PrayerDao.Properties.ActivePrayer.columnName, PrayerDao.Properties.DaytimeHour.columnName) +
                        ");"
        );
        // Allows one row per reading date; a second row for the same date makes a plain insert
        // fail.
        statements.add(
                "CREATE TABLE IF NOT EXISTS reading_tmp (" +
                        ReadingDao.Properties.Id.columnName + " INTEGER PRIMARY KEY," +
                        ReadingDao.Properties.ReadingDate.columnName + " INTEGER," +
                        ReadingDao.Properties.Content.columnName + " TEXT," +
                        ReadingDao.Properties.Group.columnName + " INTEGER DEFAULT 1," +
                        ReadingDao.Properties.Version.columnName + " INTEGER DEFAULT 1," +
                        String.format("CONSTRAINT reading_unique UNIQUE (%s)", ReadingDao.Properties.ReadingDate.columnName) +
                        ");"
        );

        // %1$s is the source table and %2$s to %15$s are the fourteen user columns, so one list
        // fills both the INSERT and the SELECT; LIMIT 1 copies a single user row, and with no
        // ORDER BY SQLite picks which one.
        statements.add(String.format("INSERT INTO user_tmp (%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s,%12$s,%13$s,%14$s,%15$s) " +
                        "SELECT %2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s,%12$s,%13$s,%14$s,%15$s FROM %1$s LIMIT 1;",
                "user", UserDao.Properties.Id.columnName, UserDao.Properties.AuthToken.columnName, UserDao.Properties.PrayerOfflineDay.columnName, UserDao.Properties.ReadingOfflineDay.columnName,
                UserDao.Properties.PrayerDate.columnName, UserDao.Properties.FeastIndex.columnName, UserDao.Properties.FeastTypeIndex.columnName, UserDao.Properties.Timezone.columnName,
                UserDao.Properties.FontSize.columnName, UserDao.Properties.FirstPrayer.columnName, UserDao.Properties.IsBold.columnName, UserDao.Properties.Group.columnName, UserDao.Properties.ShowAd.columnName, UserDao.Properties.AlertDate.columnName)
        );
        // Copies every prayer with its id; as a plain INSERT, two old rows sharing date, active
        // prayer and daytime hour make it fail with an SQLException, and migrate stops before any
        // table is dropped.
        statements.add(String.format("INSERT INTO prayer_tmp (%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s) SELECT %2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s FROM %1$s;",
                "prayer", PrayerDao.Properties.Id.columnName, PrayerDao.Properties.PrayerDate.columnName, PrayerDao.Properties.ActivePrayer.columnName, PrayerDao.Properties.DaytimeHour.columnName,
                PrayerDao.Properties.Content.columnName, PrayerDao.Properties.Group.columnName, PrayerDao.Properties.Version.columnName));
        // Same copy for readings: five columns, ids kept, and a repeated reading date aborts the
        // statement.
        statements.add(String.format("INSERT INTO reading_tmp (%2$s,%3$s,%4$s,%5$s,%6$s) SELECT %2$s,%3$s,%4$s,%5$s,%6$s FROM %1$s;",
                "reading", ReadingDao.Properties.Id.columnName, ReadingDao.Properties.ReadingDate.columnName, ReadingDao.Properties.Content.columnName, ReadingDao.Properties.Group.columnName, ReadingDao.Properties.Version.columnName));

        // Drops run only after all three copies succeed, so a failed copy leaves the original data
        // in place.
        statements.add(String.format("DROP TABLE %s;", "user"));
        statements.add(String.format("DROP TABLE %s;", "prayer"));
        statements.add(String.format("DROP TABLE %s;", "reading"));

        statements.add(String.format("ALTER TABLE user_tmp RENAME TO %s;", "user"));
        statements.add(String.format("ALTER TABLE prayer_tmp RENAME TO %s;", "prayer"));
        statements.add(String.format("ALTER TABLE reading_tmp RENAME TO %s;", "reading"));

        // Time has no default, so every insert into bible_history must supply it.
        statements.add("CREATE TABLE IF NOT EXISTS bible_history(" +
                BibleHistoryDao.Properties.Id.columnName +" INTEGER PRIMARY KEY ,"+
                BibleHistoryDao.Properties.Info.columnName+" TEXT,"+
                BibleHistoryDao.Properties.Text.columnName+" TEXT,"+
                BibleHistoryDao.Properties.Time.columnName+" INTEGER NOT NULL );");

        return statements;
    }
}
