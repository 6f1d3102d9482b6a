/*
 * Maps UserRelation objects to rows of the SQLite table USER_RELATION for greenDAO's AbstractDao,
 * which calls these overrides when it inserts, updates and loads rows. The primary key is a text
 * KEY column that the entity carries itself: bindValues writes it as parameter 1, readKey and both
 * readEntity methods read it from the first column of the entity's block, and updateKeyAfterInsert
 * leaves it untouched. Each Properties ordinal is at once the column's place in createTable, its
 * bind index minus one in both bindValues overloads and its cursor offset in both readEntity
 * methods. All 33 columns must therefore change together across Properties, createTable, both
 * bindValues and both readEntity.
 */
package com.belnevik.danjuan.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belnevik.danjuan.db.entity.UserRelation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_RELATION".
 */
public class UserRelationDao extends AbstractDao<UserRelation, String> {

    /**
     * Has to equal the quoted table name in createTable; nothing in the code links the two.
     */
    public static final String TABLENAME = "USER_RELATION";

    /**
     * Properties of entity UserRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        // Text key "ownerUserId_userId" set by the caller, so insertOrReplace replaces a pair's row.
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        /**
         * Nothing in this class derives the key from ownerUserId or userId: each is bound and read
         * as its own column, so changing either one leaves KEY as it was.
         */
        public final static Property OwnerUserId = new Property(1, Long.class, "ownerUserId", false, "OWNER_USER_ID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        /**
         * userIdText is stored beside the numeric USER_ID with no link between them here; either
         * can be null, and they can disagree.
         */
        public final static Property UserIdText = new Property(3, String.class, "userIdText", false, "USER_ID_TEXT");
        public final static Property McId = new Property(4, Long.class, "mcId", false, "MC_ID");
        public final static Property McboxId = new Property(5, Long.class, "mcboxId", false, "MCBOX_ID");
        public final static Property Nickname = new Property(6, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property CityId = new Property(8, Long.class, "cityId", false, "CITY_ID");
        public final static Property City = new Property(9, String.class, "city", false, "CITY");
        public final static Property SchoolId = new Property(10, Long.class, "schoolId", false, "SCHOOL_ID");
        public final static Property School = new Property(11, String.class, "school", false, "SCHOOL");
        public final static Property Grade = new Property(12, String.class, "grade", false, "GRADE");
        public final static Property Uclass = new Property(13, String.class, "uclass", false, "UCLASS");
        public final static Property BirthCity = new Property(14, String.class, "birthCity", false, "BIRTH_CITY");
        /**
         * Birthday and lastUpdateTime are Longs stored as INTEGER; this class does no unit or date
         * conversion on them.
         */
        public final static Property Birthday = new Property(15, Long.class, "birthday", false, "BIRTHDAY");
        /**
         * Sex, age, authType, userRole and relation are Integers: bindValues widens them through
         * bindLong, and readEntity reads them back with getInt.
         */
        public final static Property Sex = new Property(16, Integer.class, "sex", false, "SEX");
        public final static Property Age = new Property(17, Integer.class, "age", false, "AGE");
        public final static Property AuthType = new Property(18, Integer.class, "authType", false, "AUTH_TYPE");
        public final static Property UserRole = new Property(19, Integer.class, "userRole", false, "USER_ROLE");
        public final static Property Signature = new Property(20, String.class, "signature", false, "SIGNATURE");
        public final static Property Tel = new Property(21, String.class, "tel", false, "TEL");
        public final static Property Province = new Property(22, String.class, "province", false, "PROVINCE");
        public final static Property ProvinceId = new Property(23, Long.class, "provinceId", false, "PROVINCE_ID");
        public final static Property Area = new Property(24, String.class, "area", false, "AREA");
        public final static Property AreaId = new Property(25, Long.class, "areaId", false, "AREA_ID");
        public final static Property LastUpdateTime = new Property(26, Long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property Relation = new Property(27, Integer.class, "relation", false, "RELATION");
        public final static Property GroupName = new Property(28, String.class, "groupName", false, "GROUP_NAME");
        public final static Property NoteName = new Property(29, String.class, "noteName", false, "NOTE_NAME");
        public final static Property Description = new Property(30, String.class, "description", false, "DESCRIPTION");
        public final static Property PinyinName = new Property(31, String.class, "pinyinName", false, "PINYIN_NAME");
        /**
         * PinyinGroup has the last ordinal, 32, so it binds at index 33 and is read from cursor
         * column offset + 32; a new column would take ordinal 33.
         */
        public final static Property PinyinGroup = new Property(32, String.class, "pinyinGroup", false, "PINYIN_GROUP");
    }

    public UserRelationDao(DaoConfig config, DanjuanDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, IF NOT EXISTS is added and an existing table is left untouched;
        // with false, SQLite fails on an existing table and execSQL throws.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is a TEXT PRIMARY KEY NOT NULL, so the table keeps a hidden integer rowid separate
        // from KEY. A plain insert of a KEY that already exists fails the uniqueness constraint,
        // and a NULL KEY fails NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_RELATION\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"OWNER_USER_ID\" INTEGER," + // 1: ownerUserId
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"USER_ID_TEXT\" TEXT," + // 3: userIdText
                "\"MC_ID\" INTEGER," + // 4: mcId
                "\"MCBOX_ID\" INTEGER," + // 5: mcboxId
                "\"NICKNAME\" TEXT," + // 6: nickname
                "\"AVATAR\" TEXT," + // 7: avatar
                "\"CITY_ID\" INTEGER," + // 8: cityId
                "\"CITY\" TEXT," + // 9: city
                "\"SCHOOL_ID\" INTEGER," + // 10: schoolId
                "\"SCHOOL\" TEXT," + // 11: school
                "\"GRADE\" TEXT," + // 12: grade
                "\"UCLASS\" TEXT," + // 13: uclass
                "\"BIRTH_CITY\" TEXT," + // 14: birthCity
                "\"BIRTHDAY\" INTEGER," + // 15: birthday
                "\"SEX\" INTEGER," + // 16: sex
                "\"AGE\" INTEGER," + // 17: age
                "\"AUTH_TYPE\" INTEGER," + // 18: authType
                "\"USER_ROLE\" INTEGER," + // 19: userRole
                "\"SIGNATURE\" TEXT," + // 20: signature
                "\"TEL\" TEXT," + // 21: tel
                "\"PROVINCE\" TEXT," + // 22: province
                "\"PROVINCE_ID\" INTEGER," + // 23: provinceId
                "\"AREA\" TEXT," + // 24: area
                "\"AREA_ID\" INTEGER," + // 25: areaId
                "\"LAST_UPDATE_TIME\" INTEGER," + // 26: lastUpdateTime
                "\"RELATION\" INTEGER," + // 27: relation
                "\"GROUP_NAME\" TEXT," + // 28: groupName
                "\"NOTE_NAME\" TEXT," + // 29: noteName
                "\"DESCRIPTION\" TEXT," + // 30: description
                "\"PINYIN_NAME\" TEXT," + // 31: pinyinName
                "\"PINYIN_GROUP\" TEXT);"); // 32: pinyinGroup
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserRelation entity) {
        // Statements are reused and null fields below are skipped rather than bound, so clearing
        // resets all 33 parameters to NULL; without it, a field that is null in this entity would
        // keep the previous entity's value.
        stmt.clearBindings();

        String key = entity.getKey();
        // A null key is left unbound and so is NULL, which the NOT NULL constraint on KEY rejects;
        // an insert through this DAO fails unless the key is set first.
        if (key != null) {
            stmt.bindString(1, key);
        }

        Long ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindLong(2, ownerUserId);
        }

        Long userId = entity.getUserId();
        // Long fields go to bindLong unchanged and Integer fields are widened to long; SQLite
        // stores both as INTEGER.
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String userIdText = entity.getUserIdText();
        if (userIdText != null) {
            stmt.bindString(4, userIdText);
        }

        Long mcId = entity.getMcId();
        if (mcId != null) {
            stmt.bindLong(5, mcId);
        }

        Long mcboxId = entity.getMcboxId();
        if (mcboxId != null) {
            stmt.bindLong(6, mcboxId);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(7, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }

        Long cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(9, cityId);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(10, city);
        }

        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(11, schoolId);
        }

        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(12, school);
        }

        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(13, grade);
        }

        String uclass = entity.getUclass();
        if (uclass != null) {
            stmt.bindString(14, uclass);
        }

        String birthCity = entity.getBirthCity();
        if (birthCity != null) {
            stmt.bindString(15, birthCity);
        }

        Long birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(16, birthday);
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(17, sex);
        }

        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(18, age);
        }

        Integer authType = entity.getAuthType();
        if (authType != null) {
            stmt.bindLong(19, authType);
        }

        Integer userRole = entity.getUserRole();
        if (userRole != null) {
            stmt.bindLong(20, userRole);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(21, signature);
        }

        String tel = entity.getTel();
        if (tel != null) {
            // tel is bound as text into a TEXT column, so it is kept as a string exactly as given,
            // leading zeros included.
            stmt.bindString(22, tel);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(23, province);
        }

        Long provinceId = entity.getProvinceId();
        if (provinceId != null) {
            // The name and id pairs (city and cityId, school and schoolId, province and
            // provinceId, area and areaId) are separate columns; nothing here checks that they
            // agree.
            stmt.bindLong(24, provinceId);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(25, area);
        }

        Long areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindLong(26, areaId);
        }

        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(27, lastUpdateTime);
        }

        Integer relation = entity.getRelation();
        if (relation != null) {
            // relation has ordinal 27 and bind index 28; index = ordinal + 1 holds for every
            // column in both overloads.
            stmt.bindLong(28, relation);
        }

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(29, groupName);
        }

        String noteName = entity.getNoteName();
        if (noteName != null) {
            stmt.bindString(30, noteName);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(31, description);
        }

        String pinyinName = entity.getPinyinName();
        if (pinyinName != null) {
            // pinyinName and pinyinGroup are stored as given; this class does not compute them
            // from nickname or noteName.
            stmt.bindString(32, pinyinName);
        }

        String pinyinGroup = entity.getPinyinGroup();
        if (pinyinGroup != null) {
            // The base class builds its column list from these Properties in ordinal order, so
            // index 33 lines up with PINYIN_GROUP only while that order is kept.
            stmt.bindString(33, pinyinGroup);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserRelation entity) {
        // Same bindings as the DatabaseStatement overload, for Android's SQLiteStatement; the two
        // must stay identical index for index, and clearBindings plays the same role here.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        Long ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindLong(2, ownerUserId);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String userIdText = entity.getUserIdText();
        if (userIdText != null) {
            stmt.bindString(4, userIdText);
        }

        Long mcId = entity.getMcId();
        if (mcId != null) {
            stmt.bindLong(5, mcId);
        }

        Long mcboxId = entity.getMcboxId();
        if (mcboxId != null) {
            stmt.bindLong(6, mcboxId);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(7, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }

        Long cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(9, cityId);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(10, city);
        }

        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(11, schoolId);
        }

        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(12, school);
        }

        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(13, grade);
        }

        String uclass = entity.getUclass();
        if (uclass != null) {
            stmt.bindString(14, uclass);
        }

        String birthCity = entity.getBirthCity();
        if (birthCity != null) {
            stmt.bindString(15, birthCity);
        }

        Long birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(16, birthday);
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(17, sex);
        }

        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(18, age);
        }

        Integer authType = entity.getAuthType();
        if (authType != null) {
            stmt.bindLong(19, authType);
        }

        Integer userRole = entity.getUserRole();
        if (userRole != null) {
            stmt.bindLong(20, userRole);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(21, signature);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(22, tel);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(23, province);
        }

        Long provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindLong(24, provinceId);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(25, area);
        }

        Long areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindLong(26, areaId);
        }

        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(27, lastUpdateTime);
        }

        Integer relation = entity.getRelation();
        if (relation != null) {
            stmt.bindLong(28, relation);
        }

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(29, groupName);
        }

        String noteName = entity.getNoteName();
        if (noteName != null) {
            stmt.bindString(30, noteName);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(31, description);
        }

        String pinyinName = entity.getPinyinName();
        if (pinyinName != null) {
            stmt.bindString(32, pinyinName);
        }

        String pinyinGroup = entity.getPinyinGroup();
        if (pinyinGroup != null) {
            stmt.bindString(33, pinyinGroup);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key from the first column of the entity's block, returning null when that
        // column is NULL instead of calling getString on it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public UserRelation readEntity(Cursor cursor, int offset) {
        // The constructor's argument order must follow ordinals 0 to 32. With offset 0, key comes
        // from column 0 and pinyinGroup from column 32; with offset 5, they come from columns 5
        // and 37. Every column is null-checked first, so NULL becomes null, never 0 or an empty
        // string.
        UserRelation entity = new UserRelation( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownerUserId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userIdText
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // mcId
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // mcboxId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickname
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatar
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // cityId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // city
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // schoolId
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // school
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // grade
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // uclass
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // birthCity
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // birthday
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // sex
                cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // age
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // authType
                cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // userRole
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // signature
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // tel
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // province
                cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // provinceId
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // area
                cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // areaId
                cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // lastUpdateTime
                cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // relation
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // groupName
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // noteName
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // description
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // pinyinName
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32) // pinyinGroup
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserRelation entity, int offset) {
        // Refreshes an existing entity in place, key included, from the same columns the
        // constructor path reads. Fields are set one at a time, so a read that throws partway
        // leaves the entity partly updated.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOwnerUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserIdText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMcId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMcboxId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setNickname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCityId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCity(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSchoolId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setSchool(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGrade(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUclass(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBirthCity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBirthday(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setSex(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setAge(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setAuthType(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setUserRole(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setSignature(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTel(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setProvince(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setProvinceId(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setArea(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setAreaId(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setLastUpdateTime(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setRelation(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setGroupName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setNoteName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setDescription(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setPinyinName(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        // pinyinGroup is the last column read, so the cursor must hold at least offset + 33
        // columns.
        entity.setPinyinGroup(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
    }

    /**
     * SQLite hands back the new row's hidden rowid here (12, say), but the entity is not changed
     * and its existing text key is what gets returned.
     */
    @Override
    protected final String updateKeyAfterInsert(UserRelation entity, long rowId) {
        // The key is the caller's text key, not the SQLite row id.
        return entity.getKey();
    }

    @Override
    public String getKey(UserRelation entity) {
        // Returns null both for a null entity and for an entity with no key.
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserRelation entity) {
        // Needs a non-null entity, since it calls getKey on it directly.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities are changed through setters by the in-place readEntity above, and true marks
        // them as mutable to the base class.
        return true;
    }

}
