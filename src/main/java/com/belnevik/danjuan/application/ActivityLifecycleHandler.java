/*
 * Tracks the app's activities in two ways: a running count of created minus destroyed activities,
 * and whether the whole UI has gone to the background. onTrimMemory with TRIM_MEMORY_UI_HIDDEN
 * sets the static inBackground flag, pauses ActivityNavigator and enables NotificationHelper. The
 * next onActivityResumed reverses all three, passing the resumed activity to the navigator. Every
 * resume also stores its activity in CurrentActivityHolder, and when destroys bring the count to
 * zero, splash ads are cancelled. The instance must be registered both as activity lifecycle
 * callbacks and as component callbacks for both paths to fire.
 */
package com.belnevik.danjuan.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belnevik.danjuan.navigation.ActivityNavigator;
import com.belnevik.danjuan.core.business.splash.SplashAdManager;
import com.belnevik.danjuan.core.notification.NotificationHelper;
import com.belnevik.danjuan.util.DebugLog;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final String TAG = ActivityLifecycleHandler.class.getSimpleName();

    /**
     * Starts at 1, not 0: one activity created and later destroyed moves the count from 1 to 2 and
     * back to 1, so zero is reached only once destroys outnumber creates.
     */
    private int activityCount = 1;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activityCount += 1;
        DebugLog.info("ApplicationLifeCycleHandler", "onActivityCreated " + activity + " , ActivityCount = " + this.activityCount);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        DebugLog.info("ApplicationLifeCycleHandler", "onActivityStarted " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        DebugLog.info("ApplicationLifeCycleHandler", "onActivityResumed " + activity);
        // Set on every resume, before the background check, so CurrentActivityHolder always holds
        // the latest resumed activity.
        CurrentActivityHolder.getInstance().setActivity(activity);
        // True only after onTrimMemory reported the UI hidden; the first resume after that counts
        // as coming back to the foreground and clears the flag.
        if (inBackground) {
            DebugLog.info(TAG, "app went to foreground");

            inBackground = false;
            ActivityNavigator.resume(activity);

            NotificationHelper.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        DebugLog.info("ApplicationLifeCycleHandler", "onActivityPaused " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DebugLog.info("ApplicationLifeCycleHandler", "onActivityStopped " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        DebugLog.info("ApplicationLifeCycleHandler", "onActivitySaveInstanceState " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.activityCount -= 1;
        // Clamped so that extra destroy callbacks cannot drive the count below zero.
        if (this.activityCount < 0) {
            this.activityCount = 0;
        }

        DebugLog.info("ApplicationLifeCycleHandler", "onActivityDestroyed " + activity + " , ActivityCount = " + this.activityCount);
        if (this.activityCount == 0) {
            // Exceptions from cancelling splash ads are printed and swallowed so they do not
            // escape the destroy callback.
            try {
                SplashAdManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        DebugLog.info("ApplicationLifeCycleHandler", "onLowMemory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugLog.info("ApplicationLifeCycleHandler", "onConfigurationChanged");
    }

    /**
     * Static, so it can be read without this instance; it is set by onTrimMemory and cleared by
     * onActivityResumed.
     */
    public static       boolean inBackground   = false;

    @Override
    public void onTrimMemory(int level) {
        DebugLog.info("ApplicationLifeCycleHandler", "onTrimMemory");
        // The platform sends TRIM_MEMORY_UI_HIDDEN when all of the app's UI has been hidden; other
        // trim levels are only logged.
        if (level == TRIM_MEMORY_UI_HIDDEN) {

            DebugLog.info(TAG, "app went to background");
            inBackground = true;
            ActivityNavigator.pause();
            NotificationHelper.getInstance().setEnabled(true);
        }
    }
}
