// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): the answer to a CompleteMultiPartUploadRequest.
package com.yy.yycloud.bs2.model;

public class CompleteMultiPartUploadResult {
    private String eTag;
    private String downloadUrl;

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
