/*
 * Requests address data by GET from the Address URL into AddressDataResponse; its sole field,
 * lastUpdateAt, is marked @ApiRequest.Option, so the request can be built with no values set.
 */
package com.belnevik.danjuan.api.request.common;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.common.AddressDataResponse;

public class AddressRequest extends ApiRequest<AddressDataResponse> {

    @ApiRequest.Option
    public Long lastUpdateAt;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.Address.getAbsoluteUrl();
    }

}
