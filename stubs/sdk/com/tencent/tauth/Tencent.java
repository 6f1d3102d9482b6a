/*
 * Stand-in for the QQ connect SDK's com.tencent.tauth.Tencent. It plays an installed QQ whose user
 * always agrees: sign-in answers with the account id read from the system property
 * "sdk.account.id" at each sign-in (default "10001") as openid and a token derived from it; shares
 * succeed when they carry a title and a target URL. Each answer is packed into a result intent
 * and handed, on the main looper, to handleResultData with the caller's listener, the same way an
 * activity result would be.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE_QQ = 11102;
    private static final int REQUEST_SHARE_QZONE = 11103;
    private static final String KEY_RESPONSE = "key_response";
    private static final String KEY_ERROR_CODE = "key_error_code";
    private static final String KEY_ERROR_MSG = "key_error_msg";
    private static final int ERROR_PARAM = -5;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The stand-in is the QQ client, so single sign-on is always there. */
    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent result = new Intent();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            result.putExtra(KEY_ERROR_CODE, ERROR_PARAM);
            result.putExtra(KEY_ERROR_MSG, "appId and scope are required");
        } else {
            String openId = System.getProperty("sdk.account.id", "10001");
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
                response.put("openid", openId);
                response.put("access_token", UUID.nameUUIDFromBytes(("qq:" + appId + ":" + openId)
                        .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase());
                response.put("expires_in", 7776000);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result.putExtra(KEY_RESPONSE, response.toString());
        }
        answer(result, listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, IUiListener listener) {
        Intent result = new Intent();
        if (params == null || TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
            result.putExtra(KEY_ERROR_CODE, ERROR_PARAM);
            result.putExtra(KEY_ERROR_MSG, "title and targetUrl are required");
        } else {
            result.putExtra(KEY_RESPONSE, "{\"ret\":0}");
        }
        answer(result, listener);
    }

    private static void answer(final Intent result, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleResultData(result, listener);
            }
        });
    }

    /** Reads a result intent: a response is onComplete(JSONObject), an error code onError, nothing onCancel. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (data == null) {
            listener.onCancel();
        } else if (data.hasExtra(KEY_RESPONSE)) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        } else if (data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -6), data.getStringExtra(KEY_ERROR_MSG), null));
        } else {
            listener.onCancel();
        }
        return true;
    }

    /** Takes only results of QQ's own request codes; a cancelled one is onCancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE_QQ && requestCode != REQUEST_SHARE_QZONE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        return handleResultData(data, listener);
    }
}
