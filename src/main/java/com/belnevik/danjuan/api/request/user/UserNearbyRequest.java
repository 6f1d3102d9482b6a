/*
 * Queries nearby users with GET on ApiUrl.UserNearby from a longitude and latitude point. Results
 * come one page at a time by pageIndex, with a precision value sent alongside.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserNearbyDataResponse;

public class UserNearbyRequest extends ApiRequest<UserNearbyDataResponse> {
    public Double lng;

    public Double lat;

    public Integer pageIndex;

    /**
     * precision is a boxed Double with no default, so it is null unless set.
     */
    public Double precision;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserNearby.getAbsoluteUrl();
    }


}
