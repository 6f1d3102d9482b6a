// Stand-in for the Qupai SDK's Track: the ordered clips of a project.
package com.duanqu.qupai.project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Track {

    private final List<Clip> clips = new ArrayList<>();

    public Clip getClip(int index) {
        return clips.get(index);
    }

    public int getClipCount() {
        return clips.size();
    }

    public boolean isEmpty() {
        return clips.isEmpty();
    }

    public Clip getLastClip() {
        return clips.get(clips.size() - 1);
    }

    public void addClip(Clip clip) {
        clips.add(clip);
    }

    public void removeClip(int index) {
        clips.remove(index);
    }

    public boolean removeClip(Clip clip) {
        return clips.remove(clip);
    }

    public long getDurationMilli() {
        long duration = 0;
        for (Clip clip : clips) {
            duration += clip.getDurationMilli();
        }
        return duration;
    }

    public long getDurationNano() {
        return TimeUnit.MILLISECONDS.toNanos(getDurationMilli());
    }
}
