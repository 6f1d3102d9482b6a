// Stand-in for the Qupai SDK's ProjectOptions: frame rate, size and the duration range (ms) of
// a recording.
package com.duanqu.qupai.engine.session;

public class ProjectOptions {

    public int videoFrameRate;
    public int iFrameInterval;
    public long durationMin;
    public long durationMax;
    public int videoWidth;
    public int videoHeight;
    public int photoWidth;
    public int photoHeight;

    public static class Builder {
        private final ProjectOptions options = new ProjectOptions();

        public Builder setVideoFrameRate(int fps) {
            options.videoFrameRate = fps;
            return this;
        }

        public Builder setIFrameInterval(int seconds) {
            options.iFrameInterval = seconds;
            return this;
        }

        public Builder setDurationRange(int min, int max) {
            options.durationMin = min;
            options.durationMax = max;
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            options.videoWidth = width;
            options.videoHeight = height;
            return this;
        }

        public Builder setPhotoSize(int width, int height) {
            options.photoWidth = width;
            options.photoHeight = height;
            return this;
        }

        public ProjectOptions get() {
            return options;
        }
    }
}
