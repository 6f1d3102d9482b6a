// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the statistics API that StatisAPI implements.
package com.yy.hiidostatis.defs.interf;

import android.content.Context;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;

public interface IStatisAPI {
    void init(Context context, StatisOption option);

    StatisOption getOption();

    boolean reportInstall(int isNew);

    void reportLanuch(long uid, String appa);

    void reportPage(long uid, String page);

    void reportEvent(long uid, String event);

    void reportCrash(long uid, String crashMsg);

    void reportCrash(long uid, Throwable crash);

    void reportCrashInner(long uid, Throwable crash);

    void reportAppList(long uid, String type, String applist);

    void reportAppList(long uid, String type, String applist, String incApps);

    void reportSdkList(long uid, String sdkList);

    boolean reportDevice(long uid);

    boolean reportDevice(long uid, StatisContent content);

    String getSession();

    void setSession(String sessionId);

    IStatisAPI create();

    Long getLaunchTime();
}
