/*
 * File names for SharedPreferences. getName gives the string that PreferenceStore opens.
 */
package com.belnevik.danjuan.core.preference;

/**
 * SharedPreferences 文件名
 */
public enum PreferenceName {
    EarlySign("early_sign"),
    Settings("settings");

    private String name;

    PreferenceName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
