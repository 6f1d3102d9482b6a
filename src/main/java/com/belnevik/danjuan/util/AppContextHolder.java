/*
 * Keeps one application Context in a static field; setContext must run first, because getString
 * dereferences it and throws NullPointerException until it is set.
 */
package com.belnevik.danjuan.util;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * 上下文工具，给所有需要的地方能够随时获取上下文。
 *
 * 获取字符串资源时，可通过方法{@link AppContextHolder#getString(int)}的方式拿。
 */
public class AppContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(@StringRes int resId) {
        return context.getResources().getString(resId);
    }
}
