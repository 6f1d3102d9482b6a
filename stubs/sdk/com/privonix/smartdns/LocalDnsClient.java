// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): the fallback, a lookup through the
// system resolver.
package com.privonix.smartdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class LocalDnsClient {
    private final SmartDnsEngine engine;

    public LocalDnsClient(SmartDnsEngine engine) {
        this.engine = engine;
    }

    /** async: on the engine's threads instead of the caller's; waiter is notified at the end */
    public void query(final String host, final int requestId, final Integer waiter, boolean async) {
        engine.getQueryLog().beginQuery(requestId);
        Runnable lookup = new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                QueryLog.QueryEntry entry = new QueryLog.QueryEntry();
                entry.protocol = "local";
                entry.server = "system";
                try {
                    List<String> ips = new ArrayList<String>();
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        ips.add(address.getHostAddress());
                    }
                    engine.getDataStore().getIpCache().put(host, ips);
                    entry.result = "res_sucess";
                } catch (UnknownHostException e) {
                    entry.result = "res_fail";
                    entry.error = "EUnknownHost";
                }
                entry.elapsed = System.currentTimeMillis() - start;
                engine.getQueryLog().finishQuery(requestId, entry);
                synchronized (waiter) {
                    waiter.notifyAll();
                }
            }
        };
        if (async) engine.getThreadPool().execute(lookup);
        else lookup.run();
    }
}
