// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken, read from the values
// an authorization hands back (uid, access_token, expires_in in seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresAt;

    protected Oauth2AccessToken(Bundle values) {
        uid = values == null ? null : values.getString("uid");
        token = values == null ? null : values.getString("access_token");
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(values == null ? "" : values.getString("expires_in", ""));
        } catch (NumberFormatException e) {
            // no or bad lifetime: the session is not valid
        }
        expiresAt = System.currentTimeMillis() + expiresIn * 1000;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken(values);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresAt > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
