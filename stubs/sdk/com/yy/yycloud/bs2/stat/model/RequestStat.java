// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): one HTTP try of a BS2Client call
// (StatReporter sends every field under its lowercase name).
package com.yy.yycloud.bs2.stat.model;

public class RequestStat {
    public String txRequestId;
    public String bcRequestId;
    public String bucketName;
    public String keyName;
    public String host;
    public String method;
    public String path;
    public String queryString;
    public Long bodyLength;
    public String serverIp;
    public Long startTick;
    public Long endTick;
    public Long tokenTime;
    public Long requestTime;
    public String statusCode;
    public String errorCode;
    public String exception;
}
