/*
 * Searches users with POST on ApiUrl.UserSearch. Every field is marked @Option and boxed, so any
 * mix of search key, schoolmate type, auth type and paging can be left null.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserSearchDataResponse;
import com.belnevik.danjuan.model.enumtype.SchoolmateType;

public class UserSearchRequest extends ApiRequest<UserSearchDataResponse> {
    @Option
    public String searchKey;

    @Option
    public SchoolmateType type;

    /**
     * authType is a raw Integer, not one of the AuthType enums declared in the auth requests.
     */
    @Option
    public Integer authType;

    @Option
    public Integer pageIndex;

    @Option
    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserSearch.getAbsoluteUrl();
    }
}
