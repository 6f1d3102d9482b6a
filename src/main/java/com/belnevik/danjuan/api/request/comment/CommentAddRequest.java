/*
 * Posts a new comment to the CommentAdd URL and expects a CommentDataResponse; type and rid name
 * the content being commented on, as the field notes say.
 */
package com.belnevik.danjuan.api.request.comment;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.comment.CommentDataResponse;

public class CommentAddRequest extends ApiRequest<CommentDataResponse> {

    /**
     * 内容的类型
     */
    public Integer type;

    /**
     * 内容的id
     */
    public Long rid;

    /**
     * 被评论的id
     */
    @ApiRequest.Option
    public Long pid;

    /**
     * 被回复评论者的id
     */
    @ApiRequest.Option
    public Long beUserId;

    /**
     * 评论内容
     */
    public String content;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.CommentAdd.getAbsoluteUrl();
    }

}
