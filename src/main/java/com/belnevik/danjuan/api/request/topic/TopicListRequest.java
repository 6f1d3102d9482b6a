/*
 * Lists topics of one TopicListType with a GET. It carries both a page index and a timestamp as
 * @Option-marked paging fields alongside pageSize.
 */
package com.belnevik.danjuan.api.request.topic;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.topic.TopicListDataResponse;
import com.belnevik.danjuan.model.enumtype.TopicListType;

public class TopicListRequest extends ApiRequest<TopicListDataResponse>{

    /**
     * 列表类型枚举
     */
    public TopicListType type;

    /**
     * 列表页码
     */
    @Option
    public Integer pageIndex;

    /**
     * 列表长度
     */
    @Option
    public Integer pageSize;

    /**
     * 时间戳
     */
    @Option
    public Long timestamp;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.TopicList.getAbsoluteUrl();
    }
}
