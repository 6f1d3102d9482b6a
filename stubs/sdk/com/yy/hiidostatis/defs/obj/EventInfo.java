// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the events of one report, joined by '|'.
package com.yy.hiidostatis.defs.obj;

import java.util.ArrayList;
import java.util.List;

public class EventInfo {
    private final List<EventElementInfo> elems = new ArrayList<EventElementInfo>();

    public void addElem(EventElementInfo elem) {
        elems.add(elem);
    }

    public String getResult() {
        StringBuilder sb = new StringBuilder();
        for (EventElementInfo e : elems) {
            if (sb.length() > 0) sb.append('|');
            sb.append(e.getResult());
        }
        return sb.toString();
    }
}
