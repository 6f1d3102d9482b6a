/*
 * Asks for schools near a latitude and longitude point, one page at a time, through a GET to the
 * SchoolNearby endpoint.
 */
package com.belnevik.danjuan.api.request.school;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.school.SchoolNearbyDataResponse;

/**
 * Neither paging field has a default here, unlike the search request's pageSize of 20, so both
 * stay null unless they are set.
 */
public class SchoolNearbyRequest extends ApiRequest<SchoolNearbyDataResponse> {

    /**
     * 纬度
     */
    public Double lat;

    /**
     * 经度
     */
    public Double lng;

    /**
     * 列表页数
     */
    public Integer pageIndex;

    /**
     * 每页长度
     */
    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.SchoolNearby.getAbsoluteUrl();
    }
}
