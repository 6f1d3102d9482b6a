/*
 * Starts Weibo authorization through the shared WeiboSdkProvider and turns the SDK's callbacks
 * into LoginListener calls. A valid session becomes a LoginRequest carrying the token and uid. An
 * invalid session or a failure gives the same generic error, and cancelling gives onCancel. The
 * SDK's result only arrives once the activity's result is forwarded to
 * WeiboSdkProvider.onActivityResult.
 */
package com.belnevik.danjuan.core.business.platform.login;

import android.app.Activity;
import android.util.Log;

import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.core.business.platform.sdk.WeiboSdkProvider;
import com.belnevik.danjuan.model.enumtype.LoginType;

public class WeiboLoginPlatform implements LoginPlatform {

    private LoginListener listener;

    @Override
    public void login(Activity activity, LoginListener listener) {
        // A null activity is rejected before the listener is stored, so an earlier listener stays
        // in place.
        if (activity == null) {
            if (listener != null) {
                listener.onLoginError("参数错误");
            }
            return;
        }
        this.listener = listener;
        // The activity is known to be non-null here, so getInstance cannot return null.
        WeiboSdkProvider weiboProvider = WeiboSdkProvider.getInstance(activity);
        weiboProvider.login(activity, new WeiboAuthResultListener());
    }

    /**
     * The inner listener reads the outer listener field when a callback fires, so a later login
     * call changes who gets notified.
     */
    private class WeiboAuthResultListener implements com.sina.weibo.sdk.auth.WbAuthListener {

        @Override
        public void onSuccess(com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken) {
            // A token can arrive without a valid session; that case is reported as an error, not a
            // success.
            if (accessToken.isSessionValid()) {
                Log.i("login", "weibo login success");
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.type = LoginType.WEIBO;
                loginRequest.token = accessToken.getToken();
                loginRequest.tokenId = accessToken.getUid();
                loginRequest.appId = "YOUR_WEIBO_APP_KEY";
                if (listener != null) {
                    listener.onLoginSuccess(loginRequest);
                }
            } else {
                Log.i("login", "weibo session unvalid");
                if (listener != null) {
                    listener.onLoginError("weibo login error");
                }
            }
        }

        @Override
        public void cancel() {
            Log.i("login", "weibo login cancel");
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onFailure(com.sina.weibo.sdk.auth.WbConnectErrorMessage error) {
            Log.i("login", "weibo login error exception");
            if (listener != null) {
                listener.onLoginError("weibo login error");
            }
        }
    }

}
