// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): the answer to an UploadOnceRequest.
package com.yy.yycloud.bs2.model;

public class UploadOnceResult {
    private int bytesTransfered;
    private String eTag;
    private String downloadUrl;

    public int getBytesTransfered() {
        return bytesTransfered;
    }

    public void setBytesTransfered(int bytesTransfered) {
        this.bytesTransfered = bytesTransfered;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
