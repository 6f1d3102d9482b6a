// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): whether stats are reported.
package com.yy.yycloud.bs2.conf;

public class ConfigStatistic {
    private static boolean reportOn = true;

    public static boolean isReportOn() {
        return reportOn;
    }
}
