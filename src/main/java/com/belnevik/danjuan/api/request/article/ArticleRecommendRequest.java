/*
 * Requests data by GET from the ArticleRecommend URL, typed as ArticleRecommendResponse; it
 * declares no fields, so only the URL and method set it apart from the other requests.
 */
package com.belnevik.danjuan.api.request.article;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.article.ArticleRecommendResponse;

public class ArticleRecommendRequest extends ApiRequest<ArticleRecommendResponse> {

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.ArticleRecommend.getAbsoluteUrl();
    }

}
