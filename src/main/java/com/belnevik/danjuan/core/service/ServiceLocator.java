/*
 * Gives one static entry point to the six service singletons; each accessor just returns that
 * class's getInstance, so every call yields the same lazily built object. The locator holds no
 * state and calls no start method, so callers still decide when, and in what order, each service
 * starts.
 */
package com.belnevik.danjuan.core.service;

import com.belnevik.danjuan.core.service.im.ImController;
import com.belnevik.danjuan.core.service.location.LocationController;
import com.belnevik.danjuan.core.service.session.SessionManager;
import com.belnevik.danjuan.core.service.setting.UserSettingSync;
import com.belnevik.danjuan.core.service.startup.AppInitializer;
import com.belnevik.danjuan.core.service.statis.StatisTracker;

public class ServiceLocator {

    public static AppInitializer getAppInitializer() {
        return AppInitializer.getInstance();
    }

    public static StatisTracker getStatisTracker() {
        return StatisTracker.getInstance();
    }

    public static ImController getImController() {
        return ImController.getInstance();
    }

    public static SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    public static UserSettingSync getUserSettingSync() {
        return UserSettingSync.getInstance();
    }

    public static LocationController getLocationController() {
        return LocationController.getInstance();
    }

}
