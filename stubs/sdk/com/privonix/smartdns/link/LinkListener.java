// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): hears what happens on a link of LinkManager.
package com.privonix.smartdns.link;

import java.nio.ByteBuffer;

public interface LinkListener {
    void onState(int state);

    void onError(int error);

    void onData(ByteBuffer data);

    void onConnected();
}
