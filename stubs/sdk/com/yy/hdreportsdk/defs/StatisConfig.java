// Stand-in for the HD report SDK's com.yy.hdreportsdk.defs.StatisConfig: how reports are sent.
package com.yy.hdreportsdk.defs;

public class StatisConfig {
    private boolean openReportTimer = true;

    /** false: nothing is sent on a timer, only on report calls */
    public void setOpenReportTimer(boolean openReportTimer) {
        this.openReportTimer = openReportTimer;
    }
}
