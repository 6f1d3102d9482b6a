// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): device facts from Android and /proc, /sys.
// Sizes are bytes; what cannot be read gives 0 (null for objects).
package com.yy.hiidostatis.inner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ArdUtil {

    public static boolean isRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** null without Wi-Fi access. */
    public static WifiInfo getWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** null without location access. */
    public static CellLocation getCellId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** MemTotal of /proc/meminfo. */
    public static long getTotalMemory() {
        String line = readFirstLine("/proc/meminfo"); // "MemTotal:        8048576 kB"
        return line == null ? 0 : Long.parseLong(line.replaceAll("\\D", "")) * 1024;
    }

    public static int getCpuNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** kHz */
    public static long getMaxCpuFreq() {
        String line = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return line == null ? 0 : Long.parseLong(line.trim());
    }

    public static long getTotalInternalStorgeSize() {
        return size(Environment.getDataDirectory(), false);
    }

    public static long getAvailInternalStorgeSize() {
        return size(Environment.getDataDirectory(), true);
    }

    public static long getTotalExternalStorgeSize() {
        return size(Environment.getExternalStorageDirectory(), false);
    }

    public static long getAvailExternalStorgeSize() {
        return size(Environment.getExternalStorageDirectory(), true);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static long size(File dir, boolean avail) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            return (long) fs.getBlockSize() * (avail ? fs.getAvailableBlocks() : fs.getBlockCount());
        } catch (IllegalArgumentException e) { // not mounted
            return 0;
        }
    }

    private static String readFirstLine(String path) {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            return in.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
