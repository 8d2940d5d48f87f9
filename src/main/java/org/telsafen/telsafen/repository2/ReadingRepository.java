/*
 * Caches daily readings in the greenDAO reading table and works out which dates still need
 * fetching. getMissingReadings and getUpdatedReadings turn the cache into ReadingInfo requests for
 * absent dates and outdated rows, saveReading stores fetched readings one row per date, and
 * deleteRange trims the cache to a window of dates. Deletes are followed by detachAll so the DAO's
 * identity scope does not hand back entities for removed rows.
 */
package org.telsafen.telsafen.repository2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.model.dao.ReadingDao;
import org.telsafen.telsafen.model.dto.ReadingInfo;
import org.telsafen.telsafen.model.dto.update_info.ReadingUpdateInfo;

public class ReadingRepository {

    private final ReadingDao readingDao;

    public ReadingRepository() {
        readingDao = Telsafen.getInstance().getDaoSession().getReadingDao();
    }

    /**
     * detachAll clears the identity scope so Reading objects loaded earlier are not returned
     * again.
     */
    public void clear() {
        readingDao.deleteAll();
        readingDao.detachAll();
    }

    /**
     * Keeps readings dated from start to end inclusive and deletes all others; with no end, only
     * readings before start go. A null start or an end before start leaves the table unchanged.
     */
    public void deleteRange(CalendarDate start, CalendarDate end) {
        if (start == null) return;
        if (end != null && end.isBefore(start.getDate())) return;
        Date startDate = start.getDate();
        DeleteQuery<Reading> deleteQuery;
        if (end != null) {
            Date endDate = end.getDate();
            QueryBuilder<Reading> queryBuilder = readingDao.queryBuilder();
            Property readingDate = ReadingDao.Properties.ReadingDate;
            queryBuilder.whereOr(readingDate.lt(startDate), readingDate.gt(endDate));
            deleteQuery = queryBuilder.buildDelete();
        } else {
            QueryBuilder<Reading> queryBuilder = readingDao.queryBuilder();
            queryBuilder.where(ReadingDao.Properties.ReadingDate.lt(startDate));
            deleteQuery = queryBuilder.buildDelete();
        }
        // This bulk delete bypasses the identity scope, so detachAll right after drops cached
        // copies of deleted rows.
        deleteQuery.executeDeleteWithoutDetachingEntities();
        readingDao.detachAll();
    }

    /**
     * Returns the earliest and latest reading dates, or null for an empty table; it loads every
     * row to find them.
     */
    public Date[] getDateRange() {
        List<Reading> readingList = getAllSortedByDate();
        if (readingList == null || readingList.isEmpty()) return null;
        return new Date[]{readingList.get(0).getDate(), readingList.get(readingList.size() - 1).getDate()};
    }

    public List<Reading> getAllSortedByDate() {
        QueryBuilder<Reading> queryBuilder = readingDao.queryBuilder();
        queryBuilder.orderAsc(ReadingDao.Properties.ReadingDate);
        return queryBuilder.list();
    }

    /**
     * Returns one ReadingInfo per uncached day from start to end inclusive; null is returned both
     * for invalid bounds and when every day is already cached.
     */
    public ArrayList<ReadingInfo> getMissingReadings(CalendarDate start, CalendarDate end, String timezone, Integer group) {
        if (start == null || end == null || end.isBefore(start.getDate())) return null;
        ArrayList<ReadingInfo> notInCache = new ArrayList<>();
        Date startDate = start.getDate();
        Date endDate = end.getDate();
        HashMap<String, Boolean> existedReadingDates = new HashMap<>();
        QueryBuilder<Reading> queryBuilder = readingDao.queryBuilder();
        Property readingDate = ReadingDao.Properties.ReadingDate;
        queryBuilder.where(readingDate.ge(startDate), readingDate.le(endDate));
        List<Reading> cachedReadings = queryBuilder.list();
        // If daysBetween gives 2 for a three-day range, three cached rows are enough to return
        // null without the per-day scan.
        if (cachedReadings != null && !cachedReadings.isEmpty()) {
            // every day of the range is already cached
            if (cachedReadings.size() >= CalendarDate.daysBetween(start, end) + 1)
                return null;
            for (Reading r :
                    cachedReadings) {
                // Dates are matched by their toString text, so a cached day counts only if its
                // date prints exactly like the CalendarDate date for that day.
                existedReadingDates.put(r.getDate().toString(), true);
            }
        }
        while (start.isOnOrBefore(end.getDate())) {
            if (!existedReadingDates.containsKey(start.getDate().toString()))
                notInCache.add(new ReadingInfo(start, timezone, group));
            start = start.plusDays(1);
        }
        return notInCache;
    }

    /**
     * With a date, returns the row for exactly that date or null; with null, returns today's
     * reading, else the first row the query yields, or null for an empty table.
     */
    public Reading findReading(CalendarDate date) {
        if (date == null) {
            QueryBuilder<Reading> queryBuilder = readingDao.queryBuilder();
            queryBuilder.where(ReadingDao.Properties.ReadingDate.eq(new CalendarDate().getDate()));
            // limit(1) keeps unique() from ever seeing more than one row.
            queryBuilder.limit(1);
            Reading cachedReading = queryBuilder.unique();
            if (cachedReading != null)
                return cachedReading;
            queryBuilder = readingDao.queryBuilder();
            queryBuilder.limit(1);
            return queryBuilder.unique();
        } else {
            QueryBuilder<Reading> queryBuilder = readingDao.queryBuilder();
            queryBuilder.where(ReadingDao.Properties.ReadingDate.eq(date.getDate()));
            queryBuilder.limit(1);
            return queryBuilder.unique();
        }
    }

    /**
     * Returns a request for each cached reading the update list marks as stale, or null for a null
     * or empty list; group must not be null, as it is unboxed per entry.
     */
    public ArrayList<ReadingInfo> getUpdatedReadings(ArrayList<ReadingUpdateInfo> readings, String timezone, Integer group) {
        if (readings == null || readings.isEmpty()) return null;
        int n = readings.size();
        QueryBuilder<Reading> builder = readingDao.queryBuilder();
        // the first two conditions are passed separately, the rest as the extra array
        WhereCondition[] conditions = new WhereCondition[2];
        WhereCondition[] extras = null;
        for (int i = 0; i < n; i++) {
            ReadingUpdateInfo updateInfo = readings.get(i);
            // A row matches on its date and, if the entry's feast group equals the user's group,
            // on an older version or a different stored group; otherwise on an older version or a
            // stored group equal to the entry's.
            WhereCondition condition = ReadingDao.Properties.ReadingDate.eq(updateInfo.getReadingDate());
            WhereCondition versionCondition = ReadingDao.Properties.Version.lt(updateInfo.getVersion());
            condition = builder.and(condition,
                    (group.intValue() == updateInfo.getFeastGroup()) ? builder.or(versionCondition, ReadingDao.Properties.Group.notEq(group)) : builder.or(versionCondition, ReadingDao.Properties.Group.eq(updateInfo.getFeastGroup()))
            );
            // whereOr takes two conditions plus a varargs array, so entries 0 and 1 fill
            // conditions and the rest go to extras; with four entries, entries 2 and 3 land in
            // extras[0] and extras[1].
            if (i > 1) {
                if (extras == null)
                    extras = new WhereCondition[n - 2];
                extras[i - 2] = condition;
            } else {
                conditions[i] = condition;
            }
        }
        List<Reading> readingList;

        // One entry cannot use whereOr, which needs at least two conditions.
        if (n == 1) {
            builder.where(conditions[0]);
            readingList = builder.list();
        } else if (n == 2) {
            builder.whereOr(conditions[0], conditions[1]);
            readingList = builder.list();
        } else {
            builder.whereOr(conditions[0], conditions[1], extras);
            readingList = builder.list();
        }
        ArrayList<ReadingInfo> readingInfoList = new ArrayList<>();
        for (Reading r : readingList) {
            readingInfoList.add(new ReadingInfo(new CalendarDate(r.getDate()), timezone, group));
        }
        return readingInfoList;
    }

    public boolean hasReadings() {
        return readingDao.queryBuilder().count() > 0;
    }

    /**
     * A reading without an id takes the id of the row already stored for its date, so
     * insertOrReplace overwrites that row and the date keeps one row with a stable id.
     */
    public void saveReading(Reading cachedReading) {
        if (cachedReading == null) return;
        if (cachedReading.getId() == null) {
            QueryBuilder<Reading> queryBuilder = readingDao.queryBuilder();
            queryBuilder.where(ReadingDao.Properties.ReadingDate.eq(cachedReading.getDate()));
            queryBuilder.limit(1);
            Reading existingReading = queryBuilder.unique();
            if (existingReading != null)
                cachedReading.setId(existingReading.getId());
        }
        readingDao.insertOrReplace(cachedReading);
    }
}
