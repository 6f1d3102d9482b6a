/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler. It plays Weibo's sign-in
 * with a user who always agrees: authorize answers the listener on the main looper with uid = the
 * system property "sdk.account.id" read at each sign-in (default "10001"), an access token derived
 * from app key and uid, and a lifetime; an unusable AuthInfo gets onWeiboException instead. The
 * 4.x SDK's SsoHandler(Activity) uses the AuthInfo given to WbSdk.install, and its
 * authorize(WbAuthListener) passes the same answers on as onSuccess, cancel and onFailure.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public SsoHandler(Activity activity) {
        this(activity, WbSdk.getAuthInfo());
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authInfo == null || !authInfo.isUsable()) {
                    listener.onWeiboException(new WeiboException("app key and redirect url are required"));
                    return;
                }
                String uid = System.getProperty("sdk.account.id", "10001");
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", "2.00" + UUID.nameUUIDFromBytes(("weibo:" + authInfo.getAppKey()
                        + ":" + uid).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
                values.putString("expires_in", "157679999");
                listener.onComplete(values);
            }
        });
    }

    public void authorize(final WbAuthListener listener) {
        authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                listener.onSuccess(Oauth2AccessToken.parseAccessToken(values));
            }

            @Override
            public void onCancel() {
                listener.cancel();
            }

            @Override
            public void onWeiboException(WeiboException error) {
                listener.onFailure(new WbConnectErrorMessage(error.getMessage()));
            }
        });
    }

    /** The answer goes straight to the listener, so no activity result ever belongs to this handler. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
