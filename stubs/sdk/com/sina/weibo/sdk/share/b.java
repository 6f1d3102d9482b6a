// Stand-in for the Sina Weibo 4.x SDK's obfuscated share handler com.sina.weibo.sdk.share.b: a
// WbShareHandler; a() = registerApp, a(Intent, WbShareCallback) = doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;

public class b extends WbShareHandler {
    public b(Activity activity) {
        super(activity);
    }

    /** Registration needs WbSdk.install to have run with a usable AuthInfo. */
    public boolean a() {
        registered = WbSdk.getAuthInfo() != null && WbSdk.getAuthInfo().isUsable();
        return registered;
    }

    /** Reads a share result returned to the activity; intents without one are left alone. */
    public void a(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(KEY_RESULT)) {
            return;
        }
        int result = intent.getIntExtra(KEY_RESULT, RESULT_FAIL);
        if (result == RESULT_OK) {
            callback.onWbShareSuccess();
        } else if (result == RESULT_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
