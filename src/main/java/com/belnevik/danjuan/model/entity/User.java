/*
 * Holds a user profile as public fields: identity, school and region, contact and social accounts,
 * login data, role, score and auth details. isAuth and isOfficialRole derive booleans from
 * nullable integers, clone makes a shallow copy, and toString prints the object as JSON.
 */
package com.belnevik.danjuan.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class User implements Serializable, Cloneable {

    public Long id;
    public String nickname;
    public String remask;
    public String avatar;
    public Integer sex;
    public Integer age;
    public Long birthday;
    public Long mcId;
    public Long mcboxId;
    public String school;
    public Long schoolId;
    public Integer schoolType; // 学校类型
    public String grade;
    public String uclass;
    public String area;
    public Long areaId;
    public String tel;
    public String qq;
    public Long yyuid;
    public String yy;
    public String weibo;
    public String weixinId;
    public String weixinNickName;
    public String weixinOpenId;
    public String weiboId;
    public String qqId;
    public String province;
    public Long provinceId;
    public String city;
    public Long cityId;
    public String signature;
    public String imei;
    public String desc; // 说明
    public String lastLoginIp;
    public Long lastLoginAt;
    public Long lastLoginDeviceTypeId;
    public Integer status;
    /**
     * 角色位标志，最低位为 1 表示官方用户
     */
    public Integer role;
    public Integer score;
    public Long lastUpdateFaceTime;
    public Long lastUpdateNickTime;
    public Long createAt; // 创建时间戳
    public Long updateAt; // 更新时间戳
    public String tag;
    public String pinyinName;
    public Integer pinyinSort;
    public Integer authType;
    public String authMsg;
    public String birthCity;
    public Long lastReadMsgTime;

    /**
     * A null or non-positive authType counts as not authenticated.
     */
    public boolean isAuth() {
        return authType != null && authType > 0;
    }

    public boolean isOfficialRole() {
        // Tests the lowest bit, e.g. role 3 gives true and role 2 gives false; a null role gives
        // false.
        return role != null && (role & 1) > 0;
    }

    @Override
    public User clone() {
        User cloned = null;
        try {
            // Object.clone copies field references, so both copies share the same String and Long
            // instances. Because those types are immutable, assigning a field on one copy does not
            // affect the other.
            cloned = (User) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cloned;
    }

    public String toString() {
        // Builds a new Gson on each call, and null fields are omitted from the output.
        return new Gson().toJson(this);
    }

}
