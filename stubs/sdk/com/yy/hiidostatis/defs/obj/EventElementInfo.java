// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): one event: its id, its times or count,
// its labels and properties, written as eid:value:label1,label2:property (each part URL-encoded).
package com.yy.hiidostatis.defs.obj;

import com.yy.hiidostatis.inner.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EventElementInfo {
    private final String eid;
    private final String value;
    private final List<String> params = new ArrayList<String>();
    private Property property;

    public EventElementInfo(String eid, int times) {
        this(eid, String.valueOf(times));
    }

    public EventElementInfo(String eid, String value) {
        this.eid = eid;
        this.value = value;
    }

    /** A null label is not added. */
    public void addParam(String param) {
        if (param != null) {
            params.add(param);
        }
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public String getResult() {
        StringBuilder sb = new StringBuilder(Util.encode(eid)).append(':').append(Util.encode(value)).append(':');
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(Util.encode(params.get(i)));
        }
        sb.append(':');
        if (property != null) {
            sb.append(Util.encode(property.getResult()));
        }
        return sb.toString();
    }
}
