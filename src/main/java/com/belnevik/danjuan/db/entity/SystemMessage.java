/*
 * Serializable bean for one system message row, with its owner, type, sender details, request id,
 * text, status, timestamps and read flag. Values go in through the all-arguments constructor or
 * the setters and come out through the getters. There is no logic, validation or default, so any
 * field may be null.
 */
package com.belnevik.danjuan.db.entity;

import java.io.Serializable;

/**
 * Persisted system message row, such as a classmate's auth request and its result.
 */
public class SystemMessage implements Serializable {

    /**
     * Declared explicitly so Java serialization checks this fixed value instead of one computed
     * from the class shape; changing it makes copies serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 2870331459182746650L;

    /**
     * 编号
     */
    private Long Id;

    /**
     * 消息拥有者用户 ID
     */
    private Long ownerUserId;

    /**
     * 消息类型（MessageType）
     */
    private Integer type;

    /**
     * 子消息类型
     */
    private Integer subType;

    /**
     * 申请用户 ID
     */
    private Long userId;

    /**
     * 申请用户昵称
     */
    private String nikename;

    /**
     * 申请用户头像
     */
    private String avatar;

    /**
     * 申请用户真实姓名
     */
    private String realName;

    /**
     * 认证申请 ID
     */
    private Long rid;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 认证处理状态（AuthStatus）
     */
    private Integer status;

    /**
     * 过期时间（时间戳）
     */
    private Long expiredTime;

    /**
     * 创建时间（时间戳）
     */
    private Long createTime;

    /**
     * 是否已读
     */
    private Boolean readed;

    /**
     * Parameters map one to one onto the fields in declaration order. Several neighbours share a
     * type, such as ownerUserId and userId (both Long) or nikename, avatar and realName (all
     * String), so swapped arguments compile and land in the wrong field.
     */
    public SystemMessage(Long Id, Long ownerUserId, Integer type, Integer subType, Long userId,
                         String nikename, String avatar, String realName, Long rid, String content,
                         Integer status, Long expiredTime, Long createTime, Boolean readed) {
        this.Id = Id;
        this.ownerUserId = ownerUserId;
        this.type = type;
        this.subType = subType;
        this.userId = userId;
        this.nikename = nikename;
        this.avatar = avatar;
        this.realName = realName;
        this.rid = rid;
        this.content = content;
        this.status = status;
        this.expiredTime = expiredTime;
        this.createTime = createTime;
        this.readed = readed;
    }

    /**
     * Leaves every field null; the getters return null until a setter runs.
     */
    public SystemMessage() {
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public Long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(Long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Returns the stored timestamp only; nothing here compares it with the current time, so the
     * caller must check expiry.
     */
    public Long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the wrapper as stored, which is null when it was never set; unboxing it directly, as
     * in if (msg.getReaded()), then throws NullPointerException.
     */
    public Boolean getReaded() {
        return readed;
    }

    public void setReaded(Boolean readed) {
        this.readed = readed;
    }
}
