/*
 * Requests an article's comment list by GET from the ArticleCommentList URL, typed as
 * ArticleCommentListResponse and selected by the type and aid fields.
 */
package com.belnevik.danjuan.api.request.article;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.article.ArticleCommentListResponse;

public class ArticleCommentListRequest extends ApiRequest<ArticleCommentListResponse> {

    public Integer type;

    public Long aid;

    @ApiRequest.Option
    public Long timestamp;

    @ApiRequest.Option
    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.ArticleCommentList.getAbsoluteUrl();
    }

}
