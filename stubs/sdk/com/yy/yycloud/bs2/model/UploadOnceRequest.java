// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): uploads a whole object in one PUT.
package com.yy.yycloud.bs2.model;

import java.io.InputStream;

public class UploadOnceRequest extends BS2WebServiceRequest<UploadOnceRequest> {
    private final String bucketName;
    private final String keyName;
    private final Long size;
    private final InputStream input;

    public UploadOnceRequest(String bucketName, String keyName, long size, InputStream input) {
        this.bucketName = bucketName;
        this.keyName = keyName;
        this.size = size;
        this.input = input;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKeyName() {
        return keyName;
    }

    public Long getSize() {
        return size;
    }

    public InputStream getInput() {
        return input;
    }
}
