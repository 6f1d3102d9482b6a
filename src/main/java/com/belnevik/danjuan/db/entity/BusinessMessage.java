/*
 * Holds one business notification row. It records the owning user, the user who triggered it and,
 * in the s-prefixed fields, the user it acted on, plus the text, a raw data string, the creation
 * time and a read flag. Every field is a boxed type, so any of them can be null, meaning an unset
 * value. It implements Serializable so whole instances can be passed wherever Java serialization
 * is used.
 */
package com.belnevik.danjuan.db.entity;

import java.io.Serializable;

public class BusinessMessage implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across class edits that Java serialization
     * treats as compatible, such as adding a field. A generated value would change on any edit.
     */
    private static final long serialVersionUID = 3755132417641107434L;
    /**
     * 编号
     */
    private Long Id;

    /**
     * 消息子类
     */
    private Integer subtype;

    /**
     * 业务拥有者用户 ID
     */
    private Long ownerUserId;

    /**
     * 触发用户 ID
     */
    private Long userId;

    /**
     * 触发用户昵称
     */
    private String nikename;

    /**
     * 触发用户头像
     */
    private String avatar;

    /**
     * 触发用户认证状态
     */
    private Integer userAuth;

    /**
     * 触发用户身份
     */
    private Integer userRole;

    /**
     * 作用用户 ID
     */
    private Long suserId;

    /**
     * 作用用户昵称
     */
    private String snikename;

    /**
     * 作用用户头像
     */
    private String savatar;

    /**
     * 作用用户认证状态
     */
    private Integer suserAuth;

    /**
     * 作用用户身份
     */
    private Integer suserRole;

    /**
     * 消息
     */
    private String content;

    /**
     * 创建时间（时间戳）
     */
    private Long createTime;

    /**
     * 是否已读
     */
    private Boolean readed;

    /**
     * 数据
     */
    private String object;

    /**
     * Arguments are positional and follow the field declaration order. Several neighbours share a
     * type: nikename and avatar, userAuth and userRole, snikename and savatar, suserAuth and
     * suserRole. Swapping either member of such a pair still compiles but stores the values in the
     * wrong fields.
     */
    public BusinessMessage(Long Id, Integer subtype, Long ownerUserId,
                           Long userId, String nikename, String avatar, Integer userAuth,
                           Integer userRole, Long suserId, String snikename,
                           String savatar, Integer suserAuth, Integer suserRole,
                           String content, Long createTime, Boolean readed,
                           String object) {
        this.Id = Id;
        this.subtype = subtype;
        this.ownerUserId = ownerUserId;
        this.userId = userId;
        this.nikename = nikename;
        this.avatar = avatar;
        this.userAuth = userAuth;
        this.userRole = userRole;
        this.suserId = suserId;
        this.snikename = snikename;
        this.savatar = savatar;
        this.suserAuth = suserAuth;
        this.suserRole = suserRole;
        this.content = content;
        this.createTime = createTime;
        this.readed = readed;
        this.object = object;
    }

    /**
     * Leaves every field null; values are then filled in through the setters.
     */
    public BusinessMessage() {
    }

    public Long getId() {
        return this.Id;
    }

    /**
     * Both the field and the parameter are named Id, so this.Id is needed to tell them apart.
     */
    public void setId(Long Id) {
        this.Id = Id;
    }

    public Integer getSubtype() {
        return subtype;
    }

    public void setSubtype(Integer subtype) {
        this.subtype = subtype;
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

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(Integer userAuth) {
        this.userAuth = userAuth;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the boxed value. A null here throws NullPointerException if it is unboxed directly,
     * as in if (m.getReaded()), so compare with Boolean.TRUE when the flag may be unset.
     */
    public Boolean getReaded() {
        return readed;
    }

    public void setReaded(Boolean readed) {
        this.readed = readed;
    }

    /**
     * object is kept as an opaque string; nothing in this class parses or checks it.
     */
    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getSuserId() {
        return this.suserId;
    }

    public void setSuserId(Long suserId) {
        this.suserId = suserId;
    }

    public String getSnikename() {
        return this.snikename;
    }

    public void setSnikename(String snikename) {
        this.snikename = snikename;
    }

    public String getSavatar() {
        return this.savatar;
    }

    public void setSavatar(String savatar) {
        this.savatar = savatar;
    }

    public Integer getSuserAuth() {
        return this.suserAuth;
    }

    public void setSuserAuth(Integer suserAuth) {
        this.suserAuth = suserAuth;
    }

    public Integer getUserRole() {
        return this.userRole;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public Integer getSuserRole() {
        return this.suserRole;
    }

    public void setSuserRole(Integer suserRole) {
        this.suserRole = suserRole;
    }
}
