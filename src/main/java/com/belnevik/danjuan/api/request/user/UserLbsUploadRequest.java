/*
 * Uploads a position as a longitude and latitude pair with POST on ApiUrl.UserLbsUpload. The reply
 * is read only as a plain DataResponse.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class UserLbsUploadRequest extends ApiRequest<DataResponse> {
    public Double lng;
    public Double lat;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserLbsUpload.getAbsoluteUrl();
    }
}
