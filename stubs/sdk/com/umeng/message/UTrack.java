// Stand-in for the Umeng push SDK's com.umeng.message.UTrack: records which push messages were
// opened (by msg_id, once each) and carries the alias callback type.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import java.util.LinkedHashSet;
import java.util.Set;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean result, String message);
    }

    private static UTrack instance;
    private final Set<String> clicked = new LinkedHashSet<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage message) {
        if (message != null && message.msg_id != null && clicked.add(message.msg_id)) {
            UmLog.d("UTrack", "click " + message.msg_id + " (" + clicked.size() + " opened)");
        }
    }
}
