/*
 * Checks the relation with user ruid for a given UserRelationStatusType. It uses POST on
 * ApiUrl.UserRelationCheck and returns a UserRelationCheckDataResponse.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserRelationCheckDataResponse;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;

public class UserRelationCheckRequest extends ApiRequest<UserRelationCheckDataResponse> {
    public Long ruid;

    public UserRelationStatusType relaType;

    @Override
    public HttpMethod getHttpMethod() {
        // This request uses POST, while the relation list and info-change requests use GET.
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserRelationCheck.getAbsoluteUrl();
    }
}
