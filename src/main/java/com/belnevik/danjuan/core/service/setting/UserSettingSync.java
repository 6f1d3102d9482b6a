/*
 * Keeps the signed-in user's settings in AccountFacade in step with the server. start registers
 * one EventBus listener on four LoginManager topics. Login, register and fast login each request
 * the settings through UserRequests.loadMySetting and store the result, and logout sets the stored
 * IM token to null. The result comes back through a Callback, so AccountFacade is updated inside
 * onSuccess rather than by the event handler itself.
 */
package com.belnevik.danjuan.core.service.setting;

import android.os.Bundle;

import com.belnevik.danjuan.api.response.user.UserSettingDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;

public class UserSettingSync {

    /**
     * Holds the listener from registerLoginListener; each call of that method replaces it.
     */
    private EventListener listener;

    public static UserSettingSync getInstance() {
        return Holder.instance;
    }

    public void start() {
        registerLoginListener();
    }


    private UserSettingSync() {

    }

    /**
     * Register and login share onLoginEvent; fast login has its own handler, which runs the same
     * fetch.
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

    /**
     * The (String) cast fixes the argument type of null. ImController checks this token before it
     * reconnects.
     */
    private void onLogoutEvent(String extra, Bundle data) {
        //reset the stored token on logout
        AccountFacade.setImToken((String) null);
    }

    private void onLoginEvent(String extra, Bundle data) {
        //fetch the  user's setting data from server
        this.fetchUserSetting();
    }

    private void onFastLoginEvent(String extra, Bundle data) {
        //fetch the  user's setting data from server
        this.fetchUserSetting();
    }


    /**
     * If the response is null or has no userSetting, the stored settings stay as they were.
     * onError ignores the failure, so a failed fetch keeps whatever AccountFacade held before, and
     * nothing retries until the next login event.
     */
    private void fetchUserSetting() {
        UserRequests.loadMySetting(new Callback<UserSettingDataResponse>() {
            @Override
            public void onSuccess(UserSettingDataResponse payload) {
                if (payload != null && payload.userSetting != null) {
                    AccountFacade.setSetting(payload.userSetting);
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }


    private static class Holder {
        public static UserSettingSync instance = new UserSettingSync();
    }


}
