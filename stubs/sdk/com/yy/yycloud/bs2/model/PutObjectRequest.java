// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): an object to upload through TransferManager.
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.event.ProgressListener;

import java.io.File;

public class PutObjectRequest extends BS2WebServiceRequest<PutObjectRequest> {
    private static final String CONTENTTYPE_HEADER = "Content-Type";

    private String bucketName;
    private String keyName;
    private Long size;
    private File file;
    private ProgressListener progressListener;
    private boolean forceOnceUpload;

    public String getBucketName() {
        return bucketName;
    }

    public PutObjectRequest withBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    public String getKeyName() {
        return keyName;
    }

    public PutObjectRequest withKeyName(String keyName) {
        this.keyName = keyName;
        return this;
    }

    public Long getSize() {
        return size;
    }

    public PutObjectRequest withSize(long size) {
        this.size = size;
        return this;
    }

    public File getFile() {
        return file;
    }

    public PutObjectRequest withFile(File file) {
        this.file = file;
        return this;
    }

    public PutObjectRequest withContentType(String contentType) {
        putCustomRequestHeader(CONTENTTYPE_HEADER, contentType);
        return this;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public PutObjectRequest withProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public boolean isForceOnceUpload() {
        return forceOnceUpload;
    }

    /** true: one request whatever the size (up to BS2Client's 16 MB per request) */
    public void setForceOnceUpload(boolean forceOnceUpload) {
        this.forceOnceUpload = forceOnceUpload;
    }
}
