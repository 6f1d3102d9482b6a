package com.belnevik.danjuan.core.business.share;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread, where the share SDKs must be called.
 */
public class MainThreadPoster {

    private static final MainThreadPoster instance = new MainThreadPoster();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadPoster getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
