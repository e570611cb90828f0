/*
 * greenDAO session that builds the one HistorySearchDao from its shared config map, registers it
 * for HistorySearch entities, and can empty that DAO's identity cache.
 */
package com.quarilor.consumer_android.Entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historySearchDaoConfig;

    private final HistorySearchDao historySearchDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own DaoConfig, so the identity scope set up here and
        // cleared in clear() is not shared with other sessions built from the same map.
        historySearchDaoConfig = daoConfigMap.get(HistorySearchDao.class).clone();
        historySearchDaoConfig.initIdentityScope(type);

        historySearchDao = new HistorySearchDao(historySearchDaoConfig, this);

        // Registration under HistorySearch.class lets the inherited session methods find this DAO
        // from an entity's class.
        registerDao(HistorySearch.class, historySearchDao);
    }
    
    /**
     * Only the cached entity identities are dropped; database rows stay as they are.
     */
    public void clear() {
        historySearchDaoConfig.clearIdentityScope();
    }

    public HistorySearchDao getHistorySearchDao() {
        return historySearchDao;
    }

}
