/*
 * Runs the periodic location service only while a user is signed in. start registers one EventBus
 * listener on four LoginManager topics. Login, register and fast login each start
 * LocationPeriodUpdateService through the application context, and logout stops it. Nothing here
 * tracks whether the service is already running, so a start or stop is sent for every matching
 * event.
 */
package com.belnevik.danjuan.core.service.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.core.location.LocationPeriodUpdateService;
import com.belnevik.danjuan.util.AppContextHolder;

public class LocationController {

    /**
     * Reference to the listener made by registerLoginListener; it is replaced each time that
     * method runs.
     */
    private EventListener listener;

    public static LocationController getInstance() {
        return Holder.instance;
    }

    public void start() {
        registerLoginListener();
    }


    private LocationController() {

    }

    /**
     * This method is public, so it can be called apart from start. The dispatch compares eventType
     * with the same topicKey values passed to register, so a topic missing from either list is
     * never handled.
     */
    public void registerLoginListener() {
        listener = new EventListener() {
            @Override
            public void onEvent(String eventType, String extra, Bundle data) {
                if (eventType.equals(EventBus.topicKey(LoginManager.class, "onLoginSuccess"))) {
                    onLoginEvent(extra, data);
                } else if (eventType.equals(EventBus.topicKey(LoginManager.class, "onRegisterSuccess"))) {
                    onLoginEvent(extra, data);
                } else if (eventType.equals(EventBus.topicKey(LoginManager.class, "onLogoutSuccess"))) {
                    onLogoutEvent(extra, data);
                } else if (eventType.equals(EventBus.topicKey(LoginManager.class, "onFastLoginSuccess"))) {
                    onFastLoginEvent(extra, data);
                }

            }
        };

        EventBus.register(listener, EventBus.topicKey(LoginManager.class, "onLoginSuccess")
                , EventBus.topicKey(LoginManager.class, "onRegisterSuccess")
                , EventBus.topicKey(LoginManager.class, "onLogoutSuccess")
                , EventBus.topicKey(LoginManager.class, "onFastLoginSuccess"));
    }

    private void onFastLoginEvent(String extra, Bundle data) {
        //start the locations service
        startLocationService();
    }

    private void onLogoutEvent(String extra, Bundle data) {
        stopLocationService();
    }

    private void onLoginEvent(String extra, Bundle data) {
        //start the locations service
        startLocationService();
    }

    /**
     * Builds an explicit Intent naming LocationPeriodUpdateService; stopLocationService builds the
     * same Intent, so it targets the service started here.
     */
    private void startLocationService() {
        Context applicationContext = AppContextHolder.getContext();
        applicationContext.startService(new Intent(applicationContext, LocationPeriodUpdateService.class));
    }

    private void stopLocationService() {
        Context applicationContext = AppContextHolder.getContext();
        applicationContext.stopService(new Intent(applicationContext, LocationPeriodUpdateService.class));
    }


    private static class Holder {
        public static LocationController instance = new LocationController();
    }


}
