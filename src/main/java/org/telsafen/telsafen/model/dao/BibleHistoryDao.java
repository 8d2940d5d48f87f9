/*
 * greenDAO data access object that maps BibleHistory to the bible_history table, whose columns are
 * _id, info, text and added_time. The column order is shared by createTable, the Properties
 * ordinals, the 1-based bind indices and the 0-based cursor offsets, so all four must change
 * together. DaoMaster creates and drops the table, and DaoSession builds this DAO with its cloned
 * config.
 */
package org.telsafen.telsafen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BibleHistoryDao extends AbstractDao<BibleHistory, Long> {

    public static final String TABLENAME = "bible_history";

    /**
     * Ordinals match the cursor offsets in readEntity; the Java field time is stored in the
     * added_time column.
     */
    public static class Properties {
        public final static Property
                Id = new Property(0, Long.class, "id", true, "_id"),
                Info = new Property(1, String.class, "info",
                        false, "info"),
                Text = new Property(2, String.class, "text",
                        false, "text"),
                Time = new Property(3, long.class, "time",
                        false, "added_time");
    }

    public BibleHistoryDao(DaoConfig config) {
        super(config);
    }

    public BibleHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating the table when it already exists raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"bible_history\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"info\" TEXT," + // 1: info
                "\"text\" TEXT," + // 2: text
                "\"added_time\" INTEGER NOT NULL );"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"bible_history\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BibleHistory entity) {
        // Clearing first leaves each null-valued column unbound, which SQLite treats as NULL;
        // without it, a value bound for a previous entity could remain.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the INTEGER PRIMARY KEY on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(2, info);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        // time is a primitive long and is always bound, which satisfies the NOT NULL constraint on
        // added_time.
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BibleHistory entity) {
        // Binds the same values as the DatabaseStatement overload, for the raw Android statement
        // type; keep the two overloads in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(2, info);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at column offset+0; offset lets the entity start partway through a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BibleHistory readEntity(Cursor cursor, int offset) {
        // Uses the four-argument constructor, so bibleInfo stays unset until getBibleInfo parses
        // info.
        BibleHistory entity = new BibleHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // info
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.getLong(offset + 3) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BibleHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Unlike the constructor path above, setInfo parses the JSON immediately.
        entity.setInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No null check is needed because added_time is declared NOT NULL.
        entity.setTime(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(BibleHistory entity, long rowId) {
        // Writes the SQLite row id back into the entity so later updates and deletes can find it;
        // for an INTEGER PRIMARY KEY the row id is the _id value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BibleHistory entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BibleHistory entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


}
