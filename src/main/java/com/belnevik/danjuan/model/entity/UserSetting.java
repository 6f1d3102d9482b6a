/*
 * Holds one user's privacy, search, visibility and notification switches as nullable values, with
 * timestamps. toString prints the non-null fields as JSON.
 */
package com.belnevik.danjuan.model.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class UserSetting implements Serializable {

    private static final long serialVersionUID = -4664337553974616487L;

    public Long id;
    public Long userId;
    public Boolean enablePassProtected; // 私密保护开关
    public String password;
    public Boolean enableVideoRequired; // 视频验证开关
    public Boolean enableFindMeByNickname; // 被搜索昵称开关
    public Boolean enableFindMeByNearby; // 被附近的人发现开关
    public Boolean enableNotify; // 通知
    public Boolean enableSoundNotify; // 声音通知
    public Boolean enableShakeNotify; // 震动通知
    public Boolean enableImNotify; // IM通知
    public Boolean enableStoryNotify; // 问答通知
    public String seeMe; // 允许他人看我
    public String seeHe; // 允许我看他人
    public Long createAt; // 创建时间戳
    public Long updateAt; // 更新时间戳

    public String toString() {
        // Builds a new Gson on each call. Boxed Boolean fields left null are omitted, so an unset
        // switch looks different in the output from one set to false.
        return new Gson().toJson(this);
    }

}
