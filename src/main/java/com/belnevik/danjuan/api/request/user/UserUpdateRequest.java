/*
 * Posts profile edits to ApiUrl.UserUpdate and expects a UserUpdateDataResponse. Every field is
 * optional and boxed, so a caller can set only some attributes and leave the rest null.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.UserUpdateDataResponse;
import com.belnevik.danjuan.model.enumtype.SexType;

public class UserUpdateRequest extends ApiRequest<UserUpdateDataResponse> {
    @Option
    public String avatar;
    @Option
    public String nickname;
    @Option
    public SexType sex;
    @Option
    public Long birthday;
    @Option
    public String grade;
    @Option
    public String uclass;
    /**
     * schoolId is numeric, while grade and uclass are plain strings.
     */
    @Option
    public Long schoolId;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.UserUpdate.getAbsoluteUrl();
    }
}
