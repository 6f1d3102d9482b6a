// Stand-in for the Sina Weibo 4.x SDK's obfuscated error message com.sina.weibo.sdk.auth.e.
package com.sina.weibo.sdk.auth;

public class e {
    private final String errorMessage;

    public e(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
