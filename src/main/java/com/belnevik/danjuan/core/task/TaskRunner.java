package com.belnevik.danjuan.core.task;

import android.os.AsyncTask;

/**
 * Runs background tasks on the shared thread pool, so they don't queue behind each other.
 */
public class TaskRunner {

    public static <Progress, Result> void execute(AsyncTask<Void, Progress, Result> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
