// Stand-in for the Qupai SDK's MovieExportOptions: encoder and muxer options (x264/ffmpeg names)
// of an exported movie.
package com.duanqu.qupai.engine.session;

import java.util.HashMap;
import java.util.Map;

public class MovieExportOptions {

    private final Map<String, Object> videoEncoderOptions = new HashMap<>();
    private final Map<String, Object> muxerOptions = new HashMap<>();

    public Map<String, Object> getVideoEncoderOptions() {
        return videoEncoderOptions;
    }

    public static class Builder {
        private final MovieExportOptions options = new MovieExportOptions();

        public Builder setVideoBitrate(int bitrate) {
            options.videoEncoderOptions.put("maxrate", String.valueOf(bitrate));
            return this;
        }

        public Builder setVideoPreset(String preset) {
            options.videoEncoderOptions.put("preset", preset);
            return this;
        }

        public Builder setVideoRateCRF(int crf) {
            options.videoEncoderOptions.put("crf", String.valueOf(crf));
            return this;
        }

        public Builder setOutputVideoLevel(int level) {
            options.videoEncoderOptions.put("level", String.valueOf(level));
            return this;
        }

        public Builder setOutputVideoTune(String tune) {
            options.videoEncoderOptions.put("tune", tune);
            return this;
        }

        public Builder setOutputVideoKeyInt(int keyInt) {
            options.videoEncoderOptions.put("g", String.valueOf(keyInt));
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            options.muxerOptions.put(key, value);
            return this;
        }

        public MovieExportOptions build() {
            return options;
        }
    }
}
