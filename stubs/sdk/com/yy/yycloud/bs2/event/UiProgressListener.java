// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): a ProgressListener whose
// handlers run on the main (UI) thread.
package com.yy.yycloud.bs2.event;

import android.os.Handler;
import android.os.Looper;

import com.yy.yycloud.bs2.transfer.PersistableTransfer;

public abstract class UiProgressListener implements ProgressListener {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void HandleProgressChanged(ProgressEvent progressEvent);

    public abstract void HandlePersistableTransfer(PersistableTransfer persistableTransfer);

    @Override
    public void progressChanged(final ProgressEvent progressEvent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HandleProgressChanged(progressEvent);
            }
        });
    }

    @Override
    public void onPersistableTransfer(final PersistableTransfer persistableTransfer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HandlePersistableTransfer(persistableTransfer);
            }
        });
    }
}
