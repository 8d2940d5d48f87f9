package org.telsafen.telsafen.repository.migration;

import java.util.ArrayList;

import org.telsafen.telsafen.model.dao.BibleHistoryDao;
import org.telsafen.telsafen.model.dao.PrayerDao;
import org.telsafen.telsafen.model.dao.ReadingDao;
import org.telsafen.telsafen.model.dao.UserDao;

/**
 * Same rebuild as the legacy migration, but now every column, ids included, is carried over. It
 * also adds the bible_history table.
 */
public class BibleHistoryMigration extends DbMigration {
    @Override
    protected ArrayList<String> getStatements() {
        ArrayList<String> statements = new ArrayList<>();

        statements.add(
                "CREATE TABLE IF NOT EXISTS user_tmp (" +
                        UserDao.Properties.Id.e + " INTEGER PRIMARY KEY," +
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
        statements.add(
                "CREATE TABLE IF NOT EXISTS prayer_tmp (" +
                        PrayerDao.Properties.Id.e + " INTEGER PRIMARY KEY," +
                        PrayerDao.Properties.PrayerDate.e + " INTEGER," +
                        PrayerDao.Properties.ActivePrayer.e + " TEXT," +
                        PrayerDao.Properties.DaytimeHour.e + " TEXT," +
                        PrayerDao.Properties.Content.e  + " TEXT," +
                        PrayerDao.Properties.Group.e  + " INTEGER DEFAULT 1," +
                        PrayerDao.Properties.Version.e  + " INTEGER DEFAULT 1," +
                        String.format("CONSTRAINT prayer_unique UNIQUE (%s, %s, %s)", PrayerDao.Properties.PrayerDate.e, PrayerDao.Properties.ActivePrayer.e, PrayerDao.Properties.DaytimeHour.e) +
                        ");"
        );
        statements.add(
                "CREATE TABLE IF NOT EXISTS reading_tmp (" +
                        ReadingDao.Properties.Id.e + " INTEGER PRIMARY KEY," +
                        ReadingDao.Properties.ReadingDate.e + " INTEGER," +
                        ReadingDao.Properties.Content.e + " TEXT," +
                        ReadingDao.Properties.Group.e + " INTEGER DEFAULT 1," +
                        ReadingDao.Properties.Version.e + " INTEGER DEFAULT 1," +
                        String.format("CONSTRAINT reading_unique UNIQUE (%s)", ReadingDao.Properties.ReadingDate.e) +
                        ");"
        );

        // Ids are copied here, so references to existing ids stay valid after the tables are
        // swapped.
        statements.add(String.format("INSERT INTO user_tmp (%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s,%12$s,%13$s,%14$s,%15$s) " +
                        "SELECT %2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s,%12$s,%13$s,%14$s,%15$s FROM %1$s LIMIT 1;",
                "user", UserDao.Properties.Id.e, UserDao.Properties.AuthToken.e, UserDao.Properties.PrayerOfflineDay.e, UserDao.Properties.ReadingOfflineDay.e,
                UserDao.Properties.PrayerDate.e, UserDao.Properties.FeastIndex.e, UserDao.Properties.FeastTypeIndex.e, UserDao.Properties.Timezone.e,
                UserDao.Properties.FontSize.e, UserDao.Properties.FirstPrayer.e, UserDao.Properties.IsBold.e, UserDao.Properties.Group.e, UserDao.Properties.ShowAd.e, UserDao.Properties.AlertDate.e)
        );
        statements.add(String.format("INSERT INTO prayer_tmp (%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s) SELECT %2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s FROM %1$s;",
                "prayer", PrayerDao.Properties.Id.e, PrayerDao.Properties.PrayerDate.e, PrayerDao.Properties.ActivePrayer.e, PrayerDao.Properties.DaytimeHour.e,
                PrayerDao.Properties.Content.e, PrayerDao.Properties.Group.e, PrayerDao.Properties.Version.e));
        statements.add(String.format("INSERT INTO reading_tmp (%2$s,%3$s,%4$s,%5$s,%6$s) SELECT %2$s,%3$s,%4$s,%5$s,%6$s FROM %1$s;",
                "reading", ReadingDao.Properties.Id.e, ReadingDao.Properties.ReadingDate.e, ReadingDao.Properties.Content.e, ReadingDao.Properties.Group.e, ReadingDao.Properties.Version.e));

        // The statements run in order, so dropping the old tables comes after all copies, and
        // renaming the new tables comes after the drops. Each rename needs its old name to be
        // free.
        statements.add(String.format("DROP TABLE %s;", "user"));
        statements.add(String.format("DROP TABLE %s;", "prayer"));
        statements.add(String.format("DROP TABLE %s;", "reading"));

        statements.add(String.format("ALTER TABLE user_tmp RENAME TO %s;", "user"));
        statements.add(String.format("ALTER TABLE prayer_tmp RENAME TO %s;", "prayer"));
        statements.add(String.format("ALTER TABLE reading_tmp RENAME TO %s;", "reading"));

        // This is created after the swap with IF NOT EXISTS, so running it again against an
        // existing table does nothing.
        statements.add("CREATE TABLE IF NOT EXISTS bible_history(" +
                BibleHistoryDao.Properties.Id.e +" INTEGER PRIMARY KEY ,"+
                BibleHistoryDao.Properties.Info.e+" TEXT,"+
                BibleHistoryDao.Properties.Text.e+" TEXT,"+
                BibleHistoryDao.Properties.Time.e+" INTEGER NOT NULL );");

        return statements;
    }
}
