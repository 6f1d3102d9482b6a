// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): the answer to a GetLastPartRequest.
package com.yy.yycloud.bs2.model;

public class GetLastPartResult {
    private String uploadId;
    private int partNumber;
    private long currentSize;

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
}
