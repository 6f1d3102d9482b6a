/*
 * Describes a POST login request to the ApiUrl.Login address, typed to return LoginDataResponse,
 * holding the login type, device type, token pair, app id and device details.
 */
package com.belnevik.danjuan.api.request.login;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.login.LoginDataResponse;
import com.belnevik.danjuan.model.enumtype.DeviceType;
import com.belnevik.danjuan.model.enumtype.LoginType;

public class LoginRequest extends ApiRequest<LoginDataResponse> {

    /**
     * Defaults are LoginType.NONE and DeviceType.ANDROID, and the RegisterRequest constructor
     * copies the values held here, so a login that leads to registration carries them over.
     */
    public LoginType type = LoginType.NONE;
    public DeviceType deviceType = DeviceType.ANDROID;
    public String token;
    public String tokenId;
    public String appId;

    public String mac;
    public String ip;
    public String deviceInfo;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.Login.getAbsoluteUrl();
    }

}
