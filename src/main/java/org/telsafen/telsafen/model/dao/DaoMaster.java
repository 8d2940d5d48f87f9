/*
 * Entry point to the greenDAO schema at version 4. It registers the four DAO classes, creates or
 * drops their tables, and hands out DaoSessions that share its database. OpenHelper builds every
 * table when the database is new, while DevOpenHelper upgrades by dropping all tables and
 * recreating them, which loses stored rows. newDevSession wires the helper, the master and a
 * session together in one call.
 */
package org.telsafen.telsafen.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this number makes the open helper call onUpgrade on existing databases; with
     * DevOpenHelper that wipes every table.
     */
    public static final int SCHEMA_VERSION = 4;

    public static void createAllTables(Database db, boolean ifNotExists) {
        BibleHistoryDao.createTable(db, ifNotExists);
        PrayerDao.createTable(db, ifNotExists);
        ReadingDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        BibleHistoryDao.dropTable(db, ifExists);
        PrayerDao.dropTable(db, ifExists);
        ReadingDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because on a fresh database none of the tables exist yet, so a plain
            // CREATE TABLE is expected to succeed.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so the drop still succeeds when the old database lacks a table that
            // the current schema has.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the named database and runs onCreate or onUpgrade as
        // needed before returning.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO class registered here must also be wired up in DaoSession, which looks up its
        // config in daoConfigMap.
        registerDaoClass(BibleHistoryDao.class);
        registerDaoClass(PrayerDao.class);
        registerDaoClass(ReadingDao.class);
        registerDaoClass(UserDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope caches loaded entities per session, so repeated loads of one
        // key return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
