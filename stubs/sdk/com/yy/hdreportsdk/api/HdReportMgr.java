// Stand-in for the HD report SDK's com.yy.hdreportsdk.api.HdReportMgr: sends nowhere; it keeps the
// latest reports in memory (getReported) and logs them when logging is on.
package com.yy.hdreportsdk.api;

import com.yy.hdreportsdk.defs.StatisConfig;
import com.yy.hdreportsdk.defs.StatisContent;
import com.yy.hdreportsdk.defs.interf.IHdReportApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class HdReportMgr {
    private static final int MAX_KEPT = 500;
    private static final Logger log = Logger.getLogger(HdReportMgr.class.getName());
    private static final Map<String, IHdReportApi> apis = new HashMap<String, IHdReportApi>();
    private static final LinkedList<String> reported = new LinkedList<String>();
    private static volatile boolean logOn = true;

    public static void setLogOn(boolean on) {
        logOn = on;
    }

    public static synchronized IHdReportApi getHdReportApi(final String appKey) {
        IHdReportApi api = apis.get(appKey);
        if (api == null) {
            api = new IHdReportApi() {
                private StatisConfig config = new StatisConfig();

                @Override
                public StatisConfig getStatisConfig() {
                    return config;
                }

                @Override
                public void init(StatisConfig config) {
                    // The config is only held and handed back by getStatisConfig; none of its
                    // settings change what report does, unlike the real SDK.
                    this.config = config;
                }

                @Override
                public void report(String act, StatisContent content) {
                    record(appKey + " " + act + " " + content);
                }
            };
            apis.put(appKey, api);
        }
        return api;
    }

    private static synchronized void record(String line) {
        if (logOn) log.info(line);
        reported.add(line);
        if (reported.size() > MAX_KEPT) reported.removeFirst();
    }

    /** "appKey act k=v&k=v" per report, oldest first */
    public static synchronized List<String> getReported() {
        return new ArrayList<String>(reported);
    }
}
