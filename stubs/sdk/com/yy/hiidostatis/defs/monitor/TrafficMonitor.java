// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): network bytes since the monitor started,
// from android.net.TrafficStats: alr/als received/sent by the whole device, apr/aps by this app
// (0 where the device does not count them).
package com.yy.hiidostatis.defs.monitor;

import android.net.TrafficStats;
import android.os.Process;

public class TrafficMonitor {
    public static final TrafficMonitor instance = new TrafficMonitor();

    private final int uid = Process.myUid();
    private final long allRx = TrafficStats.getTotalRxBytes();
    private final long allTx = TrafficStats.getTotalTxBytes();
    private final long appRx = TrafficStats.getUidRxBytes(uid);
    private final long appTx = TrafficStats.getUidTxBytes(uid);

    public long getAlr() {
        return since(allRx, TrafficStats.getTotalRxBytes());
    }

    public long getAls() {
        return since(allTx, TrafficStats.getTotalTxBytes());
    }

    public long getApr() {
        return since(appRx, TrafficStats.getUidRxBytes(uid));
    }

    public long getAps() {
        return since(appTx, TrafficStats.getUidTxBytes(uid));
    }

    private static long since(long start, long now) {
        return start == TrafficStats.UNSUPPORTED || now == TrafficStats.UNSUPPORTED ? 0 : now - start;
    }
}
