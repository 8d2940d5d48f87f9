/*
 * Maps Reading entities to the reading table for greenDAO, covering five columns. The Properties
 * ordinals, the createTable column order, the 1-based bind indexes and the cursor offsets in
 * readEntity must stay in step. The reading date is kept as epoch milliseconds, and null fields
 * are bound as NULL. The row id SQLite assigns on insert is written back as the entity's id.
 */
package org.telsafen.telsafen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "reading"; one row per date.
 */
public class ReadingDao extends AbstractDao<Reading, Long> {

    public static final String TABLENAME = "reading";

    public static class Properties {
        /**
         * The first Property argument is the column ordinal, matching the bind index minus one and
         * the cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReadingDate = new Property(1, java.util.Date.class, "readingDate", false, "reading_date");
        public final static Property Content = new Property(2, String.class, "content", false, "content");
        /**
         * Stored in the feast_group column rather than in one named group.
         */
        public final static Property Group = new Property(3, Integer.class, "group", false, "feast_group");
        public final static Property Version = new Property(4, int.class, "version", false, "version");
    }

    public ReadingDao(DaoConfig config) {
        super(config);
    }

    public ReadingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table, with the same unique key the migrations create.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The unique key is the date alone. Two readings with the same millisecond value conflict,
        // while dates that differ by any number of milliseconds do not, and NULL dates never
        // conflict.
        db.execSQL("CREATE TABLE " + constraint + "\"reading\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"reading_date\" INTEGER," + // 1: readingDate
                "\"content\" TEXT," + // 2: content
                "\"feast_group\" INTEGER," + // 3: group
                "\"version\" INTEGER NOT NULL ," + // 4: version
                "CONSTRAINT reading_unique UNIQUE (\"reading_date\"));");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"reading\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Reading entity) {
        // Clears earlier parameters so that each null field below binds as NULL rather than as a
        // stale value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, so SQLite picks the row id.
            stmt.bindLong(1, id);
        }
 
        java.util.Date readingDate = entity.getReadingDate();
        if (readingDate != null) {
            // Epoch milliseconds; readEntity turns the same long back into a Date.
            stmt.bindLong(2, readingDate.getTime());
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Integer group = entity.getGroup();
        if (group != null) {
            stmt.bindLong(4, group);
        }
        // Version is bound unconditionally to satisfy the NOT NULL column.
        stmt.bindLong(5, entity.getVersion());
    }

    /**
     * The platform SQLite statement gets the same binding through greenDAO's wrapper.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Reading entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads only the key at offset + 0; a NULL id yields null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Reading readEntity(Cursor cursor, int offset) {
        // The arguments follow the Properties ordinals and the five-argument Reading constructor.
        // offset lets this table's columns start anywhere in the cursor row.
        Reading entity = new Reading( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // readingDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // group
            cursor.getInt(offset + 4) // version
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance in place, using the same reads.
     */
    @Override
    public void readEntity(Cursor cursor, Reading entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReadingDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroup(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // There is no null check, as the version column is NOT NULL.
        entity.setVersion(cursor.getInt(offset + 4));
     }
    
    /**
     * Copies the new row id, which equals _id for an INTEGER PRIMARY KEY, into the entity and
     * returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Reading entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Reading entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * greenDAO's save tests this to choose update over insert; the entity must not be null.
     */
    @Override
    public boolean hasKey(Reading entity) {
        return entity.getId() != null;
    }

    /**
     * Enables update and in-place refresh for this entity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
