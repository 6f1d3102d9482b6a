// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): runs uploads over BS2Client on
// background threads.
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.model.PutObjectRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TransferManager {
    /** larger files go in parts, unless the request forces one upload */
    static final long MULTIPART_THRESHOLD = 4 * 1024 * 1024;
    static final long PART_SIZE = 1024 * 1024;

    // idle threads end after a minute, so managers need no shutdown
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bs2-transfer");
            t.setDaemon(true);
            return t;
        }
    });

    private final BS2 bs2;

    public TransferManager(BS2SessionCredentials credentials, DnsResolver dnsResolver) {
        bs2 = new BS2Client(credentials, dnsResolver);
    }

    /** Starts the upload and returns at once; the request's listener hears how it goes. */
    public Upload upload(PutObjectRequest request) {
        final Upload upload = new Upload(bs2, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload.transfer();
            }
        });
        return upload;
    }
}
