// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): asks how far a multipart upload got.
package com.yy.yycloud.bs2.model;

public class GetLastPartRequest extends BS2WebServiceRequest<GetLastPartRequest> {
    private final String bucketName;
    private final String keyName;
    private final String uploadId;

    public GetLastPartRequest(String bucketName, String keyName, String uploadId) {
        this.bucketName = bucketName;
        this.keyName = keyName;
        this.uploadId = uploadId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getUploadId() {
        return uploadId;
    }
}
