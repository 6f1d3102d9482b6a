/*
 * Reports an ad load by id with the default POST method; the reply data is parsed as DataResponse.
 */
package com.belnevik.danjuan.api.request.ad;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class AdStatLoadRequest extends ApiRequest<DataResponse> {

    public Long id;

    @Override
    public String getUrl() {
        return ApiUrl.AdStatLoad.getAbsoluteUrl();
    }
}
