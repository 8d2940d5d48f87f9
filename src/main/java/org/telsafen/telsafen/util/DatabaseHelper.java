package org.telsafen.telsafen.util;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.database.Database;
import org.telsafen.telsafen.model.dao.DaoMaster;
import org.telsafen.telsafen.model.dao.DaoSession;
import org.telsafen.telsafen.repository.migration.BibleHistoryMigration;
import org.telsafen.telsafen.repository.migration.LegacyTablesMigration;

/**
 * Opens the app database. Unlike DaoMaster.DevOpenHelper, an upgrade keeps the data by running
 * the migrations: the legacy rebuild for schemas before 3, then the bible_history one for schemas
 * before 4.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * A failed migration leaves the tables half rebuilt, so they are then dropped, with the
     * rebuild tables it left, and created empty.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        boolean migrated = true;
        // Each migration runs only if the earlier ones succeeded. A schema 2 database runs both,
        // legacy first; a schema 3 one runs only bible_history.
        if (oldVersion < 3) migrated = new LegacyTablesMigration().migrate(db);
        if (migrated && oldVersion < 4) migrated = new BibleHistoryMigration().migrate(db);
        if (!migrated) {
            // These are dropped by name because they are the rebuild tables a failed migration can
            // leave.
            for (String table : new String[]{"user_tmp", "prayer_tmp", "reading_tmp"}) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            // With true, the drop uses IF EXISTS, so a table that a migration already removed does
            // not fail it.
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoSession getSession() {
        // Each call builds a new DaoMaster and session, so entities cached in one session are not
        // shared with another.
        return new DaoMaster(getWritableDb()).newSession();
    }
}
