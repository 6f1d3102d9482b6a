/*
 * Fetches user info from a full URL handed to the constructor, which getUrl returns as-is instead
 * of building one from ApiUrl; a null url passed in is returned unchanged.
 */
package com.belnevik.danjuan.api.request.common;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.common.QRCodeUserInfoDataResponse;

public class QRCodeUserInfoRequest extends ApiRequest<QRCodeUserInfoDataResponse> {

    /**
     * 完整请求地址，不作为参数发送
     */
    @ApiRequest.Exclude
    private String url;

    public QRCodeUserInfoRequest(String url) {
        this.url = url;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return url;
    }

}
