/*
 * Holds one incoming friend request for the user in ownerUserId. It records the requester's id,
 * nickname, avatar, auth state and role tags, and the verification payload described by extType,
 * extMessage and extText. It also keeps the creation time and the read and accepted flags. Fields
 * are boxed and may be null. The nested ExtType enum lists the codes that extType holds as a plain
 * Integer.
 */
package com.belnevik.danjuan.db.entity;

import java.io.Serializable;

public class FriendRequestMessage implements Serializable {

    /**
     * Pinned so that serialized requests stay readable after compatible class edits.
     */
    private static final long serialVersionUID = 9045993054446750837L;
    /**
     * 编号
     */
    private Long Id;

    /**
     * 用户 ID
     */
    private Long ownerUserId;

    /**
     * 好友申请用户编号
     */
    private Long userId;

    /**
     * 好友申请用户昵称
     */
    private String nikename;

    /**
     * 好友申请用户头像
     */
    private String avatar;

    /**
     * 好友申请验证信息类型
     * 0: NONE
     * 1: 富文本
     * 2: 图片
     * 3: 视频
     */
    private Integer extType;

    /**
     * 好友申请验证信息
     */
    private String extMessage;

    /**
     * 好友申请验证文本
     */
    private String extText;

    /**
     * Holds the creation time of the request as a nullable Long; this class applies no unit or
     * conversion.
     */
    private Long createTime;

    /**
     * 是否已读
     */
    private Boolean readed;

    /**
     * 是否加为好友
     */
    private Boolean accepted;

    /**
     * 好友申请用户认证状态
     */
    private Integer userAuth;

    /**
     * 好友申请用户身份标签
     */
    private Integer userRole;

    /**
     * 作用用户身份标签
     */
    private Integer suserRole;

    /**
     * userAuth, userRole and suserRole come before the ext fields here, unlike the field declarations;
     * argument order must follow the DAO's column order, not the field order.
     */
    public FriendRequestMessage(Long Id, Long ownerUserId, Long userId,
                                String nikename, String avatar, Integer userAuth, Integer userRole,
                                Integer suserRole, Integer extType, String extMessage, String extText,
                                Long createTime, Boolean readed, Boolean accepted) {
        // The assignments go by name, so each value reaches the right field even though the
        // parameter order differs from the declarations.
        this.Id = Id;
        this.ownerUserId = ownerUserId;
        this.userId = userId;
        this.nikename = nikename;
        this.avatar = avatar;
        this.userAuth = userAuth;
        this.userRole = userRole;
        this.suserRole = suserRole;
        this.extType = extType;
        this.extMessage = extMessage;
        this.extText = extText;
        this.createTime = createTime;
        this.readed = readed;
        this.accepted = accepted;
    }

    public FriendRequestMessage() {
    }

    public Long getId() {
        return Id;
    }

    /**
     * The parameter is lowercase id while the field is Id, so nothing is shadowed and the bare
     * name Id refers to the field.
     */
    public void setId(Long id) {
        Id = id;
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

    public Integer getExtType() {
        return this.extType;
    }

    public void setExtType(Integer extType) {
        this.extType = extType;
    }

    public String getExtMessage() {
        return this.extMessage;
    }

    public void setExtMessage(String extMessage) {
        this.extMessage = extMessage;
    }

    public String getExtText() {
        return this.extText;
    }

    public void setExtText(String extText) {
        this.extText = extText;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Boolean getReaded() {
        return readed;
    }

    public void setReaded(Boolean readed) {
        this.readed = readed;
    }

    /**
     * accepted and readed are separate flags: a request can be read but not accepted, and either
     * may be null when unset.
     */
    public Boolean getAccepted() {
        return this.accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public Integer getUserAuth() {
        return this.userAuth;
    }

    public void setUserAuth(Integer userAuth) {
        this.userAuth = userAuth;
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

    /**
     * Codes 0 to 3 match the values documented on extType. The field stores the int rather than
     * the constant. When writing, convert with getCode; when reading, match the stored number
     * against getCode of each entry in values().
     */
    public enum ExtType {
        NONE(0, "NONE"),
        RICH_TEXT(1, "富文本"),
        IMAGE(2, "图片"),
        VIDEO(3, "视频");

        private int code;
        private String name;

        ExtType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Returns the number stored for this constant, for example 2 for IMAGE.
         */
        public int getCode() {
            return code;
        }

        private String getName() {
            return name;
        }
    }
}
