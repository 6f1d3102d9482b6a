// Stand-in for the Qupai SDK's ThumbnailExportOptions: how many thumbnails an export writes.
package com.duanqu.qupai.engine.session;

public class ThumbnailExportOptions {

    public int count = 1;

    public static class Builder {
        private final ThumbnailExportOptions options = new ThumbnailExportOptions();

        public Builder setCount(int count) {
            options.count = count;
            return this;
        }

        public ThumbnailExportOptions get() {
            return options;
        }
    }
}
