/*
 * Maps the User entity to and from the SQLite table "user" for greenDAO, covering fourteen
 * columns. The Properties ordinals, the column order in createTable, the 1-based bind slots in
 * bindValues and the 0-based cursor offsets in readEntity all describe the same column sequence.
 * Any column added or moved must change all four in step. Dates are stored as epoch milliseconds
 * and booleans as 0 or 1. Nullable reference fields become SQL NULL by leaving their slot unbound.
 */
package org.telsafen.telsafen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "user".
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Table name used by dropTable and greenDAO-generated SQL; createTable repeats it literally,
     * so a rename must touch both.
     */
    public static final String TABLENAME = "user";

    /**
     * Properties of the user entity.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which matches the cursor offset in readEntity
         * and is one less than the bind slot in bindValues. Id is the primary key, stored in the
         * Android-style "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AuthToken = new Property(1, String.class, "authToken", false, "auth_token");
        public final static Property PrayerOfflineDay = new Property(2, int.class, "prayerOfflineDay", false, "prayer_offline_day");
        public final static Property ReadingOfflineDay = new Property(3, int.class, "readingOfflineDay", false, "reading_offline_day");
        /**
         * java.util.Date properties are persisted as INTEGER epoch milliseconds, not as text.
         */
        public final static Property PrayerDate = new Property(4, java.util.Date.class, "prayerDate", false, "prayer_date");
        public final static Property FeastIndex = new Property(5, int.class, "feastIndex", false, "feast_index");
        public final static Property FeastTypeIndex = new Property(6, int.class, "feastTypeIndex", false, "feast_type_index");
        public final static Property Timezone = new Property(7, String.class, "timezone", false, "timezone");
        /**
         * The Java property is "group", but the column is "feast_group", because GROUP is an SQL
         * keyword.
         */
        public final static Property Group = new Property(8, int.class, "group", false, "feast_group");
        public final static Property FontSize = new Property(9, int.class, "fontSize", false, "font_size");
        public final static Property FirstPrayer = new Property(10, int.class, "firstPrayer", false, "first_prayer");
        /**
         * Booleans live in INTEGER NOT NULL columns as 1 or 0; see bindValues and readEntity.
         */
        public final static Property IsBold = new Property(11, boolean.class, "isBold", false, "is_bold");
        public final static Property ShowAd = new Property(12, boolean.class, "showAd", false, "show_ad");
        public final static Property AlertDate = new Property(13, java.util.Date.class, "alertDate", false, "alert_date");
    }


    /**
     * Builds a DAO without a session; the second constructor also links it to a DaoSession.
     */
    public UserDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public UserDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists set, the same prefix guards both the table and the index, so a repeated
        // call on an existing schema is a no-op rather than an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The Java primitive fields (int, boolean) map to NOT NULL columns. The object fields
        // (Long, String, Date) stay nullable. Because _id is INTEGER PRIMARY KEY, SQLite assigns
        // it when inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"user\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"auth_token\" TEXT," + // 1: authToken
                "\"prayer_offline_day\" INTEGER NOT NULL ," + // 2: prayerOfflineDay
                "\"reading_offline_day\" INTEGER NOT NULL ," + // 3: readingOfflineDay
                "\"prayer_date\" INTEGER," + // 4: prayerDate
                "\"feast_index\" INTEGER NOT NULL ," + // 5: feastIndex
                "\"feast_type_index\" INTEGER NOT NULL ," + // 6: feastTypeIndex
                "\"timezone\" TEXT," + // 7: timezone
                "\"feast_group\" INTEGER NOT NULL ," + // 8: group
                "\"font_size\" INTEGER NOT NULL ," + // 9: fontSize
                "\"first_prayer\" INTEGER NOT NULL ," + // 10: firstPrayer
                "\"is_bold\" INTEGER NOT NULL ," + // 11: isBold
                "\"show_ad\" INTEGER NOT NULL ," + // 12: showAd
                "\"alert_date\" INTEGER);"); // 13: alertDate
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_user_auth_token ON \"user\"" +
                " (\"auth_token\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Without "IF EXISTS", dropping a missing table throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused across entities, so old bindings are cleared first. Otherwise a
        // null field, whose slot is skipped below, would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so the insert writes NULL and SQLite picks the rowid,
        // which updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String authToken = entity.getAuthToken();
        if (authToken != null) {
            stmt.bindString(2, authToken);
        }
        stmt.bindLong(3, entity.getPrayerOfflineDay());
        stmt.bindLong(4, entity.getReadingOfflineDay());
 
        java.util.Date prayerDate = entity.getPrayerDate();
        if (prayerDate != null) {
            // Dates are bound as getTime() milliseconds; readEntity rebuilds them with new
            // Date(long).
            stmt.bindLong(5, prayerDate.getTime());
        }
        stmt.bindLong(6, entity.getFeastIndex());
        stmt.bindLong(7, entity.getFeastTypeIndex());
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(8, timezone);
        }
        stmt.bindLong(9, entity.getGroup());
        stmt.bindLong(10, entity.getFontSize());
        stmt.bindLong(11, entity.getFirstPrayer());
        // true binds 1 and false binds 0, matching the != 0 test when reading.
        stmt.bindLong(12, entity.getIsBold() ? 1L: 0L);
        stmt.bindLong(13, entity.getShowAd() ? 1L: 0L);
 
        java.util.Date alertDate = entity.getAlertDate();
        if (alertDate != null) {
            // Slot 14 is the last column, alert_date, read back at cursor offset + 13.
            stmt.bindLong(14, alertDate.getTime());
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for the raw Android SQLiteStatement; both
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String authToken = entity.getAuthToken();
        if (authToken != null) {
            stmt.bindString(2, authToken);
        }
        stmt.bindLong(3, entity.getPrayerOfflineDay());
        stmt.bindLong(4, entity.getReadingOfflineDay());
 
        java.util.Date prayerDate = entity.getPrayerDate();
        if (prayerDate != null) {
            stmt.bindLong(5, prayerDate.getTime());
        }
        stmt.bindLong(6, entity.getFeastIndex());
        stmt.bindLong(7, entity.getFeastTypeIndex());
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(8, timezone);
        }
        stmt.bindLong(9, entity.getGroup());
        stmt.bindLong(10, entity.getFontSize());
        stmt.bindLong(11, entity.getFirstPrayer());
        stmt.bindLong(12, entity.getIsBold() ? 1L: 0L);
        stmt.bindLong(13, entity.getShowAd() ? 1L: 0L);
 
        java.util.Date alertDate = entity.getAlertDate();
        if (alertDate != null) {
            stmt.bindLong(14, alertDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset. It returns null for a NULL _id rather than 0,
        // which getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which is non-zero when
        // joined columns come first. Each field reads offset + its ordinal, and nullable columns
        // are checked with isNull first.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // authToken
            cursor.getInt(offset + 2), // prayerOfflineDay
            cursor.getInt(offset + 3), // readingOfflineDay
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // prayerDate
            cursor.getInt(offset + 5), // feastIndex
            cursor.getInt(offset + 6), // feastTypeIndex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // timezone
            cursor.getInt(offset + 8), // group
            cursor.getInt(offset + 9), // fontSize
            cursor.getInt(offset + 10), // firstPrayer
            cursor.getShort(offset + 11) != 0, // isBold
            cursor.getShort(offset + 12) != 0, // showAd
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)) // alertDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing User in place from the same column layout, overwriting every field,
        // including setting nullable ones back to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAuthToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPrayerOfflineDay(cursor.getInt(offset + 2));
        entity.setReadingOfflineDay(cursor.getInt(offset + 3));
        entity.setPrayerDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setFeastIndex(cursor.getInt(offset + 5));
        entity.setFeastTypeIndex(cursor.getInt(offset + 6));
        entity.setTimezone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroup(cursor.getInt(offset + 8));
        entity.setFontSize(cursor.getInt(offset + 9));
        entity.setFirstPrayer(cursor.getInt(offset + 10));
        entity.setIsBold(cursor.getShort(offset + 11) != 0);
        entity.setShowAd(cursor.getShort(offset + 12) != 0);
        entity.setAlertDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // After an insert, stores SQLite's new rowid in the entity so later updates and deletes
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(User entity) {
        // Unlike getKey, this has no null check, so entity must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run UPDATE statements on this table, using the key from getKey.
        return true;
    }

}
