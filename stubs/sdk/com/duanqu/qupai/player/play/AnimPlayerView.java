// Stand-in for the Qupai SDK's AnimPlayerView, which plays an overlay animation on a TextureView.
// It keeps the animation and tells its position (ms into the animation) from the video time.
package com.duanqu.qupai.player.play;

import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AnimPlayerView {

    private final TextureView view;
    private final TreeMap<Long, Integer> frames = new TreeMap<>();
    private List<AnimationBlock> blocks = new ArrayList<>();
    private boolean mirror;
    private long defaultDuration;
    private long playStart;
    private long playEnd;
    private String animationPath;
    private boolean preview;
    private Clock clock;
    private AnimationPlayer.VideoPlay videoPlay;
    private boolean playing;

    public AnimPlayerView(TextureView view) {
        this.view = view;
    }

    public void addFrameList(long time, int pic) {
        frames.put(time, pic);
    }

    public void setAnimationBlocks(List<AnimationBlock> blocks) {
        this.blocks = blocks;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        view.setScaleX(mirror ? -1 : 1);
    }

    public void setDefaltDuration(long duration) {
        defaultDuration = duration;
    }

    public void setPlayTime(long start, long end) {
        playStart = start;
        playEnd = end;
    }

    public void setAnimationPath(String path) {
        animationPath = path;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setExternalClock(Clock clock) {
        this.clock = clock;
    }

    public void setOnVideoPlayListener(AnimationPlayer.VideoPlay listener) {
        videoPlay = listener;
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    /**
     * Position in the animation, or -1 when the video time is outside its play window.
     */
    public long getCurrentPosition() {
        if (videoPlay == null) {
            return -1;
        }
        long time = videoPlay.getTime();
        if (time < playStart || time > playEnd) {
            return -1;
        }
        return time - playStart;
    }
}
