// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): answers lookups, first from the
// setting "smartdns.hosts" (system property, a comma list of suffix=address, the address may carry
// ":port"; the longest matching suffix wins), then from its cache, then by asking the SmartDNS
// servers over UDP (udp.UdpDnsClient) with the system resolver as fallback.
package com.privonix.smartdns;

import com.privonix.smartdns.udp.DnsContext;
import com.privonix.smartdns.udp.DnsMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SmartDnsEngine {
    public static final String HOSTS_SETTING = "smartdns.hosts";
    // The vendor's server addresses are not known here; with none, lookups go to the fallback.
    private static final List<String> SERVERS = Collections.emptyList();
    private static final long CHECK_INTERVAL = 50;

    private static final SmartDnsEngine instance = new SmartDnsEngine();

    private final ThreadPool threadPool = new ThreadPool();
    private final QueryLog queryLog = new QueryLog();
    private final DataStore dataStore = new DataStore();
    private final SpeedStats speedStats = new SpeedStats();
    private final AtomicInteger requestIds = new AtomicInteger();
    private final DnsContext context;
    private volatile String extraInfo;

    public static SmartDnsEngine getInstance() {
        return instance;
    }

    private SmartDnsEngine() {
        context = new DnsContext(this, new LocalDnsClient(this), SERVERS);
    }

    public b_2.a resolve(String host, int timeout) {
        b_2.a ret = new b_2.a();
        ret.b = fromSetting(host);
        if (ret.b == null) ret.b = dataStore.getIpCache().get(host);
        if (ret.b == null) {
            int rid = requestIds.incrementAndGet();
            // a fresh object: the queries notify it when they have an answer
            Integer waiter = new Integer(rid);
            long deadline = System.currentTimeMillis() + timeout;
            synchronized (waiter) {
                context.query(host, rid, waiter);
                while ((ret.b = dataStore.getIpCache().get(host)) == null && queryLog.isPending(rid)) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) break;
                    try {
                        waiter.wait(Math.min(left, CHECK_INTERVAL));
                    } catch (InterruptedException e) {
                        break;
                    }
                    context.checkTimeouts();
                }
            }
            String log = queryLog.close(rid);
            if (ret.b == null) ret.c = "no address for " + host + (log.isEmpty() ? ", timed out" : ": " + log);
        }
        ret.a = ret.b != null;
        return ret;
    }

    private static List<String> fromSetting(String host) {
        String setting = System.getProperty(HOSTS_SETTING);
        if (setting == null) return null;
        String best = null;
        List<String> addresses = null;
        for (String item : setting.split(",")) {
            int eq = item.indexOf('=');
            if (eq < 0) continue;
            String suffix = item.substring(0, eq).trim().toLowerCase();
            if (suffix.startsWith(".")) suffix = suffix.substring(1);
            String h = host.toLowerCase();
            if (!(h.equals(suffix) || h.endsWith("." + suffix))) continue;
            if (best == null || suffix.length() > best.length()) {
                best = suffix;
                addresses = new ArrayList<String>();
            }
            if (suffix.equals(best)) addresses.add(item.substring(eq + 1).trim());
        }
        return addresses;
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    public QueryLog getQueryLog() {
        return queryLog;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public SpeedStats getSpeedStats() {
        return speedStats;
    }

    /** this stand-in does not tell networks apart */
    public int getNetworkType() {
        return 0;
    }

    /** server-side hints that come with an answer */
    public void applyExtraInfo(String extraInfo) {
        if (extraInfo != null) this.extraInfo = extraInfo;
    }

    public static class DataStore {
        private final IpCache ipCache = new IpCache();

        public IpCache getIpCache() {
            return ipCache;
        }
    }

    public static class IpCache {
        private static final long TTL = 5 * 60 * 1000;
        private final Map<String, List<String>> ips = new HashMap<String, List<String>>();
        private final Map<String, Long> expires = new HashMap<String, Long>();

        /** null if none or expired */
        public synchronized List<String> get(String host) {
            Long expire = expires.get(host);
            if (expire == null || expire < System.currentTimeMillis()) return null;
            return new ArrayList<String>(ips.get(host));
        }

        public synchronized void put(String host, List<String> addresses) {
            ips.put(host, new ArrayList<String>(addresses));
            expires.put(host, System.currentTimeMillis() + TTL);
        }

        public synchronized void put(Map<String, List<String>> records) {
            for (Map.Entry<String, List<String>> e : records.entrySet()) {
                if (!e.getValue().isEmpty()) put(e.getKey(), e.getValue());
            }
        }

        /** the most addresses given for a host, or -1 if the answer gives none */
        public int checkResponse(DnsMessage.DnsResponse res) {
            int max = -1;
            for (List<String> addresses : res.records.values()) {
                if (!addresses.isEmpty()) max = Math.max(max, addresses.size());
            }
            return max;
        }
    }

    /** last latency of each server, per network type */
    public static class SpeedStats {
        private final Map<String, Long> latencies = new HashMap<String, Long>();

        public synchronized void recordLatency(int networkType, String server, long elapsed) {
            latencies.put(networkType + "/" + server, elapsed);
        }
    }
}
