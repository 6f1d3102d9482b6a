/*
 * Lazily creates one IWXAPI for appId, shared by all callers, and registers the app once right
 * after creating it. Both steps run under the same lock, and a null context returns null.
 */
package com.belnevik.danjuan.core.business.platform.sdk;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatSdkProvider {

    // 微信 APP ID
    public static String appId = "YOUR_WECHAT_APP_ID";
    public static String appSecret = "YOUR_WECHAT_APP_SECRET";

    private static IWXAPI wxApi;

    public static synchronized IWXAPI getWxApi(Context context) {
        if (context == null) {
            return null;
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
            wxApi.registerApp(appId);
        }

        return wxApi;
    }
}
