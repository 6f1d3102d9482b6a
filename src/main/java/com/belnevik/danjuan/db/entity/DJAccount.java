/*
 * Holds one user's local account state. This covers identity, login status, the login and IM
 * tokens, and cached JSON strings for user, school and settings data. It also holds four new-story
 * flags for the school, friend, nearby and world feeds, timestamps of the last address,
 * friend-list and friend-info requests, and an authorisation text with its timestamp. Every field
 * is a boxed type that may be null. The JSON fields stay raw strings, since nothing here parses
 * them.
 */
package com.belnevik.danjuan.db.entity;

import java.io.Serializable;

/**
 * 用户帐号
 */
public class DJAccount implements Serializable {

    /**
     * Pinned so that serialized accounts stay readable after compatible class edits.
     */
    private static final long serialVersionUID = -6940473427095603486L;
    /**
     * 记录ID
     */
    private Long id;

    /**
     * 用户ID
     */
    private Long uid;

    /**
     * 记录登录时间戳
     */
    private Long loginTimestamp;

    /**
     * 是否已登录
     */
    private Boolean isLogin;

    /**
     * 登录Token
     */
    private String loginToken;

    /**
     * 用户信息 Json
     */
    private String userInfoJson;

    /**
     * 用户对应学校信息 Json
     */
    private String schoolJson;

    /**
     * 用户配置
     */
    private String settingJson;

    /**
     * 用户学校动态红点，是否有新动态
     */
    private Boolean hasNewStoryForSchool;

    /**
     * 用户朋友动态红点，是否有新动态
     */
    private Boolean hasNewStoryForFriend;

    /**
     * 用户周边动态红点，是否有新动态
     */
    private Boolean hasNewStoryForNearby;

    /**
     * 用户广场动态红点，是否有新动态
     */
    private Boolean hasNewStoryForWorld;

    /**
     * 上一次请求地址列表接口时间戳
     */
    private Long apiAddressUpdateTimestamp;

    /**
     * 上一次请求好友列表接口时间戳
     */
    private Long apiFriendListUpdateTimestamp;

    /**
     * 上一次请求好友信息时间戳
     */
    private Long apiFriendInfoUpdateTimestamp;

    /**
     * IMToken
     */
    private String imToken;

    /**
     * 重要操作授权
     */
    private String authPasswordText;

    /**
     * 重要操作授权时间戳
     */
    private Long authPasswordTimestamp;

    /**
     * Takes eighteen positional arguments in declaration order. Long runs of the same type make a
     * swap easy to miss: the four Boolean story flags sit together, and so do the three Long
     * request timestamps. Passing them in another order still compiles and silently mixes up, for
     * example, the friend and nearby flags.
     */
    public DJAccount(Long id, Long uid, Long loginTimestamp, Boolean isLogin,
                     String loginToken, String userInfoJson, String schoolJson,
                     String settingJson, Boolean hasNewStoryForSchool,
                     Boolean hasNewStoryForFriend, Boolean hasNewStoryForNearby,
                     Boolean hasNewStoryForWorld, Long apiAddressUpdateTimestamp,
                     Long apiFriendListUpdateTimestamp,
                     Long apiFriendInfoUpdateTimestamp, String imToken,
                     String authPasswordText, Long authPasswordTimestamp) {
        this.id = id;
        this.uid = uid;
        this.loginTimestamp = loginTimestamp;
        this.isLogin = isLogin;
        this.loginToken = loginToken;
        this.userInfoJson = userInfoJson;
        this.schoolJson = schoolJson;
        this.settingJson = settingJson;
        this.hasNewStoryForSchool = hasNewStoryForSchool;
        this.hasNewStoryForFriend = hasNewStoryForFriend;
        this.hasNewStoryForNearby = hasNewStoryForNearby;
        this.hasNewStoryForWorld = hasNewStoryForWorld;
        this.apiAddressUpdateTimestamp = apiAddressUpdateTimestamp;
        this.apiFriendListUpdateTimestamp = apiFriendListUpdateTimestamp;
        this.apiFriendInfoUpdateTimestamp = apiFriendInfoUpdateTimestamp;
        this.imToken = imToken;
        this.authPasswordText = authPasswordText;
        this.authPasswordTimestamp = authPasswordTimestamp;
    }

    /**
     * Leaves all fields null, including isLogin and the story flags.
     */
    public DJAccount() {
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getLoginTimestamp() {
        return loginTimestamp;
    }

    public void setLoginTimestamp(Long loginTimestamp) {
        this.loginTimestamp = loginTimestamp;
    }

    /**
     * Has three states: true, false, or null when never set. Code that unboxes it must handle null
     * first.
     */
    public Boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(Boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getUserInfoJson() {
        return userInfoJson;
    }

    public void setUserInfoJson(String userInfoJson) {
        this.userInfoJson = userInfoJson;
    }

    public String getSchoolJson() {
        return this.schoolJson;
    }

    public void setSchoolJson(String schoolJson) {
        this.schoolJson = schoolJson;
    }

    public String getSettingJson() {
        return this.settingJson;
    }

    public void setSettingJson(String settingJson) {
        this.settingJson = settingJson;
    }

    /**
     * Each feed flag is independent; setting one does not touch the other three.
     */
    public Boolean getHasNewStoryForSchool() {
        return hasNewStoryForSchool;
    }

    public void setHasNewStoryForSchool(Boolean hasNewStoryForSchool) {
        this.hasNewStoryForSchool = hasNewStoryForSchool;
    }

    public Boolean getHasNewStoryForFriend() {
        return this.hasNewStoryForFriend;
    }

    public void setHasNewStoryForFriend(Boolean hasNewStoryForFriend) {
        this.hasNewStoryForFriend = hasNewStoryForFriend;
    }

    public Boolean getHasNewStoryForNearby() {
        return this.hasNewStoryForNearby;
    }

    public void setHasNewStoryForNearby(Boolean hasNewStoryForNearby) {
        this.hasNewStoryForNearby = hasNewStoryForNearby;
    }

    public Boolean getHasNewStoryForWorld() {
        return this.hasNewStoryForWorld;
    }

    public void setHasNewStoryForWorld(Boolean hasNewStoryForWorld) {
        this.hasNewStoryForWorld = hasNewStoryForWorld;
    }

    /**
     * As with the other two request timestamps, null means no value has been stored yet. The unit
     * is whatever the caller stores, since this class does no conversion.
     */
    public Long getApiAddressUpdateTimestamp() {
        return apiAddressUpdateTimestamp;
    }

    public void setApiAddressUpdateTimestamp(Long apiAddressUpdateTimestamp) {
        this.apiAddressUpdateTimestamp = apiAddressUpdateTimestamp;
    }

    public Long getApiFriendListUpdateTimestamp() {
        return apiFriendListUpdateTimestamp;
    }

    public void setApiFriendListUpdateTimestamp(Long apiFriendListUpdateTimestamp) {
        this.apiFriendListUpdateTimestamp = apiFriendListUpdateTimestamp;
    }

    public Long getApiFriendInfoUpdateTimestamp() {
        return apiFriendInfoUpdateTimestamp;
    }

    public void setApiFriendInfoUpdateTimestamp(Long apiFriendInfoUpdateTimestamp) {
        this.apiFriendInfoUpdateTimestamp = apiFriendInfoUpdateTimestamp;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    /**
     * authPasswordText and authPasswordTimestamp have separate setters, and nothing here keeps
     * them in step. A caller that updates one must update the other itself.
     */
    public String getAuthPasswordText() {
        return authPasswordText;
    }

    public void setAuthPasswordText(String authPasswordText) {
        this.authPasswordText = authPasswordText;
    }

    public Long getAuthPasswordTimestamp() {
        return authPasswordTimestamp;
    }

    public void setAuthPasswordTimestamp(Long authPasswordTimestamp) {
        this.authPasswordTimestamp = authPasswordTimestamp;
    }

    /**
     * id is the record's own key and is separate from uid; the two are set independently.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
