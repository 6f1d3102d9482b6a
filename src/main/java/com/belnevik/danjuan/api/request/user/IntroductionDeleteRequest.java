/*
 * Request to delete the introduction of the given type. It targets ApiUrl.IntroductionDelete,
 * keeps the HTTP method inherited from ApiRequest, and parses the reply as a plain DataResponse.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.enumtype.IntroductionType;

public class IntroductionDeleteRequest extends ApiRequest<DataResponse> {
    public IntroductionType type;

    @Override
    public String getUrl() {
        return ApiUrl.IntroductionDelete.getAbsoluteUrl();
    }
}
