// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): its (obfuscated) entry point, one
// blocking lookup.
package com.privonix.smartdns;

import java.util.List;

public class b_2 {
    public static class a {
        /** found */
        public boolean a;
        /** the addresses (may carry ":port") */
        public List<String> b;
        /** why not found */
        public String c;
    }

    /** timeout in ms; the last argument is not used by this stand-in */
    public static a a(String host, int timeout, int flags) {
        return SmartDnsEngine.getInstance().resolve(host, timeout);
    }
}
