/*
 * Describes a GET request to the ApiUrl.SignRankOfOneUser address, holding a rank type and a user
 * id, and typed to return EarlySignRankOfOneUserDataResponse.
 */
package com.belnevik.danjuan.api.request.earlysign;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.early_sign.EarlySignRankOfOneUserDataResponse;
import com.belnevik.danjuan.model.enumtype.EarlySignRankType;

/**
 * 榜单 单个用户数据
 */
public class EarlySignRankOfOneUserRequest extends ApiRequest<EarlySignRankOfOneUserDataResponse> {

    /**
     * Both fields have no initial value, so they stay null until the caller sets them.
     */
    public EarlySignRankType rankType;  // 榜单类型
    public Long uid;  // 用户id

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.SignRankOfOneUser.getAbsoluteUrl();
    }
}
