/*
 * Stand-in for the Hiido statistics SDK's com.yy.hiidostatis.api.HiidoSDK: a local recorder that
 * sends nowhere. It counts page resumes and pauses and times each page visit; events wait in a
 * queue that is written through the log writer once it holds more than Options.behaviorSendThreshold
 * events (0 = at once).
 */
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HiidoSDK {

    public static class Options {
        public int behaviorSendThreshold = 10;
    }

    public enum PageActionReportOption {
        /** The paused page's visit is reported when the next page resumes. */
        REPORT_ON_FUTURE_RESUME
    }

    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private Options options = new Options();
    private DefaultStatisLogWriter logWriter;
    private OnStatisListener statisListener;
    private final List<String> queue = new ArrayList<>();
    private int resumes;
    private int pauses;
    private String resumedPage;
    private long resumedAt;
    private String pausedVisit;

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public synchronized void setLogWriter(DefaultStatisLogWriter writer) {
        logWriter = writer;
    }

    public synchronized Options getOptions() {
        Options copy = new Options();
        copy.behaviorSendThreshold = options.behaviorSendThreshold;
        return copy;
    }

    public synchronized void setOptions(Options options) {
        this.options = options;
        flushIfDue();
    }

    /**
     * The context is not used, and appKey, appId and from only go into the launch line; the real
     * SDK needs the context to start its collection.
     */
    public synchronized void appStartLaunchWithAppKey(Context context, String appKey, String appId, String from,
                                                      OnStatisListener listener) {
        this.statisListener = listener;
        record("launch appkey=" + appKey + " appid=" + appId + " from=" + from + " uid=" + currentUid(0));
    }

    public synchronized void onResume(long uid, Activity activity) {
        resumes++;
        if (pausedVisit != null) {
            record(pausedVisit);
            pausedVisit = null;
        }
        resumedPage = activity.getClass().getSimpleName();
        resumedAt = System.currentTimeMillis();
        record("resume page=" + resumedPage + " uid=" + currentUid(uid) + " resumes=" + resumes);
    }

    public synchronized void onPause(Activity activity, PageActionReportOption option) {
        pauses++;
        String page = activity.getClass().getSimpleName();
        long duration = page.equals(resumedPage) ? System.currentTimeMillis() - resumedAt : 0;
        String visit = "page page=" + page + " duration=" + duration + "ms pauses=" + pauses;
        if (option == PageActionReportOption.REPORT_ON_FUTURE_RESUME) {
            pausedVisit = visit;
        } else {
            record(visit);
        }
        resumedPage = null;
    }

    private long currentUid(long given) {
        return given != 0 || statisListener == null ? given : statisListener.getCurrentUid();
    }

    private void record(String event) {
        queue.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + event);
        flushIfDue();
    }

    private void flushIfDue() {
        if (logWriter != null && queue.size() > options.behaviorSendThreshold) {
            for (String line : queue) {
                logWriter.write(line);
            }
            queue.clear();
        }
    }
}
