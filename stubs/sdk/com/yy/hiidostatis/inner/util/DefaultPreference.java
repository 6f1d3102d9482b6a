// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the SDK's values kept in SharedPreferences.
package com.yy.hiidostatis.inner.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultPreference {
    private static final String PREF_NAME = "hiido_statis_pref";
    private static final DefaultPreference PREFERENCE = new DefaultPreference();

    public static DefaultPreference getPreference() {
        return PREFERENCE;
    }

    public String getPrefString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void setPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
