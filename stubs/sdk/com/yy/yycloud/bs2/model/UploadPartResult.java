// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): the answer to an UploadPartRequest.
package com.yy.yycloud.bs2.model;

public class UploadPartResult {
    private int bytesTransfered;

    public int getBytesTransfered() {
        return bytesTransfered;
    }

    public void setBytesTransfered(int bytesTransfered) {
        this.bytesTransfered = bytesTransfered;
    }
}
