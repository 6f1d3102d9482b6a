// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): the state a transfer can be
// resumed from, handed to ProgressListener.onPersistableTransfer.
package com.yy.yycloud.bs2.transfer;

public abstract class PersistableTransfer {
}
