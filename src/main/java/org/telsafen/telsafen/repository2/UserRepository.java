/*
 * Reads and changes the user row that holds the app's settings through greenDAO. The setters load
 * the first row via getUser, change it and write it back, doing nothing when there is no row.
 */
package org.telsafen.telsafen.repository2;

import org.greenrobot.greendao.query.QueryBuilder;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dao.UserDao;
import org.telsafen.telsafen.model.dto.PrayerFeastSelection;
import org.telsafen.telsafen.model.dto.UserSetting;

public class UserRepository {
    private final UserDao userDao;

    public UserRepository() {
        userDao = Telsafen.getInstance().getDaoSession().getUserDao();
    }

    public void clear() {
        userDao.deleteAll();
    }

    public PrayerFeastSelection getFeastSelection() {
        User user = getUser();
        return user != null ? user.getFeastSelection() : null;
    }

    /**
     * With no ordering, the database picks the row when several exist; limit(1) keeps unique()
     * from failing on more than one.
     */
    public User getUser() {
        QueryBuilder<User> queryBuilder = userDao.queryBuilder();
        queryBuilder.limit(1);
        return queryBuilder.unique();
    }

    public void setAlertDate(CalendarDate date) {
        if (date == null) return;
        User user = getUser();
        if (user == null) return;
        user.setAlertDate(date.getDate());
        saveUser(user);
    }

    /**
     * update writes only to an existing row, which getUser has just returned; saveUser would
     * instead use insertOrReplace.
     */
    public void setFeastSelection(PrayerFeastSelection selection) {
        User user = getUser();
        if (user == null) return;
        user.setFeastSelection(selection);
        userDao.update(user);
    }

    /**
     * insertOrReplace adds the user if no row has its id, or overwrites the row that does.
     */
    public void saveUser(User user) {
        if (user == null) return;
        userDao.insertOrReplace(user);
    }

    public void setUserSetting(UserSetting userSetting) {
        User user = getUser();
        if (user == null) return;
        user.setUserSetting(userSetting);
        saveUser(user);
    }

    public void setOfflineDays(int prayerDay, int readingDay) {
        User user = getUser();
        if (user == null) return;
        user.setPrayerOfflineDay(prayerDay);
        user.setReadingOfflineDay(readingDay);
        userDao.update(user);
    }
}
