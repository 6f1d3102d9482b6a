/*
 * Stand-in for the old WeChat SDK's IWXAPI implementation. It plays an installed WeChat whose user
 * always agrees. sendReq answers by starting the app's <packageName>.wxapi.WXEntryActivity with an
 * intent that handleIntent turns into onResp: a SendAuth.Resp (errCode 0, code "<account id>:<hex>",
 * the account id read from the system property "sdk.account.id" at each sign-in, default "10001")
 * or a SendMessageToWX.Resp (errCode 0 when a web page URL is shared, else ERR_SENT_FAILED).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.security.SecureRandom;

class LocalWXAPI implements IWXAPI {
    private static final String KEY_APP_ID = "_wxapi_app_id";
    private static final String KEY_TYPE = "_wxapi_resp_type";
    private static final String KEY_ERR_CODE = "_wxapi_resp_errcode";
    private static final String KEY_TRANSACTION = "_wxapi_resp_transaction";
    private static final String KEY_CODE = "_wxapi_sendauth_resp_code";
    private static final String KEY_STATE = "_wxapi_sendauth_resp_state";
    private static final int TYPE_AUTH = 1;
    private static final int TYPE_SHARE = 2;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final String appId;
    private boolean registered;

    LocalWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registered = !TextUtils.isEmpty(appId) && appId.equals(this.appId);
        return registered;
    }

    /** The stand-in is the WeChat client, so it is always installed. */
    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || req == null) {
            return false;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            intent.putExtra(KEY_TYPE, TYPE_AUTH);
            intent.putExtra(KEY_STATE, auth.state);
            if (TextUtils.isEmpty(auth.scope)) {
                intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
            } else {
                intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(KEY_CODE, System.getProperty("sdk.account.id", "10001") + ":"
                        + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
            }
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            boolean valid = share.message != null && share.message.mediaObject != null
                    && !TextUtils.isEmpty(share.message.mediaObject.webpageUrl);
            intent.putExtra(KEY_TYPE, TYPE_SHARE);
            intent.putExtra(KEY_ERR_CODE, valid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED);
        } else {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** Turns an answer intent for this app id into handler.onResp; anything else is not handled. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !TextUtils.equals(appId, intent.getStringExtra(KEY_APP_ID))) {
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(KEY_TYPE, 0);
        if (type == TYPE_AUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(KEY_CODE);
            auth.state = intent.getStringExtra(KEY_STATE);
            resp = auth;
        } else if (type == TYPE_SHARE) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_SENT_FAILED);
        resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
