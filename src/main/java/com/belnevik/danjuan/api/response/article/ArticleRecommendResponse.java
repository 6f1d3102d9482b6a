/*
 * Same shape as ArticleListResponse: an articles list of Article plus the inherited timestamp.
 */
package com.belnevik.danjuan.api.response.article;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Article;

import java.util.List;

public class ArticleRecommendResponse extends DataResponse {
    public List<Article> articles;
}
