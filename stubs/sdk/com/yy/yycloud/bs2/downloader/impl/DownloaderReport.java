// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): reports a failed download
// through the same stat channel as the client requests.
package com.yy.yycloud.bs2.downloader.impl;

import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.stat.model.BS2ClientStat;

public class DownloaderReport {
    public static void reportState(DownloaderImpl downloader, String errorCode, String exception) {
        BS2ClientStat stat = new BS2ClientStat();
        stat.bucketName = downloader.getBucket();
        stat.keyName = downloader.getFileKey();
        stat.method = "GET";
        stat.path = downloader.getPath();
        stat.errorCode = errorCode;
        stat.exception = exception;
        stat.triedTimes = downloader.getRetryTimes();
        stat.dnsTime = downloader.getDNSTime();
        stat.endTick = System.currentTimeMillis();
        stat.startTick = stat.endTick - downloader.getRequestTime();
        StatReporter.report(stat);
    }
}
