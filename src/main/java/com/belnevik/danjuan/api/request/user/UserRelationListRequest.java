/*
 * Lists relations of one relaType with GET on ApiUrl.UserRelationList. Results are paged by
 * pageIndex and pageSize, optionally with a queryTimestamp.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserRelaListDataResponse;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;

public class UserRelationListRequest extends ApiRequest<UserRelaListDataResponse> {

    public UserRelationStatusType relaType;
    @Option
    public Integer pageIndex;
    /**
     * pageSize is the only field with a preset value, 20. pageIndex and queryTimestamp stay null
     * until set.
     */
    @Option
    public Integer pageSize = 20;

    @Option
    public Long queryTimestamp;


    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserRelationList.getAbsoluteUrl();
    }
}
