// Part of the stand-in for the app's backend server (used by the tests and the start command).
// HTTP listener, routing, parameter reading, session token and the JSON envelope.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String TOKEN_NAME = "DanJuanToken_XXXXX";
    static final Gson GSON = new Gson();

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** An answer with a non-200 envelope status. */
    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiException(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static ApiException fail(int status, String msg) {
        return new ApiException(status, msg);
    }

    /** One API call: its parameters (query and form), the caller and what to add to the answer. */
    static final class Req {
        final String method;
        final String path;
        final String host;
        final Map<String, String> params;
        String token;
        Model.User me;
        String newToken;

        Req(String method, String path, String host, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.host = host;
            this.params = params;
        }

        long uid() {
            return me.id;
        }

        String str(String k) {
            return params.get(k);
        }

        String need(String k) {
            String v = params.get(k);
            if (v == null || v.trim().isEmpty()) {
                throw fail(301, "缺少参数: " + k);
            }
            return v.trim();
        }

        Long lng(String k) {
            String v = params.get(k);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw fail(301, "参数错误: " + k);
            }
        }

        long needLong(String k) {
            Long v = lng(k);
            if (v == null) {
                throw fail(301, "缺少参数: " + k);
            }
            return v;
        }

        Integer integer(String k) {
            Long v = lng(k);
            return v == null ? null : v.intValue();
        }

        int needInt(String k) {
            return (int) needLong(k);
        }

        Double dbl(String k) {
            String v = params.get(k);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw fail(301, "参数错误: " + k);
            }
        }

        Boolean bool(String k) {
            String v = params.get(k);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            v = v.trim();
            if (v.equalsIgnoreCase("true") || v.equals("1")) {
                return true;
            }
            if (v.equalsIgnoreCase("false") || v.equals("0")) {
                return false;
            }
            throw fail(301, "参数错误: " + k);
        }

        List<Long> longs(String k) {
            List<Long> out = new ArrayList<>();
            String v = params.get(k);
            if (v == null) {
                return out;
            }
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    try {
                        out.add(Long.parseLong(s.trim()));
                    } catch (NumberFormatException e) {
                        throw fail(301, "参数错误: " + k);
                    }
                }
            }
            return out;
        }

        /** 1-based page index; absent or below 1 means the first page. */
        int page() {
            Integer p = integer("pageIndex");
            return p == null || p < 1 ? 1 : p;
        }

        int size(int def) {
            Integer s = integer("pageSize");
            return s == null || s < 1 ? def : s;
        }

        /** Time cursor: absent or 0 means the first page. */
        long cursor(String k) {
            Long t = lng(k);
            return t == null || t <= 0 ? Long.MAX_VALUE : t;
        }
    }

    static Map<String, Object> data(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = (int) Math.min((long) (pageIndex - 1) * pageSize, all.size());
        int to = (int) Math.min((long) from + pageSize, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    final Store store = Store.INSTANCE;

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        UserRoutes.register(this);
        StoryRoutes.register(this);
        MiscRoutes.register(this);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
    }

    void route(String path, boolean auth, Handler h) {
        routes.put(path, new Route(auth, h));
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer s = new StubServer(http, Executors.newFixedThreadPool(8));
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Clears all state back to the seed. */
    public void reset() {
        store.reset();
    }

    /** Replaces the server clock (tests: the "early" sign rule and day boundaries use it). */
    public void setClock(Clock clock) {
        store.setClock(clock);
    }

    /** Starts on args[0] (default 8080), prints the bound port on its own line, runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println(s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String hostName = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (hostName.endsWith(".cloudstore.example")) {
                synchronized (store) {
                    Bs2.handle(ex, hostName.substring(0, hostName.indexOf('.')), body);
                }
            } else if (path.startsWith("/static/")) {
                serveStatic(ex, path.substring("/static/".length()));
            } else if (path.equals("/sns/oauth2/access_token")) {
                weChatAccessToken(ex);
            } else if (path.startsWith("/bs2dl/")) {
                synchronized (store) {
                    Bs2.download(ex, path.substring("/bs2dl/".length()));
                }
            } else {
                api(ex, host, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "internal error".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    /**
     * Stands in for WeChat's OAuth code exchange (not the app's server): the sign-in stand-in's
     * code is "<account id>:<hex>", and the account id is the openid. The answer has no envelope.
     */
    private static void weChatAccessToken(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String code = params.get("code");
        JsonObject answer = new JsonObject();
        // WeChat's real endpoint also requires appid, secret and grant_type, and rejects calls
        // that lack valid ones. This stub reads only code and ignores every other parameter.
        if (code == null || code.indexOf(':') <= 0) {
            answer.addProperty("errcode", 40029);
            answer.addProperty("errmsg", "invalid code");
        } else {
            // WeChat's codes are opaque and single-use. Here the openid is taken from the text
            // before the first colon, and the same code can be exchanged again. Each exchange
            // gives the same token, because the token is derived from the code's hash.
            String openid = code.substring(0, code.indexOf(':'));
            answer.addProperty("access_token", "wx-" + Integer.toHexString(code.hashCode()));
            // WeChat names this lifetime field expires_in (in seconds); this stub sends it as
            // expires.
            answer.addProperty("expires", 7200);
            answer.addProperty("refresh_token", "wx-refresh-" + Integer.toHexString(openid.hashCode()));
            answer.addProperty("openid", openid);
            answer.addProperty("scope", "snsapi_userinfo");
            // WeChat includes unionid only for apps bound to an open-platform account, and its
            // value differs from the openid. This stub always sends it and sets it equal to the
            // openid.
            answer.addProperty("unionid", openid);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
    }

    private void api(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (ctype == null || ctype.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Req r = new Req(ex.getRequestMethod().toUpperCase(), path, host, params);
        int status = 200;
        String msg = "请求处理成功";
        Object result = null;
        long ts;
        synchronized (store) {
            try {
                Route route = path.startsWith("/u/") ? routes.get("/u/") : routes.get(path);
                if (route == null) {
                    throw fail(404, "接口不存在");
                }
                r.token = token(ex);
                r.me = store.userByToken(r.token);
                if (route.auth && r.me == null) {
                    throw fail(401, "用户未登录");
                }
                result = route.handler.handle(r);
            } catch (ApiException e) {
                status = e.status;
                msg = e.getMessage();
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 302;
                msg = "程序错误: " + e;
            }
            ts = store.served();
        }
        JsonObject data = result == null ? new JsonObject() : GSON.toJsonTree(result).getAsJsonObject();
        data.addProperty("timestamp", ts);
        JsonObject env = new JsonObject();
        env.addProperty("status", status);
        env.addProperty("msg", msg);
        env.add("data", data);
        if (r.newToken != null) {
            ex.getResponseHeaders().add(TOKEN_NAME, r.newToken);
            ex.getResponseHeaders().add("Set-Cookie", TOKEN_NAME + "=" + r.newToken);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) env).getBytes(StandardCharsets.UTF_8));
    }

    /** The token comes as a plain header or inside the Cookie header. */
    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst(TOKEN_NAME);
        if (t != null && !t.trim().isEmpty()) {
            return t.trim();
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String part : line.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals(TOKEN_NAME)) {
                        return part.substring(eq + 1).trim();
                    }
                }
            }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void serveStatic(HttpExchange ex, String name) throws IOException {
        InputStream in = name.contains("..") ? null : StubServer.class.getResourceAsStream("/stubserver/static/" + name);
        if (in == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream i = in) {
            send(ex, 200, contentType(name, "application/octet-stream"), readAll(i));
        }
    }

    static String contentType(String name, String def) {
        String n = name.toLowerCase();
        int dot = n.lastIndexOf('.');
        int slash = n.lastIndexOf('/');
        if (dot < 0 || dot < slash) {
            return def;
        }
        switch (n.substring(dot + 1)) {
            case "html":
            case "htm":
                return "text/html; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            case "json":
                return "application/json; charset=utf-8";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mov":
                return "video/quicktime";
            case "mp3":
                return "audio/mpeg";
            case "amr":
                return "audio/amr";
            case "aac":
                return "audio/aac";
            default:
                return "application/octet-stream";
        }
    }

    static void send(HttpExchange ex, int code, String ctype, byte[] body) throws IOException {
        if (ctype != null) {
            ex.getResponseHeaders().set("Content-Type", ctype);
        }
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
