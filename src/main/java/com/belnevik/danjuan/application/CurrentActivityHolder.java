/*
 * Process-wide singleton holding the most recently set activity through a WeakReference, so the
 * activity can still be garbage collected; getActivity returns null before any set or after
 * collection.
 */
package com.belnevik.danjuan.application;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CurrentActivityHolder {

    private WeakReference<Activity> activityRef;

    private static CurrentActivityHolder instance = new CurrentActivityHolder();

    private CurrentActivityHolder() {

    }

    public static CurrentActivityHolder getInstance() {
        return instance;
    }

    public Activity getActivity() {
        if (this.activityRef != null) {
            return this.activityRef.get();
        }

        return null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }
}
