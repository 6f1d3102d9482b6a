/*
 * Maps FriendRequestMessage objects to rows of FRIEND_REQUEST_MESSAGE for greenDAO. It holds the
 * column metadata and creates the table, binds entity fields into insert and update statements,
 * and builds entities back from cursors. Column order is fixed by the Property ordinals 0–13.
 * createTable, both bindValues (bind index = ordinal + 1) and both readEntity methods (cursor
 * index = offset + ordinal) must keep that same order. The row id is the key: SQLite assigns it on
 * insert, and it is then written back into the entity.
 */
package com.belnevik.danjuan.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belnevik.danjuan.db.entity.FriendRequestMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_REQUEST_MESSAGE".
 */
public class FriendRequestMessageDao extends AbstractDao<FriendRequestMessage, Long> {

    public static final String TABLENAME = "FRIEND_REQUEST_MESSAGE";

    /**
     * Properties of entity FriendRequestMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary key. The column is named "_id", the name Android's
         * CursorAdapter requires.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        /**
         * Each ordinal is both the cursor offset and the bind index minus one. Inserting a column
         * in the middle shifts every later index in this file.
         */
        public final static Property OwnerUserId = new Property(1, Long.class, "ownerUserId", false, "OWNER_USER_ID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property Nikename = new Property(3, String.class, "nikename", false, "NIKENAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property UserAuth = new Property(5, Integer.class, "userAuth", false, "USER_AUTH");
        public final static Property UserRole = new Property(6, Integer.class, "userRole", false, "USER_ROLE");
        public final static Property SuserRole = new Property(7, Integer.class, "suserRole", false, "SUSER_ROLE");
        public final static Property ExtType = new Property(8, Integer.class, "extType", false, "EXT_TYPE");
        public final static Property ExtMessage = new Property(9, String.class, "extMessage", false, "EXT_MESSAGE");
        public final static Property ExtText = new Property(10, String.class, "extText", false, "EXT_TEXT");
        public final static Property CreateTime = new Property(11, Long.class, "createTime", false, "CREATE_TIME");
        /**
         * The two Boolean properties are stored as INTEGER 0 or 1, and NULL when unset.
         */
        public final static Property Readed = new Property(12, Boolean.class, "readed", false, "READED");
        public final static Property Accepted = new Property(13, Boolean.class, "accepted", false, "ACCEPTED");
    }

    public FriendRequestMessageDao(DaoConfig config, DanjuanDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running against a database that already has the table is a no-op.
        // Without it, an existing table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id allows NULL. AUTOINCREMENT keeps SQLite from reusing the id of a
        // deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_REQUEST_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"OWNER_USER_ID\" INTEGER," + // 1: ownerUserId
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"NIKENAME\" TEXT," + // 3: nikename
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"USER_AUTH\" INTEGER," + // 5: userAuth
                "\"USER_ROLE\" INTEGER," + // 6: userRole
                "\"SUSER_ROLE\" INTEGER," + // 7: suserRole
                "\"EXT_TYPE\" INTEGER," + // 8: extType
                "\"EXT_MESSAGE\" TEXT," + // 9: extMessage
                "\"EXT_TEXT\" TEXT," + // 10: extText
                "\"CREATE_TIME\" INTEGER," + // 11: createTime
                "\"READED\" INTEGER," + // 12: readed
                "\"ACCEPTED\" INTEGER);"); // 13: accepted
    }

    /**
     * This overload serves greenDAO's Database wrapper and the next one serves the platform
     * SQLiteStatement. Both must bind the same values at the same indexes.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FriendRequestMessage entity) {
        // Clearing first matters because null fields are skipped below. Without it, a reused
        // statement would keep the previous entity's value in those slots instead of NULL.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            // A null Id stays unbound, so on insert SQLite picks the next row id itself.
            stmt.bindLong(1, Id);
        }

        Long ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindLong(2, ownerUserId);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String nikename = entity.getNikename();
        if (nikename != null) {
            stmt.bindString(4, nikename);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        Integer userAuth = entity.getUserAuth();
        if (userAuth != null) {
            stmt.bindLong(6, userAuth);
        }

        Integer userRole = entity.getUserRole();
        if (userRole != null) {
            stmt.bindLong(7, userRole);
        }

        Integer suserRole = entity.getSuserRole();
        if (suserRole != null) {
            stmt.bindLong(8, suserRole);
        }

        Integer extType = entity.getExtType();
        if (extType != null) {
            stmt.bindLong(9, extType);
        }

        String extMessage = entity.getExtMessage();
        if (extMessage != null) {
            stmt.bindString(10, extMessage);
        }

        String extText = entity.getExtText();
        if (extText != null) {
            stmt.bindString(11, extText);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(12, createTime);
        }

        Boolean readed = entity.getReaded();
        if (readed != null) {
            // true binds 1 and false binds 0. A null Boolean stays NULL, which is different from
            // false.
            stmt.bindLong(13, readed ? 1L : 0L);
        }

        Boolean accepted = entity.getAccepted();
        if (accepted != null) {
            // Index 14 is the last column, ordinal 13 plus one.
            stmt.bindLong(14, accepted ? 1L : 0L);
        }
    }

    /**
     * Same binding for the platform statement type. Any change to one overload has to be repeated
     * here.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FriendRequestMessage entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindLong(2, ownerUserId);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String nikename = entity.getNikename();
        if (nikename != null) {
            stmt.bindString(4, nikename);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        Integer userAuth = entity.getUserAuth();
        if (userAuth != null) {
            stmt.bindLong(6, userAuth);
        }

        Integer userRole = entity.getUserRole();
        if (userRole != null) {
            stmt.bindLong(7, userRole);
        }

        Integer suserRole = entity.getSuserRole();
        if (suserRole != null) {
            stmt.bindLong(8, suserRole);
        }

        Integer extType = entity.getExtType();
        if (extType != null) {
            stmt.bindLong(9, extType);
        }

        String extMessage = entity.getExtMessage();
        if (extMessage != null) {
            stmt.bindString(10, extMessage);
        }

        String extText = entity.getExtText();
        if (extText != null) {
            stmt.bindString(11, extText);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(12, createTime);
        }

        Boolean readed = entity.getReaded();
        if (readed != null) {
            stmt.bindLong(13, readed ? 1L : 0L);
        }

        Boolean accepted = entity.getAccepted();
        if (accepted != null) {
            stmt.bindLong(14, accepted ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor. It is nonzero when
        // these columns follow others in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FriendRequestMessage readEntity(Cursor cursor, int offset) {
        // Builds the entity through its all-fields constructor. The arguments must be in column
        // order, since they are passed by position.
        FriendRequestMessage entity = new FriendRequestMessage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownerUserId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nikename
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // userAuth
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // userRole
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // suserRole
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // extType
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // extMessage
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extText
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // createTime
                cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // readed
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // accepted
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FriendRequestMessage entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping, so callers'
        // references see the reloaded values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setNikename(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserAuth(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUserRole(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSuserRole(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setExtType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setExtMessage(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExtText(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setReaded(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setAccepted(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
    }

    /**
     * For example, an insert that SQLite gives row id 42 sets the entity's Id to 42 and returns 42
     * as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(FriendRequestMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FriendRequestMessage entity) {
        // A null entity gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FriendRequestMessage entity) {
        // A null Id means the entity has no row yet. greenDAO's save uses this to choose between
        // insert and update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO change entity objects, including writing the generated key
        // back through updateKeyAfterInsert.
        return true;
    }

}
