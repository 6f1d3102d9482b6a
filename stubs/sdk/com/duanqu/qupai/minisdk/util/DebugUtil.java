// Stand-in for the Qupai mini SDK's DebugUtil.
package com.duanqu.qupai.minisdk.util;

import android.util.Log;

public class DebugUtil {

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }
}
