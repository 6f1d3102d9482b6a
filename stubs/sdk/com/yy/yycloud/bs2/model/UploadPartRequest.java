// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): sends one part of a multipart upload.
package com.yy.yycloud.bs2.model;

import java.io.InputStream;

public class UploadPartRequest extends BS2WebServiceRequest<UploadPartRequest> {
    private final String bucketName;
    private final String keyName;
    private final String uploadId;
    private final Integer partNumber;
    private final Long partSize;
    private final InputStream input;

    /** partSize bytes are read from input */
    public UploadPartRequest(String bucketName, String keyName, String uploadId, int partNumber, long partSize, InputStream input) {
        this.bucketName = bucketName;
        this.keyName = keyName;
        this.uploadId = uploadId;
        this.partNumber = partNumber;
        this.partSize = partSize;
        this.input = input;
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

    public Integer getPartNumber() {
        return partNumber;
    }

    public Long getPartSize() {
        return partSize;
    }

    public InputStream getInput() {
        return input;
    }
}
