/*
 * Requests ArticleReplyListResponse data by GET for the given cid, with timestamp and pageSize
 * marked @ApiRequest.Option; getUrl returns ApiUrl.ArticleReply rather than a constant ending in
 * List.
 */
package com.belnevik.danjuan.api.request.article;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.article.ArticleReplyListResponse;

public class ArticleReplyListRequest extends ApiRequest<ArticleReplyListResponse> {

    public Long cid;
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
        return ApiUrl.ArticleReply.getAbsoluteUrl();
    }

}
