/*
 * Requests the TopicJoinList endpoint with a GET, paged by timestamp and pageSize, and neither
 * field has a default. The reply is parsed into a TopicJoinListDataResponse.
 */
package com.belnevik.danjuan.api.request.topic;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.topic.TopicJoinListDataResponse;

public class TopicJoinListRequest extends ApiRequest<TopicJoinListDataResponse> {

    public Long timestamp;

    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.TopicJoinList.getAbsoluteUrl();
    }
}
