// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): what the UDP client works with: the
// engine, the SmartDNS servers and the fallback for names they can't answer.
package com.privonix.smartdns.udp;

import com.privonix.smartdns.LocalDnsClient;
import com.privonix.smartdns.SmartDnsEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsContext {
    public SmartDnsEngine engine;
    public LocalDnsClient fallback;
    private final ArrayList<String> servers;
    private final Map<String, Integer> serverStates = new ConcurrentHashMap<String, Integer>();
    private final UdpDnsClient client;

    public DnsContext(SmartDnsEngine engine, LocalDnsClient fallback, List<String> servers) {
        this.engine = engine;
        this.fallback = fallback;
        this.servers = new ArrayList<String>(servers);
        client = new UdpDnsClient(this);
        client.prepareLinks(this.servers);
    }

    /** asks every server at once; with no servers, the fallback answers */
    public void query(String host, int requestId, Integer waiter) {
        if (servers.isEmpty()) {
            fallback.query(host, requestId, waiter, false);
            return;
        }
        for (String server : servers) {
            client.queryByName(host, requestId, server, waiter);
        }
    }

    /** resends unanswered queries and ends those out of tries */
    public void checkTimeouts() {
        client.checkTimeouts();
        client.removeFinished();
    }

    /** state 1: the server answered */
    public void reportServerState(String server, int state) {
        serverStates.put(server, state);
    }
}
