/*
 * Holds one shared Gson instance with default settings in a public static field.
 */
package com.belnevik.danjuan.util;

import com.google.gson.Gson;

public final class GsonUtils {

    /**
     * 共享的Gson实例
     */
    public static Gson gson = new Gson();

}
