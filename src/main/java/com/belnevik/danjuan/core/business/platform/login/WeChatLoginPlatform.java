/*
 * Starts WeChat authorization with a SendAuth request, then waits for its result on a local
 * broadcast named ACTION_AUTH_RESULT, which the SDK's response handler is expected to send. The
 * receiver is static, so at most one is registered across all instances. Each login first
 * unregisters the previous receiver, and releaseReceiver runs after one result or when WeChat is
 * missing. The receiver is an inner class, so it reports to the listener field of the instance
 * that created it.
 */
package com.belnevik.danjuan.core.business.platform.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.core.business.platform.sdk.WeChatSdkProvider;
import com.belnevik.danjuan.model.enumtype.LoginType;
import com.belnevik.danjuan.util.AppContextHolder;

public class WeChatLoginPlatform implements LoginPlatform {

    private LoginListener listener;


    /**
     * Static and shared, but each receiver also holds its creating instance, which therefore stays
     * reachable until release.
     */
    private static WeChatAuthReceiver authReceiver;

    @Override
    public void login(Activity activity, LoginListener listener) {
        this.listener = listener;

        // A receiver left over from a login that never got a result is dropped, and that login's
        // listener is never told.
        if (authReceiver != null) {
            LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(authReceiver);
        }

        authReceiver = new WeChatAuthReceiver();
        // Registered before the request is sent, so a broadcast sent in reply can reach it.
        IntentFilter filter = new IntentFilter("ACTION_AUTH_RESULT");
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).registerReceiver(authReceiver, filter);

        boolean isWeChatInstalled = WeChatSdkProvider.getWxApi(activity).isWXAppInstalled();
        if (!isWeChatInstalled) {
            if (listener != null) {
                listener.onLoginError("没有安装微信，无法登录");
            }
            // Nothing was sent, so the receiver just registered is removed at once and the
            // listener cleared.
            releaseReceiver();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state string goes out with the request; nothing in this class checks it on
            // return.
            req.state = "Danjuan_WeChat_State";
            WeChatSdkProvider.getWxApi(activity).sendReq(req);
        }

    }

    /**
     * The listener is cleared too, so a late broadcast to a stale receiver cannot notify anyone.
     */
    private void releaseReceiver() {
        if (authReceiver != null) {
            LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(authReceiver);
            authReceiver = null;
        }
        listener = null;
    }


    class WeChatAuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing KEY_RESULT defaults to 1 and is treated as an error. A value outside 0 to
            // 2 notifies no one but still releases the receiver.
            if ("ACTION_AUTH_RESULT".equals(intent.getAction())) {
                // 0: success, 1: error, 2: cancelled
                int result = intent.getIntExtra("KEY_RESULT", 1);
                String message = intent.getStringExtra("KEY_MESSAGE");
                String accessToken = intent.getStringExtra("KEY_ACCESSTOKEN");
                String openId = intent.getStringExtra("KEY_OPENID");

                if (listener != null) {
                    switch (result) {
                        case 0:
                            // On success the access token and openId from the broadcast become the
                            // token and tokenId of the request.
                            LoginRequest loginRequest = new LoginRequest();
                            loginRequest.type = LoginType.WECHAT;
                            loginRequest.token = accessToken;
                            loginRequest.tokenId = openId;
                            loginRequest.appId = WeChatSdkProvider.appId;
                            if (listener != null) {
                                listener.onLoginSuccess(loginRequest);
                            }
                            break;
                        case 1:
                            if (listener != null) {
                                listener.onLoginError(message);
                            }
                            break;
                        case 2:
                            if (listener != null) {
                                listener.onCancel();
                            }
                            break;
                    }
                }
                // Released after any matching broadcast, so each receiver handles only one result.
                releaseReceiver();
            }
        }

    }

}
