// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): what a ProgressEvent tells.
package com.yy.yycloud.bs2.event;

public enum ProgressEventType {
    /** the transfer began; bytes 0 */
    TRANSFER_STARTED_EVENT,
    /** a request of the transfer was sent; bytes = all sent so far */
    REQUEST_BYTE_TRANSFER_EVENT,
    TRANSFER_COMPLETED_EVENT,
    TRANSFER_FAILED_EVENT,
    TRANSFER_CANCELED_EVENT
}
