/*
 * Describes a POST request with no parameters to the ApiUrl.FastLogin address, typed to return
 * FastLoginDataResponse.
 */
package com.belnevik.danjuan.api.request.login;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.login.FastLoginDataResponse;

/**
 * 快速登录接口
 */

public class FastLoginRequest extends ApiRequest<FastLoginDataResponse> {

    /**
     * The class declares no fields of its own, so it holds nothing specific to the request beyond
     * what ApiRequest provides.
     */
    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.FastLogin.getAbsoluteUrl();
    }
}
