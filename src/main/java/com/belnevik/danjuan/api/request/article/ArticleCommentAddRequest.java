/*
 * Sends a request that adds a comment to an article, typed as ArticleCommentAddResponse; it does
 * not override getHttpMethod, so ApiRequest's default method applies.
 */
package com.belnevik.danjuan.api.request.article;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.article.ArticleCommentAddResponse;

public class ArticleCommentAddRequest extends ApiRequest<ArticleCommentAddResponse> {

    public Long aid;
    public String content;

    @ApiRequest.Option
    public Long pid;
    public Long beUid;

    @Override
    public String getUrl() {
        return ApiUrl.ArticleCommentAdd.getAbsoluteUrl();
    }

}
