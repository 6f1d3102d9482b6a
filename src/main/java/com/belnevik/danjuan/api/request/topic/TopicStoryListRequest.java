/*
 * Lists the stories under one topic, chosen by topicId and a TopicStoryListType, with a GET to the
 * TopicStoryList endpoint.
 */
package com.belnevik.danjuan.api.request.topic;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.topic.TopicStoryListDataResponse;
import com.belnevik.danjuan.model.enumtype.TopicStoryListType;

public class TopicStoryListRequest extends ApiRequest<TopicStoryListDataResponse> {

    /**
     * 话题ID
     */
    public Long topicId;

    /**
     * 列表类型枚举
     */
    public TopicStoryListType type;

    /**
     * 列表页码
     */
    public Integer pageIndex;

    /**
     * 列表长度
     */
    public Integer pageSize;

    /**
     * 时间戳
     */
    public Long timestamp;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.TopicStoryList.getAbsoluteUrl();
    }
}
