// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): its log tag.
package com.privonix.smartdns;

public class LogConfig {
    public static final String TAG = "smartdns";
}
