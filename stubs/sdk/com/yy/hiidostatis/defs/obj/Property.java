// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): extra key/value fields of an event.
package com.yy.hiidostatis.defs.obj;

import com.yy.hiidostatis.inner.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {
    private final Map<String, String> props = new LinkedHashMap<String, String>();

    public void putString(String key, String value) {
        props.put(key, value);
    }

    /** key=value pairs joined by ',', both URL-encoded. */
    public String getResult() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : props.entrySet()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(Util.encode(e.getKey())).append('=').append(Util.encode(e.getValue()));
        }
        return sb.toString();
    }
}
