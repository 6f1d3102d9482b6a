/*
 * Posts a story with its type, school, text, optional topic and media, place fields, visibility
 * settings and display flags. It receives a StoryDetailDataResponse.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.model.enumtype.StoryVisibleType;

import java.util.List;

public class WriteStoryRequest extends ApiRequest<StoryDetailDataResponse> {

    public StoryType type;

    public Long schoolId;

    public String content;

    @Option
    public Long topicId;

    @Option
    public List<String> images;

    @Option
    public List<String> videosImg;

    @Option
    public String videos;

    @Option
    public String linkUrl;

    public String poi;

    public String address;

    public Double lat;

    public Double lng;

    /**
     * cityId is an Integer here, while the school requests hold region ids as Long.
     */
    public Integer cityId;

    public String cityName;

    public StoryVisibleType authorityType;

    public String authorityValues;

    @Option
    public Integer showStatus;

    public Integer anonymous;

    public Integer beCmtShow;

    @Option
    public Integer subType;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.WriteStory.getAbsoluteUrl();
    }
}
