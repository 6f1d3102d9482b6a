// Stand-in for the Umeng push SDK's com.umeng.message.common.UmLog: logcat lines under the "UmLog" prefix.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {
    public static void d(String tag, String message) {
        Log.d("UmLog." + tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e("UmLog." + tag, String.valueOf(message));
    }
}
