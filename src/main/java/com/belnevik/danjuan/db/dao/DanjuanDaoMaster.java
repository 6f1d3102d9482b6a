/*
 * Defines schema version 5 of the greenDAO database and ties its six entity DAOs together. The
 * constructor registers each DAO class, which gives the base master one DaoConfig per table in
 * daoConfigMap, and newDaoSession hands that map to a DanjuanDaoSession. On a fresh database the
 * nested OpenHelper's onCreate calls createAllTables. The table list there and the registration
 * list in the constructor must therefore name the same DAOs.
 */
package com.belnevik.danjuan.db.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DanjuanDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the master. SQLiteOpenHelper compares it with the version
     * stored in the file, so it must be raised whenever a table's columns change.
     */
    public static final int SCHEMA_VERSION = 5;

    @Override
    public AbstractDaoSession newSession() {
        return newDaoSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newDaoSession(type);
    }

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CommonRecordDao.createTable(db, ifNotExists);
        DJAccountDao.createTable(db, ifNotExists);
        UserRelationDao.createTable(db, ifNotExists);
        SystemMessageDao.createTable(db, ifNotExists);
        FriendRequestMessageDao.createTable(db, ifNotExists);
        BusinessMessageDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false emits plain CREATE TABLE, which fails if a table already exists. That
            // is fine here because onCreate only runs on a database with no schema yet.
            createAllTables(db, false);
        }
    }

    /** Registers all DAO classes of the schema. */
    public DanjuanDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CommonRecordDao.class);
        registerDaoClass(DJAccountDao.class);
        registerDaoClass(UserRelationDao.class);
        registerDaoClass(SystemMessageDao.class);
        registerDaoClass(FriendRequestMessageDao.class);
        registerDaoClass(BusinessMessageDao.class);
    }

    public DanjuanDaoSession newDaoSession() {
        // Session scope caches loaded entities per session, so loading the same key twice returns
        // the same object.
        return new DanjuanDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DanjuanDaoSession newDaoSession(IdentityScopeType type) {
        return new DanjuanDaoSession(db, type, daoConfigMap);
    }

}
