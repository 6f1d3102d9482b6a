/*
 * Posts a type and an rid to the ArticleLightAdd URL, typed as ArticleLightAddResponse; it carries
 * the same two fields as ArticleLightCancelRequest, which posts to its own URL.
 */
package com.belnevik.danjuan.api.request.article;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.article.ArticleLightAddResponse;

public class ArticleLightAddRequest extends ApiRequest<ArticleLightAddResponse> {

    public Integer type;
    public Long rid;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.ArticleLightAdd.getAbsoluteUrl();
    }

}
