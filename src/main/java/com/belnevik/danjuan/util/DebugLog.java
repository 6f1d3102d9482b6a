/*
 * Wraps android.util.Log so messages are written only while a static flag is on. initDebugFlag
 * sets the flag from the app's debuggable flag, and setDebugEnabled can override it. Until either
 * is called, nothing is logged. Each method returns Log's result when it logs, or 0 when it does
 * not.
 */
package com.belnevik.danjuan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 简单的调试日志类，基于 android.util.Log 进行了简单的封装。
 */
public class DebugLog {

    private static boolean debugEnabled = false;

    public static void initDebugFlag(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo leaves logging off rather than throwing.
        debugEnabled = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static int verbose(String tag, String msg) {
        return debugEnabled ? Log.v(tag, msg) : 0;
    }

    public static int debug(String tag, String msg) {
        return debugEnabled ? Log.d(tag, msg) : 0;
    }

    public static int info(String tag, String msg) {
        return debugEnabled ? Log.i(tag, msg) : 0;
    }

    public static int error(String tag, String msg) {
        return debugEnabled ? Log.e(tag, msg) : 0;
    }

    public static int logError(String tag, String msg, Throwable e) {
        return debugEnabled ? Log.e(tag, msg, e) : 0;
    }

}
