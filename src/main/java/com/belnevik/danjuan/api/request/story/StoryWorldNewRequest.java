/*
 * Queries the StoryWorldNew endpoint by GET with a single timeStamp field, which has a capital S
 * unlike the timestamp fields elsewhere. The reply is a StoryWorldNewDataResponse.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.story.StoryWorldNewDataResponse;

public class StoryWorldNewRequest extends ApiRequest<StoryWorldNewDataResponse> {

    /**
     * 时间戳
     */
    public Long timeStamp;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.StoryWorldNew.getAbsoluteUrl();
    }
}
