/*
 * Reads settings with GET on ApiUrl.UserSetting, the same URL that UserSettingUpdateRequest posts
 * to. The optional ruid is null by default.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserSettingDataResponse;

public class UserSettingRequest extends ApiRequest<UserSettingDataResponse> {

    @Option
    public Long ruid;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserSetting.getAbsoluteUrl();
    }
}
