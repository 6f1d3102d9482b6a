/*
 * Saves an introduction entry made of a type, an icon and a video URL, and expects an
 * IntroductionSaveDataResponse. The HTTP method is the ApiRequest default.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.IntroductionSaveDataResponse;
import com.belnevik.danjuan.model.enumtype.IntroductionType;

public class IntroductionSaveRequest extends ApiRequest<IntroductionSaveDataResponse> {
    public IntroductionType type;
    public String icon;
    public String videoUrl;
    @Option
    public Long id;

    @Override
    public String getUrl() {
        return ApiUrl.IntroductionSave.getAbsoluteUrl();
    }
}
