/*
 * Holds one DAO per entity for a single session. Each DAO gets its own copy of the master's
 * DaoConfig, so identity caches are not shared between sessions. Callers reach the DAOs through
 * the getters, and clear empties every cache.
 */
package org.telsafen.telsafen.model.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bibleHistoryDaoConfig;
    private final DaoConfig prayerDaoConfig;
    private final DaoConfig readingDaoConfig;
    private final DaoConfig userDaoConfig;

    private final BibleHistoryDao bibleHistoryDao;
    private final PrayerDao prayerDao;
    private final ReadingDao readingDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone leaves the shared config in daoConfigMap untouched, and initIdentityScope attaches
        // a cache of the requested type to this copy only. get returns null for an unregistered
        // DAO class, which makes clone throw NullPointerException.
        bibleHistoryDaoConfig = daoConfigMap.get(BibleHistoryDao.class).clone();
        bibleHistoryDaoConfig.initIdentityScope(type);

        prayerDaoConfig = daoConfigMap.get(PrayerDao.class).clone();
        prayerDaoConfig.initIdentityScope(type);

        readingDaoConfig = daoConfigMap.get(ReadingDao.class).clone();
        readingDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are ready, and each receives this session.
        bibleHistoryDao = new BibleHistoryDao(bibleHistoryDaoConfig, this);
        prayerDao = new PrayerDao(prayerDaoConfig, this);
        readingDao = new ReadingDao(readingDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Lets the generic AbstractDaoSession methods find the right DAO from an entity's class.
        registerDao(BibleHistory.class, bibleHistoryDao);
        registerDao(Prayer.class, prayerDao);
        registerDao(Reading.class, readingDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Empties the entity caches so later loads read from the database again; stored rows are
     * unchanged.
     */
    public void clear() {
        bibleHistoryDaoConfig.clearIdentityScope();
        prayerDaoConfig.clearIdentityScope();
        readingDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public BibleHistoryDao getBibleHistoryDao() {
        return bibleHistoryDao;
    }

    public PrayerDao getPrayerDao() {
        return prayerDao;
    }

    public ReadingDao getReadingDao() {
        return readingDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
