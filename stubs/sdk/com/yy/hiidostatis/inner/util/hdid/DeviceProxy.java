// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the device id (hdid), made once from
// ANDROID_ID (type 1) or at random (type 2) and kept in the SDK's preferences with its creation time.
// hfrom: 1 = read back from the preferences, 0 = made in this process.
package com.yy.hiidostatis.inner.util.hdid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.yy.hiidostatis.inner.util.DefaultPreference;

import java.util.UUID;

public class DeviceProxy {
    private static final String PREF_HDID = "PREF_HDID";
    private static final String PREF_HDID_TYPE = "PREF_HDID_TYPE";
    private static final String PREF_HDID_TIME = "PREF_HDID_TIME";

    private static String hdid;
    private static int type;
    private static int hfrom;
    private static long createTime;

    public static synchronized String getHdid(Context context) {
        if (hdid != null) {
            return hdid;
        }
        DefaultPreference pref = DefaultPreference.getPreference();
        String saved = pref.getPrefString(context, PREF_HDID, null);
        if (saved != null) {
            type = Integer.parseInt(pref.getPrefString(context, PREF_HDID_TYPE, "0"));
            createTime = Long.parseLong(pref.getPrefString(context, PREF_HDID_TIME, "0"));
            hfrom = 1;
            return hdid = saved;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        type = androidId == null || androidId.length() == 0 ? 2 : 1;
        createTime = System.currentTimeMillis();
        hfrom = 0;
        hdid = type == 1 ? androidId : UUID.randomUUID().toString().replace("-", "");
        pref.setPrefString(context, PREF_HDID, hdid);
        pref.setPrefString(context, PREF_HDID_TYPE, String.valueOf(type));
        pref.setPrefString(context, PREF_HDID_TIME, String.valueOf(createTime));
        return hdid;
    }

    public static synchronized int getType(Context context) {
        getHdid(context);
        return type;
    }

    public static synchronized int getHFrom(Context context) {
        getHdid(context);
        return hfrom;
    }

    public static synchronized long getCreateTime(Context context) {
        getHdid(context);
        return createTime;
    }

    /** 1 if the app may write external storage. */
    public static int getSdPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }
}
