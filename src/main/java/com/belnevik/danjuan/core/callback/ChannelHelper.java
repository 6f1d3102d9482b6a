/*
 * Reads the app's distribution channel and its debug flag from the installed package's own info,
 * using the application context.
 */
package com.belnevik.danjuan.core.callback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belnevik.danjuan.util.AppContextHolder;

/**
 * 渠道. The channel is the "UMENG_CHANNEL" meta-data of the manifest.
 */
public class ChannelHelper {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";
    private static final String DEFAULT_CHANNEL = "official";

    public static String getChannel() {
        Context context = AppContextHolder.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle or a missing key falls through to "official". A failed
            // lookup of the app's own package is only logged, and it also ends with "official".
            if (metaData != null && metaData.getString(CHANNEL_KEY) != null) {
                return metaData.getString(CHANNEL_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    public static boolean isDebug() {
        Context context = AppContextHolder.getContext();
        // Tests the debuggable bit of the application flags, so the result follows how the
        // installed build was packaged and cannot change while the app runs.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
