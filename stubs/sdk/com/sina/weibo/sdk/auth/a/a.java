// Stand-in for the Sina Weibo 4.x SDK's obfuscated SSO handler com.sina.weibo.sdk.auth.a.a: an
// SsoHandler on the AuthInfo given to WbSdk.install; a(WbAuthListener) = authorize, a(int,int,Intent) =
// authorizeCallBack.
package com.sina.weibo.sdk.auth.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class a extends SsoHandler {
    public a(Activity activity) {
        super(activity, WbSdk.getAuthInfo());
    }

    public void a(final WbAuthListener listener) {
        authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                listener.onSuccess(Oauth2AccessToken.parseAccessToken(values));
            }

            @Override
            public void onCancel() {
                listener.cancel();
            }

            @Override
            public void onWeiboException(WeiboException error) {
                listener.onFailure(new WbConnectErrorMessage(error.getMessage()));
            }
        });
    }

    public void a(int requestCode, int resultCode, Intent data) {
        authorizeCallBack(requestCode, resultCode, data);
    }
}
