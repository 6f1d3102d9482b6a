/*
 * Receives a fast-login result: the response headers and data on success, or an error code and
 * message.
 */
package com.belnevik.danjuan.core.business.login;

import com.belnevik.danjuan.api.response.login.FastLoginDataResponse;

import java.util.Map;

/**
 * 快速登录请求接口回调
 */
public interface FastLoginCallback {

    void onSuccess(Map<String, String> headers, FastLoginDataResponse response);

    void onFailure(int code, String msg);

}
