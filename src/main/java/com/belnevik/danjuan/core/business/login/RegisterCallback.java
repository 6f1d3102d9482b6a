package com.belnevik.danjuan.core.business.login;

import com.belnevik.danjuan.api.response.user.RegisterDataResponse;

import java.util.Map;

/**
 * 注册请求接口回调
 */
public interface RegisterCallback {

    /**
     * headers holds the response headers captured during the request; the caller reads the token
     * from them.
     */
    void onSuccess(Map<String, String> headers, RegisterDataResponse response);

    void onFailure(int code, String msg);

}
