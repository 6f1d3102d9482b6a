/*
 * Describes a request to the ApiUrl.PixelGameCreateImage address that holds a building id and a
 * string f, typed to return PixelGameCreateImageResponse.
 */
package com.belnevik.danjuan.api.request.pixelgame;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameCreateImageResponse;

/**
 * 生成建筑图片接口
 */
public class PixelGameCreateImageRequest extends ApiRequest<PixelGameCreateImageResponse> {

    public Long id; // 建筑id
    public String f;

    /**
     * Uses ApiRequest's default HTTP method.
     */
    @Override
    public String getUrl() {
        return ApiUrl.PixelGameCreateImage.getAbsoluteUrl();
    }
}
