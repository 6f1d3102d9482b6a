/*
 * Reads the function-switch configuration by GET from the shared Config URL. Unlike
 * InformConfigRequest, which uses the same URL, id is final and fixed to
 * CONFIG_TYPE_FUNCTION_SWITCH, so callers cannot pick another config type.
 */
package com.belnevik.danjuan.api.request.common;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.common.FunctionConfigDataResponse;
import com.belnevik.danjuan.model.enumtype.InformConfigType;

public class FunctionConfigRequest extends ApiRequest<FunctionConfigDataResponse> {
    public final InformConfigType id = InformConfigType.CONFIG_TYPE_FUNCTION_SWITCH;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.Config.getAbsoluteUrl();
    }

}
