/*
 * Refreshes the cached friend relations whenever a session begins. start registers one EventBus
 * listener on the four LoginManager topics. Login and register reload friends and then sync friend
 * updates only when AccountFacade reports a uid, while fast login runs the same two calls with no
 * uid check. Here the listener's String argument is named data and the Bundle extra, the reverse
 * of the names in the sibling controllers, though the values arrive in the same order.
 */
package com.belnevik.danjuan.core.service.session;

import android.os.Bundle;

import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;

public class SessionManager {

    /**
     * Holds the listener from registerListener; each call of that method replaces it.
     */
    private EventListener listener;

    public void start() {
        // refresh the user's friend relations after login
        registerListener();
    }

    public static SessionManager getInstance() {
        return Holder.instance;
    }


    private SessionManager() {

    }


    public void registerListener() {
        listener = new EventListener() {
            @Override
            public void onEvent(String eventType, String data, Bundle extra) {
                if (eventType.equals(EventBus.topicKey(LoginManager.class, "onLoginSuccess"))) {
                    onLoginEvent(data, extra);
                } else if (eventType.equals(EventBus.topicKey(LoginManager.class, "onRegisterSuccess"))) {
                    onLoginEvent(data, extra);
                } else if (eventType.equals(EventBus.topicKey(LoginManager.class, "onLogoutSuccess"))) {
                    onLogoutEvent(data, extra);
                } else if (eventType.equals(EventBus.topicKey(LoginManager.class, "onFastLoginSuccess"))) {
                    onFastLoginEvent(data, extra);
                }
            }
        };

        EventBus.register(listener, EventBus.topicKey(LoginManager.class, "onLoginSuccess")
                , EventBus.topicKey(LoginManager.class, "onRegisterSuccess")
                , EventBus.topicKey(LoginManager.class, "onLogoutSuccess")
                , EventBus.topicKey(LoginManager.class, "onFastLoginSuccess"));
    }

    private void onFastLoginEvent(String data, Bundle extra) {
        UserRelationCache.reloadFriends();
        UserRelationCache.syncFriendUpdates();
    }

    private void onLogoutEvent(String data, Bundle extra) {
    }

    /**
     * With a null uid both friend calls are skipped; otherwise reloadFriends always runs before
     * syncFriendUpdates.
     */
    private void onLoginEvent(String data, Bundle extra) {
        if (AccountFacade.getUid() != null) {
            UserRelationCache.reloadFriends();
            UserRelationCache.syncFriendUpdates();
        }
    }

    private static class Holder {
        public static SessionManager instance = new SessionManager();
    }

}
