// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): fills the common fields of a report and,
// instead of sending it, writes "act content" lines to <files dir>/hiido_statis/report.txt.
// Reports wait in a queue that is written in order of priority (lower first, null counts as 0), then
// arrival; a report with a priority gets the next sequence number ("seq"). Temporary reports are written at once.
package com.yy.hiidostatis.inner;

import android.content.Context;

import com.yy.hiidostatis.api.DefaultStatisLogWriter;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.inner.implementation.CommonFiller;
import com.yy.hiidostatis.inner.util.DefaultPreference;
import com.yy.hiidostatis.inner.util.ThreadPool;

import java.io.File;
import java.util.PriorityQueue;

public class GeneralStatisTool {
    private static final String PREF_SEQ = "PREF_SEQ";

    private final AbstractConfig config;
    private final DefaultStatisLogWriter writer;
    private final PriorityQueue<Task> pending = new PriorityQueue<Task>();
    private long arrivals;

    GeneralStatisTool(Context context, AbstractConfig config) {
        this.config = config;
        this.writer = new DefaultStatisLogWriter(new File(context.getFilesDir(), "hiido_statis/report.txt").getPath(), true);
    }

    public void reportCustom(final Context context, String act, StatisContent content, boolean fillCommon,
                             boolean fillConcrete, boolean isCover, Long order) {
        fill(context, act, content, fillCommon, fillConcrete, isCover);
        synchronized (pending) {
            pending.add(new Task(act, content, order, arrivals++));
        }
        // written after the reports queued before this one, so a burst is written by priority
        ThreadPool.getPool().executeQueue(new Runnable() {
            @Override
            public void run() {
                flush(context);
            }
        });
    }

    public void reportCustomTemporary(Context context, String act, StatisContent content, boolean fillCommon,
                                      boolean fillConcrete, boolean isCover) {
        fill(context, act, content, fillCommon, fillConcrete, isCover);
        writer.write(act + " " + content);
    }

    private void fill(Context context, String act, StatisContent content, boolean fillCommon, boolean fillConcrete,
                      boolean isCover) {
        if (fillCommon) {
            StatisContent common = new StatisContent();
            CommonFiller.fillCommonNew(context, common, act, config.getSdkVer());
            content.putContent(common, isCover);
        }
        if (fillConcrete) {
            StatisContent concrete = new StatisContent();
            CommonFiller.fillConcreteInfoNew(context, concrete);
            content.putContent(concrete, isCover);
        }
    }

    private void flush(Context context) {
        while (true) {
            Task task;
            synchronized (pending) {
                task = pending.poll();
            }
            if (task == null) {
                return;
            }
            if (task.order != null) {
                task.content.put("seq", nextSeq(context));
            }
            writer.write(task.act + " " + task.content);
        }
    }

    private static long nextSeq(Context context) {
        DefaultPreference pref = DefaultPreference.getPreference();
        long seq = Long.parseLong(pref.getPrefString(context, PREF_SEQ, "0")) + 1;
        pref.setPrefString(context, PREF_SEQ, String.valueOf(seq));
        return seq;
    }

    private static class Task implements Comparable<Task> {
        final String act;
        final StatisContent content;
        final Long order;
        final long arrival;

        Task(String act, StatisContent content, Long order, long arrival) {
            this.act = act;
            this.content = content;
            this.order = order;
            this.arrival = arrival;
        }

        @Override
        public int compareTo(Task other) {
            int c = Long.compare(order == null ? 0 : order, other.order == null ? 0 : other.order);
            return c != 0 ? c : Long.compare(arrival, other.arrival);
        }
    }
}
