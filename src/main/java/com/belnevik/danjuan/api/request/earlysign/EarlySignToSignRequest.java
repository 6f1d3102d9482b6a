/*
 * Describes the sign-in call to the ApiUrl.ToSign address, typed to return EarlySignDataResponse.
 */
package com.belnevik.danjuan.api.request.earlysign;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.early_sign.EarlySignDataResponse;

/**
 * 签到接口
 */
public class EarlySignToSignRequest extends ApiRequest<EarlySignDataResponse> {

    /**
     * getHttpMethod is not overridden, so the method is whatever ApiRequest defaults to.
     */
    @Override
    public String getUrl() {
        return ApiUrl.ToSign.getAbsoluteUrl();
    }
}
