// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): what every request may set for
// BS2Client (null = BS2Client's default).
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;

import java.util.LinkedHashMap;
import java.util.Map;

public class BS2WebServiceRequest<T extends BS2WebServiceRequest> {
    private Map<String, String> customQueryParameters;
    private Map<String, String> customRequestHeaders;
    private BS2SessionCredentials requestCredentials;
    private DnsResolver dnsResolver;
    private Integer retryTimes;
    private Integer retryInterval;
    private Integer connectTimeout;
    private Integer readTimeout;
    private Integer writeTimeout;

    public Map<String, String> getCustomQueryParameters() {
        return customQueryParameters;
    }

    public void putCustomQueryParameter(String name, String value) {
        if (customQueryParameters == null) customQueryParameters = new LinkedHashMap<String, String>();
        customQueryParameters.put(name, value);
    }

    public Map<String, String> getCustomRequestHeaders() {
        return customRequestHeaders;
    }

    public void putCustomRequestHeader(String name, String value) {
        if (customRequestHeaders == null) customRequestHeaders = new LinkedHashMap<String, String>();
        customRequestHeaders.put(name, value);
    }

    public BS2SessionCredentials getRequestCredentials() {
        return requestCredentials;
    }

    public DnsResolver getDnsResolver() {
        return dnsResolver;
    }

    public Integer getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public Integer getWriteTimeout() {
        return writeTimeout;
    }

    /** Gives target this request's settings, headers and query parameters. */
    public <R extends BS2WebServiceRequest> R copyBaseTo(R target) {
        if (customQueryParameters != null) {
            for (Map.Entry<String, String> e : customQueryParameters.entrySet()) target.putCustomQueryParameter(e.getKey(), e.getValue());
        }
        if (customRequestHeaders != null) {
            for (Map.Entry<String, String> e : customRequestHeaders.entrySet()) target.putCustomRequestHeader(e.getKey(), e.getValue());
        }
        BS2WebServiceRequest<?> t = target;
        t.requestCredentials = requestCredentials;
        t.dnsResolver = dnsResolver;
        t.retryTimes = retryTimes;
        t.retryInterval = retryInterval;
        t.connectTimeout = connectTimeout;
        t.readTimeout = readTimeout;
        t.writeTimeout = writeTimeout;
        return target;
    }
}
