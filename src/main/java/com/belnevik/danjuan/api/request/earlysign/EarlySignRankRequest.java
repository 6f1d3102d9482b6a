/*
 * Describes a GET request to the ApiUrl.SignRank address for one page of a sign-in rank list,
 * typed to return EarlySignRankDataResponse.
 */
package com.belnevik.danjuan.api.request.earlysign;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.early_sign.EarlySignRankDataResponse;
import com.belnevik.danjuan.model.enumtype.EarlySignRankType;

/**
 * 签到榜单
 */
public class EarlySignRankRequest extends ApiRequest<EarlySignRankDataResponse> {

    public EarlySignRankType rankType;
    /**
     * pageIndex and pageSize are boxed Integers with no defaults, so they stay null unless the
     * caller sets them.
     */
    public Integer pageIndex;
    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.SignRank.getAbsoluteUrl();
    }
}
