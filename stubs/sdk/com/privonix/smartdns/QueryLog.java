// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): the queries still open for each
// lookup (request id) and how the finished ones went.
package com.privonix.smartdns;

import java.util.HashMap;
import java.util.Map;

public class QueryLog {
    public static class QueryEntry {
        public String protocol;
        public String server;
        public String result;
        public String error;
        public long elapsed;

        @Override
        public String toString() {
            return protocol + "@" + server + " " + result + (error == null ? "" : " " + error) + " " + elapsed + "ms";
        }
    }

    private final Map<Integer, Integer> pending = new HashMap<Integer, Integer>();
    private final Map<Integer, StringBuilder> finished = new HashMap<Integer, StringBuilder>();

    public synchronized void beginQuery(int requestId) {
        Integer n = pending.get(requestId);
        pending.put(requestId, n == null ? 1 : n + 1);
    }

    public synchronized void finishQuery(int requestId, QueryEntry entry) {
        Integer n = pending.get(requestId);
        if (n == null) return; // the lookup was already given up
        pending.put(requestId, n - 1);
        StringBuilder sb = finished.get(requestId);
        if (sb == null) finished.put(requestId, sb = new StringBuilder());
        sb.append(sb.length() == 0 ? "" : "; ").append(entry);
    }

    public synchronized void recordSuccess(int requestId, String server, long elapsed, String protocol, int type) {
        StringBuilder sb = finished.get(requestId);
        if (sb == null) finished.put(requestId, sb = new StringBuilder());
        sb.append(sb.length() == 0 ? "" : "; ").append("answer from ").append(protocol).append('@').append(server)
                .append(" in ").append(elapsed).append("ms");
    }

    public synchronized boolean isPending(int requestId) {
        Integer n = pending.get(requestId);
        return n != null && n > 0;
    }

    /** ends the lookup's log and returns it */
    public synchronized String close(int requestId) {
        pending.remove(requestId);
        StringBuilder sb = finished.remove(requestId);
        return sb == null ? "" : sb.toString();
    }
}
