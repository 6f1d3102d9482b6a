/*
 * Describes a GET request with no parameters to the ApiUrl.ImToken address, typed to return
 * ImTokenDataResponse.
 */
package com.belnevik.danjuan.api.request.im;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.im.ImTokenDataResponse;

/**
 * im token
 */
public class ImTokenRequest extends ApiRequest<ImTokenDataResponse> {

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    /**
     * The absolute address comes from the ApiUrl.ImToken entry, so changing this endpoint means
     * editing that entry.
     */
    @Override
    public String getUrl() {
        return ApiUrl.ImToken.getAbsoluteUrl();
    }
}
