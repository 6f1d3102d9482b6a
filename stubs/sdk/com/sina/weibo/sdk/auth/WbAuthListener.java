// Stand-in for the Sina Weibo 4.x SDK's auth listener com.sina.weibo.sdk.auth.WbAuthListener.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage error);
}
