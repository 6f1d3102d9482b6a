/*
 * Fetches introductions with GET on ApiUrl.IntroductionList, parsed into an
 * IntroductionListDataResponse, using a user id and an introduction type as its values.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.IntroductionListDataResponse;
import com.belnevik.danjuan.model.enumtype.IntroductionType;

public class IntroductionListRequest extends ApiRequest<IntroductionListDataResponse> {
    /**
     * uid and type are boxed, so either can be left null by the caller.
     */
    public Long uid;
    public IntroductionType type;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.IntroductionList.getAbsoluteUrl();
    }
}
