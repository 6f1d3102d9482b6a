// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the key/value pairs of one report,
// in the order they were put. A null value is not stored.
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.inner.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatisContent {
    private final Map<String, String> content = new LinkedHashMap<String, String>();

    public synchronized void put(String key, String value) {
        if (value != null) {
            content.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    public synchronized String get(String key) {
        return content.get(key);
    }

    /** Adds other's pairs; with cover they replace the ones held, without it only missing keys are added. */
    public synchronized void putContent(StatisContent other, boolean cover) {
        for (Map.Entry<String, String> e : other.entries().entrySet()) {
            if (cover || !content.containsKey(e.getKey())) {
                content.put(e.getKey(), e.getValue());
            }
        }
    }

    public StatisContent copy() {
        StatisContent c = new StatisContent();
        c.putContent(this, true);
        return c;
    }

    public synchronized boolean isEmpty() {
        return content.isEmpty();
    }

    private synchronized Map<String, String> entries() {
        return new LinkedHashMap<String, String>(content);
    }

    /** key=value pairs joined by '&', both URL-encoded. */
    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : content.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(Util.encode(e.getKey())).append('=').append(Util.encode(e.getValue()));
        }
        return sb.toString();
    }
}
