/*
 * Sends feedback to the Feedback URL without overriding getHttpMethod, so ApiRequest's default
 * method applies; imgUrls and deviceInfo are marked optional, while type and content are not.
 */
package com.belnevik.danjuan.api.request.common;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class FeedbackRequest extends ApiRequest<DataResponse> {

    /**
     * 反馈类型
     */
    public Integer type;

    /**
     * 内容
     */
    public String content;

    /**
     * 照片url
     */
    @ApiRequest.Option
    public String imgUrls;

    /**
     * 设备信息
     */
    @ApiRequest.Option
    public String deviceInfo;

    @Override
    public String getUrl() {
        return ApiUrl.Feedback.getAbsoluteUrl();
    }

}
