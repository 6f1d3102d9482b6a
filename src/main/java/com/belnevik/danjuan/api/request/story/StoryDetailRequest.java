/*
 * Fetches a single story by storyId with a GET. It returns the same StoryDetailDataResponse type
 * that WriteStoryRequest receives after posting.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;

public class StoryDetailRequest extends ApiRequest<StoryDetailDataResponse> {

    /**
     * 段子ID
     */
    public Long storyId;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.StoryDetail.getAbsoluteUrl();
    }
}
