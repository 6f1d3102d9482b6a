// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the SDK's log, written to logcat under
// the tag "HiidoStatis" as "<caller class>: <message>", the message formatted with String.format when
// arguments are given. The *On forms are the SDK's always-on messages; here every message is written.
package com.yy.hiidostatis.inner.util.log;

import android.util.Log;

public class L {
    private static final String TAG = "HiidoStatis";

    public static void brief(String fmt, Object... args) {
        log(Log.INFO, null, fmt, args);
    }

    public static void debug(Object who, String fmt, Object... args) {
        log(Log.DEBUG, who, fmt, args);
    }

    public static void info(Object who, String fmt, Object... args) {
        log(Log.INFO, who, fmt, args);
    }

    public static void infoOn(Object who, String fmt, Object... args) {
        log(Log.INFO, who, fmt, args);
    }

    public static void warn(Object who, String fmt, Object... args) {
        log(Log.WARN, who, fmt, args);
    }

    public static void warnOn(Object who, String fmt, Object... args) {
        log(Log.WARN, who, fmt, args);
    }

    public static void error(Object who, String fmt, Object... args) {
        log(Log.ERROR, who, fmt, args);
    }

    public static void errorOn(Object who, String fmt, Object... args) {
        log(Log.ERROR, who, fmt, args);
    }

    private static void log(int priority, Object who, String fmt, Object... args) {
        String msg = args.length == 0 ? fmt : String.format(fmt, args);
        if (who != null) {
            msg = (who instanceof Class ? ((Class<?>) who).getSimpleName() : who.getClass().getSimpleName()) + ": " + msg;
        }
        Log.println(priority, TAG, msg);
    }
}
