// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo: the app key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    /** Sign-in needs at least an app key and a redirect URL. */
    public boolean isUsable() {
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(redirectUrl);
    }

    public String getAppKey() {
        return appKey;
    }
}
