/*
 * Stand-in for the Sina Weibo 4.x SDK's com.sina.weibo.sdk.share.WbShareHandler. It plays Weibo's
 * share screen with a user who always agrees: shareMessage returns to the sharing activity the way
 * Weibo does, by starting it again (single top, so it gets onNewIntent) with the result, which
 * doResultIntent then reads. The share succeeds when the app was registered (registerApp after
 * WbSdk.install) and the message carries text or an image; else it fails.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    static final String KEY_RESULT = "_weibo_resp_errcode";
    static final int RESULT_OK = 0;
    static final int RESULT_CANCEL = 1;
    static final int RESULT_FAIL = 2;

    final Activity activity;
    boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Registration needs WbSdk.install to have run with a usable AuthInfo. */
    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null && WbSdk.getAuthInfo().isUsable();
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean hasText = message != null && message.textObject != null && !TextUtils.isEmpty(message.textObject.text);
        boolean hasImage = message != null && message.imageObject != null && message.imageObject.imageData != null;
        Intent back = new Intent(activity, activity.getClass());
        back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        back.putExtra(KEY_RESULT, registered && (hasText || hasImage) ? RESULT_OK : RESULT_FAIL);
        activity.startActivity(back);
    }

    /** Reads a share result returned to the activity; intents without one are left alone. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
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
