// Stand-in for the Sina Weibo 4.x SDK's com.sina.weibo.sdk.WbSdk: remembers the app's AuthInfo.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** The installed AuthInfo, null before install (used by the handlers that take no AuthInfo). */
    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
