/*
 * Response body with a list of Article objects under articles, plus the inherited timestamp.
 */
package com.belnevik.danjuan.api.response.article;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Article;

import java.util.List;

public class ArticleListResponse extends DataResponse {
    public List<Article> articles;
}
