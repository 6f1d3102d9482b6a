/*
 * Requests the invitation-code list with GET on ApiUrl.InvitationCodeList and parses the reply as
 * an InvitationCodeDataResponse. It declares no fields of its own.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.InvitationCodeDataResponse;

public class InvitationCodeListRequest extends ApiRequest<InvitationCodeDataResponse> {
    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.InvitationCodeList.getAbsoluteUrl();
    }
}
