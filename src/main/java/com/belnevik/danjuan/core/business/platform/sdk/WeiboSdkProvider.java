/*
 * Keeps one provider whose SsoHandler carries a Weibo authorization from login to the activity
 * result. Each login call makes a new handler and replaces any earlier one. The hosting activity
 * must forward onActivityResult here to finish authorization, and before any login that call does
 * nothing.
 */
package com.belnevik.danjuan.core.business.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboSdkProvider {

    private com.sina.weibo.sdk.auth.sso.SsoHandler ssoHandler;


    private static WeiboSdkProvider instance;

    /**
     * A null context returns null and creates no instance; later, any context gets the same
     * instance.
     */
    public static synchronized WeiboSdkProvider getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new WeiboSdkProvider(context);
        }
        return instance;
    }


    /**
     * The context is not used; the handler is built from the activity given to login.
     */
    public WeiboSdkProvider(Context context) {

    }

    public void login(Activity activity, com.sina.weibo.sdk.auth.WbAuthListener listener) {
        ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(activity);
        ssoHandler.authorize(listener);
    }

    /**
     * Hands the result to the most recent handler only, so a reply to an earlier, replaced login
     * goes to the newer one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
