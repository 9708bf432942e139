/*
 * Creates and drops the three VOD tables and opens sessions over them. The constructor registers
 * each DAO class, which gives the base class one config per DAO in daoConfigMap. newSession passes
 * that map to DaoSession, which looks each DAO up in it. OpenHelper creates all the tables on a
 * fresh database. On any version change it drops every table and creates it again, so all stored
 * rows are lost.
 */
package com.models.vod.datas;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of schema version 1: creates the VOD tables and opens sessions (written by hand as
 * greenDAO's generator would).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number sends existing databases through OpenHelper.onUpgrade, which empties all
     * three tables.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        VODMovieDao.createTable(db, ifNotExists);
        VODMovieDetailDao.createTable(db, ifNotExists);
        VODMovieUrlDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        VODMovieDao.dropTable(db, ifExists);
        VODMovieDetailDao.dropTable(db, ifExists);
        VODMovieUrlDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VODMovieDao.class);
        registerDaoClass(VODMovieDetailDao.class);
        registerDaoClass(VODMovieUrlDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With Session scope, loading the same key twice within one session gives back the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open; an upgrade drops and recreates them.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
