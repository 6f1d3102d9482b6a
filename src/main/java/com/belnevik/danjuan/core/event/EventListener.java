package com.belnevik.danjuan.core.event;

import android.os.Bundle;

public interface EventListener {

    /**
     * @param topic the topic it was published under
     * @param extra the text published with it, or null
     * @param args  the bundle published with it, or null
     */
    void onEvent(String topic, String extra, Bundle args);
}
