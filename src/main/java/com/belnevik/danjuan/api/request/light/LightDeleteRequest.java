/*
 * Describes a POST request to the ApiUrl.LightDelete address with the same rid and type fields as
 * LightAddRequest, typed only to the base DataResponse.
 */
package com.belnevik.danjuan.api.request.light;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * 取消点亮
 */
public class LightDeleteRequest extends ApiRequest<DataResponse> {

    /**
     * No response data is expected here beyond what DataResponse itself holds, unlike the
     * LightDataResponse of LightAddRequest.
     */
    public Long rid;
    public  Integer type;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.LightDelete.getAbsoluteUrl();
    }
}
