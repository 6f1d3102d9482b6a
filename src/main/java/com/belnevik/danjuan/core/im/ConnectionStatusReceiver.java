/*
 * Logs each connection status change and republishes it as an im_connection_changed event, with
 * the status stored in the event bundle under im_connection_status.
 */
package com.belnevik.danjuan.core.im;

import android.os.Bundle;

import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.util.DebugLog;

import io.rong.imlib.RongIMClient;

public class ConnectionStatusReceiver implements RongIMClient.ConnectionStatusListener {
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        DebugLog.debug("IMConnectionStatusListener","IM Connection Status Changed:" + connectionStatus);
        Bundle args = new Bundle();
        args.putSerializable("im_connection_status", connectionStatus);
        EventBus.publish("im_connection_changed", null, args);
    }
}
