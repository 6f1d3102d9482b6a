/*
 * Reads a configuration by GET from the Config URL into InformConfigDataResponse, with the caller
 * choosing which one through the id enum; FunctionConfigRequest uses the same URL with id locked.
 */
package com.belnevik.danjuan.api.request.common;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.common.InformConfigDataResponse;
import com.belnevik.danjuan.model.enumtype.InformConfigType;

public class InformConfigRequest extends ApiRequest<InformConfigDataResponse> {

    public InformConfigType id;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.Config.getAbsoluteUrl();
    }

}
