/*
 * Updates notification and visibility toggles with POST on ApiUrl.UserSetting, the URL the
 * settings read uses with GET. It gets back the same UserSettingDataResponse as the read.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserSettingDataResponse;

public class UserSettingUpdateRequest extends ApiRequest<UserSettingDataResponse> {

    /**
     * Each flag is an optional boxed Boolean, so null stays distinct from false for every toggle.
     */
    @Option
    public Boolean enableSoundNotify;
    @Option
    public Boolean enableShakeNotify;
    @Option
    public Boolean enableNotify;
    @Option
    public Boolean enableVideoRequired;
    @Option
    public Boolean enableFindMeByNearby;
    @Option
    public Boolean enableFindMeByNickname;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserSetting.getAbsoluteUrl();
    }
}
