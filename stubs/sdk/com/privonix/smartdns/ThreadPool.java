// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): the engine's worker threads.
package com.privonix.smartdns;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(256), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "smartdns-worker");
            t.setDaemon(true);
            return t;
        }
    });

    public ThreadPool() {
        executor.allowCoreThreadTimeOut(true);
    }

    /** throws RejectedExecutionException when the queue is full */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    public String getStatus() {
        return "active=" + executor.getActiveCount() + ", queued=" + executor.getQueue().size()
                + ", completed=" + executor.getCompletedTaskCount();
    }
}
