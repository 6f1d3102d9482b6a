/*
 * Holds a topic with its review status, disabled and validity flags, expiry and publish settings,
 * and timestamps. Three methods turn those states into fixed Chinese display messages.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class Topic implements Serializable {

    private static final long serialVersionUID = -4530043280383652133L;

    public Long id;
    public Long userId;
    public String title;
    public String content;
    public Integer verifyStatus; // 审核状态（0：审核中，1：审核通过，2：审核未通过）
    public Boolean forbidden; // 被禁用
    public String verifyReason;

    public Boolean prePublish; // 预发布
    public Integer expireDays; // 过期设置
    public Long expireAt;

    public Long createAt; // 创建时间戳
    public Long updateAt; // 更新时间戳

    public Boolean recommend;
    public Boolean validity;
    public Long publishAt;

    public boolean isFullText;

    public String forbiddenToString() {
        // Boolean.TRUE.equals treats null as false, so a null flag gives the not-disabled message.
        if (Boolean.TRUE.equals(this.forbidden)) {
            return "该话题已被禁用";
        } else {
            return "该话题没有禁用";
        }
    }

    public String validityToString() {
        // In the same way, a null validity yields the expired message.
        if (Boolean.TRUE.equals(this.validity)) {
            return "该话题有效";
        } else {
            return "该话题已过期";
        }
    }

    public String verifyStatusToString() {
        // Returns null when the status is unset; any value other than 0, 1 and 2 yields the
        // unknown message.
        if (this.verifyStatus == null) {
            return null;
        }

        switch (this.verifyStatus) {
            case 0:
                return "该话题正在审核中";

            case 1:
                return "该话题已通过审核";

            case 2:
                return "该话题尚未通过审核";

            default:
                return "未知";
        }
    }

}
