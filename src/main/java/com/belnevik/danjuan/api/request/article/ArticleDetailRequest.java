/*
 * Requests one article by GET from the ArticleDetail URL, picking it by the id field and typing
 * the reply as ArticleDetailResponse.
 */
package com.belnevik.danjuan.api.request.article;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.article.ArticleDetailResponse;

public class ArticleDetailRequest extends ApiRequest<ArticleDetailResponse> {

    public Long id;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.ArticleDetail.getAbsoluteUrl();
    }

}
