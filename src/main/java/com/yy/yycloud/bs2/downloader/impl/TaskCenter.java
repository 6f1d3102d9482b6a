/*
 * Hands downloads to a single DownloaderThreadPool and relays their state back to the main thread.
 * mSetTask holds the download file paths of active tasks, so a second start for the same path is
 * ignored. The path is dropped when the main-thread handler sees a failure, a completion or an
 * unrecognised state. handleState posts a message whose obj is the DownloaderImpl; the handler
 * casts it back and calls handleState or handleProcess on it.
 */
package com.yy.yycloud.bs2.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.yycloud.bs2.BS2Consts;

import java.util.HashSet;
import java.util.Set;

public class TaskCenter {
    static final int DOWNLOAD_FAILED = -1;
    static final int UNKNOW = 0xFF;
    static final int DOWNLOAD_STARTED = 1;
    static final int DOWNLOAD_COMPLETE = 2;
    static final int DOWNLOAD_PROCESS = 3;
    static final int TASK_COMPLETE = 4;


    private final Set<String> mSetTask = new HashSet<String>();
    private DownloaderThreadPool m_threadPool;
    /**
     * Created eagerly when the class loads, so the pool is started and the handler bound to the
     * main looper before the first getInstance returns.
     */
    private static TaskCenter ourInstance = new TaskCenter();
    private Handler mHandler = null;

    public static TaskCenter getInstance() {
        return ourInstance;
    }

    public TaskCenter() {
        this.m_threadPool = new DownloaderThreadPool();
        m_threadPool.run();

        // 主线程消息队列
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                DownloaderImpl downloaderImpl = (DownloaderImpl)msg.obj;
                int errorCode = downloaderImpl.getErrorCode();
                // msg.what is the state passed to TaskCenter.handleState. For example,
                // TASK_COMPLETE (4) has no case of its own, so it falls to default, frees the path
                // and is reported as UNKNOW.
                switch (msg.what){
                    case TaskCenter.DOWNLOAD_FAILED:
                        TaskCenter.this.mSetTask.remove(downloaderImpl.getDownloadFile());
                        downloaderImpl.handleState(TaskCenter.DOWNLOAD_FAILED, errorCode);
                        break;
                    case TaskCenter.DOWNLOAD_STARTED:
                        downloaderImpl.handleState(TaskCenter.DOWNLOAD_STARTED, errorCode);
                        break;
                    case TaskCenter.DOWNLOAD_COMPLETE:
                        TaskCenter.this.mSetTask.remove(downloaderImpl.getDownloadFile());
                        downloaderImpl.handleState(TaskCenter.DOWNLOAD_COMPLETE, errorCode);
                        break;
                    case TaskCenter.DOWNLOAD_PROCESS:
                        // Progress keeps the path registered; the three values are read from the
                        // DownloaderImpl when the message is handled, not when it was posted.
                        downloaderImpl.handleProcess(downloaderImpl.getPercent(), downloaderImpl.getTotal(), downloaderImpl.getProgress());
                        break;
                    default:
                        TaskCenter.this.mSetTask.remove(downloaderImpl.getDownloadFile());
                        downloaderImpl.handleState(TaskCenter.UNKNOW, errorCode);
                        break;
                }
            }
        };
    }

    public int startTask(DownloaderImpl downloaderImpl){
        int iReturn = BS2Consts.RES.success;
        String strFileName = downloaderImpl.getDownloadFile();
        boolean bOk = true;
        // A duplicate start is reported as success without submitting anything.
        if(mSetTask.contains(strFileName)){
            return iReturn;
        }

        // The path is recorded before submission and is released again if the pool refuses the
        // task.
        mSetTask.add(strFileName);
        bOk = m_threadPool.addTask(downloaderImpl.getDownloadTask());
        if(!bOk){
            mSetTask.remove(strFileName);
            iReturn = BS2Consts.RES.error;
        }

        return iReturn;
    }

    public int stopTask(DownloaderImpl downloaderImpl){
        int iReturn = BS2Consts.RES.success;
        boolean bOk = m_threadPool.stopTask(downloaderImpl.getDownloadTask());
        if(!bOk){
            iReturn = BS2Consts.RES.error;
        }
        return iReturn;
    }

    public int pauseTask(DownloaderImpl downloaderImpl){
        int iReturn = BS2Consts.RES.success;
        // Pauses through the download state that the task's read loop checks, as resumeTask
        // submits the task again; the worker thread itself is not suspended.
        boolean bOk = downloaderImpl.pause() == BS2Consts.RES.success;
        if(!bOk){
            iReturn = BS2Consts.RES.error;
        }
        return iReturn;
    }

    public int resumeTask(DownloaderImpl downloaderImpl){
        int iReturn = BS2Consts.RES.success;
        // Resubmits the same task object without consulting or updating mSetTask.
        boolean bOk = m_threadPool.addTask(downloaderImpl.getDownloadTask());
        if(!bOk){
            iReturn = BS2Consts.RES.error;
        }
        return iReturn;
    }

    // 任务状态发送至主线程
    public void handleState(int iState, DownloaderImpl downloaderImpl){
        // obtainMessage stores iState in what and the DownloaderImpl in obj; the Handler delivers
        // the message on the main looper, whichever thread calls this.
        mHandler.obtainMessage(iState, downloaderImpl).sendToTarget();
    }
}
