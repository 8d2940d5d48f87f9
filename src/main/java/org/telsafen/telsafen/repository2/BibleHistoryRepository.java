/*
 * Keeps Bible history entries in a greenDAO table, listed newest first by Time, with Id as the key
 * and Info as a fallback identity. When an item has no Id, save and remove match on Info instead,
 * so saving the same Info again replaces the earlier row rather than adding a second one.
 */
package org.telsafen.telsafen.repository2;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.model.dao.BibleHistory;
import org.telsafen.telsafen.model.dao.BibleHistoryDao;

public class BibleHistoryRepository {
    private final BibleHistoryDao dao;

    public BibleHistoryRepository() {
        dao = Telsafen.getInstance().getDaoSession().getBibleHistoryDao();
    }

    public List<BibleHistory> getAll() {
        QueryBuilder<BibleHistory> builder = dao.queryBuilder();
        builder.orderDesc(BibleHistoryDao.Properties.Time);
        return builder.list();
    }

    public BibleHistory getLatest() {
        QueryBuilder<BibleHistory> builder = dao.queryBuilder();
        builder.orderDesc(BibleHistoryDao.Properties.Time);
        builder.limit(1);
        // The limit of one lets unique return the newest entry, or null when the table is empty.
        return builder.unique();
    }

    public boolean hasAny() {
        return dao.queryBuilder().count() > 0;
    }
    public void clearAll() {
        dao.deleteAll();
        // Detaching empties the session's identity scope, so later loads cannot return cached
        // copies of the deleted rows.
        dao.detachAll();
    }
    public void remove(BibleHistory item) {
        if (null != item) {
            // The Id is preferred; Info is used only when there is no Id. An item with neither
            // deletes nothing but still detaches the cache.
            if (null != item.getId()) {
                QueryBuilder<BibleHistory> builder = dao.queryBuilder();
                builder.where(BibleHistoryDao.Properties.Id.eq(item.getId()));
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            } else if (!TextUtils.isEmpty(item.getInfo())) {
                QueryBuilder<BibleHistory> builder = dao.queryBuilder();
                builder.where(BibleHistoryDao.Properties.Info.eq(item.getInfo()));
                builder.buildDelete().executeDeleteWithoutDetachingEntities();
            }
            dao.detachAll();
        }
    }
    public void save(BibleHistory item) {
        if (null != item) {
            if (null == item.getId()) {
                QueryBuilder<BibleHistory> builder = dao.queryBuilder();
                builder.where(BibleHistoryDao.Properties.Info.eq(item.getInfo()));
                builder.limit(1);
                BibleHistory oldItem = builder.unique();
                if (null != oldItem) {
                    item.setId(oldItem.getId());
                }
            }

            // The added time is refreshed on every save, including when an existing row is
            // replaced.
            item.setAddedTime((new Date()).getTime());
            dao.insertOrReplace(item);
        }
    }
}
