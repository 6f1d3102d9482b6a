// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): deletes an object.
package com.yy.yycloud.bs2.model;

public class DeleteRequest extends BS2WebServiceRequest<DeleteRequest> {
    private final String bucketName;
    private final String keyName;

    public DeleteRequest(String bucketName, String keyName) {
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
