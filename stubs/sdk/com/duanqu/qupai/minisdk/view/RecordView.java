// Stand-in for the Qupai mini SDK's RecordView, the camera recorder. It films nothing: while
// recording, a part's length follows the main looper's clock and is reported every 100 ms; each
// finished part is written as a small placeholder clip file in the temp path. The parts are kept
// in a project (minisdk.record.ClipManager), which stopRecordToJson saves as project.json there.
package com.duanqu.qupai.minisdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.duanqu.qupai.minisdk.RecorderCallback;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.record.ClipManager;
import com.duanqu.qupai.project.Clip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordView extends SurfaceView implements RecorderInterface {

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ClipManager clipManager = new ClipManager();
    private RecorderCallback callback;
    private String tempPath;
    private int videoWidth;
    private int videoHeight;
    private String format = "mp4";
    private String audioEncoder;
    private int bps;
    private int gop;
    private int focusAnimatorRes;
    private int focusImageRes;
    private CameraId cameraId = CameraId.BACKCAMERA;
    private QupaiSwitch light = QupaiSwitch.CLOSE;
    private QupaiSwitch beauty = QupaiSwitch.CLOSE;
    private QupaiSwitch zoom = QupaiSwitch.CLOSE;
    private QupaiSwitch manualFocus = QupaiSwitch.CLOSE;
    private final float[] beautyParam = new float[3];
    private int recordRotation;
    private boolean previewing;
    private Clip recordingClip;
    private long partStart;

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public void setTempPath(String path) {
        tempPath = path;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void selectAudioEncoder(String encoder) {
        audioEncoder = encoder;
    }

    public void setBps(int bps) {
        this.bps = bps;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public void setDefaultFoucsImage(int animatorRes, int imageRes) {
        focusAnimatorRes = animatorRes;
        focusImageRes = imageRes;
    }

    public void setDefualtCamera(CameraId id) {
        cameraId = id;
    }

    public void setManualFocuse(QupaiSwitch value) {
        manualFocus = value;
    }

    public void setBeautyParam(float smoothing, float whitening, float ruddy) {
        beautyParam[0] = smoothing;
        beautyParam[1] = whitening;
        beautyParam[2] = ruddy;
    }

    /**
     * Rotation (degrees) written into the next recorded part.
     */
    public void setRotation(int rotation) {
        recordRotation = rotation;
    }

    public ReturnCode onResume() {
        previewing = true;
        return ReturnCode.SUCCESS;
    }

    public void onPause() {
        if (recordingClip != null) {
            pauseRecord();
        }
        previewing = false;
    }

    public void onDestroy() {
        handler.removeCallbacks(progressTask);
    }

    public boolean isFrontCamera() {
        return cameraId == CameraId.FRONTCAMERA;
    }

    public ReturnCode changeCamera() {
        cameraId = isFrontCamera() ? CameraId.BACKCAMERA : CameraId.FRONTCAMERA;
        if (isFrontCamera()) {
            light = QupaiSwitch.CLOSE;
        }
        return ReturnCode.SUCCESS;
    }

    /**
     * The front camera has no light.
     */
    public ReturnCode switchLight(QupaiSwitch value) {
        if (isFrontCamera() && value == QupaiSwitch.OPEN) {
            return ReturnCode.ERROR_STATE;
        }
        light = value;
        return ReturnCode.SUCCESS;
    }

    public ReturnCode switchBeauty(QupaiSwitch value) {
        beauty = value;
        return ReturnCode.SUCCESS;
    }

    public ReturnCode switchZoom(QupaiSwitch value) {
        zoom = value;
        return ReturnCode.SUCCESS;
    }

    public int getPartCount() {
        return clipManager.getClipCount();
    }

    /**
     * Length of all parts, the one being recorded included, in ms.
     */
    public int getDuration() {
        return clipManager.getDuration();
    }

    public ReturnCode startRecord() {
        if (!previewing || recordingClip != null || tempPath == null) {
            return ReturnCode.ERROR_STATE;
        }
        if (!clipManager.isReady()) {
            clipManager.setPath(tempPath);
            clipManager.setFormat(format);
            clipManager.setSize(videoWidth, videoHeight);
        }
        recordingClip = clipManager.createClip();
        clipManager.onRecordStart(recordingClip);
        partStart = SystemClock.uptimeMillis();
        handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
        return ReturnCode.SUCCESS;
    }

    public ReturnCode resumeRecord() {
        return startRecord();
    }

    /**
     * Ends the part being recorded and writes its file.
     */
    public ReturnCode pauseRecord() {
        if (recordingClip == null) {
            return ReturnCode.ERROR_STATE;
        }
        handler.removeCallbacks(progressTask);
        Clip clip = recordingClip;
        clipManager.onRecordProgress(SystemClock.uptimeMillis() - partStart);
        recordingClip = null;
        clipManager.onRecordStop(clip);
        try {
            writeClipFile(clip);
        } catch (IOException e) {
            clipManager.removeLastClip(clip);
            if (callback != null) {
                callback.onError(ReturnCode.ERROR_IO);
            }
            return ReturnCode.ERROR_IO;
        }
        if (callback != null) {
            callback.onPartCompletion(clip.getDurationMilli());
        }
        return ReturnCode.SUCCESS;
    }

    /**
     * Removes part number (1-based) num and its file.
     */
    public ReturnCode deletePart(int num) {
        if (recordingClip != null) {
            return ReturnCode.ERROR_STATE;
        }
        if (num < 1 || num > clipManager.getClipCount()) {
            return ReturnCode.ERROR_PARAM;
        }
        String path = clipManager.getClip(num - 1).getPath();
        clipManager.deletePart(num);
        new File(path).delete();
        if (callback != null) {
            callback.onProgress(clipManager.getDuration());
        }
        return ReturnCode.SUCCESS;
    }

    /**
     * Ends recording and saves the parts as project.json in the temp path.
     */
    public ReturnCode stopRecordToJson() {
        if (recordingClip != null) {
            ReturnCode code = pauseRecord();
            if (code != ReturnCode.SUCCESS) {
                return code;
            }
        }
        if (clipManager.getClipCount() == 0) {
            return ReturnCode.ERROR_STATE;
        }
        clipManager.createProjectJson();
        if (callback != null) {
            callback.OnCompletion();
        }
        return ReturnCode.SUCCESS;
    }

    private void writeClipFile(Clip clip) throws IOException {
        String header = String.format("qupai-clip %dx%d %dms rotation=%d camera=%s\n",
                videoWidth, videoHeight, clip.getDurationMilli(), recordRotation, cameraId);
        try (OutputStream out = new FileOutputStream(clip.getPath())) {
            out.write(header.getBytes("UTF-8"));
        }
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (recordingClip == null) {
                return;
            }
            clipManager.onRecordProgress(SystemClock.uptimeMillis() - partStart);
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            if (callback != null) {
                callback.onProgress(clipManager.getDuration());
            }
        }
    };
}
