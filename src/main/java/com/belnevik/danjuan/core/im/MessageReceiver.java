/*
 * Turns each incoming message into a receive_chat_message event carrying the message, then asks
 * NotificationHelper to notify if enabled; onReceived returns false for every message.
 */
package com.belnevik.danjuan.core.im;

import android.os.Bundle;

import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.notification.NotificationHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MessageReceiver implements RongIMClient.OnReceiveMessageListener {

    public MessageReceiver() {
    }

    @Override
    public boolean onReceived(Message message, int i) {
        Bundle args = new Bundle();
        args.putParcelable("chat_message", message);
        EventBus.publish("receive_chat_message", null, args);
        NotificationHelper.getInstance().notifyIfEnabled();
        return false;
    }
}
