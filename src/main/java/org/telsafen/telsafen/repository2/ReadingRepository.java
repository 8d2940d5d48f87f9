package org.telsafen.telsafen.repository2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.f_2;
import org.greenrobot.greendao.i.e_2;
import org.greenrobot.greendao.i.h_2;
import org.greenrobot.greendao.i.j_2;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.model.dao.ReadingDao;
import org.telsafen.telsafen.model.dto.ReadingInfo;
import org.telsafen.telsafen.model.dto.update_info.ReadingUpdateInfo;

/**
 * Repository over the reading cache table. Each instance binds to the DAO of the shared session
 * when it is constructed.
 */
public class ReadingRepository {

    private final ReadingDao readingDao;

    public ReadingRepository() {
        readingDao = Telsafen.getInstance().getDaoSession().getReadingDao();
    }

    public void clear() {
        // Deleting rows does not evict entities already loaded into the identity scope, so
        // detachAll follows to keep later queries from handing back deleted objects.
        readingDao.deleteAll();
        readingDao.detachAll();
    }

    public void deleteRange(CalendarDate start, CalendarDate end) {
        if (start == null) return;
        // An end before the start is treated as an empty range and nothing is deleted.
        if (end != null && end.isBefore(start.getDate())) return;
        Date startDate = start.getDate();
        e_2<Reading> deleteQuery;
        if (end != null) {
            Date endDate = end.getDate();
            h_2<Reading> queryBuilder = readingDao.queryBuilder();
            f_2 readingDate = ReadingDao.Properties.ReadingDate;
            queryBuilder.v(readingDate.e(startDate), readingDate.c(endDate));
            deleteQuery = queryBuilder.f();
        } else {
            h_2<Reading> queryBuilder = readingDao.queryBuilder();
            queryBuilder.u(ReadingDao.Properties.ReadingDate.e(startDate));
            deleteQuery = queryBuilder.f();
        }
        deleteQuery.d();
        // Bulk query deletes bypass the entity cache, so cached instances are detached here.
        readingDao.detachAll();
    }

    /**
     * Returns the earliest and latest reading dates, or null when the cache holds nothing.
     */
    public Date[] getDateRange() {
        List<Reading> readingList = getAllSortedByDate();
        if (readingList == null || readingList.isEmpty()) return null;
        return new Date[]{readingList.get(0).getDate(), readingList.get(readingList.size() - 1).getDate()};
    }

    public List<Reading> getAllSortedByDate() {
        h_2<Reading> queryBuilder = readingDao.queryBuilder();
        queryBuilder.q(ReadingDao.Properties.ReadingDate);
        return queryBuilder.o();
    }

    /**
     * Lists each day in start..end, inclusive, that has no cached reading. Null means invalid
     * input or a range that is already fully cached. The start argument is advanced in the loop,
     * so the caller's object is not touched.
     */
    public ArrayList<ReadingInfo> getMissingReadings(CalendarDate start, CalendarDate end, String title, Integer group) {
        if (start == null || end == null || end.isBefore(start.getDate())) return null;
        ArrayList<ReadingInfo> notInCache = new ArrayList<>();
        Date startDate = start.getDate();
        Date endDate = end.getDate();
        HashMap<String, Boolean> existedReadingDates = new HashMap<>();
        h_2<Reading> queryBuilder = readingDao.queryBuilder();
        f_2 readingDate = ReadingDao.Properties.ReadingDate;
        queryBuilder.u(readingDate.b(startDate), readingDate.d(endDate));
        List<Reading> cachedReadings = queryBuilder.o();
        if (cachedReadings != null && !cachedReadings.isEmpty()) {
            // every day of the range is already cached
            if (cachedReadings.size() >= CalendarDate.daysBetween(start, end) + 1)
                return null;
            for (Reading r :
                    cachedReadings) {
                // Days are matched by Date.toString(), so a cached row only counts when its stored
                // time equals the time of the CalendarDate being compared.
                existedReadingDates.put(r.getDate().toString(), true);
            }
        }
        while (start.isOnOrBefore(end.getDate())) {
            if (!existedReadingDates.containsKey(start.getDate().toString()))
                notInCache.add(new ReadingInfo(start, title, group));
            start = start.plusDays(1);
        }
        return notInCache;
    }

    /**
     * A null date asks for today's reading. If none is cached, any single cached reading is
     * returned instead, or null when the table is empty.
     */
    public Reading findReading(CalendarDate date) {
        if (date == null) {
            h_2<Reading> queryBuilder = readingDao.queryBuilder();
            queryBuilder.u(ReadingDao.Properties.ReadingDate.a(new CalendarDate().getDate()));
            queryBuilder.n(1);
            Reading cachedReading = queryBuilder.t();
            if (cachedReading != null)
                return cachedReading;
            queryBuilder = readingDao.queryBuilder();
            queryBuilder.n(1);
            return queryBuilder.t();
        } else {
            h_2<Reading> queryBuilder = readingDao.queryBuilder();
            queryBuilder.u(ReadingDao.Properties.ReadingDate.a(date.getDate()));
            queryBuilder.n(1);
            return queryBuilder.t();
        }
    }

    /**
     * Returns a ReadingInfo for each cached row that matches one of the update entries on date and
     * passes its version and group test. Null comes back only for null or empty input. The group
     * argument must not be null, because it is unboxed.
     */
    public ArrayList<ReadingInfo> getUpdatedReadings(ArrayList<ReadingUpdateInfo> readings, String title, Integer group) {
        if (readings == null || readings.isEmpty()) return null;
        int n = readings.size();
        h_2<Reading> builder = readingDao.queryBuilder();
        // the first two conditions are passed separately, the rest as the extra array
        j_2[] conditions = new j_2[2];
        j_2[] extras = null;
        // Example: with n = 4, entries 0 and 1 go into conditions and entries 2 and 3 go into
        // extras[0] and extras[1].
        for (int i = 0; i < n; i++) {
            ReadingUpdateInfo c = readings.get(i);
            j_2 condition = ReadingDao.Properties.ReadingDate.a(c.getReadingDate());
            j_2 condition2 = ReadingDao.Properties.Version.e(c.getVersion());
            condition = builder.a(condition,
                    (group.intValue() == c.getFeastGroup()) ? builder.p(condition2, ReadingDao.Properties.Group.f(group)) : builder.p(condition2, ReadingDao.Properties.Group.a(c.getFeastGroup()))
            );
            if (i > 1) {
                if (extras == null)
                    extras = new j_2[n - 2];
                extras[i - 2] = condition;
            } else {
                conditions[i] = condition;
            }
        }
        List<Reading> readingList;

        if (n == 1) {
            builder.u(conditions[0]);
            readingList = builder.o();
        } else if (n == 2) {
            builder.v(conditions[0], conditions[1]);
            readingList = builder.o();
        } else {
            builder.v(conditions[0], conditions[1], extras);
            readingList = builder.o();
        }
        ArrayList<ReadingInfo> readingInfoList = new ArrayList<>();
        for (Reading r : readingList) {
            readingInfoList.add(new ReadingInfo(new CalendarDate(r.getDate()), title, group));
        }
        return readingInfoList;
    }

    public boolean hasReadings() {
        return readingDao.queryBuilder().k() > 0;
    }

    /**
     * A row without an id takes the id of an existing row for the same date, so insertOrReplace
     * overwrites that row. Otherwise the unique date constraint would reject a second row for that
     * date.
     */
    public void saveReading(Reading cachedReading) {
        if (cachedReading == null) return;
        if (cachedReading.getId() == null) {
            h_2<Reading> queryBuilder = readingDao.queryBuilder();
            queryBuilder.u(ReadingDao.Properties.ReadingDate.a(cachedReading.getDate()));
            queryBuilder.n(1);
            Reading temp = queryBuilder.t();
            if (temp != null)
                cachedReading.setId(temp.getId());
        }
        readingDao.insertOrReplace(cachedReading);
    }
}
