package com.belnevik.danjuan.navigation;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.dialog.DialogFactory;

/**
 * The app lock: once the app has been away (started, sent to the background, or the screen was
 * off), the next screen that comes back asks for the PIN, when the user has set one.
 */
public class ActivityNavigator {

    private static final String DIALOG_TAG = "auth_password";

    private static boolean checkPending;

    public static void init() {
        checkPending = true;
    }

    public static void pause() {
        checkPending = true;
    }

    public static void resume(Activity activity) {
        // Screens that can't hold the dialog leave the check for the next one.
        if (!checkPending || !(activity instanceof FragmentActivity)) {
            return;
        }
        checkPending = false;
        if (!AccountFacade.isLoggedIn() || TextUtils.isEmpty(AccountFacade.getAuthPasswordText())) {
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (fragmentActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            DialogFactory.createPasswordInput("请输入密码").show(fragmentActivity.getSupportFragmentManager(), DIALOG_TAG);
        }
    }
}
