/*
 * Maps SystemMessage objects to rows of the SQLite table SYSTEM_MESSAGE for greenDAO's
 * AbstractDao, which calls these overrides when it inserts, updates and loads rows. Properties
 * gives each field an ordinal, and that ordinal is at once the column's place in createTable, its
 * bind index minus one in both bindValues overloads and its cursor offset in readKey and both
 * readEntity methods. On insert, updateKeyAfterInsert turns the row id SQLite assigns into the
 * entity's Id, and getKey and hasKey read that same Id back. Adding or reordering a column
 * therefore means changing Properties, createTable, both bindValues and both readEntity together.
 */
package com.belnevik.danjuan.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belnevik.danjuan.db.entity.SystemMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYSTEM_MESSAGE".
 */
public class SystemMessageDao extends AbstractDao<SystemMessage, Long> {

    /**
     * Has to equal the quoted table name written by createTable; nothing in the code ties the two
     * together.
     */
    public static final String TABLENAME = "SYSTEM_MESSAGE";

    /**
     * Properties of entity SystemMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name; Id is the only property flagged as primary key, and it maps to the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property OwnerUserId = new Property(1, Long.class, "ownerUserId", false, "OWNER_USER_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property SubType = new Property(3, Integer.class, "subType", false, "SUB_TYPE");
        public final static Property UserId = new Property(4, Long.class, "userId", false, "USER_ID");
        public final static Property Nikename = new Property(5, String.class, "nikename", false, "NIKENAME");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property RealName = new Property(7, String.class, "realName", false, "REAL_NAME");
        public final static Property Rid = new Property(8, Long.class, "rid", false, "RID");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property ExpiredTime = new Property(11, Long.class, "expiredTime", false, "EXPIRED_TIME");
        public final static Property CreateTime = new Property(12, Long.class, "createTime", false, "CREATE_TIME");
        /**
         * Readed is a Boolean kept in an INTEGER column as 1 or 0; with ordinal 13 it is bound at
         * index 14 and read from cursor column offset + 13.
         */
        public final static Property Readed = new Property(13, Boolean.class, "readed", false, "READED");
    }

    public SystemMessageDao(DaoConfig config, DanjuanDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false, SQLite rejects it when the table exists and execSQL
        // throws.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so it aliases the rowid, and AUTOINCREMENT stops SQLite
        // from reusing the ids of deleted rows; every other column is nullable and has no default.
        db.execSQL("CREATE TABLE " + constraint + "\"SYSTEM_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"OWNER_USER_ID\" INTEGER," + // 1: ownerUserId
                "\"TYPE\" INTEGER," + // 2: type
                "\"SUB_TYPE\" INTEGER," + // 3: subType
                "\"USER_ID\" INTEGER," + // 4: userId
                "\"NIKENAME\" TEXT," + // 5: nikename
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"REAL_NAME\" TEXT," + // 7: realName
                "\"RID\" INTEGER," + // 8: rid
                "\"CONTENT\" TEXT," + // 9: content
                "\"STATUS\" INTEGER," + // 10: status
                "\"EXPIRED_TIME\" INTEGER," + // 11: expiredTime
                "\"CREATE_TIME\" INTEGER," + // 12: createTime
                "\"READED\" INTEGER);"); // 13: readed
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SystemMessage entity) {
        // greenDAO reuses statements across entities and null fields below are skipped rather than
        // bound, so clearing first resets every parameter to NULL; without it a null field would
        // keep the previous entity's value.
        stmt.clearBindings();

        Long Id = entity.getId();
        // A null Id leaves parameter 1 as NULL, so SQLite picks the next id on insert; a non-null
        // Id is written exactly as given.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindLong(2, ownerUserId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        Integer subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(4, subType);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }

        String nikename = entity.getNikename();
        if (nikename != null) {
            stmt.bindString(6, nikename);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }

        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(8, realName);
        }

        Long rid = entity.getRid();
        if (rid != null) {
            stmt.bindLong(9, rid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }

        Long expiredTime = entity.getExpiredTime();
        if (expiredTime != null) {
            stmt.bindLong(12, expiredTime);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(13, createTime);
        }

        Boolean readed = entity.getReaded();
        if (readed != null) {
            // A null readed leaves the column NULL, so the column has three states: 1, 0 and NULL.
            stmt.bindLong(14, readed ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SystemMessage entity) {
        // This overload takes Android's SQLiteStatement instead of greenDAO's DatabaseStatement
        // wrapper; its bindings must match the other overload index for index.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindLong(2, ownerUserId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        Integer subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(4, subType);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }

        String nikename = entity.getNikename();
        if (nikename != null) {
            stmt.bindString(6, nikename);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }

        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(8, realName);
        }

        Long rid = entity.getRid();
        if (rid != null) {
            stmt.bindLong(9, rid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }

        Long expiredTime = entity.getExpiredTime();
        if (expiredTime != null) {
            stmt.bindLong(12, expiredTime);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(13, createTime);
        }

        Boolean readed = entity.getReaded();
        if (readed != null) {
            stmt.bindLong(14, readed ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; isNull is checked first so that a NULL key comes
        // back as null and not as whatever getLong yields.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SystemMessage readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity through its all-arguments constructor, whose parameter order must
        // follow ordinals 0 to 13. The offset shifts the whole block: with offset 0, Id comes from
        // column 0 and readed from column 13; with offset 14, they come from columns 14 and 27.
        SystemMessage entity = new SystemMessage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownerUserId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // subType
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // userId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nikename
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // realName
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // rid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // expiredTime
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // createTime
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // readed
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SystemMessage entity, int offset) {
        // Overwrites every field of an existing entity, Id included, from the same columns the
        // constructor path reads, so an entity can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSubType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setNikename(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRealName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRid(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setExpiredTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCreateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        // Any nonzero stored value, such as 2, reads as true; only 0 reads as false, and NULL
        // stays null.
        entity.setReaded(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(SystemMessage entity, long rowId) {
        // Because _id aliases the rowid, the rowId of the insert is the new Id. For example,
        // inserting with a null Id when the largest id ever used is 6 gives rowId 7, which is set
        // on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SystemMessage entity) {
        // Returns null for a null entity; hasKey below calls getId on its argument directly and so
        // needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SystemMessage entity) {
        // True only once Id is set, as after updateKeyAfterInsert or after loading from a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities of this type are changed through setters by the in-place readEntity and by
        // updateKeyAfterInsert, and true marks them as mutable to the base class.
        return true;
    }

}
