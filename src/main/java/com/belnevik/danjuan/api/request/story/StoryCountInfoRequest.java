/*
 * Requests count information for the user whose id is in uid. It is sent as a GET to the
 * StoryCountInfo endpoint and parsed into a StoryCountInfoDataResponse.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.story.StoryCountInfoDataResponse;

public class StoryCountInfoRequest extends ApiRequest<StoryCountInfoDataResponse> {

    /**
     * 用户ID
     */
    public Long uid;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.StoryCountInfo.getAbsoluteUrl();
    }
}
