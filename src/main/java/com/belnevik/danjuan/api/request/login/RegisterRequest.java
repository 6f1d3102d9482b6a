/*
 * Describes a POST registration request to the ApiUrl.Register address, typed to return
 * RegisterDataResponse. It can be built only from a LoginRequest, whose credentials and device
 * details it copies. Profile fields such as nickname, avatar, sex, birthday, active code and
 * school are not touched by the constructor and are left for the caller to fill in before the
 * request is used.
 */
package com.belnevik.danjuan.api.request.login;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.user.RegisterDataResponse;
import com.belnevik.danjuan.model.enumtype.DeviceType;
import com.belnevik.danjuan.model.enumtype.LoginType;
import com.belnevik.danjuan.model.enumtype.SexType;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DeviceUtils;

public class RegisterRequest extends ApiRequest<RegisterDataResponse> {
    public String token;
    public String tokenId;
    public String appId;
    public String mac;
    public String ip;
    public String imei;
    public String deviceInfo;
    /**
     * Field initializers run before the constructor body, and the constructor always assigns type
     * and deviceType from the LoginRequest, so these two defaults never survive construction.
     */
    public LoginType type = LoginType.NONE;
    public DeviceType deviceType = DeviceType.ANDROID;

    public String nickname;  // 昵称
    public String avatar;  // 头像
    /**
     * sex is not copied from the login, so it stays SexType.NONE unless the caller sets it.
     */
    public SexType sex = SexType.NONE;  // 性别
    public Long birthday;  // 生日
    public String activeCode;
    /**
     * activeCodeFlag, grade and uclass carry the ApiRequest.Option annotation, and no other field
     * in this class does.
     */
    @ApiRequest.Option
    public Integer activeCodeFlag;
    public String school;  // 学校
    public Long schoolId;  // 学校id
    @ApiRequest.Option
    public String grade;  // 年级
    @ApiRequest.Option
    public String uclass;  // 班级

    /**
     * This is the only constructor, so a LoginRequest is required, and passing null throws
     * NullPointerException at the first field read.
     */
    public RegisterRequest(LoginRequest loginRequest) {
        this.type = loginRequest.type;
        this.token = loginRequest.token;
        this.appId = loginRequest.appId;
        this.deviceType = loginRequest.deviceType;
        this.tokenId=loginRequest.tokenId;

        // LoginRequest has no imei field, so the value is read from the device through
        // DeviceUtils, using the context held by AppContextHolder.
        this.imei = DeviceUtils.getDeviceIdOrEmpty(AppContextHolder.getContext());
        this.mac = loginRequest.mac;
        this.ip = loginRequest.ip;
        this.deviceInfo = loginRequest.deviceInfo;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.Register.getAbsoluteUrl();
    }

}
