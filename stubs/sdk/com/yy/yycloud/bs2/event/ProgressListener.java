// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): hears a transfer's events on the
// transfer's own thread.
package com.yy.yycloud.bs2.event;

import com.yy.yycloud.bs2.transfer.PersistableTransfer;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);

    /** the transfer can now be resumed from the given state */
    void onPersistableTransfer(PersistableTransfer persistableTransfer);
}
