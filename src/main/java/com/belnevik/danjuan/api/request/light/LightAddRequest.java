/*
 * Describes a POST request to the ApiUrl.LightAdd address that names a target by rid and type,
 * typed to return LightDataResponse.
 */
package com.belnevik.danjuan.api.request.light;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.light.LightDataResponse;

/**
 * 点亮
 */
public class LightAddRequest extends ApiRequest<LightDataResponse> {

    public Long rid;

    /**
     * type is a raw Integer and not an enum, so this class does not restrict its values.
     */
    public Integer type;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.LightAdd.getAbsoluteUrl();
    }
}
