/*
 * Receives the result of one login attempt: a filled LoginRequest, an error message, or a cancel.
 */
package com.belnevik.danjuan.core.business.platform.login;

import com.belnevik.danjuan.api.request.login.LoginRequest;

public interface LoginListener {

    void onLoginSuccess(LoginRequest request);

    void onLoginError(String error);

    void onCancel();

}
