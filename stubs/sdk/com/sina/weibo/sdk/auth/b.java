// Stand-in for the Sina Weibo 4.x SDK's obfuscated access token com.sina.weibo.sdk.auth.b:
// a() = session valid, b() = uid, c() = token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class b extends Oauth2AccessToken {
    public b(Bundle values) {
        super(values);
    }

    public boolean a() {
        return isSessionValid();
    }

    public String b() {
        return getUid();
    }

    public String c() {
        return getToken();
    }
}
