// Stand-in for the Qupai SDK's timeline edit service (times in ms).
package com.duanqu.qupai.effect;

public interface VideoTimelineEditService {

    interface OverlayTimeEditChange {
        void onOverlayTimeEditChange(Boolean editing);
    }

    long getTimelineQuantumStart();

    long getTimelineQuantumEnd();

    long getTimelineQuantumDuration();

    long getTimelineDuration();

    long getTimelineProgress();

    void setTimelineProgress(long progress);

    boolean isVideoPlayStopped();

    void setVideoProgressChangeListener(ProgressChangeListener listener);

    void setOnOverlayTimeEditChangeListener(OverlayTimeEditChange listener);
}
