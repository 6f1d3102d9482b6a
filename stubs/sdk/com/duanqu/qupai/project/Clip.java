// Stand-in for the Qupai SDK's Clip: one recorded part of the primary track (saved in project.json).
package com.duanqu.qupai.project;

import com.duanqu.qupai.stage.resource.SkinBeatifier;

public class Clip {

    public enum State {CAPTURING, READY, SELECTED}

    public int width;
    public int height;
    private String path;
    private String thumbnailPath;
    private long durationMilli;
    public transient SkinBeatifier skinBeautifier;
    private transient State state = State.READY;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getDurationMilli() {
        return durationMilli;
    }

    public void setDurationMilli(long durationMilli) {
        this.durationMilli = durationMilli;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
