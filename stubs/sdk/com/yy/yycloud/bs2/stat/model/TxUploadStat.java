// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): one whole upload of the
// TransferManager (StatReporter sends every field under its lowercase name).
package com.yy.yycloud.bs2.stat.model;

public class TxUploadStat {
    public String txRequestId;
    public String bucketName;
    public String keyName;
    public Long fileSize;
    public Boolean multipart;
    public Integer partCount;
    public Long bytesTransferred;
    public Long startTick;
    public Long endTick;
    public String result;
    public String exception;
}
