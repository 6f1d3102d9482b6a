/*
 * Requests the ad list with a GET call; the public fields category and total are sent as
 * parameters, and the reply data is parsed as AdListResponse.
 */
package com.belnevik.danjuan.api.request.ad;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.ad.AdListResponse;

public class AdListRequest extends ApiRequest<AdListResponse> {

    public int category;
    public int total;

    @Override
    public String getUrl() {
        return ApiUrl.AdList.getAbsoluteUrl();
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }
}
