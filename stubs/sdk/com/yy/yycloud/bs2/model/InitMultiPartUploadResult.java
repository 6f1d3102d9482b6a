// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): the answer to an InitMultiPartUploadRequest.
package com.yy.yycloud.bs2.model;

public class InitMultiPartUploadResult {
    private String uploadId;

    /** "v1/<zone>/<uploadid>", given back to the part and complete requests */
    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
