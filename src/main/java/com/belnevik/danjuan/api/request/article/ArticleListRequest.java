/*
 * Requests the article list by GET from the ArticleList URL; unlike the comment and reply list
 * requests, timestamp and pageSize here carry no @ApiRequest.Option mark.
 */
package com.belnevik.danjuan.api.request.article;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.article.ArticleListResponse;

public class ArticleListRequest extends ApiRequest<ArticleListResponse> {

    public Long timestamp;
    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.ArticleList.getAbsoluteUrl();
    }

}
