// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): starts a multipart upload.
package com.yy.yycloud.bs2.model;

public class InitMultiPartUploadRequest extends BS2WebServiceRequest<InitMultiPartUploadRequest> {
    private final String bucketName;
    private final String keyName;

    public InitMultiPartUploadRequest(String bucketName, String keyName) {
        this.bucketName = bucketName;
        this.keyName = keyName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKeyName() {
        return keyName;
    }
}
