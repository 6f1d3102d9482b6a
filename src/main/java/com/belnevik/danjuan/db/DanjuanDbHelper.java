/*
 * Opens the app's greenDAO database, hands out sessions from one shared DaoMaster, and upgrades
 * older schemas. getDaoMaster builds the master once from a writable database, and every
 * getDaoSession call then makes a fresh session on that same master. onUpgrade first creates any
 * missing tables, then adds role columns for databases older than version 4.
 */
package com.belnevik.danjuan.db;

import android.content.Context;

import com.belnevik.danjuan.db.dao.BusinessMessageDao;
import com.belnevik.danjuan.db.dao.DanjuanDaoMaster;
import com.belnevik.danjuan.db.dao.DanjuanDaoSession;
import com.belnevik.danjuan.db.dao.FriendRequestMessageDao;
import com.belnevik.danjuan.db.dao.UserRelationDao;

import org.greenrobot.greendao.database.Database;

public class DanjuanDbHelper extends DanjuanDaoMaster.OpenHelper {

    private static DanjuanDaoMaster daoMaster;

    /**
     * Double-checked lock: the outer null check skips locking once the master exists, and the
     * inner one stops two threads that both saw null from building two masters; the context
     * matters only on that first call.
     */
    public static DanjuanDaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            synchronized (DanjuanDbHelper.class) {
                if (daoMaster == null) {
                    DanjuanDbHelper helper = new DanjuanDbHelper(context);
                    daoMaster = new DanjuanDaoMaster(helper.getWritableDb());
                }
            }
        }
        return daoMaster;
    }

    public static DanjuanDaoSession getDaoSession(Context context) {
        // Each call returns a new session, while all of them share the one database held by the
        // master.
        return getDaoMaster(context).newDaoSession();
    }

    public DanjuanDbHelper(Context context) {
        // The database name is fixed; the application context is passed so the helper does not
        // hold the caller's context.
        super(context.getApplicationContext(), "danjuan");
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Creates with IF NOT EXISTS, so tables that are missing appear while existing tables and
        // rows are left alone.
        DanjuanDaoMaster.createAllTables(db, true);

        // Example: upgrading from version 3 runs the five ALTER statements, adding nullable
        // INTEGER role columns to three tables; from version 4 upward only the table creation
        // above runs.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE USER_RELATION"
                    + " ADD " + UserRelationDao.Properties.UserRole.columnName + " " + "INTEGER");
            db.execSQL("ALTER TABLE " + BusinessMessageDao.TABLENAME
                    + " ADD " + BusinessMessageDao.Properties.UserRole.columnName + " " + "INTEGER");
            db.execSQL("ALTER TABLE " + BusinessMessageDao.TABLENAME
                    + " ADD " + BusinessMessageDao.Properties.SuserRole.columnName + " " + "INTEGER");
            db.execSQL("ALTER TABLE FRIEND_REQUEST_MESSAGE"
                    + " ADD " + FriendRequestMessageDao.Properties.UserRole.columnName + " " + "INTEGER");
            db.execSQL("ALTER TABLE FRIEND_REQUEST_MESSAGE"
                    + " ADD " + FriendRequestMessageDao.Properties.SuserRole.columnName + " " + "INTEGER");
        }
    }
}
