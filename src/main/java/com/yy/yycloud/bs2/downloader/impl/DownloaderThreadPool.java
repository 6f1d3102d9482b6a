/*
 * Runs download tasks on a pool of at most five worker threads fed by an unbounded FIFO queue, and
 * lets callers pause, resume or interrupt a task through the thread the task reports. run must be
 * called before addTask; until then addTask returns false and nothing is queued. The queue is kept
 * as a field so stopTask and cancelAll can pull out tasks that no worker has taken yet. The
 * control methods lock on this pool, but addTask does not.
 */
package com.yy.yycloud.bs2.downloader.impl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloaderThreadPool {
    private static final int core_pool_size = 5;
    private static final int max_pool_size = 5;
    private static final int keep_alive_time = 1;
    private static final TimeUnit keep_alive_time_unit = TimeUnit.SECONDS;
    /**
     * Unbounded, so execute never grows the pool past the core size; a sixth concurrent task waits
     * here until one of the five workers is free.
     */
    private final BlockingQueue<Runnable> mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
    private ExecutorService m_executor_server;

    public DownloaderThreadPool(){

    }

    // 启动线程池, 创建相应的资源
    public boolean run(){
        // The guard makes run idempotent: a second call keeps the existing executor and still
        // returns true.
        if(null == m_executor_server){
            ThreadPoolExecutor executor = new ThreadPoolExecutor(core_pool_size, max_pool_size, keep_alive_time, keep_alive_time_unit, mDownloadWorkQueue);
            // Lets even core threads exit after one idle second, so an idle pool holds no threads;
            // new ones are created on the next execute.
            executor.allowCoreThreadTimeOut(true);
            m_executor_server = executor;
        }

        return true;
    }

    // 添加下载任务
    public boolean addTask(DownloadTask downloadTask){
        boolean iReturn = true;
        if(null == m_executor_server){
            iReturn = false;
        } else{
            m_executor_server.execute(downloadTask);
        }
        return iReturn;
    }

    public boolean pauseTask(DownloadTask downloadTask){
        synchronized (this){
            // A task without a thread is left as is, and true is still returned.
            if(null != downloadTask.getThread()){
                downloadTask.getThread().suspend();
            }
            return true;
        }
    }

    public boolean resumeTask(DownloadTask downloadTask){
        synchronized (this){
            if(null != downloadTask.getThread()){
                downloadTask.getThread().resume();
            }
            return true;
        }
    }

    public boolean stopTask(DownloadTask downloadTask){
        synchronized (this){
            if(null != downloadTask.getThread()){
                downloadTask.getThread().interrupt();
            }

            // Interrupting only reaches a task that has a thread; removing the task from the queue
            // keeps one that has not started from ever running. remove matches by equals and does
            // nothing if the task is absent.
            mDownloadWorkQueue.remove(downloadTask);
            return true;
        }
    }

    public boolean cancelAll(){
        synchronized (this){
            // Works on a snapshot so removal does not disturb iteration; tasks already taken by a
            // worker are no longer in the queue and are not reached here.
            DownloadTask [] listTask = new DownloadTask[mDownloadWorkQueue.size()];
            mDownloadWorkQueue.toArray(listTask);
            for (DownloadTask downloadTask: listTask){
                if(null != downloadTask.getThread()){
                    downloadTask.getThread().interrupt();
                }
                mDownloadWorkQueue.remove(downloadTask);
            }
            return true;
        }
    }
}
