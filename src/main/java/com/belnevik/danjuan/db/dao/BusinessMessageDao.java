/*
 * Maps BusinessMessage entities to rows of the BUSINESS_MESSAGE table for the greenDAO base class.
 * createTable builds the seventeen-column table and its two indexes, and the Properties ordinals
 * fix each column's position. bindValues, readEntity and readKey all rely on that same order,
 * binding at ordinal plus one and reading at offset plus ordinal. Writes bind only non-null fields
 * and reads turn SQL NULL back into null. After an insert the generated row id is copied into the
 * entity, so later updates and deletes can find it by key.
 */
package com.belnevik.danjuan.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belnevik.danjuan.db.entity.BusinessMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BUSINESS_MESSAGE".
 *
 */
public class BusinessMessageDao extends AbstractDao<BusinessMessage, Long> {

    /**
     * DanjuanDbHelper's upgrade ALTER statements also use this table name.
     */
    public static final String TABLENAME = "BUSINESS_MESSAGE";

    /**
     * Properties of entity BusinessMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal: the column's position in createTable, its
         * bind index minus one, and its cursor offset in readEntity. Id is the only primary-key
         * property and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Subtype = new Property(1, Integer.class, "subtype", false, "SUBTYPE");
        public final static Property OwnerUserId = new Property(2, Long.class, "ownerUserId", false, "OWNER_USER_ID");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
        public final static Property Nikename = new Property(4, String.class, "nikename", false, "NIKENAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property UserAuth = new Property(6, Integer.class, "userAuth", false, "USER_AUTH");
        public final static Property UserRole = new Property(7, Integer.class, "userRole", false, "USER_ROLE");
        public final static Property SuserId = new Property(8, Long.class, "suserId", false, "SUSER_ID");
        public final static Property Snikename = new Property(9, String.class, "snikename", false, "SNIKENAME");
        public final static Property Savatar = new Property(10, String.class, "savatar", false, "SAVATAR");
        public final static Property SuserAuth = new Property(11, Integer.class, "suserAuth", false, "SUSER_AUTH");
        public final static Property SuserRole = new Property(12, Integer.class, "suserRole", false, "SUSER_ROLE");
        public final static Property Content = new Property(13, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(14, Long.class, "createTime", false, "CREATE_TIME");
        /**
         * Boolean field, stored as INTEGER 1 or 0.
         */
        public final static Property Readed = new Property(15, Boolean.class, "readed", false, "READED");
        public final static Property Object = new Property(16, String.class, "object", false, "OBJECT");
    }

    ;


    /**
     * The config supplies the table metadata, and the session is passed on to the base class.
     */
    public BusinessMessageDao(DaoConfig config, DanjuanDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements gain IF NOT EXISTS, so
        // running them on a database that already has them, as the upgrade path does, does not
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Properties ordinals; _id autoincrements when a row is
        // inserted without a value.
        db.execSQL("CREATE TABLE " + constraint + "\"BUSINESS_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"SUBTYPE\" INTEGER," + // 1: subtype
                "\"OWNER_USER_ID\" INTEGER," + // 2: ownerUserId
                "\"USER_ID\" INTEGER," + // 3: userId
                "\"NIKENAME\" TEXT," + // 4: nikename
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"USER_AUTH\" INTEGER," + // 6: userAuth
                "\"USER_ROLE\" INTEGER," + // 7: userRole
                "\"SUSER_ID\" INTEGER," + // 8: suserId
                "\"SNIKENAME\" TEXT," + // 9: snikename
                "\"SAVATAR\" TEXT," + // 10: savatar
                "\"SUSER_AUTH\" INTEGER," + // 11: suserAuth
                "\"SUSER_ROLE\" INTEGER," + // 12: suserRole
                "\"CONTENT\" TEXT," + // 13: content
                "\"CREATE_TIME\" INTEGER," + // 14: createTime
                "\"READED\" INTEGER," + // 15: readed
                "\"OBJECT\" TEXT);"); // 16: object
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_BUSINESS_MESSAGE_OWNER_USER_ID ON \"BUSINESS_MESSAGE\"" +
                " (\"OWNER_USER_ID\" ASC);");
        // Second of two ascending indexes; OWNER_USER_ID and CREATE_TIME are the only indexed
        // columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX_BUSINESS_MESSAGE_CREATE_TIME ON \"BUSINESS_MESSAGE\"" +
                " (\"CREATE_TIME\" ASC);");
    }

    /**
     * Fills an insert or update statement from the entity, one bind per column at position ordinal
     * + 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BusinessMessage entity) {
        // The statement is reused across entities, so clearing it first makes each null field bind
        // as SQL NULL instead of carrying over the previous entity's value.
        stmt.clearBindings();

        Long Id = entity.getId();
        // A null id leaves _id unbound, so the database assigns the next autoincrement value on
        // insert.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Integer subtype = entity.getSubtype();
        if (subtype != null) {
            // Integer fields bind through bindLong, widened to long.
            stmt.bindLong(2, subtype);
        }

        Long ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindLong(3, ownerUserId);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }

        String nikename = entity.getNikename();
        if (nikename != null) {
            stmt.bindString(5, nikename);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }

        Integer userAuth = entity.getUserAuth();
        if (userAuth != null) {
            stmt.bindLong(7, userAuth);
        }

        Integer userRole = entity.getUserRole();
        if (userRole != null) {
            stmt.bindLong(8, userRole);
        }

        Long suserId = entity.getSuserId();
        if (suserId != null) {
            stmt.bindLong(9, suserId);
        }

        String snikename = entity.getSnikename();
        if (snikename != null) {
            stmt.bindString(10, snikename);
        }

        String savatar = entity.getSavatar();
        if (savatar != null) {
            stmt.bindString(11, savatar);
        }

        Integer suserAuth = entity.getSuserAuth();
        if (suserAuth != null) {
            stmt.bindLong(12, suserAuth);
        }

        Integer suserRole = entity.getSuserRole();
        if (suserRole != null) {
            stmt.bindLong(13, suserRole);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(15, createTime);
        }

        Boolean readed = entity.getReaded();
        if (readed != null) {
            // true binds 1 and false binds 0, while null leaves the column NULL, so all three
            // states survive a round trip.
            stmt.bindLong(16, readed ? 1L : 0L);
        }

        String object = entity.getObject();
        if (object != null) {
            stmt.bindString(17, object);
        }
    }

    /**
     * Same binding as the DatabaseStatement variant, for the plain SQLiteStatement path; the two
     * must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BusinessMessage entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Integer subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindLong(2, subtype);
        }

        Long ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindLong(3, ownerUserId);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }

        String nikename = entity.getNikename();
        if (nikename != null) {
            stmt.bindString(5, nikename);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }

        Integer userAuth = entity.getUserAuth();
        if (userAuth != null) {
            stmt.bindLong(7, userAuth);
        }

        Integer userRole = entity.getUserRole();
        if (userRole != null) {
            stmt.bindLong(8, userRole);
        }

        Long suserId = entity.getSuserId();
        if (suserId != null) {
            stmt.bindLong(9, suserId);
        }

        String snikename = entity.getSnikename();
        if (snikename != null) {
            stmt.bindString(10, snikename);
        }

        String savatar = entity.getSavatar();
        if (savatar != null) {
            stmt.bindString(11, savatar);
        }

        Integer suserAuth = entity.getSuserAuth();
        if (suserAuth != null) {
            stmt.bindLong(12, suserAuth);
        }

        Integer suserRole = entity.getSuserRole();
        if (suserRole != null) {
            stmt.bindLong(13, suserRole);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(15, createTime);
        }

        Boolean readed = entity.getReaded();
        if (readed != null) {
            stmt.bindLong(16, readed ? 1L : 0L);
        }

        String object = entity.getObject();
        if (object != null) {
            stmt.bindString(17, object);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 at the given offset; NULL reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public BusinessMessage readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so column n is read at offset +
        // n; e.g. with offset 5, createTime is read from cursor column 19. Each isNull check keeps
        // SQL NULL as a null field instead of 0.
        BusinessMessage entity = new BusinessMessage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // subtype
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ownerUserId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // userId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nikename
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // userAuth
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // userRole
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // suserId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // snikename
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // savatar
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // suserAuth
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // suserRole
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // content
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // createTime
                cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // readed
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // object
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, BusinessMessage entity, int offset) {
        // Overwrites every field of an existing entity from the row, nulls included, so no stale
        // value survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubtype(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOwnerUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setNikename(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserAuth(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUserRole(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSuserId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSnikename(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSavatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSuserAuth(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSuserRole(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreateTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        // Any non-zero stored value reads as true, e.g. 1 gives true and 0 gives false.
        entity.setReaded(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setObject(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(BusinessMessage entity, long rowId) {
        // Copies the database-generated row id into the entity and returns it as the key, so the
        // same object can then be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(BusinessMessage entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(BusinessMessage entity) {
        // Unlike getKey, this expects a non-null entity; an entity with a null id, such as one
        // never inserted, reports false.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class update existing rows through this DAO.
        return true;
    }

}
