// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): ends a multipart upload; the object is its parts in order.
package com.yy.yycloud.bs2.model;

public class CompleteMultiPartUploadRequest extends BS2WebServiceRequest<CompleteMultiPartUploadRequest> {
    private final String bucketName;
    private final String keyName;
    private final String uploadId;
    private final Long partCount;

    public CompleteMultiPartUploadRequest(String bucketName, String keyName, String uploadId, long partCount) {
        this.bucketName = bucketName;
        this.keyName = keyName;
        this.uploadId = uploadId;
        this.partCount = partCount;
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

    public Long getPartCount() {
        return partCount;
    }
}
