// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): one BS2Client call, all its
// tries (StatReporter sends every field under its lowercase name).
package com.yy.yycloud.bs2.stat.model;

public class BS2ClientStat {
    public String txRequestId;
    public String bcRequestId;
    public String bucketName;
    public String keyName;
    public String host;
    public String method;
    public String path;
    public String queryString;
    public Integer confRetryTimes;
    public Integer confRetryInterval;
    public Integer confConnectTimeout;
    public Integer confReadTimeout;
    public Integer confWriteTimeout;
    public Long bodyLength;
    public Long startTick;
    public Long endTick;
    public Long dnsTime;
    public String resovledIp;
    public Integer triedTimes;
    public String statusCode;
    public String errorCode;
    public String exception;
}
