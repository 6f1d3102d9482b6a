/*
 * Describes a GET request with no parameters to the ApiUrl.SignDetail address, typed to return
 * SignDetailDataResponse.
 */
package com.belnevik.danjuan.api.request.earlysign;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.early_sign.SignDetailDataResponse;

/**
 * 签到详情
 */
public class SignDetailRequest extends ApiRequest<SignDetailDataResponse> {

    /**
     * Sets the method to GET explicitly, while the sign-in and cover requests in this package
     * leave it to ApiRequest.
     */
    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.SignDetail.getAbsoluteUrl();
    }
}
