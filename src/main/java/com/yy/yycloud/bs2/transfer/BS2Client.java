/*
 * Implements the BS2 upload and delete operations over HTTP, with each public method validating
 * its request, building a host, path and query string, and handing them to the shared execute
 * method. execute picks credentials and a DNS resolver (request values win over client defaults),
 * rotates through the resolved addresses across attempts, sets Authorization and Host headers,
 * retries on 5xx responses and I/O errors, and reports per-attempt and per-call statistics through
 * StatReporter. Multipart uploads are chained through a "v1/zone/uploadId" token:
 * initMultiPartUpload builds it, and getLastPart, uploadPart and completeMultiPartUpload parse it
 * back to address the zone host. execute hands back an open response, so every caller must close
 * it.
 */
package com.yy.yycloud.bs2.transfer;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.model.BS2WebServiceRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadResult;
import com.yy.yycloud.bs2.model.DeleteRequest;
import com.yy.yycloud.bs2.model.DeleteResult;
import com.yy.yycloud.bs2.model.GetLastPartRequest;
import com.yy.yycloud.bs2.model.GetLastPartResult;
import com.yy.yycloud.bs2.model.InitMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.InitMultiPartUploadResult;
import com.yy.yycloud.bs2.model.UploadOnceRequest;
import com.yy.yycloud.bs2.model.UploadOnceResult;
import com.yy.yycloud.bs2.model.UploadPartRequest;
import com.yy.yycloud.bs2.model.UploadPartResult;
import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.stat.model.BS2ClientStat;
import com.yy.yycloud.bs2.stat.model.RequestStat;
import com.yy.yycloud.bs2.utility.Logger;
import com.yy.yycloud.bs2.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Client-wide credentials and resolver act only as defaults; each BS2WebServiceRequest may carry
 * its own credentials, resolver, retry settings and timeouts, which execute prefers when present.
 */
class BS2Client implements BS2 {
    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
    private static final String PUT_METHOD = "PUT";
    private static final String ERRCODE_HEADER = "error-code";
    private static final String GET_METHOD = "GET";
    private static final String POST_METHOD = "POST";
    private static final String DELETE_METHOD = "DELETE";
    /**
     * Host suffix appended to the bucket name for uploadOnce and initMultiPartUpload; part,
     * last-part and complete calls use the zone from the upload token as host instead.
     */
    private static final String BS2_UPLOAD_DOMAIN = ".bs2ul.cloudstore.example";
    private static final String BS2FILENAME_HEADER = "x-bs2-filename";
    private static final String CONTENTTYPE_HEADER = "Content-Type";
    private static final String ETAG_HEADER = "ETag";
    /**
     * Counts retries beyond the first attempt, so the default of 2 allows up to 3 attempts per
     * execute call.
     */
    private static final int DEFAULT_RETRY_TIMES = 2;
    /**
     * Pause in milliseconds between attempts; the timeouts below are also in milliseconds.
     */
    private static final int DEFAULT_RETRY_INTERVAL = 2000;
    private static final int DEFAULT_READ_TIMEOUT = 120000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
    private static final String AUTH_HEADER = "Authorization";
    private static final String HOST_HEADER = "Host";
    /**
     * Host suffix used for delete requests.
     */
    private static final String BS2_DOMAIN = ".bs2.cloudstore.example";
    private static final int DEFAULT_WRITE_TIMEOUT = 120000;
    /**
     * Suffix used only to build the download URLs returned to callers, never as a request host.
     */
    private static final String BS2_DOWNLOAD_DOMAIN = ".bs2dl.cloudstore.example";
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes; each body is read fully into a byte array, so this caps
     * memory per uploadOnce call or per part.
     */
    private static final long MAX_SIZE_PER_REQUEST = 16 * 1024 * 1024;

    /**
     * May be null; execute then requires the request to supply credentials or it rejects the call.
     */
    private BS2SessionCredentials credentials;
    /**
     * Null means no resolution: requests connect to the host name itself unless the request
     * carries a resolver.
     */
    private DnsResolver clientResolver;
    /**
     * Base template only; execute clones it per call so per-request timeouts never leak into other
     * calls.
     */
    private OkHttpClient client;

    private static Logger log = Logger.getLogger(BS2Client.class);

    public BS2Client() {
        this(null, null);
    }

    public BS2Client(DnsResolver dnsResolver) {

        this(null, dnsResolver);
    }

    public BS2Client(BS2SessionCredentials credentials) {
        this(credentials, null);
    }

    public BS2Client(BS2SessionCredentials credentials, DnsResolver dnsResolver) {
        this.credentials = credentials;
        this.clientResolver = dnsResolver;
        client = new OkHttpClient();
        // Bypasses any system proxy configuration for every request made from clones of this
        // client.
        client.setProxy(Proxy.NO_PROXY);
    }

    /**
     * Always throws, marking transport failures as Service errors; callers still need their own
     * control-flow exits because the compiler cannot see that this never returns.
     */
    private void throwHttpClientException(Exception e) {
        log.warn("throw http client exception : %s", e.toString());
        BS2ServiceException ex = new BS2ServiceException(e.toString(), e);
        ex.setErrorType(BS2ServiceException.ErrorType.Service);
        throw ex;
    }

    /**
     * Always throws, carrying the HTTP status, the server's error-code header and the raw body so
     * callers can inspect the failure.
     */
    private void throwHttpReponseException(int statusCode, String errorCode, String respContent) {
        log.warn("throw http response exception : statusCode = %d, errorCode = %s", statusCode, errorCode);
        BS2ServiceException ex = new BS2ServiceException("server http response code invalid");
        ex.setErrorType(BS2ServiceException.ErrorType.Service);
        ex.setStatusCode(statusCode);
        ex.setErrorCode(errorCode);
        ex.setRawResponseContent(respContent);
        throw ex;
    }



    /**
     * Empty header names are skipped; builder.header replaces any earlier value, and execute sets
     * Authorization and Host after this, so those two always override custom headers of the same
     * name.
     */
    private void addCustomHeaders(Request.Builder builder, Map<String, String> customRequestHeaders) {
        if (customRequestHeaders != null) {
            for (Map.Entry<String, String> header : customRequestHeaders.entrySet()) {
                if (header.getKey().length() != 0)
                    builder.header(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Appends custom parameters, URL-encoded, starting with '?' when the query is empty and '&'
     * otherwise. Keys listed in the '|'-separated reserve string are skipped case-insensitively so
     * callers cannot duplicate protocol parameters. Example: query "?getlastpart&uploadid=u",
     * reserve "getlastpart|uploadid", custom {"UploadId":"x","a":"1"} gives
     * "?getlastpart&uploadid=u&a=1". An empty reserve splits to [""], which never matches because
     * empty keys are already skipped.
     */
    private String addCustomQueryString(String queryString, Map<String, String> customQueryParams, String customQueryParamsReserve) {
        if (customQueryParams != null) {
            String[] reserve = customQueryParamsReserve.split("\\|");
            for (Map.Entry<String, String> p : customQueryParams.entrySet()) {
                if (p.getKey().length() != 0) {
                    boolean needContinue = false;
                    for (String re : reserve){
                        if (re.toLowerCase().equals(p.getKey().toLowerCase()))
                            needContinue = true;
                    }
                    if (!needContinue) {
                        if (queryString.length() == 0) {
                            queryString += String.format("?%s=%s", URLEncoder.encode(p.getKey()), URLEncoder.encode(p.getValue()));
                        } else {
                            queryString += String.format("&%s=%s", URLEncoder.encode(p.getKey()), URLEncoder.encode(p.getValue()));
                        }
                    }
                }
            }
        }

        return queryString;
    }


    /**
     * Returns null when there is no resolver, meaning "use the host name". Otherwise the list is
     * shuffled in place to spread attempts across addresses; an empty result or any resolver
     * failure (including a list that cannot be shuffled) becomes a BS2ClientException.
     */
    private List<String> getIpList (String host, DnsResolver dnsResolver) {
        List<String> iplist = null;
        if (dnsResolver != null) {
            try {
                iplist = dnsResolver.resovle(host);

                if (iplist == null || iplist.size() == 0) {
                    throw new BS2ClientException("iplist from dns resolver is empty, check implemention");
                }

                Collections.shuffle(iplist);
            } catch (BS2ClientException e) {
                throw e;
            } catch (Exception e) {
                throw new BS2ClientException(e.toString(), e);
            }
        }

        return iplist;
    }

    /**
     * Round-robin over the address list: the address after lastIp, wrapping to the start, or the
     * first one when lastIp is not in the list. Example with [a, b, c]: "" gives a, then a gives
     * b, b gives c, and c wraps to a. A single address is always reused; a null list yields the
     * host itself.
     */
    private String getAddr(String host, List<String> iplist, String lastIp) {
        String addr = host;

        if (iplist != null) {
            if (iplist.size() == 1) {
                addr = iplist.get(0);
            } else {

                int lastIndex = iplist.indexOf(lastIp);
                int nextIndex = 0;
                if (lastIndex != -1) {
                    nextIndex = lastIndex + 1;
                }
                if (nextIndex >= iplist.size()) {
                    nextIndex = 0;
                }

                addr = iplist.get(nextIndex);
            }
        }

        return addr;
    }

    /**
     * On interruption the interrupt flag is restored and the call aborts with BS2ClientException,
     * so the retry loop stops instead of continuing.
     */
    private void sleep(int ms) {
        try {
            TimeUnit.MILLISECONDS.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            throw new BS2ClientException(e.toString(), e);
        }
    }


    /**
     * Used when a response is discarded or fully handled; close failures are only logged so they
     * never mask the operation's outcome.
     */
    private void closeResponse(Response resp) {
        try {
            resp.body().close();
        } catch (Exception e) {
            log.warn("close response exception %s", e.toString());
        }
    }

    /**
     * Sends one logical request with retries and returns the first successful response with its
     * body still open, so the caller must close it. Non-2xx answers other than retried 5xx end in
     * a BS2ServiceException. host is the name sent in the Host header, while the connection goes
     * to a resolved address; path is appended after '/' without further encoding; queryString must
     * already be encoded.
     */
    private Response execute(String bucketName, String keyName, BS2WebServiceRequest<? extends BS2WebServiceRequest> request, String method, String host, String path, String queryString, String customQueryParamsReserve, byte[] body) {
        String txRequestId = null;
        // The caller-supplied txrequestid is only copied into statistics; it still travels in the
        // query with the other custom parameters.
        if (request.getCustomQueryParameters() != null) {
            txRequestId = request.getCustomQueryParameters().get("txrequestid");
        }

        // A fresh id per execute call, shared by all of its attempts; it is stored on the
        // request's own custom parameters, so it is always appended to the query unless reserved.
        String bcRequestId = Utility.generateRequestId();
        request.putCustomQueryParameter("bcrequestid", bcRequestId);
        queryString = addCustomQueryString(queryString, request.getCustomQueryParameters(), customQueryParamsReserve);


        // Request credentials take precedence over the client's; with neither set the call is
        // rejected before any network work.
        BS2SessionCredentials credentials = request.getRequestCredentials() == null ? this.credentials : request.getRequestCredentials();
        Utility.rejectNull(credentials, "credentials is not setted");

        // host模版，实际请求时会指向ip
        // path: 请求路径，不包含域名和query，是bs2上的文件路径，例如测试域名下的test.txt，path应该为test.txt
        // queryString: query string，从'?' 开始，每一个参数的字符串都要经过url编码


        int retryTimes = request.getRetryTimes() == null ? DEFAULT_RETRY_TIMES : request.getRetryTimes();
        // Each setting falls back to its default when the request leaves it null, the same way as
        // the retry count above.
        int retryInterval = request.getRetryInterval() == null ? DEFAULT_RETRY_INTERVAL : request.getRetryInterval();

        int connectTimeout = request.getConnectTimeout() == null ? DEFAULT_CONNECT_TIMEOUT : request.getConnectTimeout();
        int readTimeout = request.getReadTimeout() == null ? DEFAULT_READ_TIMEOUT: request.getReadTimeout();
        int writeTimeout = request.getWriteTimeout() == null ? DEFAULT_WRITE_TIMEOUT: request.getWriteTimeout();



        // The custom Content-Type header, when present, also becomes the media type of POST and
        // PUT bodies; otherwise bodies are sent as octet-stream.
        String contentType = DEFAULT_CONTENT_TYPE;
        if (request.getCustomRequestHeaders() != null) {
            String type = request.getCustomRequestHeaders().get(CONTENTTYPE_HEADER);
            if (type != null) {
                contentType = type;
            }
        }

        // One call-level record, reported in the outer finally; each attempt additionally gets its
        // own RequestStat.
        BS2ClientStat bs2ClientStat = new BS2ClientStat();
        bs2ClientStat.txRequestId = txRequestId;
        bs2ClientStat.bcRequestId = bcRequestId;
        bs2ClientStat.bucketName = bucketName;
        bs2ClientStat.keyName = keyName;
        bs2ClientStat.host = host;
        bs2ClientStat.method = method;
        bs2ClientStat.path = path;
        bs2ClientStat.queryString = queryString;
        bs2ClientStat.confRetryTimes = retryTimes;
        bs2ClientStat.confRetryInterval = retryInterval;
        bs2ClientStat.confConnectTimeout = connectTimeout;
        bs2ClientStat.confReadTimeout = readTimeout;
        bs2ClientStat.confWriteTimeout = writeTimeout;
        bs2ClientStat.bodyLength = body == null ? null : (long)body.length;

        // 网络设置，每次访问都生成新的client
        OkHttpClient httpClient = client.clone();

        //每次访问之前都设置一下，因为每次都生成新client，所以浅拷贝安全
        httpClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS);

        try {
            bs2ClientStat.startTick = System.currentTimeMillis();

            long dnsStartTime = System.currentTimeMillis();
            // Resolution happens once per execute call, so all retries rotate over the same
            // shuffled address list.
            DnsResolver dnsResolver = request.getDnsResolver() == null ? this.clientResolver : request.getDnsResolver();
            List<String> iplist = getIpList(host, dnsResolver);
            bs2ClientStat.dnsTime = System.currentTimeMillis() - dnsStartTime;
            // Records the host itself when no resolver was used.
            bs2ClientStat.resovledIp = (iplist == null) ? host : Utility.joinString(",", iplist);

            // Starting from an address absent from the list makes the first getAddr pick index 0
            // of the shuffled list.
            String lastIp = "";

            // Inclusive bound: with retryTimes 2 the loop runs i = 0, 1, 2, and retries are only
            // allowed while i < retryTimes.
            for (int i = 0; i <= retryTimes; i++) {

                // Cleared per attempt so the call-level record reflects only the last attempt's
                // outcome.
                bs2ClientStat.statusCode = null;
                bs2ClientStat.errorCode = null;

                RequestStat requestStat = new RequestStat();
                requestStat.txRequestId = txRequestId;
                requestStat.bcRequestId = bcRequestId;
                requestStat.bucketName = bucketName;
                requestStat.keyName = keyName;
                requestStat.host = host;
                requestStat.method = method;
                requestStat.path = path;
                requestStat.queryString = queryString;
                requestStat.bodyLength = body == null ? null : (long)body.length;

                try {
                    requestStat.startTick = System.currentTimeMillis();

                    bs2ClientStat.triedTimes = i + 1;

                    // 获取token需要设置http请求的method和path
                    long tokenStartTime = System.currentTimeMillis();
                    // A token is fetched on every attempt, keyed by bucket, key and HTTP method.
                    String token = credentials.getSessionToken(bucketName, keyName, method);

                    requestStat.tokenTime = System.currentTimeMillis() - tokenStartTime;

                    // 设置request
                    Request.Builder builder = new Request.Builder();
                    addCustomHeaders(builder, request.getCustomRequestHeaders());

                    // POST and PUT need a body; GET and DELETE ignore the one passed, which is why
                    // callers pass empty arrays. An unknown method ends up as a BS2ClientException
                    // through the generic catch below.
                    if (method.equals(GET_METHOD)) {
                        builder.get();
                    } else if (method.equals(POST_METHOD)) {
                        Utility.rejectNull(body, "data is not setted");
                        builder.post(RequestBody.create(MediaType.parse(contentType), body));

                    } else if (method.equals(PUT_METHOD)) {
                        Utility.rejectNull(body, "data is not setted");
                        builder.put(RequestBody.create(MediaType.parse(contentType), body));

                    } else if (method.equals(DELETE_METHOD)) {

                        builder.delete();
                    } else {
                        throw new IllegalArgumentException("invalid method name");
                    }

                    // Each attempt moves to the next resolved address, so a retry after a failure
                    // targets a different server when more than one exists.
                    lastIp = getAddr(host, iplist, lastIp);

                    requestStat.serverIp = lastIp;
                    // The URL carries the address rather than the host name, so the Host header
                    // below is what tells the server which bucket or zone is meant.
                    String url = String.format("http://%s/%s%s", lastIp, path, queryString);
                    Request httpRequest = builder.url(url)
                            .header(AUTH_HEADER, token)
                            .header(HOST_HEADER, host)
                            .build();

                    log.info("execute request , method:%s, url: %s, host: %s, path: %s , triedTimes: %d , contentType: %s",
                            method, url, host, path, i + 1, contentType);

                    long requestStartTime = System.currentTimeMillis();

                    Response resp = httpClient.newCall(httpRequest).execute();
                    requestStat.requestTime = System.currentTimeMillis() - requestStartTime;

                    log.info("execute request statuscode:%d , method:%s, url: %s , path : %s ", resp.code(), method, url, path);

                    requestStat.statusCode = String.valueOf(resp.code());
                    requestStat.errorCode = resp.header(ERRCODE_HEADER);

                    bs2ClientStat.statusCode = requestStat.statusCode;
                    bs2ClientStat.errorCode = requestStat.errorCode;

                    // The body is left open for the caller; both finally blocks still report
                    // statistics before the return completes.
                    if (resp.isSuccessful()) {
                        return resp;
                    }

                    // Server errors are retried while attempts remain; the response is closed
                    // first to release the connection before sleeping.
                    if (resp.code() >= 500 && i < retryTimes) {
                        //内部retry
                        log.warn("execute request server internal error,try again. statuscode:%d , method:%s, url: %s , path: %s ",resp.code(), method, url , path);
                        closeResponse(resp);
                        sleep(retryInterval);
                        continue;
                    }

                    // Reached for 4xx responses and for a 5xx on the last attempt; the body is
                    // read here so the raw server message travels with the exception.
                    throwHttpReponseException(resp.code(), resp.header(ERRCODE_HEADER), resp.body().string());

                } catch (BS2ClientException bs2e) {
                    requestStat.exception = Utility.getStackTrace(bs2e);
                    throw bs2e;
                } catch (ProtocolException pe) {
                    // not retry

                    requestStat.exception = Utility.getStackTrace(pe);
                    throwHttpClientException(pe);
                } catch (IOException ioe) {
                    requestStat.exception = Utility.getStackTrace(ioe);
                    if (i < retryTimes) {
                        //retry
                        log.warn("execute request server connect error,try again. exception %s, host: %s , path: %s ", ioe.toString(), host, path);
                        sleep(retryInterval);
                        continue;
                    }
                    throwHttpClientException(ioe);
                } catch (Exception e) {
                    requestStat.exception = Utility.getStackTrace(e);
                    e.printStackTrace();
                    log.warn("execute request client exception. exception %s, host: %s , path: %s ", e.toString(), host, path);
                    throw new BS2ClientException(e.toString(), e);
                }  finally {
                    requestStat.endTick = System.currentTimeMillis();
                    StatReporter.report(requestStat);
                }

            }

        } catch (BS2ServiceException bs2se) {
            bs2ClientStat.exception = Utility.getStackTrace(bs2se);
            throw bs2se;
        } catch (Exception e) {

            bs2ClientStat.exception = Utility.getStackTrace(e);
            throw new BS2ClientException(e.toString(), e);

        } finally {
            bs2ClientStat.endTick = System.currentTimeMillis();
            StatReporter.report(bs2ClientStat);
        }
        // Needed only because the compiler cannot see that the helper methods always throw, so the
        // loop appears able to fall through.
        throw new IllegalStateException("unreachable code");
    }

    /**
     * Reads until size bytes are collected or the stream ends, since one read call may return
     * fewer bytes than asked. A short stream gives a trimmed copy: size 5 with 3 bytes available
     * returns a 3-byte array.
     */
    private byte[] readInput(InputStream in, int size) {
        byte[] content = new byte[size];
        int readCount = 0;
        try {
            while (readCount < content.length) {
                int ret = in.read(content, readCount, size - readCount);

                if (ret == -1) {
                    break;
                }

                readCount += ret;
            }
            if (readCount < size) return Arrays.copyOf(content, readCount);
            return content;
        } catch (IOException ioe) {
            log.warn("read inputstream exception %s, uploadId: %d", ioe.toString(), size);
            throw new BS2ClientException(ioe.toString(), ioe);
        }
    }

    /**
     * Parsed form of the "v1/zone/uploadId" token handed out to multipart callers.
     */
    private static class UploadToken {
        public String uploadId;
        public String zone;
    }

    /**
     * Requires exactly three '/'-separated fields with "v1" first. Example: "v1/z1/abc" gives zone
     * "z1" and uploadId "abc". String.split drops trailing empty fields, so "v1/z1/" yields two
     * fields and fails the format check.
     */
    private UploadToken parseUploadToken(String token) {
        String zone=null;
        String uploadId=null;

        Utility.rejectNull(token, "upload token can't be null");
        Utility.rejectEmptyValue(token, "upload token can't be empty string");

        String[] fields = token.split("/");
        if (fields.length!=3 || !fields[0].equals("v1")){
            throw new IllegalArgumentException("upload token format error");
        }
        zone = fields[1];
        uploadId = fields[2];

        Utility.rejectEmptyValue(uploadId, "uploadId can't be empty string");
        Utility.rejectEmptyValue(zone, "zone can't be empty string");

        UploadToken uploadToken = new UploadToken();
        uploadToken.zone = zone;
        uploadToken.uploadId = uploadId;

        return uploadToken;

    }

    /**
     * Inverse of parseUploadToken; the result is what callers pass back as the upload id in later
     * multipart calls.
     */
    private String uploadToken(String zone, String uploadId) {
        return String.format("v1/%s/%s", zone, uploadId);
    }

    /**
     * Uploads a whole object with one PUT; the input is buffered fully, checked to be exactly size
     * bytes, and the response ETag plus a download URL are returned.
     */
    public UploadOnceResult uploadOnce(
            UploadOnceRequest request)
            throws BS2ServiceException, BS2ClientException {
        Utility.rejectNull(request, "request can't be null");
        String bucketName = request.getBucketName();
        String keyName = request.getKeyName();
        Long size = request.getSize();
        InputStream in = request.getInput();

        Utility.rejectNull(bucketName, "bucketname is not setted");
        Utility.rejectNull(keyName, "keyname is not setted");
        Utility.rejectNull(size, "size is not setted");
        Utility.rejectNull(in, "input is not setted");

        Utility.rejectEmptyValue(bucketName, "bucketname can't be empty string");
        // keyName允许为空，此时使用服务端返回的bs2filename
        Utility.rejectEmptyValue(size, "size can't be 0");
        // Checked before reading, which also keeps size.intValue() + 1 below int overflow.
        if (size > MAX_SIZE_PER_REQUEST) {
            throw new IllegalArgumentException("size is too large for one request");
        }

        // 多读一个字节，用于检查输入流长度是否与size一致
        byte[] buffer = readInput(in, size.intValue() + 1);
        UploadOnceResult result = new UploadOnceResult();

        // Example: size 10 with an 11-byte stream reads 11 bytes and is rejected, as is a 9-byte
        // stream that reads 9; only exactly 10 passes.
        if (buffer.length != size) {
            throw new IllegalArgumentException("input stream size not equals to size param");
        }

        // The key is sent as the request path; with an empty key the server assigns the name
        // returned in the filename header.
        String host = bucketName + BS2_UPLOAD_DOMAIN;
        String queryString = "";
        String customQueryParamsReserve = "";
        Response resp = execute(bucketName, keyName, request, PUT_METHOD, host, keyName, queryString, customQueryParamsReserve, buffer);

        // execute之后resp一定不为空，所以catch内NPE可以忽略

        try {

            // A missing or empty ETag, like any other parsing failure here, is reported as a
            // Service error even though the HTTP call succeeded.
            String etag = resp.header(ETAG_HEADER);
            Utility.rejectNull(etag, "etag is null");
            Utility.rejectEmptyValue(etag, "etag is empty");

            // 只有keyName为空时才需要bs2filename来拼downloadUrl
            String bs2filename = resp.header(BS2FILENAME_HEADER);
            if (keyName.length() == 0) {
                Utility.rejectNull(bs2filename, "bs2filename is null");
                Utility.rejectEmptyValue(bs2filename, "bs2filename is empty");
            }

            String domain = bucketName + BS2_DOWNLOAD_DOMAIN;
            // Uses the key when given, otherwise the server-assigned filename, under the bucket's
            // download domain.
            String downloadUrl = String.format("http://%s/%s", domain, keyName.length() != 0 ? keyName : bs2filename);

            log.info("onceupload request response. etag: %s, bs2filename: %s, host: %s , path: %s , downloadUrl: %s ", etag, bs2filename, host, keyName, downloadUrl);

            result.setBytesTransfered(buffer.length);
            result.setETag(etag);
            result.setDownloadUrl(downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("onceupload request result exception. exception %s, host: %s , path: %s ", e.toString(), host, keyName);
            BS2ServiceException ex = new BS2ServiceException(e.toString(), e);
            ex.setErrorType(BS2ServiceException.ErrorType.Service);
            throw ex;
        } finally {
            closeResponse(resp);
        }

        return result;
    }

    /**
     * Starts a multipart upload with an empty POST to "?uploads" and turns the JSON "zone" and
     * "uploadid" fields of the response into the token later multipart calls require.
     */
    public InitMultiPartUploadResult initMultiPartUpload(
            InitMultiPartUploadRequest request)
            throws BS2ServiceException, BS2ClientException {

        Utility.rejectNull(request, "request can't be null");
        String bucketName = request.getBucketName();
        String keyName = request.getKeyName();

        Utility.rejectNull(bucketName, "bucketname is not setted");
        Utility.rejectNull(keyName, "keyname is not setted");

        Utility.rejectEmptyValue(bucketName, "bucketname can't be empty string");
        Utility.rejectEmptyValue(keyName, "keyname can't be empty string");

        // customQueryParamsReserve(不区分大小写)中的参数不会再从自定义query参数追加
        String host = bucketName + BS2_UPLOAD_DOMAIN;
        String queryString = "?uploads";
        String customQueryParamsReserve = "uploads";
        Response resp = execute(bucketName, keyName, request, POST_METHOD, host, keyName, queryString, customQueryParamsReserve, "".getBytes());

        InitMultiPartUploadResult res = new InitMultiPartUploadResult();

        try {
            String body = resp.body().string();

            log.info("initmultipartupload request response. body: %s, host: %s , path: %s ", body, host, keyName);

            // Trimmed before parsing; a missing field makes getString throw, which is reported as
            // a Service error below.
            JSONObject json = new JSONObject(body.trim());
            String zone = json.getString("zone");
            String uploadId = json.getString("uploadid");

            Utility.rejectEmptyValue(zone, "zone is empty");
            Utility.rejectEmptyValue(uploadId, "uploadId is empty");


            res.setUploadId(uploadToken(zone, uploadId));
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("initmultipartupload request result exception. exception %s, host: %s , path: %s ", e.toString(), host, keyName);
            BS2ServiceException ex = new BS2ServiceException(e.toString(), e);
            ex.setErrorType(BS2ServiceException.ErrorType.Service);
            throw ex;
        }

        return res;
    }

    /**
     * Asks the zone host how far an upload has progressed, returning a rebuilt token together with
     * the last part number and current size so an upload can be resumed from there.
     */
    public GetLastPartResult getLastPart(GetLastPartRequest request)
            throws BS2ServiceException, BS2ClientException {

        Utility.rejectNull(request, "request can't be null");
        String bucketName = request.getBucketName();
        String keyName = request.getKeyName();

        String zone=null;
        String uploadId=null;

        Utility.rejectNull(bucketName, "bucketname is not setted");
        Utility.rejectNull(keyName, "keyname is not setted");

        Utility.rejectEmptyValue(bucketName, "bucketname can't be empty string");
        Utility.rejectEmptyValue(keyName, "keyname can't be empty string");

        UploadToken uploadToken = parseUploadToken(request.getUploadId());
        uploadId = uploadToken.uploadId;
        zone = uploadToken.zone;


        // Multipart follow-up requests go to the zone taken from the token rather than a bucket
        // domain.
        String host = zone;
        String queryString = String.format("?getlastpart&uploadid=%s", uploadId);
        String customQueryParamsReserve = "getlastpart|uploadid";
        Response resp = execute(bucketName, keyName, request, GET_METHOD, host, keyName, queryString, customQueryParamsReserve, "".getBytes());

        GetLastPartResult res = new GetLastPartResult();

        try {
            String body = resp.body().string();

            log.info("getlastpart request response. body: %s, host: %s , path: %s ", body, host, keyName);

            JSONObject json = new JSONObject(body.trim());
            // The token is rebuilt from the server's values rather than the request's.
            String Zone = json.getString("zone");
            String uploadId_res = json.getString("uploadid");
            int partNumber = json.getInt("partnumber");
            long currentSize = json.getLong("currentsize");

            Utility.rejectEmptyValue(Zone, "zone is empty");
            Utility.rejectEmptyValue(uploadId_res, "uploadId is empty");


            res.setUploadId(uploadToken(Zone, uploadId_res));
            res.setPartNumber(partNumber);
            res.setCurrentSize(currentSize);


        } catch (Exception e) {
            e.printStackTrace();
            log.warn("getlastpart request result exception. exception %s, host: %s , path: %s ", e.toString(), host, keyName);
            BS2ServiceException ex = new BS2ServiceException(e.toString(), e);
            ex.setErrorType(BS2ServiceException.ErrorType.Service);
            throw ex;
        }

        return res;

    }

    /**
     * Sends one part with a PUT to the zone host. Up to partSize bytes are read; a shorter stream
     * still uploads what was read, and an empty one skips the request and reports zero bytes
     * transferred.
     */
    public UploadPartResult uploadPart(UploadPartRequest request)
            throws BS2ServiceException, BS2ClientException {

        Utility.rejectNull(request, "request can't be null");
        String bucketName = request.getBucketName();
        String keyName = request.getKeyName();
        Integer partNumber = request.getPartNumber();
        Long size = request.getPartSize();
        InputStream in = request.getInput();

        String zone=null;
        String uploadId=null;

        Utility.rejectNull(bucketName, "bucketname is not setted");
        Utility.rejectNull(keyName, "keyname is not setted");
        Utility.rejectNull(partNumber, "partNumber is not setted");
        Utility.rejectNull(size, "partSize is not setted");
        Utility.rejectNull(in, "input is not setted");

        Utility.rejectEmptyValue(bucketName, "bucketname can't be empty string");
        Utility.rejectEmptyValue(keyName, "keyname can't be empty string");
        Utility.rejectEmptyValue(size, "partSize can't be 0");

        UploadToken uploadToken = parseUploadToken(request.getUploadId());
        uploadId = uploadToken.uploadId;
        zone = uploadToken.zone;


        // Checked before intValue so the conversion cannot overflow.
        if (size > MAX_SIZE_PER_REQUEST) {
            throw new IllegalArgumentException("size is too large for one request");
        }

        UploadPartResult res = new UploadPartResult();

        byte[] buffer = readInput(in, size.intValue());

        log.info("partupload . content.length: %d , partSize: %d ", buffer.length, size);

        if (buffer.length == 0) {
            res.setBytesTransfered(0);
        } else {
            String host = zone;
            String queryString = String.format("?uploadid=%s&partnumber=%d", uploadId, partNumber);
            String customQueryParamsReserve = "uploadid|partnumber";
            // The response is closed immediately because only success or failure matters for a
            // part.
            closeResponse(execute(bucketName, keyName, request, PUT_METHOD, host, keyName, queryString, customQueryParamsReserve, buffer));

            res.setBytesTransfered(buffer.length);
        }

        return res;
    }

    /**
     * Finishes a multipart upload by POSTing the part count as JSON to the zone host and returns
     * the ETag and a download URL built from the bucket and key.
     */
    public CompleteMultiPartUploadResult completeMultiPartUpload(
            CompleteMultiPartUploadRequest request)
            throws BS2ServiceException, BS2ClientException {

        Utility.rejectNull(request, "request can't be null");
        String bucketName = request.getBucketName();
        String keyName = request.getKeyName();
        Long partCount = request.getPartCount();

        String zone=null;
        String uploadId=null;

        Utility.rejectNull(bucketName, "bucketname is not setted");
        Utility.rejectNull(keyName, "keyname is not setted");
        Utility.rejectNull(partCount, "partCount is not setted");

        Utility.rejectEmptyValue(bucketName, "bucketname can't be empty string");
        Utility.rejectEmptyValue(keyName, "keyname can't be empty string");
        Utility.rejectEmptyValue(partCount, "partCount can't be 0");

        UploadToken uploadToken = parseUploadToken(request.getUploadId());
        uploadId = uploadToken.uploadId;
        zone = uploadToken.zone;



        String host = zone;
        String queryString = String.format("?uploadid=%s", uploadId);
        String customQueryParamsReserve = "uploadid";

        // Example: partCount 3 produces the body { "partcount": 3 }.
        String body = String.format("{ \"partcount\": %d }", partCount.intValue());
        Response resp = execute(bucketName, keyName, request, POST_METHOD, host, keyName, queryString, customQueryParamsReserve, body.getBytes());

        try {
            String etag = resp.header(ETAG_HEADER);

            Utility.rejectNull(etag, "etag is null");
            Utility.rejectEmptyValue(etag, "etag is empty");

            CompleteMultiPartUploadResult res = new CompleteMultiPartUploadResult();

            String domain = bucketName + BS2_DOWNLOAD_DOMAIN;
            String downloadUrl = String.format("http://%s/%s", domain, keyName);

            log.info("completemultipartupload request response. etag: %s, host: %s , path: %s , downloadUrl: %s", etag, host, keyName, downloadUrl);

            res.setETag(etag);
            res.setDownloadUrl(downloadUrl);

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("completemultipartupload request result exception. exception %s, host: %s , path: %s ", e.toString(), host, keyName);
            BS2ServiceException ex = new BS2ServiceException(e.toString(), e);
            ex.setErrorType(BS2ServiceException.ErrorType.Service);
            throw ex;
        } finally {
            closeResponse(resp);
        }
    }

    /**
     * Deletes an object with a DELETE on the bucket's domain; the response is closed at once and
     * an empty result returned, so success means only that execute did not throw.
     */
    public DeleteResult delete(DeleteRequest request)
            throws BS2ServiceException, BS2ClientException {
        Utility.rejectNull(request, "request can't be null");
        String bucketName = request.getBucketName();
        String keyName = request.getKeyName();

        Utility.rejectNull(bucketName, "bucketname is not setted");
        Utility.rejectNull(keyName, "keyname is not setted");

        Utility.rejectEmptyValue(bucketName, "bucketname can't be empty string");
        Utility.rejectEmptyValue(keyName, "keyname can't be empty string");

        String host = bucketName + BS2_DOMAIN;
        String queryString = "";
        String customQueryParamsReserve = "";
        closeResponse(execute(bucketName, keyName, request, DELETE_METHOD, host, keyName, queryString, customQueryParamsReserve, "".getBytes()));
        return new DeleteResult();
    }

}
