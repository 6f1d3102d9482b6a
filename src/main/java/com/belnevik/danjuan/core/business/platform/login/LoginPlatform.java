/*
 * The single entry point each third-party login uses, with results reported through a
 * LoginListener.
 */
package com.belnevik.danjuan.core.business.platform.login;

import android.app.Activity;

public interface LoginPlatform {

    void login(Activity activity, LoginListener listener);
}
