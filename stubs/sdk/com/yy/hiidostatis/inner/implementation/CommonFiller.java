// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): fills the fields every report carries:
// act, time (seconds) and key = md5(act + time + "HiidoData"); then device and app info from Android.
package com.yy.hiidostatis.inner.implementation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.inner.util.cipher.Coder;
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.hiidostatis.inner.util.log.L;

import java.util.Locale;
import java.util.TimeZone;

public class CommonFiller {
    private static final String KEY_MAGIC = "HiidoData";

    public static void fillKey(StatisContent content, String act) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        content.put("act", act);
        content.put("time", time);
        try {
            content.put("key", Coder.encryptMD5(act + time + KEY_MAGIC));
        } catch (Exception e) {
            L.error(CommonFiller.class, "fillKey exception %s", e);
        }
    }

    /** act/time/key, SDK version, system, device and network. */
    public static void fillCommonNew(Context context, StatisContent content, String act, String sdkVer) {
        fillKey(content, act);
        content.put("sdkver", sdkVer);
        content.put("sys", "android");
        content.put("osver", Build.VERSION.RELEASE);
        content.put("brand", Build.BRAND);
        content.put("model", Build.MODEL);
        content.put("lang", Locale.getDefault().toString());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        content.put("sr", dm.widthPixels + "x" + dm.heightPixels);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
        content.put("net", net == null || !net.isConnected() ? "none" : net.getTypeName());
    }

    /** Device id, package, app version and time zone. */
    public static void fillConcreteInfoNew(Context context, StatisContent content) {
        content.put("hdid", DeviceProxy.getHdid(context));
        content.put("pkg", context.getPackageName());
        try {
            content.put("appver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            L.warn(CommonFiller.class, "no package info %s", e);
        }
        content.put("tz", TimeZone.getDefault().getID());
    }
}
