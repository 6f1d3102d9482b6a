/*
 * Creates a topic from a title, a content text and a number of days until it expires. The request
 * is POSTed to the TopicAdd endpoint and returns a TopicAddDataResponse.
 */
package com.belnevik.danjuan.api.request.topic;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.topic.TopicAddDataResponse;

public class TopicAddRequest extends ApiRequest<TopicAddDataResponse> {

    /**
     * 话题标题
     */
    public String title;

    /**
     * 到期天数
     */
    public Integer expireDays;

    /**
     * 话题内容
     */
    public String content;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.TopicAdd.getAbsoluteUrl();
    }
}
