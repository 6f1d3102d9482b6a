/*
 * Response body holding a list of ArticleComment objects in comments, plus the inherited
 * DataResponse timestamp.
 */
package com.belnevik.danjuan.api.response.article;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.ArticleComment;

import java.util.List;

public class ArticleCommentListResponse extends DataResponse {
    public List<ArticleComment> comments;
}
