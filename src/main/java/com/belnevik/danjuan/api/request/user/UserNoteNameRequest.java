/*
 * Sets a remark name for the user ruid under a given relation status type. It uses POST on
 * ApiUrl.UserNoteName and gets a plain DataResponse back.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;

public class UserNoteNameRequest extends ApiRequest<DataResponse> {
    public Long ruid;

    /**
     * relaType uses UserRelationStatusType, the same type that the relation check and list
     * requests use.
     */
    public UserRelationStatusType relaType;

    public String remarkName;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserNoteName.getAbsoluteUrl();
    }
}
