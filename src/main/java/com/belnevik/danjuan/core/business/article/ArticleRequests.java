/*
 * Wraps each article API call in a static method that builds the request object, copies the
 * arguments into its public fields, attaches an ApiCallback that passes success and error straight
 * on to the caller's Callback, starts the request with executeAsync and returns it as a
 * Cancelable. No state is shared between methods; each call makes its own request object, so
 * several calls can be in flight at once and each handle cancels only its own request. The
 * caller's callback may be null, in which case the request still runs and its result is dropped.
 */
package com.belnevik.danjuan.core.business.article;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.request.article.ArticleCommentAddRequest;
import com.belnevik.danjuan.api.request.article.ArticleCommentListRequest;
import com.belnevik.danjuan.api.request.article.ArticleDetailRequest;
import com.belnevik.danjuan.api.request.article.ArticleLightAddRequest;
import com.belnevik.danjuan.api.request.article.ArticleLightCancelRequest;
import com.belnevik.danjuan.api.request.article.ArticleListRequest;
import com.belnevik.danjuan.api.request.article.ArticleRecommendRequest;
import com.belnevik.danjuan.api.request.article.ArticleReplyListRequest;
import com.belnevik.danjuan.api.response.article.ArticleCommentAddResponse;
import com.belnevik.danjuan.api.response.article.ArticleCommentListResponse;
import com.belnevik.danjuan.api.response.article.ArticleDetailResponse;
import com.belnevik.danjuan.api.response.article.ArticleLightAddResponse;
import com.belnevik.danjuan.api.response.article.ArticleLightCancelResponse;
import com.belnevik.danjuan.api.response.article.ArticleListResponse;
import com.belnevik.danjuan.api.response.article.ArticleRecommendResponse;
import com.belnevik.danjuan.api.response.article.ArticleReplyListResponse;
import com.belnevik.danjuan.core.callback.Callback;

/**
 * Has only static methods and no fields, so nothing needs to be set up or torn down before any
 * method is called.
 */
public class ArticleRequests {

    /**
     * Sends the request with no fields set from the caller. The returned handle is the request
     * itself, so the caller can cancel it while it is in flight.
     */
    public static Cancelable fetchRecommendedArticles(final Callback<ArticleRecommendResponse> callback) {
        ArticleRecommendRequest request = new ArticleRecommendRequest();
        request.setCallback(new ApiCallback<ArticleRecommendResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleRecommendResponse> request, ArticleRecommendResponse response) {
                // The callback is optional. A null callback turns the call into fire and forget,
                // and the success and error paths both guard against it.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });
        // The callback is attached before executeAsync, so it is already in place when the request
        // starts.
        request.executeAsync();
        return request;
    }

    /**
     * timestamp and pageSize are boxed types, so null can be passed. They are copied into the
     * request unchanged, with no range check.
     */
    public static Cancelable fetchArticleList(Long timestamp, Integer pageSize, final Callback<ArticleListResponse> callback) {
        ArticleListRequest request = new ArticleListRequest();
        request.timestamp = timestamp;
        request.pageSize = pageSize;
        request.setCallback(new ApiCallback<ArticleListResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleListResponse> request, ArticleListResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });
        request.executeAsync();
        return request;
    }

    /**
     * Sets type to 1 and leaves the paging fields unset. fetchArticleCommentsPage uses type 2 and
     * also sends timestamp and pageSize, so the two methods differ only in those fields.
     */
    public static Cancelable fetchArticleComments(Long articleId, final Callback<ArticleCommentListResponse> callback) {
        ArticleCommentListRequest request = new ArticleCommentListRequest();
        request.aid = articleId;
        request.type = 1;
        request.setCallback(new ApiCallback<ArticleCommentListResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleCommentListResponse> request, ArticleCommentListResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });
        request.executeAsync();
        return request;
    }

    /**
     * pageSize is a primitive int here, unlike the Integer in fetchArticleList and
     * fetchArticleReplies, so the caller cannot pass null for it.
     */
    public static Cancelable fetchArticleCommentsPage(Long articleId, Long timestamp, int pageSize, final Callback<ArticleCommentListResponse> callback) {
        ArticleCommentListRequest request = new ArticleCommentListRequest();
        request.aid = articleId;
        request.type = 2;
        request.timestamp = timestamp;
        request.pageSize = pageSize;
        request.setCallback(new ApiCallback<ArticleCommentListResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleCommentListResponse> request, ArticleCommentListResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });
        request.executeAsync();
        return request;
    }

    /**
     * articleId goes into aid and the text into content. pid and beUid are passed through as
     * given, with no check that they belong to the same article.
     */
    public static Cancelable addArticleComment(Long articleId, String comment, Long pid, Long beUid, final Callback<ArticleCommentAddResponse> callback) {
        ArticleCommentAddRequest request = new ArticleCommentAddRequest();
        request.aid = articleId;
        request.content = comment;
        request.pid = pid;
        request.beUid = beUid;
        request.setCallback(new ApiCallback<ArticleCommentAddResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleCommentAddResponse> request, ArticleCommentAddResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });
        request.executeAsync();
        return request;
    }


    /**
     * The comment id is sent as cid, and timestamp and pageSize page through the replies the same
     * way fetchArticleList pages through articles.
     */
    public static Cancelable fetchArticleReplies(Long commentId, Long timestamp, Integer pageSize, final Callback<ArticleReplyListResponse> callback) {
        //S 1 请求
        ArticleReplyListRequest request = new ArticleReplyListRequest();
        request.cid = commentId;
        request.timestamp = timestamp;
        request.pageSize = pageSize;
        request.setCallback(new ApiCallback<ArticleReplyListResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleReplyListResponse> request, ArticleReplyListResponse response) {
                //S 2 请求成功响应
                if (callback != null) {
                    callback.onSuccess(response);
                }
                //E 2 请求成功响应
            }

            @Override
            public void onError(int errorCode, String desc) {
                //S 3 请求失败响应
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
                //E 3 请求失败响应
            }
        });

        request.executeAsync();
        //E 1 请求
        return request;
    }

    /**
     * 点赞文章
     */
    public static Cancelable likeArticle(Long articleId, final Callback<ArticleLightAddResponse> callback) {
        ArticleLightAddRequest request = new ArticleLightAddRequest();
        // articleId is sent as rid with type 2, the same pair unlikeArticle sends, so a like and
        // its cancel target the same resource.
        request.rid = articleId;
        request.type = 2;
        request.setCallback(new ApiCallback<ArticleLightAddResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleLightAddResponse> request,
                                  ArticleLightAddResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });

        request.executeAsync();
        return request;
    }

    /**
     * 取消点赞
     */
    public static Cancelable unlikeArticle(Long articleId, final Callback<ArticleLightCancelResponse> callback) {
        ArticleLightCancelRequest request = new ArticleLightCancelRequest();
        request.rid = articleId;
        request.type = 2;
        request.setCallback(new ApiCallback<ArticleLightCancelResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleLightCancelResponse> request,
                                  ArticleLightCancelResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });

        request.executeAsync();
        return request;
    }

    /**
     * 文章详情
     */
    public static Cancelable fetchArticleDetail(Long articleId, final Callback<ArticleDetailResponse> callback) {
        ArticleDetailRequest request = new ArticleDetailRequest();
        // The article id goes into the request's id field rather than aid, which the comment
        // requests use.
        request.id = articleId;
        request.setCallback(new ApiCallback<ArticleDetailResponse>() {
            @Override
            public void onSuccess(ApiRequest<ArticleDetailResponse> request, ArticleDetailResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });
        request.executeAsync();
        return request;
    }
}
