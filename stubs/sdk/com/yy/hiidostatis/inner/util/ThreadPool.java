// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the report queue, one task after another
// on a single background thread.
package com.yy.hiidostatis.inner.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPool {
    private static final ThreadPool POOL = new ThreadPool();

    private final ExecutorService queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "hiido-statis-queue");
            t.setDaemon(true);
            return t;
        }
    });

    public static ThreadPool getPool() {
        return POOL;
    }

    public void executeQueue(Runnable task) {
        queue.execute(task);
    }
}
