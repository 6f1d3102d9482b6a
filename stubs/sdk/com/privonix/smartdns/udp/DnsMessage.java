// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): the query and answer datagrams, as JSON
// text: {"seqid":N,"hosts":[..]} and {"seqid":N,"retcode":0,"records":{"host":["ip",..]},"extra":".."}.
package com.privonix.smartdns.udp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DnsMessage {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class DnsRequest {
        private final long seqId;
        private final List<String> hosts;

        public DnsRequest(long seqId, List<String> hosts) {
            this.seqId = seqId;
            this.hosts = hosts;
        }

        /** null if it can't be written */
        public byte[] encode() {
            try {
                JSONObject o = new JSONObject();
                o.put("seqid", seqId);
                o.put("hosts", new JSONArray(hosts));
                return o.toString().getBytes(UTF8);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public static class DnsResponse {
        public long seqId = -1;
        public int retCode = -1;
        public Map<String, List<String>> records = new HashMap<String, List<String>>();
        public String extraInfo;

        /** false if the text is not a whole answer; seqId is kept if it could be read */
        public boolean parse(String payload) {
            try {
                JSONObject o = new JSONObject(payload);
                seqId = o.optLong("seqid", -1);
                retCode = o.getInt("retcode");
                JSONObject recs = o.getJSONObject("records");
                for (Iterator<String> it = recs.keys(); it.hasNext(); ) {
                    String host = it.next();
                    JSONArray ips = recs.getJSONArray(host);
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < ips.length(); i++) list.add(ips.getString(i));
                    records.put(host, list);
                }
                extraInfo = o.optString("extra", null);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }
}
