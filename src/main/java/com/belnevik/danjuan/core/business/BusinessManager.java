package com.belnevik.danjuan.core.business;

import android.os.Bundle;

import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.ToastUtils;

/**
 * Business-level handling of app events: when the server says the user's school was deleted,
 * the user is told, so they can choose another one.
 */
public class BusinessManager {

    private static EventListener listener;

    public static synchronized void init(Bundle args) {
        if (listener != null) {
            return;
        }
        listener = new EventListener() {
            @Override
            public void onEvent(String topic, String extra, Bundle data) {
                String message = data == null ? null : (String) data.getSerializable("message");
                ToastUtils.showText(AppContextHolder.getContext(), message == null ? "你的学校已被删除，请重新选择学校" : message);
            }
        };
        EventBus.register(listener, "school_deleted");
    }
}
