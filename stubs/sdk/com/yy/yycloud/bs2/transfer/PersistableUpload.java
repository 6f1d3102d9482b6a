// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): where an upload stood, with the
// multipart upload id it can be resumed under (null for a single-request upload).
package com.yy.yycloud.bs2.transfer;

public class PersistableUpload extends PersistableTransfer {
    private final String bucketName;
    private final String keyName;
    private final String file;
    private final String uploadId;
    private final long partSize;

    PersistableUpload(String bucketName, String keyName, String file, String uploadId, long partSize) {
        this.bucketName = bucketName;
        this.keyName = keyName;
        this.file = file;
        this.uploadId = uploadId;
        this.partSize = partSize;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getFile() {
        return file;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getPartSize() {
        return partSize;
    }
}
