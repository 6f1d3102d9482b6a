/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler. It plays Weibo's sign-in
 * with a user who always agrees: authorize answers the listener on the main looper with uid = the
 * system property "sdk.account.id" read at each sign-in (default "10001"), an access token derived
 * from app key and uid, and a lifetime; an unusable AuthInfo gets onWeiboException instead.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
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

    /** The answer goes straight to the listener, so no activity result ever belongs to this handler. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
