// Stand-in for the Qupai SDK's AuthService. The app key in the code is a placeholder and this
// build has no Qupai account, so the auth answers failure (on the main thread, as the SDK does).
package com.duanqu.qupai.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthService {

    public static final int ERROR_AUTH_FAILED = 1001;

    private static final AuthService INSTANCE = new AuthService();
    private QupaiAuthListener listener;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public void setQupaiAuthListener(QupaiAuthListener listener) {
        this.listener = listener;
    }

    public void startAuth(Context context, String appKey, String appSecret, String space) {
        final QupaiAuthListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onAuthError(ERROR_AUTH_FAILED, "app key not authorized: " + appKey);
                }
            });
        }
    }
}
