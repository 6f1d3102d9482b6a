/*
 * Calls ApiUrl.CheckAuth with no fields of its own, using the inherited HTTP method, and expects a
 * UserAuthCheckDataResponse.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserAuthCheckDataResponse;

public class UserAuthCheckRequest extends ApiRequest<UserAuthCheckDataResponse> {
    @Override
    public String getUrl() {
        return ApiUrl.CheckAuth.getAbsoluteUrl();
    }
}
