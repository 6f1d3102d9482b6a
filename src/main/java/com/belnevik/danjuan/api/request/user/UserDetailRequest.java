/*
 * Fetches one user's profile detail by uid with GET on ApiUrl.UserDetail, parsed into a
 * UserDetailDataResponse.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserDetailDataResponse;

/**
 * 用户资料详情请求
 */
public class UserDetailRequest extends ApiRequest<UserDetailDataResponse> {
    /**
     * uid selects whose detail is fetched. It is boxed, so it stays null until the caller sets it.
     */
    public Long uid;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserDetail.getAbsoluteUrl();
    }


}
