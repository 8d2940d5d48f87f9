/*
 * Maps Prayer entities to the prayer table for greenDAO. Seven columns are described in four
 * places that must stay in step: the Properties ordinals, the column order in createTable, the
 * 1-based bind indexes in bindValues and the cursor offsets in both readEntity methods. Adding or
 * moving a column means changing all four together. Dates travel as epoch milliseconds in INTEGER
 * columns, and a null field is left unbound so it is stored as NULL. After an insert, the SQLite
 * row id is written back to the entity as its key.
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
 * DAO for table "prayer"; one row per date, active prayer and daytime hour.
 */
public class PrayerDao extends AbstractDao<Prayer, Long> {

    public static final String TABLENAME = "prayer";

    public static class Properties {
        /**
         * The first Property argument is the column ordinal, matching the bind index minus one and
         * the cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrayerDate = new Property(1, java.util.Date.class, "prayerDate", false, "prayer_date");
        public final static Property ActivePrayer = new Property(2, String.class, "activePrayer", false, "active_prayer");
        public final static Property DaytimeHour = new Property(3, String.class, "daytimeHour", false, "daytime_hour");
        public final static Property Content = new Property(4, String.class, "content", false, "content");
        /**
         * The Java property group is stored in the feast_group column, so raw SQL must use that
         * column name.
         */
        public final static Property Group = new Property(5, Integer.class, "group", false, "feast_group");
        /**
         * A primitive int, matching the NOT NULL column; bindValues binds it without a null check.
         */
        public final static Property Version = new Property(6, int.class, "version", false, "version");
    }

    public PrayerDao(DaoConfig config) {
        super(config);
    }

    public PrayerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table, with the same unique key the migrations create.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite treats NULLs as distinct under UNIQUE, so rows with a null date, prayer or hour
        // never conflict. A plain insert of a full duplicate key fails, while insertOrReplace
        // replaces the old row.
        db.execSQL("CREATE TABLE " + constraint + "\"prayer\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"prayer_date\" INTEGER," + // 1: prayerDate
                "\"active_prayer\" TEXT," + // 2: activePrayer
                "\"daytime_hour\" TEXT," + // 3: daytimeHour
                "\"content\" TEXT," + // 4: content
                "\"feast_group\" INTEGER," + // 5: group
                "\"version\" INTEGER NOT NULL ," + // 6: version
                "CONSTRAINT prayer_unique UNIQUE (\"prayer_date\", \"active_prayer\", \"daytime_hour\"));");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"prayer\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Prayer entity) {
        // Statements are reused across entities, so clearing makes every parameter skipped below
        // NULL instead of a value left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the INTEGER PRIMARY KEY parameter NULL, so SQLite assigns the next
            // row id.
            stmt.bindLong(1, id);
        }
 
        java.util.Date prayerDate = entity.getPrayerDate();
        if (prayerDate != null) {
            // Stored as epoch milliseconds: a Date whose getTime() is 86400000 is written as
            // 86400000, and readEntity rebuilds an equal Date from it.
            stmt.bindLong(2, prayerDate.getTime());
        }
 
        String activePrayer = entity.getActivePrayer();
        if (activePrayer != null) {
            stmt.bindString(3, activePrayer);
        }
 
        String daytimeHour = entity.getDaytimeHour();
        if (daytimeHour != null) {
            stmt.bindString(4, daytimeHour);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer group = entity.getGroup();
        if (group != null) {
            stmt.bindLong(6, group);
        }
        stmt.bindLong(7, entity.getVersion());
    }

    /**
     * The platform SQLite statement gets the same binding through greenDAO's wrapper.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Prayer entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads only the key, without building the entity; a NULL id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Prayer readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so the same reads work
        // when they follow other columns. The arguments follow the Properties ordinals.
        Prayer entity = new Prayer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // prayerDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // activePrayer
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // daytimeHour
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // group
            cursor.getInt(offset + 6) // version
        );
        return entity;
    }
     
    /**
     * Fills an existing instance in place, such as one being refreshed, using the same column
     * reads as the method above.
     */
    @Override
    public void readEntity(Cursor cursor, Prayer entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPrayerDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setActivePrayer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDaytimeHour(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroup(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // There is no null check because the version column is NOT NULL.
        entity.setVersion(cursor.getInt(offset + 6));
     }
    
    /**
     * Called after an insert with the new row id, which equals _id for an INTEGER PRIMARY KEY;
     * returning it lets greenDAO key the entity.
     */
    @Override
    protected final Long updateKeyAfterInsert(Prayer entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Prayer entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Prayer entity) {
        // greenDAO's save uses this to choose update over insert; the entity must not be null
        // here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows updates and in-place reloads of existing entities through this DAO.
        return true;
    }

}
