/*
 * Holds one story post with its school, topic, media strings, location, counters, anonymity and
 * reply-visibility flags and timestamps. The two helper methods turn the nullable integer flags
 * into booleans.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class Story implements Serializable {

    private static final long serialVersionUID = -1159074078669922250L;

    public Long id;
    public Long userId;
    public Long schoolId; // 校园ID
    public Long topicId; // 话题ID
    public Integer type; // 类型
    public Integer subType; // 子类型
    public String videos;
    public String videosImg;
    public String images;
    public String content;
    public String linkUrl;
    public String schoolName;
    public Integer cityId;
    public String cityName;
    public String address;
    public String poi;
    public Double lng;
    public Double lat;
    public Integer commentCount;
    public Integer lightCount;
    public Integer status;
    public Integer anonymous; // 匿名（大于0：是）
    public String anonymousName;
    public Integer beCmtShow; // 被回复可见（大于0：可见）
    public Long lastLightAt;
    public Long lastBeCommentAt;
    public Long createAt; // 创建时间戳
    public Long updateAt; // 更新时间戳
    public Integer authType;

    /**
     * These two are primitives, so they default to false and 0 when not set.
     */
    public boolean isFullText;
    public int contentState;

    /**
     * Null or zero counts as not anonymous, and any positive value counts as anonymous;
     * isReplyVisible reads beCmtShow the same way.
     */
    public boolean isAnonymous() {
        return anonymous != null && anonymous > 0;
    }

    public boolean isReplyVisible() {
        return beCmtShow != null && beCmtShow > 0;
    }

}
