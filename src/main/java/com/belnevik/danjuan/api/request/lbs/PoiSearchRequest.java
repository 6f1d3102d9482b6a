/*
 * Describes a place search around a point as a GET request. The public fields carry the latitude,
 * longitude, radius and paging values, and the address comes from ApiUrl.PoiSearch, resolved
 * against the current host on each getUrl call.
 */
package com.belnevik.danjuan.api.request.lbs;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.model.entity.PoiSearchResponse;

/**
 * Places near a coordinate within a radius in metres, paged from pageIndex 0.
 */
public class PoiSearchRequest extends ApiRequest<PoiSearchResponse> {

    public Double lat;

    public Double lng;

    public Integer radius;

    public Integer pageIndex;

    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.PoiSearch.getAbsoluteUrl();
    }
}
