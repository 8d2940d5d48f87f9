/*
 * Manages the locally stored prayers in greenDAO. It prunes rows by date, works out which prayer
 * sessions in a date range are missing, looks up a single prayer and selects stored rows the
 * server reports as stale. A prayer is identified by its date, its active prayer type and, for
 * daytime prayers, a daytime hour. buildPrayerInfos, findPrayer, findUpdated and save all match
 * rows on that combination. Missing or stale sessions come back as PrayerInfo requests carrying
 * the caller's timezone and group.
 */
package org.telsafen.telsafen.repository2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dao.PrayerDao;
import org.telsafen.telsafen.model.dto.PrayerInfo;
import org.telsafen.telsafen.model.dto.update_info.PrayerUpdateInfo;
import org.telsafen.telsafen.util.CalendarDate;

public class PrayerRepository {
    private final PrayerDao dao;

    public PrayerRepository() {
        dao = Telsafen.getInstance().getDaoSession().getPrayerDao();
    }

    public void clearAll() {
        dao.deleteAll();
        dao.detachAll();
    }
    public void deleteRange(CalendarDate start, CalendarDate end) {
        // Does nothing when start is null or end is before start. With an end, only rows within
        // start..end inclusive survive; without one, only rows before start are deleted.
        if (null == start || (null != end && end.isBefore(start.getDate()))) return;
        Date startDate = start.getDate();

        DeleteQuery deleteQuery;
        if (null != end) {
            Date endDate = end.getDate();
            QueryBuilder<Prayer> builder = dao.queryBuilder();
            builder.whereOr(PrayerDao.Properties.PrayerDate.lt(startDate), PrayerDao.Properties.PrayerDate.gt(endDate));
            deleteQuery = builder.buildDelete();
        } else {
            QueryBuilder<Prayer> builder = dao.queryBuilder();
            builder.where(PrayerDao.Properties.PrayerDate.lt(startDate));
            deleteQuery = builder.buildDelete();
        }

        deleteQuery.executeDeleteWithoutDetachingEntities();
        // The bulk delete leaves cached entities attached, so the whole identity scope is detached
        // afterwards in one step.
        dao.detachAll();
    }

    /**
     * Returns null rather than an empty array when the table holds no prayers.
     */
    public Date[] getDateBounds() {
        List<Prayer> items = getAllSortedByDate();

        // Bounds rely on getAllSortedByDate returning rows ordered by date, first and last giving
        // the earliest and latest.
        if (null != items && !items.isEmpty()) {
            return new Date[] { items.get(0).getDate(), items.get(items.size() - 1).getDate() };
        }

        return null;
    }
    public List<Prayer> getAllSortedByDate() {
        QueryBuilder<Prayer> builder = dao.queryBuilder();
        builder.orderAsc(PrayerDao.Properties.PrayerDate);
        return builder.list();
    }

    /**
     * Returns null for bad arguments or when the range is already fully stored. Otherwise it
     * returns the missing sessions, which may be an empty list.
     */
    public ArrayList<PrayerInfo> buildPrayerInfos(CalendarDate startDate, CalendarDate endDate, String timeZone, Integer group) {
        if (null == startDate || null == endDate || endDate.isBefore(startDate.getDate())) return null;

        ArrayList<PrayerInfo> prayerInfos = new ArrayList<>();

        Date start = startDate.getDate();
        Date end = endDate.getDate();

        HashMap<String, Boolean> prayerMap = new HashMap<>();

        QueryBuilder<Prayer> builder = dao.queryBuilder();
        builder.where(PrayerDao.Properties.PrayerDate.ge(start), PrayerDao.Properties.PrayerDate.le(end));

        List<Prayer> prayers = builder.list();
        if (null != prayers && !prayers.isEmpty()) {
            // DAYTIME is replaced by its hours, so a day has types plus hours minus one sessions.
            // With 6 types and 3 hours that is 8 per day, and 3 days need 24 rows. The range is
            // counted inclusively, hence the + 1.
            int prayerCount = CalendarDate.daysBetween(startDate, endDate) + 1;
            int totalPrayerSession = ((Liturgy.PrayerType.values().length +
                    Liturgy.DaytimeHour.values().length) - 1) * prayerCount;
            // Every session in the range is already stored
            if (prayers.size() >= totalPrayerSession) {
                // Null here means nothing to fetch, so callers cannot rely on getting a list back.
                return null;
            }
            for (Prayer prayer : prayers) {
                // The key is "date|activePrayer", plus "_hour" for rows with a daytime hour. Both
                // sides are built with Date.toString, so it matches the keys produced in the loop
                // below.
                String prayerId = String.format(
                        Locale.US,
                        "%s|%s",
                        prayer.getDate().toString(),
                        prayer.getActivePrayer()
                );
                if (!TextUtils.isEmpty(prayer.getDaytimeHour())) {
                    prayerId += "_"+prayer.getDaytimeHour();
                }
                prayerMap.put(prayerId, true);
            }
        }

        // Walks each day up to and including endDate. DAYTIME expands into one request per hour
        // and every other type into a single request with no hour.
        for (CalendarDate date = startDate; date.isOnOrBefore(endDate.getDate()); date = date.plusDays(1)) {
            for(Liturgy.PrayerType prayerType : Liturgy.PrayerType.values()) {
                String prayerId = String.format(
                        Locale.US,
                        "%s|%s",
                        date.getDate().toString(),
                        prayerType.getValue()
                );

                if (Liturgy.PrayerType.DAYTIME.equals(prayerType)) {
                    for (Liturgy.DaytimeHour hour: Liturgy.DaytimeHour.values()) {
                        if (!prayerMap.containsKey(String.format(Locale.US, "%s_%s", prayerId, hour.getValue()))) {
                            prayerInfos.add(new PrayerInfo(
                                    date,
                                    prayerType.getValue(),
                                    hour.getValue(),
                                    timeZone,
                                    group
                            ));
                        }
                    }
                }
                else {
                    if (!prayerMap.containsKey(prayerId)) {
                        prayerInfos.add(new PrayerInfo(
                                date,
                                prayerType.getValue(),
                                null,
                                timeZone,
                                group
                        ));
                    }
                }
            }
        }

        return prayerInfos;
    }
    /**
     * The daytime hour is part of the match only when the item has one and its type is DAYTIME;
     * otherwise date and type alone decide. With retryWithFirst, a miss falls back to whichever
     * row the unordered query returns first, or null on an empty table.
     */
    public Prayer findPrayer(PrayerInfo item, boolean retryWithFirst) {
        Date date = item.getDate().getDate();

        Prayer prayer = null;
        if (!TextUtils.isEmpty(item.getDaytimeHour()) &&
                Liturgy.PrayerType.DAYTIME.matchesValue(item.getActivePrayer())) {
            QueryBuilder<Prayer> builder = dao.queryBuilder();
            builder.where(
                    PrayerDao.Properties.PrayerDate.eq(date),
                    PrayerDao.Properties.ActivePrayer.eq(item.getActivePrayer()),
                    PrayerDao.Properties.DaytimeHour.eq(item.getDaytimeHour())
            );
            builder.limit(1);
            prayer = builder.unique();
        }
        else {
            QueryBuilder<Prayer> builder = dao.queryBuilder();
            builder.where(
                    PrayerDao.Properties.PrayerDate.eq(date),
                    PrayerDao.Properties.ActivePrayer.eq(item.getActivePrayer())
            );
            builder.limit(1);
            prayer = builder.unique();
        }

        if (null != prayer) {
            return prayer;
        }
        else if (retryWithFirst) {
            QueryBuilder<Prayer> builder = dao.queryBuilder();
            builder.limit(1);
            return builder.unique();
        }
        else {
            return null;
        }
    }
    /**
     * A stored row is selected when it matches an update's date, type and optional hour and is
     * either older than the update's version or fails the group check. The update conditions are
     * OR-ed together. Null or empty input returns null.
     */
    public ArrayList<PrayerInfo> findUpdated(ArrayList<PrayerUpdateInfo> updateInfos,
                                             String timeZone, Integer group) {
        if (null != updateInfos && !updateInfos.isEmpty()) {
            int updateCount = updateInfos.size();
            QueryBuilder<Prayer> builder = dao.queryBuilder();

            WhereCondition staleCondition = null;
            // The first two conditions are passed separately from the rest
            WhereCondition[] conditions = new WhereCondition[2];
            WhereCondition[] optConditions = null;

            for (int i = 0; i< updateCount; i++) {
                PrayerUpdateInfo updateInfo = updateInfos.get(i);

                WhereCondition prayerCondition = builder.and(
                        PrayerDao.Properties.PrayerDate.eq(updateInfo.getPrayerDate()),
                        PrayerDao.Properties.ActivePrayer.eq(updateInfo.getPrayerType())
                );
                if (!TextUtils.isEmpty(updateInfo.getDaytimeHour())) {
                    prayerCondition = builder.and(prayerCondition, PrayerDao.Properties.DaytimeHour.eq(updateInfo.getDaytimeHour()));
                }
                WhereCondition versionCondition = PrayerDao.Properties.Version.lt(updateInfo.getVersion());
                // When the update's feast group is the caller's group, a row is also stale if it
                // was stored under another group; otherwise it is stale if it was stored under the
                // update's feast group.
                if (group == updateInfo.getFeastGroup()) {
                    staleCondition = builder.or(versionCondition, PrayerDao.Properties.Group.notEq(group));
                }
                else {
                    staleCondition = builder.or(versionCondition, PrayerDao.Properties.Group.eq(updateInfo.getFeastGroup()));
                }
                staleCondition = builder.and(prayerCondition, staleCondition);

                if (i > 1) {
                    if (null == optConditions) {
                        optConditions = new WhereCondition[updateCount - 2];
                    }
                    optConditions[i-2] = staleCondition;
                }
                else {
                    conditions[i] = staleCondition;
                }
            }

            List<Prayer> updateUnits;
            // One and two updates are handled separately because optConditions is still null then.
            if (1 == updateCount) {
                builder.where(conditions[0]);
                updateUnits = builder.list();
            }
            else if (2 == updateCount) {
                builder.whereOr(conditions[0], conditions[1]);
                updateUnits = builder.list();
            }
            else {
                builder.whereOr(conditions[0], conditions[1], optConditions);
                updateUnits = builder.list();
            }

            ArrayList<PrayerInfo> updatedPrayerInfos = new ArrayList<>();
            for (Prayer updateUnit : updateUnits) {
                // Each stale row becomes a request with the caller's timezone and group, not the
                // row's stored group.
                updatedPrayerInfos.add(new PrayerInfo(
                        new CalendarDate(updateUnit.getDate()),
                        updateUnit.getActivePrayer(),
                        updateUnit.getDaytimeHour(),
                        timeZone,
                        group
                ));
            }
            return updatedPrayerInfos;
        }
        return null;
    }

    public boolean hasAny() {
        return dao.queryBuilder().count() > 0;
    }
    /**
     * Works as an upsert. An item without an Id takes the Id of an existing row with the same date
     * and type (and hour, if set), so insertOrReplace overwrites that row instead of adding a
     * duplicate. Without an hour the lookup ignores the hour column.
     */
    public void save(Prayer item) {
        if (null != item) {
            if (null == item.getId()) {
                QueryBuilder<Prayer> builder = dao.queryBuilder();

                WhereCondition condition = builder.and(
                        PrayerDao.Properties.PrayerDate.eq(item.getPrayerDate()),
                        PrayerDao.Properties.ActivePrayer.eq(item.getActivePrayer())
                );
                if (!TextUtils.isEmpty(item.getDaytimeHour())) {
                    condition = builder.and(condition, PrayerDao.Properties.DaytimeHour.eq(item.getDaytimeHour()));
                }

                builder.where(condition);
                builder.limit(1);

                Prayer oldItem = builder.unique();
                if (null != oldItem) {
                    item.setId(oldItem.getId());
                }
            }

            dao.insertOrReplace(item);
        }
    }
}
