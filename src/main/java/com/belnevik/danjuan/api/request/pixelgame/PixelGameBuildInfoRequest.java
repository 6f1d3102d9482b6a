/*
 * Describes a GET request to the ApiUrl.PixelGameBuildInfo address for one building chosen by id,
 * typed to return PixelGameBuildInfoResponse.
 */
package com.belnevik.danjuan.api.request.pixelgame;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameBuildInfoResponse;

/**
 * 像素建筑详情
 */
public class PixelGameBuildInfoRequest extends ApiRequest<PixelGameBuildInfoResponse> {

    /**
     * id is a nullable Long and is not validated in this class.
     */
    public Long id;  // 建筑id

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.PixelGameBuildInfo.getAbsoluteUrl();
    }
}
