/*
 * Starts the instant-messaging client in the right processes and keeps it tied to login state.
 * start initialises ImManager and, in the main process, registers one EventBus listener. That
 * listener reconnects after a connection drop while a signed-in account has an IM token, and
 * disconnects and logs out of ImManager after a logout.
 */
package com.belnevik.danjuan.core.service.im;

import android.content.Context;
import android.os.Bundle;

import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.AppUtils;
import com.belnevik.danjuan.util.StringUtil;

public class ImController {

    /**
     * Holds the listener built by registerImListener; each call of that method replaces it.
     */
    private EventListener listener;

    public static ImController getInstance() {
        return Holder.instance;
    }

    /**
     * If processName equals the package name, ImManager is initialised and the listener
     * registered; if it is "io.rong.push", ImManager is initialised and the method returns; any
     * other name returns at once. If the name is null, initialisation is skipped but the listener
     * is still registered.
     */
    public void start() {
        Context applicationContext = AppContextHolder.getContext();
        String processName = AppUtils.getProcessName(AppContextHolder.getContext(), android.os.Process.myPid());
        if (processName != null) {
            boolean defaultProcess = processName.equals(applicationContext.getPackageName());
            boolean pushProcess = processName.equals("io.rong.push");
            if (defaultProcess || pushProcess) {
                com.belnevik.danjuan.core.im.ImManager.init(applicationContext);
            }
            if (!defaultProcess) {
                return;
            }
        }
        registerImListener();
    }


    private ImController() {

    }

    private void registerImListener() {
        listener = new EventListener() {
            @Override
            public void onEvent(String eventType, String extra, Bundle data) {
                if (eventType.equals("im_connection_changed")) {
                    onConnectionChanged();
                } else if (eventType.equals(EventBus.topicKey(LoginManager.class, "onLogoutSuccess"))) {
                    onLogoutEvent(extra, data);
                }

            }
        };

        EventBus.register(listener, "im_connection_changed"
                , EventBus.topicKey(LoginManager.class, "onLogoutSuccess"));
    }

    private void onLogoutEvent(String extra, Bundle data) {
        com.belnevik.danjuan.core.im.ImManager.disconnect();
        com.belnevik.danjuan.core.im.ImManager.logout();
    }

    /**
     * Only DISCONNECTED leads to a reconnect. UserSettingSync sets the IM token to null on logout,
     * so once that has run this branch no longer reconnects.
     */
    private void onConnectionChanged() {
        switch (com.belnevik.danjuan.core.im.ImManager.getConnectionStatus()) {
            case DISCONNECTED:
                if (AccountFacade.isLoggedIn() && !StringUtil.isBlank(AccountFacade.getImToken())) {
                    com.belnevik.danjuan.core.im.ImManager.connect(null);
                }
                break;
            default:
                break;

        }
    }

    private static class Holder {
        public static ImController instance = new ImController();
    }

}
