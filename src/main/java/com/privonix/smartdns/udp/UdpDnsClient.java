/*
 * Resolves host names over UDP: it sends DNS requests, matches replies to pending requests by
 * sequence id, resends on a fixed schedule and hands failures to a fallback resolver. queryByName
 * builds a UdpRequest, stores it in the requests map under a new sequence id and starts it; the
 * request encodes a DnsMessage and sends it through UdpLinkManager, which keeps one LinkManager
 * link per server host. Replies flow from UdpLink.onData through the manager to the client's
 * onData, which parses them on the engine thread pool and passes each one to its request. Resends
 * and cleanup happen only when checkTimeouts and removeFinished are called.
 */
package com.privonix.smartdns.udp;

import android.util.Log;

import com.privonix.smartdns.LogConfig;
import com.privonix.smartdns.QueryLog;
import com.privonix.smartdns.SmartDnsEngine;
import com.privonix.smartdns.ThreadPool;
import com.privonix.smartdns.link.LinkListener;
import com.privonix.smartdns.link.LinkManager;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class UdpDnsClient {
    /**
     * Keyed by sequence id. A request stays here after it finishes until removeFinished logs and
     * removes it.
     */
    private ConcurrentHashMap<Long, UdpRequest> requests = new ConcurrentHashMap<Long, UdpRequest>();
    private DnsContext context;
    /**
     * The seed is a random value masked to 0..2^30-1, so it is never negative. Each query takes
     * the next value after it.
     */
    private AtomicLong seqCounter = new AtomicLong(new SecureRandom().nextInt() & 0x3fffffff);
    private UdpLinkManager linkManager = null;

    public UdpDnsClient(DnsContext ctx) {
        context = ctx;
        linkManager = new UdpLinkManager(this);
    }

    /**
     * Creates a link for each server, or reuses an existing one, before any query is sent.
     */
    public void prepareLinks(ArrayList<String> servers) {
        for (String server : servers) {
            linkManager.getOrCreateLink(server, true);
        }
    }

    /**
     * Copies the bytes on the calling thread and records the receive time before queueing, so the
     * measured latency does not include time spent waiting in the pool. Returns 0 once the work is
     * queued and -1 if the pool rejects it.
     */
    public int onData(final ByteBuffer data, final String host) {
        final long receiveTimestamp = System.currentTimeMillis();
        byte[] buffer = new byte[data.remaining()];
        data.get(buffer);
        // Decoded with the platform default charset.
        final String payload = new String(buffer);

        int r = 0;

        try {
            getExecutor().execute(new Runnable() {
                public void run() {
                    boolean parse = true;
                    DnsMessage.DnsResponse resp = new DnsMessage.DnsResponse();
                    if (!resp.parse(payload)) {
                        parse = false;
                    }
                    // A reply whose sequence id could not be recovered is dropped. A reply that
                    // failed to parse but still has an id is passed on, so its request records
                    // EParse and falls back.
                    if (resp.seqId != -1) {
                        UdpRequest req = getRequest(resp.seqId);
                        // The reply must come from the server the request was sent to. A reply
                        // from any other host is only logged, and the request keeps waiting for
                        // retries.
                        if (req != null && host != null && host.equals(req.serverAddr)) {
                            req.onResponse(resp, receiveTimestamp, parse);
                        } else if (req != null) {
                            Log.i("smartdns", "YYUdpDns onData, response from unexpected host=" + host + ", seqid=" + resp.seqId);
                        } else {
                            Log.i("smartdns", "YYUdpDns onData, damn can't find request, seqid=" + resp.seqId);
                            dumpRequests();
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.i(LogConfig.TAG, "YYUdpDns thread reject task, " + getExecutor().getStatus());
            r = -1;
        }

        return r;
    }

    void queryByName(String host, int rid, String srvAddr, Integer waiter) {
        Log.i("smartdns", "YYUdpDns queryByName");
        // addAndGet increments before returning, so the first id is seed+1.
        long seqId = seqCounter.addAndGet(1);
        UdpRequest req = new UdpRequest(this, host, rid, seqId, srvAddr, waiter);
        // The request is stored before it sends, so a reply that arrives quickly can already find
        // it.
        requests.put(seqId, req);
        req.start();
    }

    public UdpRequest getRequest(long seqId) {
        return requests.get(seqId);
    }

    private void dumpRequests() {
        Log.i("smartdns", "dumpUdpRequest, begin");
        // Locking the map's own monitor does not block put or get. It only serializes this method,
        // checkTimeouts and removeFinished against each other.
        synchronized (requests) {
            Iterator it = requests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Long seq = (Long)entry.getKey();
                Log.i("smartdns", "dumpUdpRequest, seqid=" + seq);
            }
        }
        Log.i("smartdns", "dumpUdpRequest, end");
    }

    public void checkTimeouts() {
        long now = System.currentTimeMillis();

        synchronized (requests) {
            Iterator it = requests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                UdpRequest req = (UdpRequest)entry.getValue();
                // A request finished by a reply or by running out of retries is not resent.
                if (req.isFinished()) {
                    // 已经完成的不需要再检查
                    continue;
                }

                req.checkRetry(now);
            }
        }
    }

    public void removeFinished() {
        synchronized (requests) {
            Iterator it = requests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                UdpRequest req = (UdpRequest)entry.getValue();
                if (req.isFinished()) {
                    // The query log receives the entry's final result and error. Removing from a
                    // ConcurrentHashMap while iterating over it is allowed, because its iterator
                    // is weakly consistent.
                    getEngine().getQueryLog().finishQuery(req.requestId, req.entry);
                    requests.remove(entry.getKey());
                }
            }
        }
    }

    SmartDnsEngine getEngine() {
        return context.engine;
    }

    ThreadPool getExecutor() {
        return context.engine.getThreadPool();
    }

    /**
     * Maps each server host string to one UdpLink and routes incoming data back to the owning
     * client.
     */
    public static class UdpLinkManager {
        private ConcurrentHashMap<String, UdpLink> links = new ConcurrentHashMap<String, UdpLink>();
        public UdpDnsClient client = null;

        public UdpLinkManager(UdpDnsClient parent) {
            client = parent;
        }

        public static class UdpLink implements LinkListener {
            public int linkId = 0;
            public String host = null;
            public UdpLinkManager manager = null;

            public UdpLink(UdpLinkManager m, String h) {
                manager = m;
                host = h;
            }

            public int getLinkId() {
                return linkId;
            }

            public void setLinkId(int id) {
                linkId = id;
            }

            @Override
            public void onState(int state) {
            }

            @Override
            public void onError(int error) {
            }

            /**
             * Empty datagrams are ignored and never reach the parser.
             */
            @Override
            public void onData(ByteBuffer data) {
                if (data.remaining() > 0) {
                    manager.onData(data, host);
                }
            }

            @Override
            public void onConnected() {
            }
        }

        /**
         * Returns data.length once the bytes are handed to LinkManager. This does not confirm
         * delivery. Returns -1 when no link exists and none could be created.
         */
        public int sendData(byte[] data, String host) {
            int r = -1;

            int linkId = getOrCreateLink(host, true);
            if (linkId != -1) {
                LinkManager.getInstance().send(linkId, data);
                r = data.length;
            }
            else {
                Log.i("smartdns", "sendData failed! cann't find the udp link");
            }

            return r;
        }

        public int onData(ByteBuffer data, String host) {
            return this.client.onData(data, host);
        }

        /**
         * Returns the cached link id for the host. Otherwise, if create is true, it creates and
         * connects a new link. Returns -1 when create is false or link creation fails.
         */
        public int getOrCreateLink(String host, boolean create) {
            int r = -1;
            if (links.containsKey(host)) {
                r = links.get(host).getLinkId();
            }
            else if (create) {
                synchronized (this) {
                    UdpLink link = new UdpLink(this, host);

                    int linkId = LinkManager.getInstance().createLink(Boolean.FALSE, link);
                    if (linkId == -1) {
                        Log.i("smartdns", "YYUdpDns fail to create udp link");
                    }
                    else {
                        Log.i("smartdns", "YYUDPRequest, query, link created");
                        LinkManager.getInstance().connectDirect(linkId, host, (short)15189);
                        Log.i("smartdns", "YYUDPRequest, query, link connectDirect!");
                        // The link is cached only after createLink succeeds, so a failed creation
                        // is tried again on the next call.
                        link.setLinkId(linkId);
                        links.put(host, link);
                        r = linkId;
                    }
                }
            }

            return r;
        }
    }

    /**
     * One in-flight lookup. Its sequence id stays the same across resends, so a reply to any
     * resend matches it.
     */
    public static class UdpRequest {
        public int requestId;
        public Integer waiter;
        public String host;
        public String serverAddr;
        private long lastSendTime = 0;
        private long startTime = 0;
        private long seqId = 0;
        private int retryCount = 0;
        AtomicBoolean finished = new AtomicBoolean(false);
        QueryLog.QueryEntry entry = null;
        private UdpDnsClient owner;
        /**
         * Milliseconds that must pass since the last send before the next resend. Example: a
         * request sent at t=0 that is checked at t=90 is resent because 90 > 80, and retryCount
         * becomes 1. The next resend needs more than 160 ms after that send. After five resends,
         * the next check marks it finished.
         */
        private static final int[] retryIntervals = {80, 160, 1000, 3000, 5000};

        public UdpRequest(UdpDnsClient parent, String h, int rid, long seqid, String srvAddr, Integer w) {
            host = h;
            requestId = rid;
            serverAddr = srvAddr;
            waiter = w;
            owner = parent;
            entry = new QueryLog.QueryEntry();
            seqId = seqid;
        }

        public boolean isFinished() {
            return finished.get();
        }

        /**
         * lastSendTime is updated even when encoding returns null and nothing is sent, so the
         * retry timer still advances.
         */
        public void doQuery() {
            lastSendTime = System.currentTimeMillis();

            Log.i("smartdns", "YYUDPRequest, doQuery, begin srvAddr=" + serverAddr + " rid=" + requestId);

            ArrayList<String> hosts = new ArrayList<String>();
            hosts.add(host);
            DnsMessage.DnsRequest req = new DnsMessage.DnsRequest(seqId, hosts);
            byte[] buff = req.encode();
            if (buff != null) {
                owner.linkManager.sendData(buff, serverAddr);
            }

            Log.i("smartdns", "YYUDPRequest, doQuery, end SrvAddr=" + serverAddr + " rid=" + requestId);
        }


        public void onResponse(DnsMessage.DnsResponse res, long now, boolean parse) {
            // Only the first caller proceeds. Duplicate replies caused by resends, and replies
            // that arrive after checkRetry has given up, are ignored.
            if (!finished.compareAndSet(false, true)) {
                return;
            }

            if (parse == false) {
                entry.error = "EParse";
            }
            else if (res.retCode != 0) { //ret code
                entry.error = "EResFail-" + res.retCode;
            }
            else {
                // A negative value from checkResponse rejects the answer as EIPS, which sends the
                // request down the fallback path.
                int maxCount = owner.getEngine().getDataStore().getIpCache().checkResponse(res);
                if (maxCount < 0) {
                    entry.error = "EIPS";
                } else {
                    entry.result = "res_sucess";

                    owner.getEngine().applyExtraInfo(res.extraInfo);
                    // 存入cache
                    owner.getEngine().getDataStore().getIpCache().put(res.records);

                    // Measured from start to the receive timestamp. A value of 0 skips
                    // recordSuccess.
                    entry.elapsed = now - startTime;
                    if (entry.elapsed != 0) {
                        owner.getEngine().getQueryLog().recordSuccess(requestId, serverAddr, entry.elapsed, "yyudp", 2);
                    }


                    // The boxed Integer is the monitor that callers wait on. Every thread waiting
                    // on that same object is woken.
                    synchronized (waiter) {
                        Log.i(LogConfig.TAG, "YYUdpRequest.run notify , time="+System.currentTimeMillis()+",SrvAddr="+serverAddr);
                        waiter.notifyAll();
                    }

                    // 更新
                    owner.context.reportServerState(serverAddr, 1);
                    owner.getEngine().getSpeedStats().recordLatency(owner.getEngine().getNetworkType(), serverAddr, entry.elapsed);

                    // Overwritten with the time until handling finished, so the query log entry
                    // gets a later figure than the one given to recordSuccess and recordLatency.
                    entry.elapsed = System.currentTimeMillis() - startTime;
                    return;
                }
            }

            // Reached on a parse error, a non-zero return code or an EIPS rejection. The same
            // request id and waiter are passed to the fallback resolver.
            entry.result = "res_fail";
            owner.context.fallback.query(host, requestId, waiter, true);
            entry.elapsed = System.currentTimeMillis() - startTime;
        }

        public void start() {
            Log.i("smartdns", "YYUDPRequest, query begin rid=" + requestId + " seqid=" + seqId);
            // startTime is set before the first send, so the elapsed time includes encoding and
            // sending.
            startTime = System.currentTimeMillis();
            entry.protocol = "yyudp";
            entry.server = serverAddr;
            // This default stays in place if no reply ever finishes the request.
            entry.result = "unres_timeout";
            owner.getEngine().getQueryLog().beginQuery(requestId);
            doQuery();
        }

        public void checkRetry(long now) {
            // Once every interval has been used, the request is only marked finished. It records
            // no error and does not call the fallback.
            if (retryCount >= retryIntervals.length) {
                finished.set(true);
            }
            else {
                if (now - lastSendTime > retryIntervals[retryCount]) {
                    // time to resend
                    retryCount++;
                    Log.i("smartdns", "YYUDPRequest.resend request, rid=" + requestId + " mRetryCnt=" + retryCount + " seqid=" + seqId);
                    doQuery();
                }
            }
        }
    }
}
