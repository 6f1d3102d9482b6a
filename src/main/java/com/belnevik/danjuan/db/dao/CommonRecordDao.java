/*
 * Maps CommonRecord objects to rows of the COMMON_RECORD table and back for greenDAO's
 * AbstractDao, which calls the overrides below whenever it inserts, updates, queries or loads.
 * Writing goes through one of the two bindValues methods, which put each non-null field into a
 * numbered statement parameter. Reading goes through readKey and the two readEntity methods, which
 * take columns from a cursor starting at a given offset. One column order, fixed by the Properties
 * ordinals, must match the CREATE TABLE order, the bind indexes (ordinal plus one) and the cursor
 * offsets (offset plus ordinal).
 */
package com.belnevik.danjuan.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belnevik.danjuan.db.entity.CommonRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMMON_RECORD".
 */
public class CommonRecordDao extends AbstractDao<CommonRecord, Long> {

    /**
     * Must agree with the name that createTable writes out literally rather than reading from this
     * constant.
     */
    public static final String TABLENAME = "COMMON_RECORD";

    /**
     * Properties of entity CommonRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, entity property name, primary-key flag and
         * column name; Id is the only key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        /**
         * The accessors used below are not named after these properties: valueType pairs with
         * getType/setType, valueBool with getFlag, valueLong with getTimestamp, valueString with
         * getValue and comment with getExtra. The pairing is by position; for example, ordinal 2
         * is VALUE_TYPE, bind parameter 3 and getType.
         */
        public final static Property ValueType = new Property(2, Integer.class, "valueType", false, "VALUE_TYPE");
        public final static Property ValueBool = new Property(3, Boolean.class, "valueBool", false, "VALUE_BOOL");
        public final static Property ValueLong = new Property(4, Long.class, "valueLong", false, "VALUE_LONG");
        public final static Property ValueString = new Property(5, String.class, "valueString", false, "VALUE_STRING");
        public final static Property Comment = new Property(6, String.class, "comment", false, "COMMENT");
    }


    public CommonRecordDao(DaoConfig config, DanjuanDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so when no id is bound SQLite picks
        // one above the largest current rowid, which can reuse the id of a deleted last row.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMON_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE_TYPE\" INTEGER," + // 2: valueType
                "\"VALUE_BOOL\" INTEGER," + // 3: valueBool
                "\"VALUE_LONG\" INTEGER," + // 4: valueLong
                "\"VALUE_STRING\" TEXT," + // 5: valueString
                "\"COMMENT\" TEXT);"); // 6: comment
    }

    /**
     * Parameters are numbered from 1, one above each ordinal. A null field is skipped rather than
     * bound, and an unbound parameter is NULL in SQLite, so clearBindings must come first or a
     * value left from an earlier entity on the same statement would be written.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CommonRecord entity) {
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so the insert lets SQLite choose the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        Integer valueType = entity.getType();
        if (valueType != null) {
            stmt.bindLong(3, valueType);
        }
 
        // Stored as INTEGER 1 or 0, and null stays NULL, giving the column three states.
        Boolean valueBool = entity.getFlag();
        if (valueBool != null) {
            stmt.bindLong(4, valueBool ? 1L: 0L);
        }
 
        Long valueLong = entity.getTimestamp();
        if (valueLong != null) {
            stmt.bindLong(5, valueLong);
        }
 
        String valueString = entity.getValue();
        if (valueString != null) {
            stmt.bindString(6, valueString);
        }
 
        String comment = entity.getExtra();
        if (comment != null) {
            stmt.bindString(7, comment);
        }
    }

    /**
     * Same binding for a plain Android SQLiteStatement; both overloads must change together when a
     * column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CommonRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        Integer valueType = entity.getType();
        if (valueType != null) {
            stmt.bindLong(3, valueType);
        }
 
        Boolean valueBool = entity.getFlag();
        if (valueBool != null) {
            stmt.bindLong(4, valueBool ? 1L: 0L);
        }
 
        Long valueLong = entity.getTimestamp();
        if (valueLong != null) {
            stmt.bindLong(5, valueLong);
        }
 
        String valueString = entity.getValue();
        if (valueString != null) {
            stmt.bindString(6, valueString);
        }
 
        String comment = entity.getExtra();
        if (comment != null) {
            stmt.bindString(7, comment);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is the cursor index of this entity's first column, so with offset 3 _id comes from
     * column 3 and COMMENT from column 9. VALUE_BOOL is read with getShort and compared to zero,
     * so any non-zero value loads as true.
     */
    @Override
    public CommonRecord readEntity(Cursor cursor, int offset) {
        CommonRecord entity = new CommonRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // valueType
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // valueBool
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // valueLong
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // valueString
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // comment
        );
        return entity;
    }
     
    /**
     * Refreshes an existing instance through its setters, with the same offsets and null handling
     * as the constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, CommonRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFlag(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /**
     * rowId is the id SQLite assigned on insert; storing it lets getKey and hasKey see the
     * entity's row afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(CommonRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(CommonRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity; true once an id has been set by the caller or by
     * updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(CommonRecord entity) {
        return entity.getId() != null;
    }

    /**
     * Declares that instances can be changed in place, as the setter-based readEntity and
     * updateKeyAfterInsert do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
