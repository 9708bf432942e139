/*
 * Builds one DAO per VOD table for a session and registers it under its entity class, so the base
 * session's generic insert, load and delete calls find the right DAO. Each config is cloned from
 * the master's map before its identity scope is set, so the cache belongs to this session alone
 * and sessions don't share loaded objects.
 */
package com.models.vod.datas;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session over the VOD tables (written by hand as greenDAO's generator would).
 */
public class DaoSession extends AbstractDaoSession {

    private final VODMovieDao vODMovieDao;
    private final VODMovieDetailDao vODMovieDetailDao;
    private final VODMovieUrlDao vODMovieUrlDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // get returns null for a DAO class that DaoMaster did not register, and the clone call
        // then throws a NullPointerException.
        DaoConfig movieConfig = daoConfigMap.get(VODMovieDao.class).clone();
        movieConfig.initIdentityScope(type);
        DaoConfig detailConfig = daoConfigMap.get(VODMovieDetailDao.class).clone();
        detailConfig.initIdentityScope(type);
        DaoConfig urlConfig = daoConfigMap.get(VODMovieUrlDao.class).clone();
        urlConfig.initIdentityScope(type);
        vODMovieDao = new VODMovieDao(movieConfig, this);
        vODMovieDetailDao = new VODMovieDetailDao(detailConfig, this);
        vODMovieUrlDao = new VODMovieUrlDao(urlConfig, this);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
    }

    public VODMovieDao getVODMovieDao() {
        return vODMovieDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vODMovieDetailDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vODMovieUrlDao;
    }
}
