// Part of the stand-in for the app's backend server (used by the tests and the start command).
// The cloud object store the app's BS2Client talks to (Host "<bucket>.bs2ul|bs2|bs2dl.cloudstore.example"),
// and the download route GET /bs2dl/<bucket>/<key>.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import static stubserver.StubServer.GSON;

/**
 * Imitates the object store in memory; handle sorts each request by host, method and lowercased
 * query keys. Reads on a download host need no token, and every other request must carry, as its
 * Authorization header, a token that MiscRoutes issued for the bucket and, if the token names one,
 * the key. A plain PUT stores one blob. A multipart upload runs POST ?uploads, then PUT
 * ?uploadid&partnumber for each part, then POST ?uploadid with the part count. Blobs sit in Store
 * under "bucket/key", which is also what download and MiscRoutes' pixel export go through via put.
 */
final class Bs2 {
    static final String UPLOAD_DOMAIN = ".bs2ul.cloudstore.example";
    private static final Store st = Store.INSTANCE;

    private Bs2() {
    }

    /**
     * Lowercase hex, two digits per byte, so 32 characters; Java requires every platform to
     * provide MD5, so the catch is not reached in practice.
     */
    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces any blob already stored under the same bucket and key; the ETag is the MD5 of the
     * bytes.
     */
    static Model.Blob put(String bucket, String key, byte[] data) {
        Model.Blob b = new Model.Blob();
        b.data = data;
        b.etag = md5(data);
        b.createAt = st.now();
        st.blobs.put(bucket + "/" + key, b);
        return b;
    }

    /** A BS2 request; the bucket is the first label of the Host header. */
    static void handle(HttpExchange ex, String bucket, byte[] body) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String host = ex.getRequestHeaders().getFirst("Host").toLowerCase();
        // The key is the path without its leading slash, so "/a/b.jpg" gives "a/b.jpg" and "/"
        // gives "".
        String key = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        // This check comes before the token check so that anonymous downloads from the download
        // host are not refused.
        if (host.contains(".bs2dl.") && (method.equals("GET") || method.equals("HEAD"))) {
            serve(ex, bucket, key);
            return;
        }
        Model.CloudToken t = st.cloudTokens.get(ex.getRequestHeaders().getFirst("Authorization"));
        // A token with a null or empty key covers every key in its bucket; one issued for key
        // "a.jpg" only admits "a.jpg".
        if (t == null || !t.bucket.equals(bucket) || (t.key != null && !t.key.isEmpty() && !t.key.equals(key))) {
            error(ex, 403, "AccessDenied", "token was not issued for this bucket/key");
            return;
        }
        String uploadId = q.get("uploadid");
        // Part uploads are matched before the plain PUT branch, because both use PUT.
        if (method.equals("PUT") && uploadId != null && q.containsKey("partnumber")) {
            Model.Multipart m = upload(ex, uploadId, bucket, key);
            if (m == null) {
                return;
            }
            int n;
            try {
                n = Integer.parseInt(q.get("partnumber"));
            } catch (NumberFormatException e) {
                error(ex, 400, "InvalidArgument", "bad partnumber");
                return;
            }
            // The part is stored under its number, so re-sending a number replaces the earlier
            // bytes.
            m.parts.put(n, body);
            ex.getResponseHeaders().set("ETag", md5(body));
            StubServer.send(ex, 200, null, new byte[0]);
        } else if (method.equals("PUT")) {
            if (body.length == 0) {
                error(ex, 400, "InvalidArgument", "empty body");
                return;
            }
            // A PUT without a key names the object by its content hash, so identical bodies share
            // one name; x-bs2-filename tells the client which name was used.
            String name = key.isEmpty() ? md5(body) : key;
            Model.Blob b = put(bucket, name, body);
            ex.getResponseHeaders().set("ETag", b.etag);
            ex.getResponseHeaders().set("x-bs2-filename", name);
            StubServer.send(ex, 200, null, new byte[0]);
        } else if (method.equals("POST") && q.containsKey("uploads")) {
            if (key.isEmpty()) {
                error(ex, 400, "InvalidArgument", "empty key");
                return;
            }
            Model.Multipart m = new Model.Multipart();
            m.bucket = bucket;
            m.key = key;
            String id = Store.hex(12);
            st.uploads.put(id, m);
            // The zone is the bucket plus UPLOAD_DOMAIN, e.g. bucket "img" gives
            // "img.bs2ul.cloudstore.example".
            json(ex, map("zone", bucket + UPLOAD_DOMAIN, "uploadid", id));
        } else if (method.equals("POST") && uploadId != null) {
            Model.Multipart m = upload(ex, uploadId, bucket, key);
            if (m == null) {
                return;
            }
            int count;
            try {
                JsonObject o = new JsonParser().parse(new String(body, StandardCharsets.UTF_8).trim()).getAsJsonObject();
                count = o.get("partcount").getAsInt();
            } catch (RuntimeException e) {
                error(ex, 400, "InvalidArgument", "body must be {\"partcount\": N}");
                return;
            }
            // Counts distinct part numbers, not the highest number: parts 1 and 3 pass with
            // partcount 2.
            if (count != m.parts.size()) {
                error(ex, 400, "InvalidPartCount", "partcount " + count + " but " + m.parts.size() + " parts uploaded");
                return;
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // parts supports lastKey, so it is a sorted map and the parts are joined in ascending
            // part number.
            for (byte[] part : m.parts.values()) {
                all.write(part);
            }
            Model.Blob b = put(bucket, key, all.toByteArray());
            // Once completed, the upload id is gone, and later parts or lookups on it get
            // NoSuchUpload.
            st.uploads.remove(uploadId);
            ex.getResponseHeaders().set("ETag", b.etag);
            ex.getResponseHeaders().set("x-bs2-filename", key);
            json(ex, map());
        } else if (method.equals("GET") && q.containsKey("getlastpart")) {
            Model.Multipart m = upload(ex, uploadId, bucket, key);
            if (m == null) {
                return;
            }
            long size = 0;
            for (byte[] part : m.parts.values()) {
                size += part.length;
            }
            // partnumber is the highest part received (-1 if none), and currentsize is the sum of
            // the part lengths, e.g. parts of 5 and 3 bytes give 8.
            json(ex, map("zone", bucket + UPLOAD_DOMAIN, "uploadid", uploadId,
                    "partnumber", m.parts.isEmpty() ? -1 : m.parts.lastKey(), "currentsize", size));
        } else if (method.equals("DELETE")) {
            // No existence check, so deleting an absent key still answers 200.
            st.blobs.remove(bucket + "/" + key);
            StubServer.send(ex, 200, null, new byte[0]);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            serve(ex, bucket, key);
        } else {
            error(ex, 405, "MethodNotAllowed", method);
        }
    }

    /** GET /bs2dl/<bucket>/<key> */
    static void download(HttpExchange ex, String rest) throws IOException {
        // rest is "bucket/key" split at the first slash: "img/a/b.png" gives bucket "img" and key
        // "a/b.png"; a missing slash or an empty bucket gives 404.
        int slash = rest.indexOf('/');
        if (slash <= 0) {
            error(ex, 404, "NoSuchKey", rest);
            return;
        }
        serve(ex, rest.substring(0, slash), rest.substring(slash + 1));
    }

    private static void serve(HttpExchange ex, String bucket, String key) throws IOException {
        Model.Blob b = st.blobs.get(bucket + "/" + key);
        if (b == null) {
            error(ex, 404, "NoSuchKey", bucket + "/" + key);
            return;
        }
        ex.getResponseHeaders().set("ETag", b.etag);
        StubServer.send(ex, 200, StubServer.contentType(key, "image/jpeg"), b.data);
    }

    private static Model.Multipart upload(HttpExchange ex, String id, String bucket, String key) throws IOException {
        // An upload id only works with the bucket and key it was created for; a mismatch gets the
        // same 404 as an unknown or null id.
        Model.Multipart m = id == null ? null : st.uploads.get(id);
        if (m == null || !m.bucket.equals(bucket) || !m.key.equals(key)) {
            error(ex, 404, "NoSuchUpload", "unknown uploadid " + id);
            return null;
        }
        return m;
    }

    /**
     * kv alternates keys and values; with no arguments this gives the empty object sent when an
     * upload completes.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void json(HttpExchange ex, Map<String, Object> body) throws IOException {
        StubServer.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int code, String errorCode, String message) throws IOException {
        // The error code goes out both as a header and in the JSON body.
        ex.getResponseHeaders().set("error-code", errorCode);
        StubServer.send(ex, code, "application/json; charset=utf-8",
                GSON.toJson(map("code", errorCode, "message", message)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keys are decoded and lowercased so "uploadId" matches "uploadid"; a key without "=" maps to
     * "", which is how containsKey("uploads") sees "?uploads". For a repeated key, the last one
     * wins.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase();
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
