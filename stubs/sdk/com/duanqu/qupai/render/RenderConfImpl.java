// Stand-in for the Qupai SDK's native renderer. On a worker thread it writes what an export
// leaves in the project directory: the thumbnails (JPEG, canvas size, first frame of the first
// part) and the movie, which without the native encoder is the recorded parts joined
// (media.VideoUtil). Progress, completion and errors reach the listener on the main thread.
package com.duanqu.qupai.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.media.VideoUtil;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class RenderConfImpl extends RenderConf {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoSessionClient session;
    private final Project project;
    private RenderTaskManager.OnRenderTaskListener listener;
    private long durationLimit;
    private int videoFrameRate;
    private int[] thumbnailRange;
    private int[] exportRange;
    private volatile boolean stopped;

    public RenderConfImpl(Context context, VideoSessionClient session, Project project) {
        this.session = session;
        this.project = project;
    }

    @Override
    public void setDurationLimit(long durationMilli) {
        durationLimit = durationMilli;
    }

    @Override
    public void setVideoFrameRate(int fps) {
        videoFrameRate = fps;
    }

    @Override
    public void setOnRenderTaskListener(RenderTaskManager.OnRenderTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void enableExportThumbnailTask(int startProgress, int endProgress) {
        thumbnailRange = new int[]{startProgress, endProgress};
    }

    @Override
    public void enableExportTask(int startProgress, int endProgress) {
        exportRange = new int[]{startProgress, endProgress};
    }

    @Override
    public String getExportThumbnailPath() {
        return new File(project.getProjectDir(), "export-thumbnail-%d.jpg").getPath();
    }

    @Override
    public String getRenderOutputFilePath() {
        return new File(project.getProjectDir(), "export.mp4").getPath();
    }

    @Override
    public void renderStart() {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    render();
                } catch (IOException e) {
                    error(e.getMessage());
                }
            }
        }, "qupai-render").start();
    }

    @Override
    public void renderStop() {
        stopped = true;
    }

    private void render() throws IOException {
        Track track = project.getPrimaryTrack();
        String[] parts = new String[track.getClipCount()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = track.getClip(i).getPath();
            if (parts[i] == null || !new File(parts[i]).isFile()) {
                error("missing clip: " + parts[i]);
                return;
            }
        }
        if (parts.length == 0) {
            error("empty project");
            return;
        }
        if (thumbnailRange != null) {
            int count = Math.max(1, session.getCreateInfo().getThumbnailExportOptions().count);
            for (int i = 1; i <= count && !stopped; i++) {
                writeThumbnail(parts[0], String.format(getExportThumbnailPath(), i));
                progress(thumbnailRange[0] + (thumbnailRange[1] - thumbnailRange[0]) * i / count);
            }
        }
        if (exportRange != null && !stopped) {
            progress(exportRange[0]);
            if (VideoUtil.joinMp4(parts, getRenderOutputFilePath()) != 0) {
                error("cannot write " + getRenderOutputFilePath());
                return;
            }
            progress(exportRange[1]);
        }
        if (!stopped) {
            final long duration = durationLimit > 0
                    ? Math.min(durationLimit, TimeUnit.NANOSECONDS.toMillis(project.getDurationNano()))
                    : TimeUnit.NANOSECONDS.toMillis(project.getDurationNano());
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRenderTaskCompletion(duration);
                    }
                }
            });
        }
    }

    private void writeThumbnail(String video, String path) throws IOException {
        int width = project.getCanvasWidth();
        int height = project.getCanvasHeight();
        int[] pixels = new int[width * height];
        VideoUtil.getThumbnail(video, width, height, pixels);
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            bitmap.recycle();
        }
    }

    private void progress(final int percent) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderTaskProgress(percent);
                }
            }
        });
    }

    private void error(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderTaskError(new LicenseMessage(message));
                }
            }
        });
    }

    private void post(Runnable runnable) {
        if (!stopped) {
            mainHandler.post(runnable);
        }
    }
}
