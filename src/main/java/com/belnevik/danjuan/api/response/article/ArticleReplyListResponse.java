/*
 * Holds replies as a list of ArticleComment under comments, plus the inherited timestamp.
 */
package com.belnevik.danjuan.api.response.article;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.ArticleComment;

import java.util.List;

public class ArticleReplyListResponse extends DataResponse{
    public List<ArticleComment> comments;
}
