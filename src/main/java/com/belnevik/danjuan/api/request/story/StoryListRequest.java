/*
 * Loads a list of stories of a given type with a GET. The target user, timestamp, page size and
 * school id are all @Option-marked; only type is not.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.story.StoryListDataResponse;

/**
 * Paging here goes by timestamp and page size, and there is no page index field.
 */
public class StoryListRequest extends ApiRequest<StoryListDataResponse> {

    /**
     * 列表类型
     */
    public Integer type;

    /**
     * 目标用户ID
     */
    @Option
    public Long uid;

    /**
     * 时间戳
     */
    @Option
    public Long timestamp;

    /**
     * 列表长度
     */
    @Option
    public Integer pageSize;

    /**
     * 学校ID
     */
    @Option
    public Long schoolId;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.StoryList.getAbsoluteUrl();
    }
}
