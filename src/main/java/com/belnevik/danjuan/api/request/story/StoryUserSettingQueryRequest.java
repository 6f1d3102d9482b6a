/*
 * Reads the setting toward user ruid with a GET to the StoryUserSetting endpoint, the same URL the
 * update request POSTs to. The reply is a SettingUserDataResponse.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.story.SettingUserDataResponse;

public class StoryUserSettingQueryRequest extends ApiRequest<SettingUserDataResponse> {

    /**
     * 目标用户ID
     */
    public Long ruid;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.StoryUserSetting.getAbsoluteUrl();
    }
}
