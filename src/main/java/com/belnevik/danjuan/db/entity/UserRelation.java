/*
 * Serializable bean holding one user related to an owner account: profile, location, school,
 * relation status, group, note name and pinyin sort data. Every field is a wrapper or a String set
 * through the constructor or setters with no checks, so any may be null. No field is derived from
 * another here, so key, userIdText, age and the pinyin fields hold whatever the caller stored. The
 * only logic is in isAuth and isOfficialRole, which read authType and userRole as flags and treat
 * null as false.
 */
package com.belnevik.danjuan.db.entity;

import java.io.Serializable;

/**
 * Local copy of one user related to the signed-in account (friend, request or blacklist).
 */
public class UserRelation implements Serializable {

    /**
     * Declared explicitly so Java serialization checks this fixed value instead of one computed
     * from the class shape; changing it makes copies serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 6121448235061917733L;

    /**
     * 主键："拥有者ID_用户ID"
     */
    private String key;

    /**
     * 拥有者用户 ID
     */
    private Long ownerUserId;

    /**
     * 关系用户 ID
     */
    private Long userId;

    /**
     * 用户 ID 文本（供搜索）
     */
    private String userIdText;

    /**
     * MC ID
     */
    private Long mcId;

    /**
     * MC 盒子 ID
     */
    private Long mcboxId;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 头像
     */
    private String avatar;

    /**
     * 城市 ID
     */
    private Long cityId;

    /**
     * 城市
     */
    private String city;

    /**
     * 学校 ID
     */
    private Long schoolId;

    /**
     * 学校
     */
    private String school;

    /**
     * 年级
     */
    private String grade;

    /**
     * 班级
     */
    private String uclass;

    /**
     * 出生城市
     */
    private String birthCity;

    /**
     * 生日（时间戳）
     */
    private Long birthday;

    /**
     * 性别
     */
    private Integer sex;

    /**
     * 年龄
     */
    private Integer age;

    /**
     * 认证类型
     */
    private Integer authType;

    /**
     * 身份标志，最低位为 1 表示官方用户
     */
    private Integer userRole;

    /**
     * 签名
     */
    private String signature;

    /**
     * 电话
     */
    private String tel;

    /**
     * 省份
     */
    private String province;

    /**
     * 省份 ID
     */
    private Long provinceId;

    /**
     * 地区
     */
    private String area;

    /**
     * 地区 ID
     */
    private Long areaId;

    /**
     * 更新时间（时间戳）
     */
    private Long lastUpdateTime;

    /**
     * 关系状态（UserRelationStatusType）
     */
    private Integer relation;

    /**
     * 分组
     */
    private String groupName;

    /**
     * 备注名
     */
    private String noteName;

    /**
     * 说明
     */
    private String description;

    /**
     * 显示名拼音
     */
    private String pinyinName;

    /**
     * 拼音首字母分组（A-Z 或 #）
     */
    private String pinyinGroup;

    /**
     * Arguments are assigned in declaration order with no checks. Many neighbours share a type,
     * such as cityId and schoolId, or the city, school, grade, uclass and birthCity strings, so a
     * swapped argument compiles and is stored silently in the wrong field. Named setters avoid
     * that when only a few fields are known.
     */
    public UserRelation(String key, Long ownerUserId, Long userId, String userIdText, Long mcId,
                        Long mcboxId, String nickname, String avatar, Long cityId, String city,
                        Long schoolId, String school, String grade, String uclass, String birthCity,
                        Long birthday, Integer sex, Integer age, Integer authType, Integer userRole,
                        String signature, String tel, String province, Long provinceId, String area,
                        Long areaId, Long lastUpdateTime, Integer relation, String groupName,
                        String noteName, String description, String pinyinName, String pinyinGroup) {
        this.key = key;
        this.ownerUserId = ownerUserId;
        this.userId = userId;
        this.userIdText = userIdText;
        this.mcId = mcId;
        this.mcboxId = mcboxId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.cityId = cityId;
        this.city = city;
        this.schoolId = schoolId;
        this.school = school;
        this.grade = grade;
        this.uclass = uclass;
        this.birthCity = birthCity;
        this.birthday = birthday;
        this.sex = sex;
        this.age = age;
        this.authType = authType;
        this.userRole = userRole;
        this.signature = signature;
        this.tel = tel;
        this.province = province;
        this.provinceId = provinceId;
        this.area = area;
        this.areaId = areaId;
        this.lastUpdateTime = lastUpdateTime;
        this.relation = relation;
        this.groupName = groupName;
        this.noteName = noteName;
        this.description = description;
        this.pinyinName = pinyinName;
        this.pinyinGroup = pinyinGroup;
    }

    /**
     * Leaves every field null, so isAuth and isOfficialRole return false until authType or
     * userRole is set.
     */
    public UserRelation() {
    }

    public String getKey() {
        return key;
    }

    /**
     * Stores the key as given, and nothing here rebuilds it from ownerUserId and userId. A caller
     * that changes either id must update the key too; for example, owner 7 and user 42 give
     * "7_42".
     */
    public void setKey(String key) {
        this.key = key;
    }

    public Long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(Long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Changes only userId; userIdText and key keep their last values.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserIdText() {
        return userIdText;
    }

    public void setUserIdText(String userIdText) {
        this.userIdText = userIdText;
    }

    public Long getMcId() {
        return mcId;
    }

    public void setMcId(Long mcId) {
        this.mcId = mcId;
    }

    public Long getMcboxId() {
        return mcboxId;
    }

    public void setMcboxId(Long mcboxId) {
        this.mcboxId = mcboxId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getUclass() {
        return uclass;
    }

    public void setUclass(String uclass) {
        this.uclass = uclass;
    }

    public String getBirthCity() {
        return birthCity;
    }

    public void setBirthCity(String birthCity) {
        this.birthCity = birthCity;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    /**
     * Age is stored on its own and not computed from birthday, so the two disagree if only one is
     * updated.
     */
    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getNoteName() {
        return noteName;
    }

    /**
     * Nothing here recomputes pinyinName or pinyinGroup when the note name changes; they keep
     * their stored values.
     */
    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public String getPinyinGroup() {
        return pinyinGroup;
    }

    public void setPinyinGroup(String pinyinGroup) {
        this.pinyinGroup = pinyinGroup;
    }

    /**
     * Null authType means not authenticated, as in User.
     */
    public boolean isAuth() {
        // The null check runs first, so a null authType is never unboxed. Any positive value
        // counts: authType 2 gives true, while 0 or -1 give false.
        return authType != null && authType > 0;
    }

    /**
     * Tests the lowest role bit, as in User.
     */
    public boolean isOfficialRole() {
        // Masks bit 0 after the null check: userRole 5 (binary 101) gives 5 & 1 = 1, true, and 6
        // (110) gives 0, false. Other bits are ignored, and an odd negative value such as -1 also
        // gives true.
        return userRole != null && (userRole & 1) > 0;
    }
}
