/*
 * Describes a GET request with no parameters to the ApiUrl.PixelGameBoardDefault address, typed to
 * return PixelGameBoardDefaultResponse.
 */
package com.belnevik.danjuan.api.request.pixelgame;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameBoardDefaultResponse;

/**
 * 获取默认画板配置
 */
public class PixelGameBoardDefaultRequest extends ApiRequest<PixelGameBoardDefaultResponse> {

    /**
     * No fields are declared, so every instance of this request holds the same content.
     */
    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.PixelGameBoardDefault.getAbsoluteUrl();
    }
}
