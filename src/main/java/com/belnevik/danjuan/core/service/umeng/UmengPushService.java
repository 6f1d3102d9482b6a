/*
 * Sets up push delivery and usage analytics at startup, ties the push alias to the logged-in user,
 * and forwards arriving push messages to one registered callback. init must run first: it
 * configures the push agent on a background thread, starts analytics, and subscribes to login and
 * logout events. Those events drive addLoginAlias and removeLoginAlias, which share the static
 * lastAlias so that logout unbinds the alias that was last bound successfully. The push SDK
 * delivers messages to onMessage, which re-posts them to the main thread, parses them and hands
 * them to pushCallback if one is set.
 */
package com.belnevik.danjuan.core.service.umeng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.callback.ChannelHelper;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.util.AppContextHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 友盟推送服务类
 *
 */
public class UmengPushService extends UmengMessageService {

    /**
     * Alias last bound successfully; written only from the add-alias success callback and read
     * when unbinding on logout, and null until a bind succeeds.
     */
    private static String lastAlias;
    /**
     * Held statically so the listener created in init stays referenced; a second init call
     * registers another listener and replaces this reference.
     */
    private static EventListener eventListener;
    /**
     * Receiver of parsed messages; while it is null, onMessage still tracks the click but delivers
     * the message nowhere.
     */
    private static PushMessageCallback pushCallback;

    public static void init(Context context) {
        // Keeps only the application context, so the push agent and analytics are not tied to the
        // caller's activity or service lifetime.
        context = context.getApplicationContext();
        String channel = ChannelHelper.getChannel();
        registerPush(context, channel);
        configureAnalytics(context, channel);
        registerEventListeners();
    }

    public static void setPushCallback(PushMessageCallback callback) {
        pushCallback = callback;
    }

    /**
     * Setup runs on a new thread so init returns without waiting on the push SDK; inside it,
     * channel and flags are set before register, and the register callbacks do nothing with the
     * token or error.
     */
    private static void registerPush(final Context context, final String channel) {
        final PushAgent pushAgent = PushAgent.getInstance(context);
        // 在后台线程中注册推送
        new Thread(new Runnable() {
            @Override
            public void run() {
                pushAgent.setMessageChannel(channel);
                pushAgent.setPushCheck(false);
                pushAgent.setDebugMode(false);
                pushAgent.register(new IUmengRegisterCallback() {

                    @Override
                    public void onSuccess(String deviceToken) {

                    }

                    @Override
                    public void onFailure(String code, String desc) {

                    }
                });

                // Routes incoming messages to this class's onMessage; set after register on the
                // same thread.
                pushAgent.setPushIntentServiceClass(UmengPushService.class);
            }
        }).start();
    }

    /**
     * Starts analytics with the app key, the given channel and the normal scenario type, then sets
     * the analytics secret.
     */
    private static void configureAnalytics(Context context, String channel) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context,
                "YOUR_UMENG_APP_KEY", channel, MobclickAgent.EScenarioType.E_UM_NORMAL));
        MobclickAgent.setSecret(context, "YOUR_UMENG_SECRET");

        // Session continuation interval of 30 * 1000 = 30000 ms, that is 30 seconds.
        MobclickAgent.setSessionContinueMillis(30 * 1000);
        // Turns off the SDK's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
    }

    private static void registerEventListeners() {
        eventListener = new EventListener() {
            @Override
            public void onEvent(String key, String subKey, Bundle bundle) {
                // The login, register and fast-login success topics all bind the alias, and logout
                // unbinds it; keys are matched against the same topicKey values used in the
                // registration below, so a topic added there needs a branch here too.
                if (key.equals(EventBus.topicKey(LoginManager.class,
                        "onLoginSuccess")) ||
                        key.equals(EventBus.topicKey(LoginManager.class,
                                "onRegisterSuccess")) ||
                        key.equals(EventBus.topicKey(LoginManager.class,
                                "onFastLoginSuccess"))) {
                    addLoginAlias();
                } else if (key.equals(EventBus.topicKey(LoginManager.class,
                        "onLogoutSuccess"))) {
                    removeLoginAlias();
                }
            }
        };

        // Subscribes the listener to exactly the four topics its onEvent checks.
        EventBus.register(eventListener,
                EventBus.topicKey(LoginManager.class,
                        "onLoginSuccess"),
                EventBus.topicKey(LoginManager.class,
                        "onRegisterSuccess"),
                EventBus.topicKey(LoginManager.class,
                        "onFastLoginSuccess"),
                EventBus.topicKey(LoginManager.class,
                        "onLogoutSuccess"));
    }

    private static void addLoginAlias() {
        // No uid means no logged-in account, so nothing is bound.
        final Long uid = AccountFacade.getUid();
        if (uid == null) {
            return;
        }
        // The alias is the uid in decimal, e.g. uid 10086 gives alias "10086", under the fixed
        // alias type that removeLoginAlias also uses.
        final String alias = "" + uid;
        PushAgent pushAgent = PushAgent.getInstance(AppContextHolder.getContext());
        pushAgent.addExclusiveAlias(alias, "danjuan", new UTrack.ICallBack() {

            @Override
            public void onMessage(boolean result, String message) {
                // Only a successful bind updates lastAlias; on failure the previous value is kept,
                // so logout removes whatever alias bound last.
                if (result) {
                    lastAlias = alias;
                }
            }
        });
    }

    private static void removeLoginAlias() {
        // No bind has succeeded, so there is nothing to unbind.
        if (lastAlias == null) {
            return;
        }
        PushAgent pushAgent = PushAgent.getInstance(AppContextHolder.getContext());
        // Unbinds with the same alias type used when binding; the result is not checked.
        pushAgent.removeAlias(lastAlias, "danjuan", new UTrack.ICallBack() {

            @Override
            public void onMessage(boolean result, String message) {

            }
        });
    }

    /**
     * Called by the push SDK with the raw message; the work is posted to the main looper so
     * parsing, click tracking and pushCallback all run on the main thread.
     */
    @Override
    public void onMessage(final Context context, final Intent intent) {
        try {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The message JSON comes in the body extra; if it is missing or not valid
                        // JSON, the constructor throws, the catch below logs it, and the callback
                        // is skipped.
                        String message = intent.getStringExtra("body");
                        UMessage msg = new UMessage(new JSONObject(message));
                        UmLog.d("UmengPushService", "message=" + message);
                        // The click is tracked before the callback runs, so it is recorded even if
                        // the callback then throws.
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        if (pushCallback != null) {
                            pushCallback.onMessageReceived(msg);
                        }
                    } catch (Exception e) {
                        UmLog.e("UmengPushService", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Covers only failures while creating the Handler or posting; errors inside run are
            // caught there.
            e.printStackTrace();
        }
    }
}
