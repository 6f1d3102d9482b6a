// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the kinds of report; toString gives the
// act name a report carries (MBSDK_INSTALL -> "mbsdkinstall").
package com.yy.hiidostatis.defs.obj;

import java.util.Locale;

public enum Act {
    MBSDK_INSTALL, MBSDK_RUN, MBSDK_DO, MBSDK_DO1, MBSDK_DO5, MBSDK_LOGIN, MBSDK_REG, MBSDK_ACTION,
    MBSDK_LANUCH, MBSDK_PAGE, MBSDK_EVENT, MBSDK_ERROR, MBSDK_CRASH, MBSDK_SUCCESS, MBSDK_FAILURE,
    MBSDK_REPORT, MBSDK_APPLIST, MBSDK_SDKLIST, MBSDK_SDKDEVICE, MBSDK_LOCATION, MBSDK_FBACK;

    @Override
    public String toString() {
        return name().replace("_", "").toLowerCase(Locale.US);
    }
}
