/*
 * Pages through the users tied to one StoryListSettingUserType via a GET, and answers with a
 * UserRelaListDataResponse.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserRelaListDataResponse;
import com.belnevik.danjuan.model.enumtype.StoryListSettingUserType;

public class StoryListSettingUserRequest extends ApiRequest<UserRelaListDataResponse> {

    /**
     * 状态列表类型
     */
    public StoryListSettingUserType type;

    /**
     * 列表页标
     */
    @Option
    public Integer pageIndex;

    /**
     * 列表长度
     */
    @Option
    public Integer pageSize = 20;


    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.StoryListSettingUser.getAbsoluteUrl();
    }
}
