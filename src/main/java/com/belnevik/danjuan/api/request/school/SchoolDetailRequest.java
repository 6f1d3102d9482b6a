/*
 * Fetches one school's details by id with a GET to the SchoolDetail endpoint. The result is typed
 * as SchoolDetailDataResponse, the same response type the add request uses.
 */
package com.belnevik.danjuan.api.request.school;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.school.SchoolDetailDataResponse;

public class SchoolDetailRequest extends ApiRequest<SchoolDetailDataResponse> {

    /**
     * 学校ID
     */
    public Long id;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.SchoolDetail.getAbsoluteUrl();
    }
}
