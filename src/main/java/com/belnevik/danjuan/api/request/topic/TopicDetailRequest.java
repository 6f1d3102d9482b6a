/*
 * Fetches one topic by topicId with a GET to the TopicDetail endpoint and parses the reply as a
 * TopicDetailDataResponse.
 */
package com.belnevik.danjuan.api.request.topic;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.topic.TopicDetailDataResponse;

public class TopicDetailRequest extends ApiRequest<TopicDetailDataResponse> {

    /**
     * 话题ID
     */
    public Long topicId;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.TopicDetail.getAbsoluteUrl();
    }
}
