/*
 * Holds an ad record as Serializable public fields and derives from it a SplashAdInfoLite. The
 * lite copy keeps the id and both URLs, packs the start and end times into one comma-joined
 * string, and keeps the last path segment of the image URL as a file name. getTime turns that
 * string back into two longs.
 */
package com.belnevik.danjuan.model.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class AdInfo implements Serializable {
    private static final long serialVersionUID = 2828514261540904656L;

    public Long id;
    public String name;
    public String title;
    public String description;
    public String imgUrl;
    public String linkUrl;
    public Long category;
    public Long startAt;
    public Long endAt;
    public Long createAt;
    public Long updateAt;

    public SplashAdInfoLite getSplashAdInfoLite() {
        return new SplashAdInfoLite(this);
    }

    public static final class SplashAdInfoLite implements Serializable {
        private static final long serialVersionUID = 4157494408442650819L;

        public Long id;
        public String imgUrl;
        public String linkUrl;
        public String time;
        public String imgName;

        public SplashAdInfoLite() {
            super();
        }

        public SplashAdInfoLite(AdInfo adInfo) {
            super();

            this.id = adInfo.id;
            this.imgUrl = adInfo.imgUrl;
            this.linkUrl = adInfo.linkUrl;
            // Packs both bounds as "start,end"; a null bound is written as the text "null".
            this.time = adInfo.startAt + "," + adInfo.endAt;
            // imgName is the text after the last '/', e.g. "a/b/c.png" gives "c.png"; a URL
            // without '/' is kept whole. imgUrl must not be null here.
            String[] items = adInfo.imgUrl.split("/");
            this.imgName = items[items.length - 1];
        }

        public long[] getTime() {
            long[] times = null;
            // Returns null when time is null or empty; otherwise splits "start,end" into a
            // two-element array, e.g. "100,200" gives {100, 200}.
            if (!TextUtils.isEmpty(time)) {
                times = new long[2];
                String[] pairs = time.split(",");
                times[0] = Long.parseLong(pairs[0]);
                times[1] = Long.parseLong(pairs[1]);
            }
            return times;
        }
    }
}
