/*
 * Runs QQ login through the shared Tencent instance and acts as its own IUiListener. SDK results
 * arrive in onComplete, onError or onCancel and are passed to the listener stored by the last
 * login call. The hosting activity must forward its result to onActivityResult, which hands the
 * intent to Tencent.handleResultData so those callbacks fire.
 */
package com.belnevik.danjuan.core.business.platform.login;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.core.business.platform.sdk.QqSdkProvider;
import com.belnevik.danjuan.model.enumtype.LoginType;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginPlatform implements IUiListener, LoginPlatform {

    private LoginListener listener;

    @Override
    public void login(Activity activity, LoginListener listener) {
        this.listener = listener;
        // If SSO login is not supported, the error is reported and no login starts; the listener
        // stays stored anyway.
        boolean isQQInstalled = QqSdkProvider.getTencent(activity).isSupportSSOLogin(activity);
        if (!isQQInstalled) {
            if (listener != null) {
                listener.onLoginError("没有安装QQ，无法登陆");
            }
            return;
        }
        // Passing this as the IUiListener routes the SDK's answer back into the methods below.
        QqSdkProvider.getTencent(activity).login(activity, "get_simple_userinfo", this);
    }

    @Override
    public void onComplete(Object o) {
        if (o == null) {
            if (listener != null) {
                listener.onLoginError("response null");
            }
            return;
        }
        // A response that is not already a JSONObject is parsed from its string form. If parsing
        // fails, jsonResponse stays null, optString then throws inside parseUserInfo, the catch
        // absorbs it, and success is still reported with no token.
        JSONObject jsonResponse = null;
        if (o instanceof JSONObject) {
            jsonResponse = (JSONObject) o;
        } else {
            try {
                jsonResponse = new JSONObject(o.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LoginRequest loginRequest = parseUserInfo(jsonResponse);
        if (listener != null) {
            listener.onLoginSuccess(loginRequest);
        }
    }

    private LoginRequest parseUserInfo(JSONObject json) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.type = LoginType.QQ;
        loginRequest.appId = QqSdkProvider.appId;
        try {
            // optString returns an empty string for a missing key, so absent fields become ""
            // rather than null.
            loginRequest.token = json.optString("access_token");
            loginRequest.tokenId = json.optString("openid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginRequest;
    }

    @Override
    public void onError(UiError uiError) {
        if (listener != null) {
            listener.onLoginError(uiError.errorMessage);
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void onActivityResult(int requestCode, Intent intent) {
        IUiListener loginListener = this;
        UiError uiError = new UiError(requestCode, "QQ登录失败", "");
        // Any requestCode other than Activity.RESULT_OK becomes an error carrying the fixed
        // message. Otherwise the SDK parses the intent and calls back into this object.
        if (requestCode != Activity.RESULT_OK) {
            loginListener.onError(uiError);
        } else {
            Tencent.handleResultData(intent, loginListener);
        }

    }

}
