/*
 * Keeps a static map from topic string to listener lists and delivers each published event to the
 * listeners of that topic. Registration and removal hold the class lock. Publishing on the main
 * thread delivers at once; from any other thread it posts delivery through a lazily created
 * main-thread Handler. Delivery copies the list under the lock and calls listeners outside it, so
 * a listener may register or unregister during a callback without disturbing the loop.
 */
package com.belnevik.danjuan.core.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内事件总线. Listeners register for topics; a published event reaches every listener of its
 * topic on the main thread (right away when published there).
 */
public class EventBus {

    private static final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();
    private static Handler handler;

    /**
     * For example, topicKey(User.class, "login") gives "User#login". Two classes with the same
     * simple name in different packages therefore share topics.
     */
    public static String topicKey(Class<?> owner, String name) {
        return owner.getSimpleName() + "#" + name;
    }

    public static synchronized void register(EventListener listener, String... topics) {
        for (String topic : topics) {
            List<EventListener> list = listeners.get(topic);
            if (list == null) {
                list = new ArrayList<EventListener>();
                listeners.put(topic, list);
            }
            // A listener registered twice on one topic is stored once, so it is called once per
            // event.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public static synchronized void unregister(EventListener listener) {
        // A listener is removed from every topic at once. Emptied lists stay in the map.
        for (List<EventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public static void publish(String topic) {
        publish(topic, null, null);
    }

    public static void publish(String topic, Bundle args) {
        publish(topic, null, args);
    }

    public static void publish(final String topic, final String extra, final Bundle args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(topic, extra, args);
            return;
        }
        synchronized (EventBus.class) {
            // The lock keeps two threads that publish at the same time from each creating their
            // own Handler.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(topic, extra, args);
            }
        });
    }

    /**
     * A topic with no list returns quietly. A list that has been emptied gives an empty snapshot,
     * so no listener is called either way.
     */
    private static void deliver(String topic, String extra, Bundle args) {
        List<EventListener> targets;
        synchronized (EventBus.class) {
            List<EventListener> list = listeners.get(topic);
            if (list == null) {
                return;
            }
            targets = new ArrayList<EventListener>(list);
        }
        for (EventListener listener : targets) {
            listener.onEvent(topic, extra, args);
        }
    }
}
