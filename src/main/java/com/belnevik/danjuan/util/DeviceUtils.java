package com.belnevik.danjuan.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备相关信息工具
 */
public class DeviceUtils {
    public static String getDeviceIdOrEmpty(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        // Concatenating with "" turns a null id into the text "null" rather than an empty string.
        return tm.getDeviceId() + "";
    }
}
