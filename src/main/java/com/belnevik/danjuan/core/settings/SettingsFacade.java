/*
 * Two boolean settings kept in the "settings" preferences file. Each reads false until it is set.
 */
package com.belnevik.danjuan.core.settings;

import com.belnevik.danjuan.core.preference.PreferenceName;
import com.belnevik.danjuan.core.preference.PreferenceStore;

/**
 * 本地设置
 */
public class SettingsFacade {

    private static final PreferenceStore store = new PreferenceStore(PreferenceName.Settings.getName());

    public static boolean isFirstVideoPlayed() {
        // The key strings are what is stored on the device. Renaming a key loses the values
        // already saved under the old name.
        return store.getBoolean("first_video_played", false);
    }

    public static void setFirstVideoPlayed(boolean played) {
        store.putBoolean("first_video_played", played);
    }

    public static boolean isChatMessageBurn() {
        return store.getBoolean("chat_message_burn", false);
    }

    public static void setChatMessageBurn(boolean burn) {
        store.putBoolean("chat_message_burn", burn);
    }
}
