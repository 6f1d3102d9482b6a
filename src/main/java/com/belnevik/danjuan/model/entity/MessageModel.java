/*
 * Holds one message as Serializable public fields: sender, texts, timing, type codes, push
 * settings, the click action and its arguments, read state and timestamps. Nested static classes
 * describe the payload shapes: user, business and auth custom data, unread counts per kind, and
 * extra data. BusinessMessageCustom carries two user identities and a generic object. None of
 * these types holds logic.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class MessageModel implements Serializable {


    public Long id;

    public Long sendUid; //发送人ID
    public String title; //消息标题
    public String description; //消息描述
    public String content; // 消息内容
    public Long expireTime; //过期时间
    public String extra; //扩展字段

    public String userValues;//用户标签
    public Long startTime;//定时发送时间
    public Long outofTime;
    public String coverImage;// 封面图片地址

    public Integer type;//消息类型
    public Integer subType;//子消息类型
    public String appId;
    public Integer deviceType;//推送类型
    public String custom;
    public String userType;

    /**
     * 消息点击动作
     */
    public String afterOpen;
    /**
     * 消息点击详情
     */
    public String links;
    public String afterOpenArgs;

    public Integer readStatus;

    public String taskId;

    public String umengMsgId;

    public Integer status;
    public Long sendAt;
    public Long updateAt; //更新时间戳
    public Long createAt; //创建时间戳


    public static class UserMessageCustom implements Serializable{
        public Long uid;
        public String nickName;
        public String avatar;
        public Integer userRole;
        public Integer userAuth;
    }

    /**
     * Repeats UserMessageCustom's user fields and adds a second user set whose names start with s.
     */
    public static class BusinessMessageCustom<T> implements Serializable{
        public Long uid;
        public String nickName;
        public String avatar;
        public Integer userRole;
        public Integer userAuth;
        public Long suid;
        public String snickName;
        public String savatar;
        public Integer suserRole;
        public Integer suserAuth;

        /**
         * Generic payload. It must itself be Serializable for Java serialization of the enclosing
         * object to succeed.
         */
        public T object;
    }

    /**
     * Carries a user's identity together with an auth record's id, message, status and expiry
     * time.
     */
    public static class AuthMessageCustom implements Serializable{
        public Long uid;
        public String realName;
        public String nickName;
        public String avatar;
        public Long authId;
        public String authMessage;
        public Integer authStatus;
        public Long authOutOfTime;
    }

    /**
     * Unread counts per kind of message. These are primitive ints, so any count left unset stays
     * 0.
     */
    public static class AllMessageCount implements Serializable{
        public int articleCommentCount;
        public int articleLikeCount;
        public int storyCommentCount;
        public int storyLikeCount;
        public int systemMessageCount;
        public int topicMessageCount;
    }

    public static class Extra implements Serializable{
        public String relaExtText;
        public Integer relaExtType;
        public String relaExtMessage;

    }

    public static class Custom implements Serializable{
        public Long uid;
        public String nickName;
        public String avatar;

    }


    /**
     * Has the same three fields as Extra but is kept as a separate type.
     */
    public static class FriendRequestExtra implements Serializable{
        public String relaExtText;
        public Integer relaExtType;
        public String relaExtMessage;
    }
}
