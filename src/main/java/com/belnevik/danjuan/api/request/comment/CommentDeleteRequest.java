/*
 * Posts the id of a comment to the CommentDelete URL; the reply is typed only as the shared
 * DataResponse rather than a dedicated response class.
 */
package com.belnevik.danjuan.api.request.comment;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class CommentDeleteRequest extends ApiRequest<DataResponse> {

    /**
     * 评论ID
     */
    public Long id;


    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.CommentDelete.getAbsoluteUrl();
    }

}
