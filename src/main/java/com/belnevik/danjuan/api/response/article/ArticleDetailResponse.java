/*
 * Response body wrapping one Article, with the timestamp inherited from DataResponse.
 */
package com.belnevik.danjuan.api.response.article;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Article;

public class ArticleDetailResponse extends DataResponse {
    public Article article;
}
