// Stand-in for the Qupai SDK's RenderConf: an export of a project to a movie and thumbnails.
package com.duanqu.qupai.render;

public abstract class RenderConf {

    public abstract void setDurationLimit(long durationMilli);

    public abstract void setVideoFrameRate(int fps);

    public abstract void setOnRenderTaskListener(RenderTaskManager.OnRenderTaskListener listener);

    /**
     * The thumbnail task reports progress from startProgress to endProgress (percent).
     */
    public abstract void enableExportThumbnailTask(int startProgress, int endProgress);

    public abstract void enableExportTask(int startProgress, int endProgress);

    /**
     * Path template of the thumbnails; "%d" is the thumbnail number, from 1.
     */
    public abstract String getExportThumbnailPath();

    public abstract String getRenderOutputFilePath();

    public abstract void renderStart();

    public abstract void renderStop();
}
