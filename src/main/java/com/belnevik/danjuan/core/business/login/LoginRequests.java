/*
 * Wraps the login, registration and fast-login API requests so that each reports through a small
 * callback that also receives the response headers, and sends the logout request. Each wrapper
 * creates a fresh empty header map and hands that same map to executeWithHeaders and to the
 * success callback. The callback therefore sees whatever the request put into the map. A null
 * callback is allowed, and the result is then dropped.
 */
package com.belnevik.danjuan.core.business.login;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.login.FastLoginRequest;
import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.api.request.login.LogoutRequest;
import com.belnevik.danjuan.api.request.login.RegisterRequest;
import com.belnevik.danjuan.api.response.login.FastLoginDataResponse;
import com.belnevik.danjuan.api.response.login.LoginDataResponse;
import com.belnevik.danjuan.api.response.user.RegisterDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;

import java.util.HashMap;
import java.util.Map;

public class LoginRequests {

    //开始登录流程
    public static void login(LoginRequest request, final LoginCallback callback) {

        // Created per call, so concurrent logins never share a header map; the anonymous callback
        // captures it, which is why it is final.
        final Map<String, String> headers = new HashMap<>();

        request.setCallback(new ApiCallback<LoginDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<LoginDataResponse> request, LoginDataResponse response) {
                if (null != callback) {
                    callback.onSuccess(headers, response);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != callback) {
                    callback.onFailure(code, msg);
                }
            }
        });

        // Called after setCallback, so the callback is already in place when the request starts.
        request.executeWithHeaders(headers);

    }

    //开始注册流程
    public static void register(RegisterRequest request, final RegisterCallback callback) {

        // Same header-capturing pattern as login, with the registration response type.
        final Map<String, String> headers = new HashMap<>();

        request.setCallback(new ApiCallback<RegisterDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<RegisterDataResponse> request, RegisterDataResponse response) {
                if (null != callback) {
                    callback.onSuccess(headers, response);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != callback) {
                    callback.onFailure(code, msg);
                }
            }
        });

        request.executeWithHeaders(headers);

    }

    //发起快速登录请求
    public static void fastLogin(FastLoginRequest request, final FastLoginCallback callback) {

        // Same header-capturing pattern as login, with the fast-login response type.
        final Map<String, String> headers = new HashMap<>();

        request.setCallback(new ApiCallback<FastLoginDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<FastLoginDataResponse> request, FastLoginDataResponse response) {

                if (null != callback) {
                    callback.onSuccess(headers, response);
                }

            }

            @Override
            public void onError(int code, String msg) {

                if (null != callback) {
                    callback.onFailure(code, msg);
                }

            }

        });

        request.executeWithHeaders(headers);

    }

    //注销登录
    public static void logoutRequest() {
        // Sent asynchronously with no callback set, so its outcome is never reported back; the uid
        // is read at this moment.
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.uid = AccountFacade.getUid();//uid
        logoutRequest.executeAsync();
    }


}
