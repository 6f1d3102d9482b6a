/*
 * Holds an article record as Serializable public fields: author, comments, tags, counters, texts
 * and a JSON string of videos. getVideoList parses that string with the shared Gson instance into
 * HuyaVideo objects on its first call and keeps the result.
 */
package com.belnevik.danjuan.model.entity;

import com.google.gson.reflect.TypeToken;
import com.belnevik.danjuan.util.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable {
    private static final long serialVersionUID = -4854677529172617642L;

    public Long id;
    public String url;
    public User user;
    public Integer commentCount;
    public List<ArticleComment> comments;
    public Integer lightCount;
    public Boolean lighted;
    public Long createAt;
    public Long updateAt;
    public Long publishAt;
    public Boolean recommend;
    public Integer status;
    public String title;
    public String source;
    public String mainCategory;
    public String subCategory;
    public List<String> tags;
    public String categoryName;
    public String coverImage;
    public String brief;
    public String content;
    public Integer readCount;
    public String videos;
    /**
     * Parsed form of videos, filled lazily; assigning videos later does not refresh it.
     */
    private List<HuyaVideo> mVideoList;

    public List<HuyaVideo> getVideoList() {
        // Parses only while the cache is null, so a null parse result (e.g. videos null) leads to
        // a new parse on every call.
        if (mVideoList == null) {
            mVideoList = GsonUtils.gson.fromJson(videos,
                    new TypeToken<List<HuyaVideo>>() {
                    }.getType());
        }
        return mVideoList;
    }

}
