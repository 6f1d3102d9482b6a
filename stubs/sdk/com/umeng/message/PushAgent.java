/*
 * Stand-in for the Umeng push SDK's com.umeng.message.PushAgent. Nothing is sent anywhere:
 * register gives this device a token (made once, kept in SharedPreferences), and the alias table a
 * push server would hold (alias type + alias -> device token) is kept here, one per application.
 * Results arrive on the calling thread.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.message.common.UmLog;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    // alias type + "\n" + alias -> device token it is bound to
    private final Map<String, String> aliases = new HashMap<>();
    private String messageChannel;
    private boolean pushCheck = true;
    private boolean debugMode;
    private Class<? extends UmengMessageService> pushIntentServiceClass;
    private int appStarts;

    private PushAgent(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
    }

    /** One agent per application; another application (a new install) gets a fresh one. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public synchronized void onAppStart() {
        appStarts++;
        log("app start " + appStarts);
    }

    public synchronized void setMessageChannel(String channel) {
        messageChannel = channel;
    }

    /** When on, register first checks that the manifest carries UMENG_APPKEY and UMENG_MESSAGE_SECRET. */
    public synchronized void setPushCheck(boolean check) {
        pushCheck = check;
    }

    public synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * The class is only stored and logged; since this agent never receives a push, no intent is
     * ever sent to that service, unlike the real SDK, which delivers incoming messages to it.
     */
    public synchronized void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        pushIntentServiceClass = serviceClass;
        log("push intents go to " + serviceClass);
    }

    public void register(IUmengRegisterCallback callback) {
        String token;
        synchronized (this) {
            if (pushCheck && (TextUtils.isEmpty(metaData("UMENG_APPKEY")) || TextUtils.isEmpty(metaData("UMENG_MESSAGE_SECRET")))) {
                token = null;
            } else {
                token = prefs.getString("device_token", null);
                if (token == null) {
                    byte[] bytes = new byte[22];
                    new SecureRandom().nextBytes(bytes);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : bytes) {
                        hex.append(String.format("%02x", b));
                    }
                    token = hex.toString();
                    prefs.edit().putString("device_token", token).apply();
                }
                prefs.edit().putString("channel", messageChannel).apply();
                log("registered " + token + " channel " + messageChannel);
            }
        }
        if (callback != null) {
            if (token != null) {
                callback.onSuccess(token);
            } else {
                callback.onFailure("-1", "UMENG_APPKEY or UMENG_MESSAGE_SECRET missing in the manifest");
            }
        }
    }

    /**
     * Binds the alias to this device only: it leaves any other device, and this device's other
     * alias of the same type goes. Needs a registered device.
     */
    public void addExclusiveAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        String error;
        synchronized (this) {
            String token = prefs.getString("device_token", null);
            error = checkAlias(alias, aliasType, token);
            if (error == null) {
                for (Iterator<Map.Entry<String, String>> it = aliases.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> bound = it.next();
                    if (bound.getKey().startsWith(aliasType + "\n") && bound.getValue().equals(token)) {
                        it.remove();
                    }
                }
                // The binding is kept only in this in-memory map, so every alias is gone once the
                // process ends, whereas the real push server keeps alias bindings across app
                // restarts.
                aliases.put(aliasType + "\n" + alias, token);
                log("alias " + aliasType + "/" + alias + " -> " + token);
            }
        }
        answer(callback, error);
    }

    /** Unbinds the alias if this device holds it. */
    public void removeAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        String error;
        synchronized (this) {
            String token = prefs.getString("device_token", null);
            error = checkAlias(alias, aliasType, token);
            if (error == null && !token.equals(aliases.get(aliasType + "\n" + alias))) {
                error = "alias not bound to this device";
            }
            if (error == null) {
                aliases.remove(aliasType + "\n" + alias);
                log("alias " + aliasType + "/" + alias + " removed");
            }
        }
        answer(callback, error);
    }

    private static String checkAlias(String alias, String aliasType, String token) {
        if (token == null) {
            return "device not registered";
        }
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(aliasType)) {
            return "alias and alias type are required";
        }
        return null;
    }

    private static void answer(UTrack.ICallBack callback, String error) {
        if (callback != null) {
            callback.onMessage(error == null, error == null ? "success" : error);
        }
    }

    private String metaData(String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            return data == null || data.get(key) == null ? null : String.valueOf(data.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void log(String message) {
        if (debugMode) {
            UmLog.d(TAG, message);
        }
    }
}
