/*
 * Pages through used invitation codes with GET on ApiUrl.InvitationCodeUsed. It shares
 * InvitationCodeDataResponse with the invitation-code list request.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.InvitationCodeDataResponse;

public class InvitationCodeUsedRequest extends ApiRequest<InvitationCodeDataResponse> {
    /**
     * Both paging values start null and have no defaults, so callers set them for each page.
     */
    public Integer pageIndex;
    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.InvitationCodeUsed.getAbsoluteUrl();
    }
}
