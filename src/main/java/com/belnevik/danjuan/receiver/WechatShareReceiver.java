/*
 * A single shared receiver that passes share-result broadcasts to one listener. register attaches
 * it to the application context for the action "com.belnevik.danjuan.ACTION_SHARE_RESULT", at most
 * once, tracked by the registered flag. unregister detaches it and clears the listener. onReceive
 * reads the result code and hands it to whatever listener is currently set, so setResultListener
 * must be called again after any unregister.
 */
package com.belnevik.danjuan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnevik.danjuan.util.DebugLog;

/**
 * 微信分享广播
 */
public class WechatShareReceiver extends BroadcastReceiver {
    private ShareResultListener resultListener;
    private boolean registered;

    public static WechatShareReceiver getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance lazily
     * under the JVM's class-initialisation locking.
     */
    private static class InstanceHolder {
        public static WechatShareReceiver instance = new WechatShareReceiver();
    }

    private WechatShareReceiver() {
    }

    /**
     * 注册广播接收器
     */
    public void register(Context context) {
        if (context != null) {
            if (registered) {
                DebugLog.error("WechatShareReceiver", "registerReceiver");
            } else {
                IntentFilter filter = new IntentFilter("com.belnevik.danjuan.ACTION_SHARE_RESULT");
                // Registering on the application context lets the receiver outlive the calling
                // Activity.
                context.getApplicationContext().registerReceiver(this, filter);
                registered = true;
            }
        }
    }

    /**
     * 解绑广播接收器
     */
    public void unregister(Context context) {
        if (context != null && registered) {
            this.resultListener = null;
            context.getApplicationContext().unregisterReceiver(this);
            registered = false;
        }
    }

    public void setResultListener(ShareResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.belnevik.danjuan.ACTION_SHARE_RESULT".equals(intent.getAction())) {
            // A broadcast without the extra is reported as 2.
            int resultCode = intent.getIntExtra("KEY_SHARE_RESULT_CODE", 2);
            if (resultListener != null) {
                resultListener.onShareResult(resultCode);
            }
        }
    }

    public interface ShareResultListener {
        public void onShareResult(int result);
    }
}
