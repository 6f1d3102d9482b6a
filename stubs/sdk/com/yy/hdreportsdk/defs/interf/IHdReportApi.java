// Stand-in for the HD report SDK's com.yy.hdreportsdk.defs.interf.IHdReportApi: the report channel of one app key.
package com.yy.hdreportsdk.defs.interf;

import com.yy.hdreportsdk.defs.StatisConfig;
import com.yy.hdreportsdk.defs.StatisContent;

public interface IHdReportApi {
    StatisConfig getStatisConfig();

    void init(StatisConfig config);

    void report(String act, StatisContent content);
}
