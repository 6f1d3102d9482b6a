/*
 * Routes app-wide events to UI reactions once start() has run, through one EventBus listener for
 * four topics and one ScreenMonitor listener. Fast-login failure and no_user_login both log the
 * account out and reset the global HTTP cookies to the common login params. Unless a LoginActivity
 * is already current, they then open LoginActivity in a fresh task, carrying any message extra.
 * Report success shows a toast, and the password-check topic resumes the navigator with the
 * current activity. Screen on and off resume or pause ActivityNavigator, as the lifecycle handler
 * does for foreground and background.
 */
package com.belnevik.danjuan.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnevik.danjuan.navigation.ActivityNavigator;
import com.belnevik.danjuan.api.net.HttpEngine;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.login.LoginParams;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DebugLog;
import com.belnevik.danjuan.util.ToastUtils;

public class AppEventManager {

    private EventListener eventListener;

    private ScreenMonitor screenMonitor;


    public static AppEventManager getInstance() {
        return Holder.instance;
    }

    /**
     * Call once: each call builds a new listener and a new ScreenMonitor and registers that
     * listener with EventBus. MyApplication calls it inside its initialized guard.
     */
    public void start() {
        this.registerEventListeners();
        this.setupScreenListener();
    }

    private void setupScreenListener() {
        // Reads the application context from AppContextHolder, so AppContextHolder.setContext must
        // already have run.
        this.screenMonitor = new ScreenMonitor(AppContextHolder.getContext());
        this.screenMonitor.setScreenListener(new ScreenMonitor.ScreenListener() {
            @Override
            public void onScreenOn() {
                DebugLog.error("MainActivity", "MainActivity --> onScreenOn--> ");
                // The activity is held weakly and may already be collected, hence the null check.
                Activity activity = CurrentActivityHolder.getInstance().getActivity();
                if (activity != null) {
                    ActivityNavigator.resume(activity);
                }
            }

            @Override
            public void onScreenOff() {
                DebugLog.error("MainActivity", "MainActivity --> onScreenOff--> ");
                ActivityNavigator.pause();
            }

            @Override
            public void onUserPresent() {
                DebugLog.error("MainActivity", "MainActivity --> onUserPresent--> ");
            }

        });
    }

    private AppEventManager() {
    }

    /**
     * The instance is created when Holder is first initialized, which happens on the first
     * getInstance call, and class initialization runs only once.
     */
    private static class Holder {
        public static AppEventManager instance = new AppEventManager();
    }

    private void registerEventListeners() {
        // Topics are matched by string equality, so any topic handled here must also be listed in
        // the EventBus.register call below, or it will never arrive.
        this.eventListener = new EventListener() {
            @Override
            public void onEvent(String eventName, String message, Bundle extras) {
                // This key is built from LoginManager's class plus the event name; it must be
                // built the same way here and in the register call for them to match.
                if (eventName.equals(EventBus.topicKey(LoginManager.class, "onFastLoginFailure"))) {
                    AppEventManager.this.handleNoUserLogin(message, extras);
                } else if (eventName.equals("no_user_login")) {
                    AppEventManager.this.handleNoUserLogin(message, extras);
                } else if (eventName.equals("event_name_report_success")) {
                    AppEventManager.this.showReportSuccessToast(message, extras);
                } else if (eventName.equals("event_name_auth_password_start_check")) {
                    AppEventManager.this.onPasswordCheckStart(message, extras);
                }
            }
        };

        EventBus.register(this.eventListener, EventBus.topicKey(LoginManager.class, "onFastLoginFailure"), "no_user_login", "event_name_report_success", "event_name_auth_password_start_check");
    }

    private void onPasswordCheckStart(String message, Bundle extras) {
        // Reads the weakly held activity that ActivityLifecycleHandler stores on each resume.
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        ActivityNavigator.resume(activity);
    }

    private void showReportSuccessToast(String message, Bundle extras) {
        // The toast text is fixed; the message and extras are not used.
        ToastUtils.showText(AppContextHolder.getContext(), "举报成功，我们会尽快核实并处理");
    }

    /**
     * The account is logged out first, so the cookies rebuilt from the common params carry no old
     * token.
     */
    private void handleNoUserLogin(String message, Bundle extras) {
        AccountFacade.logout();
        HttpEngine.clearGlobalCookies();
        // Rebuilds the global cookies from the common login params after they are cleared.
        HttpEngine.addGlobalCookies(LoginParams.buildCommonParams());

        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        if (activity != null && activity instanceof LoginActivity) {
            // already on the login screen
        } else {
            Context context = AppContextHolder.getContext();
            Intent intent = new Intent(context, LoginActivity.class);
            // Only a "message" extra is forwarded to the login screen; other extras are dropped.
            if (extras != null && extras.containsKey("message")) {
                String loginMessage = extras.getString("message");
                intent.putExtra("message", loginMessage);
            }
            // NEW_TASK is required because the start uses the application context rather than an
            // activity; CLEAR_TASK removes the task's existing activities so LoginActivity is left
            // alone in it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
