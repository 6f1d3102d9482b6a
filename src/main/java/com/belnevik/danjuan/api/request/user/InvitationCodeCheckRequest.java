/*
 * Asks the server about the single invitation code held in activeCode, using GET on
 * ApiUrl.InvitationCodeCheck. The reply is a plain DataResponse.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class InvitationCodeCheckRequest extends ApiRequest<DataResponse> {
    public String activeCode;
    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.InvitationCodeCheck.getAbsoluteUrl();
    }
}
