/*
 * Asks ApiUrl.UserRelationInfoChange, via GET, for relation info of one relaType. The reply is
 * parsed as the same UserRelaListDataResponse that the full relation list uses.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserRelaListDataResponse;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;

public class UserRelationInfoChangeRequest extends ApiRequest<UserRelaListDataResponse> {
    public UserRelationStatusType relaType;
    @Option
    public Long queryTimestamp;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserRelationInfoChange.getAbsoluteUrl();
    }
}
