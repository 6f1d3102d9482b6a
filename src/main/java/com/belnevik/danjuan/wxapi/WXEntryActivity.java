/*
 * Receives WeChat's answers. onCreate hands the launching intent to the SDK, which calls back
 * onReq or onResp on this activity. A successful sign-in code is exchanged for an access token
 * asynchronously, and the screen finishes only when that request answers. A failed sign-in or a
 * share result is sent at once and the screen finishes. Sign-in results go through
 * LocalBroadcastManager, while share results use the app-wide sendBroadcast.
 */
package com.belnevik.danjuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.wechat.WeChatAccessTokenRequest;
import com.belnevik.danjuan.api.response.wechat.WeChatAccessTokenResponse;
import com.belnevik.danjuan.core.business.platform.sdk.WeChatSdkProvider;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat hands its answers to this screen. A sign-in code is exchanged for the access token and
 * the result broadcast as ACTION_AUTH_RESULT to the login platform; a share result goes out as
 * ACTION_SHARE_RESULT.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK parses the intent and calls onReq or onResp on this activity.
        WeChatSdkProvider.getWxApi(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The return skips the finish below. The token request's callbacks finish the
                // screen instead, so it stays open until the exchange answers.
                requestAccessToken(((SendAuth.Resp) resp).code);
                return;
            }
            // Result 1 means failure and 0 means success. On failure the message carries the SDK's
            // error text and the token fields stay null.
            sendAuthResult(1, resp.errStr, null, null);
        } else {
            Intent intent = new Intent("com.belnevik.danjuan.ACTION_SHARE_RESULT");
            // Any error code other than ERR_OK, including a cancel, is reported as 1.
            intent.putExtra("KEY_SHARE_RESULT_CODE", resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1);
            sendBroadcast(intent);
        }
        finish();
    }

    private void requestAccessToken(String code) {
        WeChatAccessTokenRequest request = new WeChatAccessTokenRequest();
        request.appId = WeChatSdkProvider.appId;
        request.secret = WeChatSdkProvider.appSecret;
        request.code = code;
        request.grant_type = "authorization_code";
        request.setCallback(new ApiCallback<WeChatAccessTokenResponse>() {
            @Override
            public void onSuccess(ApiRequest<WeChatAccessTokenResponse> req, WeChatAccessTokenResponse result) {
                // Only the token and the openid from the answer are passed on.
                sendAuthResult(0, null, result.access_token, result.openid);
                finish();
            }

            @Override
            public void onError(int code, String error) {
                sendAuthResult(1, error, null, null);
                finish();
            }
        });
        request.executeAsync();
    }

    private void sendAuthResult(int result, String message, String accessToken, String openId) {
        Intent intent = new Intent("ACTION_AUTH_RESULT");
        intent.putExtra("KEY_RESULT", result);
        intent.putExtra("KEY_MESSAGE", message);
        intent.putExtra("KEY_ACCESSTOKEN", accessToken);
        intent.putExtra("KEY_OPENID", openId);
        // Reaches only receivers registered with LocalBroadcastManager inside this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
