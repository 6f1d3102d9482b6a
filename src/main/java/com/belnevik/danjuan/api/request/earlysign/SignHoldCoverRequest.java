/*
 * Describes a request to the ApiUrl.SignHoldCover address that holds an image string and a
 * signature string, typed to return SignHoldCoverDataResponse.
 */
package com.belnevik.danjuan.api.request.earlysign;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.early_sign.SignHoldCoverDataResponse;

/**
 * 生成签到封面
 */
public class SignHoldCoverRequest extends ApiRequest<SignHoldCoverDataResponse> {

    public String image;
    public String signature;

    /**
     * Uses ApiRequest's default HTTP method.
     */
    @Override
    public String getUrl() {
        return ApiUrl.SignHoldCover.getAbsoluteUrl();
    }
}
