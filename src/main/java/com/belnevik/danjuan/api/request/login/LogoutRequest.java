/*
 * Describes a POST logout request to the ApiUrl.Logout address for one user id, typed only to the
 * base DataResponse.
 */
package com.belnevik.danjuan.api.request.login;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * 登陆退出接口
 */

public class LogoutRequest extends ApiRequest<DataResponse> {

    /**
     * uid is a nullable Long and is not checked in this class.
     */
    public Long uid;  // 用户id

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.Logout.getAbsoluteUrl();
    }
}
