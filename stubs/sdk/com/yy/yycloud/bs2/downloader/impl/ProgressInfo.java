// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): bytes downloaded of a total.
package com.yy.yycloud.bs2.downloader.impl;

public class ProgressInfo {
    private long progress;
    private long total;

    public ProgressInfo(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /** 0 to 100 */
    public float getPercent() {
        return total <= 0 ? 0 : progress * 100f / total;
    }
}
