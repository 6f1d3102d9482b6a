/*
 * Lazily creates one Tencent SDK instance for appId and hands it to every caller. It is built from
 * the application context under a lock, and a null context returns null without creating anything.
 */
package com.belnevik.danjuan.core.business.platform.sdk;

import android.content.Context;

import com.tencent.tauth.Tencent;

public class QqSdkProvider {

    public static String appId = "YOUR_QQ_APP_ID";

    public static String appKey = "YOUR_QQ_APP_KEY";

    private static Tencent tencentInstance;

    public static synchronized Tencent getTencent(Context context) {
        if (context == null) {
            return null;
        }
        if (tencentInstance == null) {
            tencentInstance = Tencent.createInstance(appId, context.getApplicationContext());
        }
        return tencentInstance;
    }

}
