/*
 * Changes the setting toward user ruid by POSTing to the StoryUserSetting endpoint. It shares that
 * URL with the GET query request, and the two differ in method and fields.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.enumtype.StoryListSettingUserOps;
import com.belnevik.danjuan.model.enumtype.StoryListSettingUserType;

public class StoryUserSettingUpdateRequest extends ApiRequest<DataResponse> {

    /**
     * 目标用户ID
     */
    public Long ruid;

    /**
     * 状态类型
     */
    public StoryListSettingUserType type;

    /**
     * 操作类型
     */
    @Option
    public StoryListSettingUserOps ops;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.StoryUserSetting.getAbsoluteUrl();
    }
}
