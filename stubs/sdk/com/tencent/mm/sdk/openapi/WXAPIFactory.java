// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /**
     * The checkSignature flag is ignored here, while the real factory uses it to decide whether to
     * check the signature of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }
}
