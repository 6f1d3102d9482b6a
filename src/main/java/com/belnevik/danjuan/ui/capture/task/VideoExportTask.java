/*
 * Renders a saved Qupai project from a workspace directory into an exported video plus a
 * thumbnail, and reports progress, errors and completion to an optional ExportListener. The
 * constructor reads the project and configures a RenderConf whose render events come back to this
 * object; export() then starts rendering and stop() halts it. When the project cannot be read, the
 * RenderConf stays null, so export() and stop() do nothing and the file getters return null. The
 * output paths are cached when rendering completes.
 */
package com.belnevik.danjuan.ui.capture.task;

import android.content.Context;

import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.render.RenderConf;
import com.duanqu.qupai.render.RenderConfImpl;
import com.duanqu.qupai.render.RenderTaskManager;
import com.belnevik.danjuan.ui.capture.qp.QupaiVideoSessionClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoExportTask implements RenderTaskManager.OnRenderTaskListener {

    private ExportListener mListener;
    private RenderConf mRenderConf;
    private String mVideoWorkspaceDir;
    private Project mProject;
    /**
     * Cleared at each export() and set only in onRenderTaskCompletion.
     */
    private boolean mExportCompleted;
    private String mThumbFile;
    private String mVideoFile;

    public VideoExportTask(Context context, String videoWorkspaceDir) {
        this.mVideoWorkspaceDir = videoWorkspaceDir;
        initTaskManager(context);
    }

    private void initTaskManager(Context context) {
        File workspeceDir = new File(mVideoWorkspaceDir);
        File fProject = Project.getProjectFile(workspeceDir);
        // Everything else depends on this result: only a non-null project gets a RenderConf.
        mProject = ProjectUtil.readProject(fProject, QupaiVideoSessionClient.instance.getJSONSupport());
        if (mProject != null) {
            mProject.setProjectDir(workspeceDir, fProject);
            // If either canvas dimension is 0, both are replaced by the client's default size.
            if (mProject.getCanvasHeight() == 0 || mProject.getCanvasWidth() == 0) {
                //set default
                mProject.setCanvasSize(QupaiVideoSessionClient.VIDEO_WIDTH, QupaiVideoSessionClient.VIDEO_HEIGHT);
            }
            // Built only after the canvas size is settled; the following calls set the duration
            // limit, converted from nanoseconds to milliseconds (15,000,000,000 ns becomes 15000
            // ms), set the frame rate and register this object as the render listener.
            mRenderConf = new RenderConfImpl(context, QupaiVideoSessionClient.instance, mProject);
            //设置视频时长限制
            mRenderConf.setDurationLimit(TimeUnit.NANOSECONDS.toMillis(mProject.getDurationNano()));
            //设置导出帧率
            mRenderConf.setVideoFrameRate(QupaiVideoSessionClient.instance.getProjectOptions().videoFrameRate);
            //设置渲染监听器
            mRenderConf.setOnRenderTaskListener(this);
        }
    }

    public void setTaskListener(ExportListener listener) {
        this.mListener = listener;
    }

    public boolean isCompleted() {
        return mExportCompleted;
    }

    public String getThumbFile() {
        // Before completion, the paths are computed from the RenderConf on each call; the
        // thumbnail path pattern's placeholder is filled with 1, the same value completion stores.
        if (mThumbFile == null && mRenderConf != null) {
            return String.format(mRenderConf.getExportThumbnailPath(), 1);
        }
        return mThumbFile;
    }

    public String getVideoFile() {
        if (mVideoFile == null && mRenderConf != null) {
            return mRenderConf.getRenderOutputFilePath();
        }
        return mVideoFile;
    }

    public void export() {
        mExportCompleted = false;
        if (mRenderConf != null) {
            //开始渲染
            mRenderConf.enableExportThumbnailTask(0, 20);
            mRenderConf.enableExportTask(20, 80);
            // Both tasks must be enabled before renderStart(), which begins the render that
            // reports through the callbacks below.
            mRenderConf.renderStart();
        }
    }

    public void stop() {
        if (mRenderConf != null) {
            mRenderConf.renderStop();
        }
    }

    @Override
    public void onRenderTaskError(LicenseMessage message) {
        // Events that arrive before setTaskListener is called are dropped, not queued; a null
        // message reaches the listener as an empty string.
        if (mListener != null) {
            mListener.onError2(message == null ? "" : message.getMessage());
        }
    }

    @Override
    public void onRenderTaskProgress(int progress) {
        if (mListener != null) {
            mListener.onProgress(progress);
        }
    }

    @Override
    public void onRenderTaskCompletion(long duration) {
        // mRenderConf is non-null here because this object is registered as its listener only
        // after it is created.
        mExportCompleted = true;
        mThumbFile = String.format(mRenderConf.getExportThumbnailPath(), 1);
        mVideoFile = mRenderConf.getRenderOutputFilePath();
        if (mListener != null) {
            mListener.onCompletion2(mThumbFile, mVideoFile);
        }
    }

    public interface ExportListener {
        /**
         * 显示导出进度
         */
        void onProgress(int precent);

        void onError2(String message);

        /**
         * 渲染完成
         */
        void onCompletion2(String thumbFile, String videoFile);
    }

}
