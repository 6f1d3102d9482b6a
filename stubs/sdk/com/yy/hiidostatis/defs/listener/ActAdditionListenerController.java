// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the ActListeners, one for each act.
package com.yy.hiidostatis.defs.listener;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.obj.Act;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActAdditionListenerController {
    private final Map<Act, ActListener> listeners = new ConcurrentHashMap<Act, ActListener>();

    public void add(ActListener listener) {
        listeners.put(listener.getAct(), listener);
    }

    public void remove(ActListener listener) {
        listeners.remove(listener.getAct());
    }

    public ActListener getListerner(Act act) {
        return listeners.get(act);
    }

    public StatisContent getActAddition(ActListener listener) {
        return listener == null ? null : listener.getAddition();
    }
}
