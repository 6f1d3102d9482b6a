// Stand-in for the Qupai SDK's VideoSessionCreateInfo: export options of a video session.
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {

    private MovieExportOptions movieExportOptions;
    private ThumbnailExportOptions thumbnailExportOptions;
    private String waterMarkPath;
    private int waterMarkPosition;

    public MovieExportOptions getMovieExportOptions() {
        return movieExportOptions;
    }

    public ThumbnailExportOptions getThumbnailExportOptions() {
        return thumbnailExportOptions;
    }

    public static class Builder {
        private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

        public Builder setMovieExportOptions(MovieExportOptions options) {
            info.movieExportOptions = options;
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            info.thumbnailExportOptions = options;
            return this;
        }

        public Builder setWaterMarkPath(String path) {
            info.waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            info.waterMarkPosition = position;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return info;
        }
    }
}
