/*
 * Builds a short, plain-text report of the device: maker and model, Android release and API level,
 * screen size in pixels and whether a network is available. It can also add the app's version name
 * and code.
 */
package com.belnevik.danjuan.ui.feedback.components;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belnevik.danjuan.util.AppUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;

/**
 * The device facts sent with a feedback, one "name: value" line each; the same text is shown in
 * the privacy notice.
 */
public class DeviceInfo {

    /**
     * Delegates to getStatusString; both take the same flag.
     */
    public static String collect(Context context, boolean withAppInfo) {
        return getStatusString(context, withAppInfo);
    }

    public static String getStatusString(Context context, boolean withAppInfo) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        StringBuilder sb = new StringBuilder();
        sb.append("设备: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("系统: Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        // Uses the current display metrics, so width and height follow the orientation at the
        // moment of the call, for example "1080x2340" in portrait.
        sb.append("屏幕: ").append(metrics.widthPixels).append('x').append(metrics.heightPixels).append('\n');
        sb.append("网络: ").append(NetworkUtil.isNetworkAvailable(context) ? "已连接" : "未连接");
        // The app line starts with its own newline, so the text never ends in a newline whether or
        // not the flag is set.
        if (withAppInfo) {
            sb.append('\n').append("应用版本: ").append(AppUtils.getVersionName(context))
                    .append(" (").append(AppUtils.getVersionCode(context)).append(')');
        }
        return sb.toString();
    }
}
