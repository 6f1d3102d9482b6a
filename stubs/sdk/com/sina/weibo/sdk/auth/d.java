// Stand-in for the Sina Weibo 4.x SDK's obfuscated auth listener com.sina.weibo.sdk.auth.d:
// a(Oauth2AccessToken) = signed in, a() = cancelled, a(WbConnectErrorMessage) = failed.
package com.sina.weibo.sdk.auth;

public interface d {
    void a(Oauth2AccessToken token);

    void a();

    void a(WbConnectErrorMessage error);
}
