/*
 * Wraps one named, private SharedPreferences file with typed getters and setters. Each call looks
 * the file up again through the application context.
 */
package com.belnevik.danjuan.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnevik.danjuan.util.AppContextHolder;

/**
 * 本地持久化数据的基类, one SharedPreferences file per store.
 */
public class PreferenceStore {

    private final String name;

    public PreferenceStore(String name) {
        this.name = name;
    }

    /**
     * The platform caches SharedPreferences per name, so looking the file up on every call returns
     * the same instance.
     */
    private SharedPreferences getPreferences() {
        return AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background. A get right after
        // sees the new value, but no write failure is ever reported to the caller.
        getPreferences().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
