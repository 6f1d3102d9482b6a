/*
 * Maps DJAccount objects to rows of the DJACCOUNT table and back for greenDAO's AbstractDao, which
 * calls these overrides for every insert, update, query and load. Each row holds eighteen columns:
 * the row id, a uid, login state and tokens, three text columns named as JSON, four nullable
 * boolean flags, several timestamps and two auth password fields. The two bindValues methods write
 * an entity's non-null fields into statement parameters, and readKey and the two readEntity
 * methods read them back from a cursor, all in the one column order set by the Properties
 * ordinals. createTable also builds an index on LOGIN_TIMESTAMP, and updateKeyAfterInsert copies
 * the new row id into the entity after each insert.
 */
package com.belnevik.danjuan.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belnevik.danjuan.db.entity.DJAccount;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DJACCOUNT".
 */
public class DJAccountDao extends AbstractDao<DJAccount, Long> {

    /**
     * Must agree with the table name that createTable and its index statement spell out literally.
     */
    public static final String TABLENAME = "DJACCOUNT";

    /**
     * Properties of entity DJAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 17 fix the column order. Each ordinal is also the cursor column relative
         * to offset and one less than the bind parameter number; for example, UID is ordinal 1,
         * cursor column offset+1 and parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Long.class, "uid", false, "UID");
        public final static Property LoginTimestamp = new Property(2, Long.class, "loginTimestamp", false, "LOGIN_TIMESTAMP");
        public final static Property IsLogin = new Property(3, Boolean.class, "isLogin", false, "IS_LOGIN");
        public final static Property LoginToken = new Property(4, String.class, "loginToken", false, "LOGIN_TOKEN");
        /**
         * These three constant names start with an underscore, but the property names passed in
         * (userInfoJson, schoolJson, settingJson), the columns and the entity accessors do not.
         */
        public final static Property _UserInfoJson = new Property(5, String.class, "userInfoJson", false, "USER_INFO_JSON");
        public final static Property _SchoolJson = new Property(6, String.class, "schoolJson", false, "SCHOOL_JSON");
        public final static Property _SettingJson = new Property(7, String.class, "settingJson", false, "SETTING_JSON");
        /**
         * The four HAS_NEW_STORY_FOR_ flags are nullable Booleans kept in INTEGER columns as 1, 0
         * or NULL.
         */
        public final static Property HasNewStoryForSchool = new Property(8, Boolean.class, "hasNewStoryForSchool", false, "HAS_NEW_STORY_FOR_SCHOOL");
        public final static Property HasNewStoryForFriend = new Property(9, Boolean.class, "hasNewStoryForFriend", false, "HAS_NEW_STORY_FOR_FRIEND");
        public final static Property HasNewStoryForNearby = new Property(10, Boolean.class, "hasNewStoryForNearby", false, "HAS_NEW_STORY_FOR_NEARBY");
        public final static Property HasNewStoryForWorld = new Property(11, Boolean.class, "hasNewStoryForWorld", false, "HAS_NEW_STORY_FOR_WORLD");
        /**
         * This and the other timestamp properties are nullable Longs stored as INTEGER with no
         * conversion in either direction.
         */
        public final static Property ApiAddressUpdateTimestamp = new Property(12, Long.class, "apiAddressUpdateTimestamp", false, "API_ADDRESS_UPDATE_TIMESTAMP");
        public final static Property ApiFriendListUpdateTimestamp = new Property(13, Long.class, "apiFriendListUpdateTimestamp", false, "API_FRIEND_LIST_UPDATE_TIMESTAMP");
        public final static Property ApiFriendInfoUpdateTimestamp = new Property(14, Long.class, "apiFriendInfoUpdateTimestamp", false, "API_FRIEND_INFO_UPDATE_TIMESTAMP");
        public final static Property ImToken = new Property(15, String.class, "imToken", false, "IM_TOKEN");
        public final static Property AuthPasswordText = new Property(16, String.class, "authPasswordText", false, "AUTH_PASSWORD_TEXT");
        public final static Property AuthPasswordTimestamp = new Property(17, Long.class, "authPasswordTimestamp", false, "AUTH_PASSWORD_TIMESTAMP");
    }


    public DJAccountDao(DaoConfig config, DanjuanDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix goes into both the CREATE TABLE and the CREATE INDEX. With
        // ifNotExists true a repeated call skips both; with false it fails at the table if the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids above every id ever used in this table, so an id
        // freed by a delete is not given to a new account. The ascending index on LOGIN_TIMESTAMP
        // lets queries that filter or sort by that column avoid scanning the whole table.
        db.execSQL("CREATE TABLE " + constraint + "\"DJACCOUNT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" INTEGER," + // 1: uid
                "\"LOGIN_TIMESTAMP\" INTEGER," + // 2: loginTimestamp
                "\"IS_LOGIN\" INTEGER," + // 3: isLogin
                "\"LOGIN_TOKEN\" TEXT," + // 4: loginToken
                "\"USER_INFO_JSON\" TEXT," + // 5: userInfoJson
                "\"SCHOOL_JSON\" TEXT," + // 6: schoolJson
                "\"SETTING_JSON\" TEXT," + // 7: settingJson
                "\"HAS_NEW_STORY_FOR_SCHOOL\" INTEGER," + // 8: hasNewStoryForSchool
                "\"HAS_NEW_STORY_FOR_FRIEND\" INTEGER," + // 9: hasNewStoryForFriend
                "\"HAS_NEW_STORY_FOR_NEARBY\" INTEGER," + // 10: hasNewStoryForNearby
                "\"HAS_NEW_STORY_FOR_WORLD\" INTEGER," + // 11: hasNewStoryForWorld
                "\"API_ADDRESS_UPDATE_TIMESTAMP\" INTEGER," + // 12: apiAddressUpdateTimestamp
                "\"API_FRIEND_LIST_UPDATE_TIMESTAMP\" INTEGER," + // 13: apiFriendListUpdateTimestamp
                "\"API_FRIEND_INFO_UPDATE_TIMESTAMP\" INTEGER," + // 14: apiFriendInfoUpdateTimestamp
                "\"IM_TOKEN\" TEXT," + // 15: imToken
                "\"AUTH_PASSWORD_TEXT\" TEXT," + // 16: authPasswordText
                "\"AUTH_PASSWORD_TIMESTAMP\" INTEGER);"); // 17: authPasswordTimestamp
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DJACCOUNT_LOGIN_TIMESTAMP" +
                " ON \"DJACCOUNT\"" +
                " (\"LOGIN_TIMESTAMP\" ASC);");
    }

    /**
     * Parameters run from 1 to 18, one above each ordinal. clearBindings comes first because null
     * fields are skipped rather than bound as NULL. An unbound parameter reads as NULL in SQLite,
     * whereas a value left from a previous entity on a reused statement would otherwise be written
     * in its place.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DJAccount entity) {
        stmt.clearBindings();
 
        // When id is null, parameter 1 stays unbound and SQLite assigns the id, which
        // updateKeyAfterInsert then stores back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
 
        Long loginTimestamp = entity.getLoginTimestamp();
        if (loginTimestamp != null) {
            stmt.bindLong(3, loginTimestamp);
        }
 
        // true becomes 1L and false becomes 0L; null leaves the column NULL, which readEntity
        // turns back into null rather than false.
        Boolean isLogin = entity.getIsLogin();
        if (isLogin != null) {
            stmt.bindLong(4, isLogin ? 1L: 0L);
        }
 
        String loginToken = entity.getLoginToken();
        if (loginToken != null) {
            stmt.bindString(5, loginToken);
        }
 
        String _UserInfoJson = entity.getUserInfoJson();
        if (_UserInfoJson != null) {
            stmt.bindString(6, _UserInfoJson);
        }
 
        String _SchoolJson = entity.getSchoolJson();
        if (_SchoolJson != null) {
            stmt.bindString(7, _SchoolJson);
        }
 
        String _SettingJson = entity.getSettingJson();
        if (_SettingJson != null) {
            stmt.bindString(8, _SettingJson);
        }
 
        // The four flags are bound at parameters 9 to 12 in the order school, friend, nearby,
        // world. This must stay in line with ordinals 8 to 11 and with the column order in
        // createTable.
        Boolean hasNewStoryForSchool = entity.getHasNewStoryForSchool();
        if (hasNewStoryForSchool != null) {
            stmt.bindLong(9, hasNewStoryForSchool ? 1L: 0L);
        }
 
        Boolean hasNewStoryForFriend = entity.getHasNewStoryForFriend();
        if (hasNewStoryForFriend != null) {
            stmt.bindLong(10, hasNewStoryForFriend ? 1L: 0L);
        }
 
        Boolean hasNewStoryForNearby = entity.getHasNewStoryForNearby();
        if (hasNewStoryForNearby != null) {
            stmt.bindLong(11, hasNewStoryForNearby ? 1L: 0L);
        }
 
        Boolean hasNewStoryForWorld = entity.getHasNewStoryForWorld();
        if (hasNewStoryForWorld != null) {
            stmt.bindLong(12, hasNewStoryForWorld ? 1L: 0L);
        }
 
        // The three API update timestamps go to parameters 13, 14 and 15 as plain longs.
        Long apiAddressUpdateTimestamp = entity.getApiAddressUpdateTimestamp();
        if (apiAddressUpdateTimestamp != null) {
            stmt.bindLong(13, apiAddressUpdateTimestamp);
        }
 
        Long apiFriendListUpdateTimestamp = entity.getApiFriendListUpdateTimestamp();
        if (apiFriendListUpdateTimestamp != null) {
            stmt.bindLong(14, apiFriendListUpdateTimestamp);
        }
 
        Long apiFriendInfoUpdateTimestamp = entity.getApiFriendInfoUpdateTimestamp();
        if (apiFriendInfoUpdateTimestamp != null) {
            stmt.bindLong(15, apiFriendInfoUpdateTimestamp);
        }
 
        String imToken = entity.getImToken();
        if (imToken != null) {
            stmt.bindString(16, imToken);
        }
 
        // Bound as TEXT exactly as the entity holds it; a null skips parameter 17 so the column is
        // NULL.
        String authPasswordText = entity.getAuthPasswordText();
        if (authPasswordText != null) {
            stmt.bindString(17, authPasswordText);
        }
 
        Long authPasswordTimestamp = entity.getAuthPasswordTimestamp();
        if (authPasswordTimestamp != null) {
            stmt.bindLong(18, authPasswordTimestamp);
        }
    }

    /**
     * Mirrors the Database overload parameter for parameter, but for a plain Android
     * SQLiteStatement; any change to a column has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DJAccount entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
 
        Long loginTimestamp = entity.getLoginTimestamp();
        if (loginTimestamp != null) {
            stmt.bindLong(3, loginTimestamp);
        }
 
        Boolean isLogin = entity.getIsLogin();
        if (isLogin != null) {
            stmt.bindLong(4, isLogin ? 1L: 0L);
        }
 
        String loginToken = entity.getLoginToken();
        if (loginToken != null) {
            stmt.bindString(5, loginToken);
        }
 
        String _UserInfoJson = entity.getUserInfoJson();
        if (_UserInfoJson != null) {
            stmt.bindString(6, _UserInfoJson);
        }
 
        String _SchoolJson = entity.getSchoolJson();
        if (_SchoolJson != null) {
            stmt.bindString(7, _SchoolJson);
        }
 
        String _SettingJson = entity.getSettingJson();
        if (_SettingJson != null) {
            stmt.bindString(8, _SettingJson);
        }
 
        Boolean hasNewStoryForSchool = entity.getHasNewStoryForSchool();
        if (hasNewStoryForSchool != null) {
            stmt.bindLong(9, hasNewStoryForSchool ? 1L: 0L);
        }
 
        Boolean hasNewStoryForFriend = entity.getHasNewStoryForFriend();
        if (hasNewStoryForFriend != null) {
            stmt.bindLong(10, hasNewStoryForFriend ? 1L: 0L);
        }
 
        Boolean hasNewStoryForNearby = entity.getHasNewStoryForNearby();
        if (hasNewStoryForNearby != null) {
            stmt.bindLong(11, hasNewStoryForNearby ? 1L: 0L);
        }
 
        Boolean hasNewStoryForWorld = entity.getHasNewStoryForWorld();
        if (hasNewStoryForWorld != null) {
            stmt.bindLong(12, hasNewStoryForWorld ? 1L: 0L);
        }
 
        Long apiAddressUpdateTimestamp = entity.getApiAddressUpdateTimestamp();
        if (apiAddressUpdateTimestamp != null) {
            stmt.bindLong(13, apiAddressUpdateTimestamp);
        }
 
        Long apiFriendListUpdateTimestamp = entity.getApiFriendListUpdateTimestamp();
        if (apiFriendListUpdateTimestamp != null) {
            stmt.bindLong(14, apiFriendListUpdateTimestamp);
        }
 
        Long apiFriendInfoUpdateTimestamp = entity.getApiFriendInfoUpdateTimestamp();
        if (apiFriendInfoUpdateTimestamp != null) {
            stmt.bindLong(15, apiFriendInfoUpdateTimestamp);
        }
 
        String imToken = entity.getImToken();
        if (imToken != null) {
            stmt.bindString(16, imToken);
        }
 
        String authPasswordText = entity.getAuthPasswordText();
        if (authPasswordText != null) {
            stmt.bindString(17, authPasswordText);
        }
 
        Long authPasswordTimestamp = entity.getAuthPasswordTimestamp();
        if (authPasswordTimestamp != null) {
            stmt.bindLong(18, authPasswordTimestamp);
        }
    }

    /**
     * Reads only _id at offset; a NULL there gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is where this entity's first column sits in the cursor, so the same mapping works
     * when these columns follow another table's in a join. With offset 0, authPasswordTimestamp
     * comes from column 17; with offset 5, from column 22. Each flag is read with getShort and
     * compared to zero, so a stored 2 would load as true and NULL as null.
     */
    @Override
    public DJAccount readEntity(Cursor cursor, int offset) {
        DJAccount entity = new DJAccount(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // loginTimestamp
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isLogin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // loginToken
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userInfoJson
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // schoolJson
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // settingJson
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // hasNewStoryForSchool
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // hasNewStoryForFriend
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // hasNewStoryForNearby
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // hasNewStoryForWorld
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // apiAddressUpdateTimestamp
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // apiFriendListUpdateTimestamp
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // apiFriendInfoUpdateTimestamp
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // imToken
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // authPasswordText
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // authPasswordTimestamp
        );
        return entity;
    }
     
    /**
     * Overwrites all eighteen fields of an existing instance using the same offsets as the
     * constructor form. A NULL column sets its field to null, so no earlier value survives.
     */
    @Override
    public void readEntity(Cursor cursor, DJAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLoginTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // getShort(...) != 0 turns the stored 1 or 0 back into a Boolean; a NULL column gives null
        // rather than false.
        entity.setIsLogin(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setLoginToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserInfoJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSchoolJson(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSettingJson(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHasNewStoryForSchool(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setHasNewStoryForFriend(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setHasNewStoryForNearby(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setHasNewStoryForWorld(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setApiAddressUpdateTimestamp(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setApiFriendListUpdateTimestamp(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setApiFriendInfoUpdateTimestamp(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setImToken(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAuthPasswordText(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAuthPasswordTimestamp(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /**
     * rowId is the id SQLite gave the new row. Writing it into the entity makes hasKey true
     * afterwards and lets later updates and deletes find that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(DJAccount entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of an exception.
     */
    @Override
    public Long getKey(DJAccount entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity; reports whether an id has been set, either by the caller or by
     * updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(DJAccount entity) {
        return entity.getId() != null;
    }

    /**
     * true marks instances as changeable in place, which updateKeyAfterInsert and the setter-based
     * readEntity rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
