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
        // A null id is returned as an empty string.
        String deviceId = tm.getDeviceId();
        return deviceId == null ? "" : deviceId;
    }
}
