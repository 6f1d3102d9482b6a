/*
 * Posts a type and an rid to the ArticleLightCancel URL, typed as ArticleLightCancelResponse; its
 * fields match ArticleLightAddRequest, so one pair of values can be sent to either endpoint.
 */
package com.belnevik.danjuan.api.request.article;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.article.ArticleLightCancelResponse;

public class ArticleLightCancelRequest extends ApiRequest<ArticleLightCancelResponse> {

    public Integer type;
    public Long rid;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.ArticleLightCancel.getAbsoluteUrl();
    }

}
