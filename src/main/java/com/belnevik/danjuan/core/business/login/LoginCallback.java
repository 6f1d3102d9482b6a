/*
 * Receives a login result: the response headers and data on success, or an error code and message.
 */
package com.belnevik.danjuan.core.business.login;

import com.belnevik.danjuan.api.response.login.LoginDataResponse;

import java.util.Map;

/**
 * 登录请求接口回调
 */
public interface LoginCallback {

    void onSuccess(Map<String, String> headers, LoginDataResponse response);

    void onFailure(int code, String msg);

}
