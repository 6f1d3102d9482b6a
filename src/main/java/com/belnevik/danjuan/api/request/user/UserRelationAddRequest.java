/*
 * Posts a relation operation on user ruid to ApiUrl.UserRelationAdd, with relaType picking the
 * operation. The isRelaExt flag is sent next to the three relaExt fields.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.enumtype.RelationExtType;
import com.belnevik.danjuan.model.enumtype.UserRelationOpType;

public class UserRelationAddRequest extends ApiRequest<DataResponse> {

    public Long ruid;

    public Boolean isRelaExt;

    @Option
    public String relaExtMessage;

    @Option
    public String relaExtText;

    @Option
    public RelationExtType relaExtType;

    public UserRelationOpType relaType;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserRelationAdd.getAbsoluteUrl();
    }
}
