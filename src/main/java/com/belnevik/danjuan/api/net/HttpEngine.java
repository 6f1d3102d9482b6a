/*
 * Sends one HTTP request per call over HttpURLConnection and returns the decoded response body, or
 * null when an I/O error occurs. get, post and their WithCookies variants all pass into request.
 * It puts the params in the query string for GET or in a form body for POST, applies the caller's
 * headers, and then adds a Cookie header built from the shared global map and any per-call map.
 * The static globalCookies map is shared by every caller and guarded by synchronizing on the map
 * itself. A per-call cookie map is read for the outgoing request and then receives the cookies the
 * response sets.
 */
package com.belnevik.danjuan.api.net;

import com.belnevik.danjuan.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求引擎. Sends GET and POST (form encoded) requests and returns the response body. The
 * global cookies (common params and the login token) go out with every request that asks for them.
 */
public class HttpEngine {

    private static final String TAG = "HttpEngine";
    /**
     * Both values are in milliseconds: 15 s to connect and 30 s between reads of the response.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Created when the class loads; instances keep no state of their own, so every call shares the
     * static cookie map.
     */
    private static final HttpEngine instance = new HttpEngine();
    /**
     * Insertion order is kept, so cookies go out in the order their names were first added; every
     * access synchronizes on this map.
     */
    private static final Map<String, String> globalCookies = new LinkedHashMap<String, String>();

    public static HttpEngine getInstance() {
        return instance;
    }

    /**
     * A null map does nothing, and entries with a null name or value are skipped. An existing name
     * is overwritten in place and keeps its position.
     */
    public static void addGlobalCookies(Map<String, String> cookies) {
        if (cookies == null) {
            return;
        }
        synchronized (globalCookies) {
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    globalCookies.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock, and later changes do not
     * show up in it.
     */
    public static Map<String, String> getGlobalCookies() {
        synchronized (globalCookies) {
            return new LinkedHashMap<String, String>(globalCookies);
        }
    }

    public static void clearGlobalCookies() {
        synchronized (globalCookies) {
            globalCookies.clear();
        }
    }

    public String get(String url, Map<String, String> params, Map<String, String> headers, boolean withCookies) {
        return request("GET", url, params, headers, withCookies, null);
    }

    public String post(String url, Map<String, String> params, Map<String, String> headers, boolean withCookies) {
        return request("POST", url, params, headers, withCookies, null);
    }

    /**
     * Sends the given cookies along with the global ones, then puts the cookies that the response
     * sets (such as the login token) into that same map.
     */
    public String getWithCookies(String url, Map<String, String> params, Map<String, String> headers, boolean withCookies, Map<String, String> cookies) {
        return request("GET", url, params, headers, withCookies, cookies);
    }

    public String postWithCookies(String url, Map<String, String> params, Map<String, String> headers, boolean withCookies, Map<String, String> cookies) {
        return request("POST", url, params, headers, withCookies, cookies);
    }

    private String request(String method, String url, Map<String, String> params, Map<String, String> headers,
                           boolean withCookies, Map<String, String> cookies) {
        HttpURLConnection connection = null;
        try {
            String query = encodeParams(params);
            if ("GET".equals(method) && query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // setRequestProperty replaces any earlier value, so the Cookie header and, for
                    // POST, the Content-Type header set below win over caller headers of the same
                    // name.
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            String cookieHeader = buildCookieHeader(withCookies, cookies);
            // An empty string means neither source had a usable cookie, and then no Cookie header
            // is sent at all.
            if (cookieHeader.length() > 0) {
                connection.setRequestProperty("Cookie", cookieHeader);
            }
            if ("POST".equals(method)) {
                // POST always writes a body, which is empty when params is null or every value is
                // null; setDoOutput must be called before getOutputStream.
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode completes the exchange and reads the status. Response cookies are
            // copied before the body is read, so they land in the map even if reading the body
            // then fails.
            int code = connection.getResponseCode();
            if (cookies != null) {
                readResponseCookies(connection, cookies);
            }
            // For status 400 and above the error stream is read instead, and its body is returned
            // just like a normal one. The status code is not passed back, and a null error stream
            // gives null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? null : readBody(in);
        } catch (IOException e) {
            DebugLog.error(TAG, method + " " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Global cookies go in first, and per-call cookies overwrite the same names at the global
     * position: globals {a=1, t=x} plus call cookies {t=y, c=3} give "a=1; t=y; c=3".
     */
    private static String buildCookieHeader(boolean withCookies, Map<String, String> cookies) {
        Map<String, String> all = new LinkedHashMap<String, String>();
        if (withCookies) {
            synchronized (globalCookies) {
                all.putAll(globalCookies);
            }
        }
        if (cookies != null) {
            all.putAll(cookies);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Only the name=value part before the first ';' is kept, and it is split at the first '=':
     * "token=abc=; Path=/" stores token -> "abc=". Attributes such as Path or Expires are dropped,
     * and an entry with an empty name (index 0) or no '=' is ignored.
     */
    private static void readResponseCookies(HttpURLConnection connection, Map<String, String> cookies) {
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // Header names are case-insensitive; the cookie itself keeps its case.
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String setCookie : header.getValue()) {
                String pair = setCookie.split(";", 2)[0];
                int index = pair.indexOf('=');
                if (index > 0) {
                    cookies.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
                }
            }
        }
    }

    /**
     * Keys and values are URL-encoded as UTF-8, so a space becomes '+': {q="a b", n=null, p="1"}
     * yields "q=a+b&p=1". A null map yields an empty string.
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value means the field was not set, so the server sees it as absent.
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * All bytes are collected before decoding once as UTF-8, so a multi-byte character split
     * across two 4096-byte reads still decodes correctly.
     */
    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
