// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): a transfer run by TransferManager.
package com.yy.yycloud.bs2.transfer;

public interface Transfer {
    enum TransferState {
        Waiting, InProgress, Completed, Canceled, Failed
    }

    TransferState getState();
}
