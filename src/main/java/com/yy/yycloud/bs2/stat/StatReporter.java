/*
 * Sends statistics records to the report SDK, with one event name per record type. The static
 * block configures the SDK once, with its logging and periodic report timer turned off. doReport
 * turns each declared field of the record into a lowercase key with its string value, then adds
 * app identity, network type, platform, system version and SDK version before a single report
 * call. Nothing is sent when ConfigStatistic.isReportOn is false, and any exception is logged
 * rather than passed to the caller.
 */
package com.yy.yycloud.bs2.stat;

import com.yy.hdreportsdk.api.HdReportMgr;
import com.yy.hdreportsdk.defs.StatisConfig;
import com.yy.hdreportsdk.defs.StatisContent;
import com.yy.hdreportsdk.defs.interf.IHdReportApi;
import com.yy.yycloud.bs2.conf.ConfigAppInfo;
import com.yy.yycloud.bs2.conf.ConfigStatistic;
import com.yy.yycloud.bs2.stat.model.BS2ClientStat;
import com.yy.yycloud.bs2.stat.model.RequestStat;
import com.yy.yycloud.bs2.stat.model.TxUploadStat;
import com.yy.yycloud.bs2.utility.Logger;

import java.lang.reflect.Field;

public class StatReporter {
    private static Logger log = Logger.getLogger(StatReporter.class);

    private static IHdReportApi hdReportApi = null;

    static {
        HdReportMgr.setLogOn(false);
        hdReportApi = HdReportMgr.getHdReportApi("YOUR_HDREPORT_APP_KEY");

        StatisConfig statisConfig = hdReportApi.getStatisConfig();
        statisConfig.setOpenReportTimer(false);
        hdReportApi.init(statisConfig);
    }

    public static void report(RequestStat requestStat) {
        doReport(requestStat, "bs2requeststat");
    }

    public static void report(BS2ClientStat bs2ClientStat) {
        doReport(bs2ClientStat, "bs2client");
    }

    public static void report(TxUploadStat txUploadStat) {
        doReport(txUploadStat, "bs2txupload");
    }

    private static void doReport(Object stat, String statAct) {
        try {
            if (ConfigStatistic.isReportOn()) {
                Class c = stat.getClass();
                StatisContent content = new StatisContent();
                int platform;
                String sysInfo = null;

                String statContent = "";
                // getDeclaredFields covers only fields declared on the record's own class, not
                // inherited ones; setAccessible lets private fields be read.
                for (Field field : c.getDeclaredFields()) {
                    field.setAccessible(true);
                    String statItem = null;
                    try {
                        // A null field value throws on toString; the exception is caught, so the
                        // key is still put with a null value and logged as "null".
                        statItem = field.get(stat).toString();
                    } catch (NullPointerException e) {
                    }
                    statContent += String.format("%s = %s\n", field.getName().toLowerCase(), statItem);
                    content.put(field.getName().toLowerCase(), statItem);
                }
                log.debug("do report, stat act: %s, content: %s", statAct, statContent);


                log.debug("app info, appid :%s , appversion :%s , deviceid :%s , network :%d",
                        ConfigAppInfo.getAppId(), ConfigAppInfo.getAppVersion(),
                        ConfigAppInfo.getDeviceId(), ConfigAppInfo.getNetworkType());
                content.put("appid", ConfigAppInfo.getAppId());
                content.put("appversion", ConfigAppInfo.getAppVersion());
                content.put("deviceid", ConfigAppInfo.getDeviceId());
                // Network is left out, rather than sent as null, when its type is unknown.
                if (ConfigAppInfo.getNetworkType() != null) {
                    content.put("network", ConfigAppInfo.getNetworkType().intValue());
                }

                // Platform 0 means the runtime reports the Android vendor URL; any other JVM is
                // platform 1, with os.name:os.version as its system string.
                if (System.getProperties().getProperty("java.vendor.url").equals("http://www.android.com/")) {
                    platform = 0;
                    try {
                        // Build.VERSION is reached through reflection so this class still loads
                        // off Android; if the lookup fails, sysInfo stays null and is sent that
                        // way.
                        Class<?> android_version = Class.forName("android.os.Build$VERSION");
                        java.lang.reflect.Field version_sdk = android_version.getDeclaredField("RELEASE");
                        sysInfo = "android" + ":" + version_sdk.get(null).toString();
                    } catch (Exception e) {
                        log.warn("get android version failed, exception: %s", e.toString());
                    }
                } else {
                    platform = 1;
                    sysInfo = System.getProperties().getProperty("os.name")
                            + ":" + System.getProperties().getProperty("os.version");
                }

                log.debug("sys info, platform: %d, sysver: %s , sdkversion: %s",
                        platform, sysInfo, "1.1.8");
                content.put("platform", platform);
                content.put("sysver", sysInfo);
                content.put("bs2sdkver", "1.1.8");
                // One report call per record, under the event name chosen by the public report
                // overload.
                hdReportApi.report(statAct, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("report stat failed, stat act: %s, exception: %s", statAct, e.toString());
        }
    }
}
