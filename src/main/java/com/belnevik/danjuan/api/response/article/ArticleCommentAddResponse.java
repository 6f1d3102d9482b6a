/*
 * Response body returning a single ArticleComment, alongside the timestamp inherited from
 * DataResponse.
 */
package com.belnevik.danjuan.api.response.article;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.ArticleComment;

public class ArticleCommentAddResponse extends DataResponse {
    public ArticleComment comment;
}
