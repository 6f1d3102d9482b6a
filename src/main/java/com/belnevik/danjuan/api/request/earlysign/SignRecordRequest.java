/*
 * Describes a GET request to the ApiUrl.SignQuery address, bounded by a start time and an end
 * time, and typed to return SignRecordDataResponse.
 */
package com.belnevik.danjuan.api.request.earlysign;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.early_sign.SignRecordDataResponse;

/**
 * 签到记录
 */
public class SignRecordRequest extends ApiRequest<SignRecordDataResponse> {

    /**
     * Neither the units nor the order of startTime and endTime are checked here, and both stay
     * null unless set.
     */
    public Long startTime;
    public Long endTime;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.SignQuery.getAbsoluteUrl();
    }
}
