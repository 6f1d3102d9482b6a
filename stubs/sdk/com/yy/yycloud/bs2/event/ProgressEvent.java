// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): a step of a transfer.
package com.yy.yycloud.bs2.event;

public class ProgressEvent {
    private final ProgressEventType eventType;
    private final long bytesTransferred;

    /** bytesTransferred counts all bytes of the transfer sent so far */
    public ProgressEvent(ProgressEventType eventType, long bytesTransferred) {
        this.eventType = eventType;
        this.bytesTransferred = bytesTransferred;
    }

    public ProgressEventType getEventType() {
        return eventType;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    @Override
    public String toString() {
        return eventType + ", bytesTransferred: " + bytesTransferred;
    }
}
