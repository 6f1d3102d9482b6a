/*
 * Static helpers with no shared state. They find the running process name for a pid and read this
 * package's version code and name. They also compute the great-circle distance in meters between
 * two longitude/latitude points and turn a meter count into short display text.
 */
package com.belnevik.danjuan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {

    /**
     * Scans the running app processes for the one whose pid matches. Returns null when the list is
     * null or no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Falls back to 0 when the package lookup throws NameNotFoundException. getVersionName falls
     * back to null in the same case.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static double getDistance(double longitude1, double latitude1, double
            longitude2, double latitude2) {

        // Haversine on a sphere of this radius in km, where s is the central angle in radians. The
        // km result is scaled to whole meters, e.g. 1.23456 km → round(12345.6) = 12346 → 12346 /
        // 10 = 1234.
        double EARTH_RADIUS = 6378.137;
        // 纬度
        double lat1 = Math.PI * latitude1 / 180.0;
        double lat2 = Math.PI * latitude2 / 180.0;
        double latSin = Math.pow(Math.sin((lat1 - lat2) / 2.0), 2.0);
        // 经度
        double lon1 = Math.PI * longitude1 / 180.0;
        double lon2 = Math.PI * longitude2 / 180.0;
        double lonSin = Math.pow(Math.sin((lon1 - lon2) / 2.0), 2.0);
        // 两点间的球心角（弧度）
        double s = Math.asin(Math.sqrt(Math.cos(lat1) * Math.cos(lat2) * lonSin + latSin)) * 2.0;

        // 距离（米），整数除法去掉小数部分
        return Math.round(EARTH_RADIUS * s * 10000.0) / 10L;
    }

    public static String formatDistance(double distance) {
        String distanceText = null;
        // Shows one decimal only when the part past whole km is at least 100 m: 1500 → "1.5Km",
        // 2050 → "2Km" (remainder 50), 850.4 → "850m".
        if (distance >= 1000) {
            if (distance % 1000 >= 100) {
                distanceText = String.format("%.1fKm", distance / 1000);
            } else {
                distanceText = String.format("%.0fKm", distance / 1000);
            }
        } else {
            distanceText = String.format("%.0fm", distance);
        }
        return distanceText;
    }
}
