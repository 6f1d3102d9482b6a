/*
 * Records a multi-part short video into a per-session workspace directory through RecordView. A
 * RingSegment ring shows the elapsed time against the project's minimum and maximum durations.
 * Taps on the capture button move recordState through STOP, START, PAUSE and RESUME, while
 * RecorderCallback events advance the ring, pause at the limit and toggle the OK and delete
 * buttons. OK either stops the recording or, once it is stopped, goes on to the editor or returns
 * the workspace path, depending on the "next" extra. Flash, beauty (with a popup of three
 * sliders), camera switching and display rotation feed their settings into RecordView, and each
 * recorder call is judged by comparing its return code's ordinal with WARNING_UNKNOWN.
 */
package com.belnevik.danjuan.ui.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duanqu.qupai.minisdk.RecorderCallback;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.RecorderInterface.CameraId;
import com.duanqu.qupai.minisdk.RecorderInterface.QupaiSwitch;
import com.duanqu.qupai.minisdk.view.DisplayRotationObserver;
import com.duanqu.qupai.minisdk.view.RecordView;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.capture.qp.QupaiVideoSessionClient;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.RingSegment;

import io.rong.imlib.model.Conversation;

public class VideoCaptureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 最大时长和最小时长
     */
    private long maxDuration = 10 * 1000L;
    /**
     * onCreate replaces both values with the project options, so these initial 10 s and 3 s apply
     * only until then.
     */
    private long minDuration = 3 * 1000L;

    /**
     * 录制窗口
     */
    private RecordView recordView;
    /**
     * 环形进度条
     */
    private RingSegment segmentBar;

    /**
     * 拍摄按钮
     */
    private ImageView captureButton;
    /**
     * 删除按钮
     */
    private ImageView deleteButton;
    /**
     * 确定按钮
     */
    private View okButton;
    /**
     * 顶部区域
     */
    private View topBar;
    /**
     * 闪光灯
     */
    private ImageButton flashButton;
    /**
     * 美颜按钮
     */
    private ImageButton beautyButton;

    /**
     * 闪光灯状态
     */
    RecorderInterface.QupaiSwitch flashState = RecorderInterface.QupaiSwitch.CLOSE;
    /**
     * 美颜状态
     */
    RecorderInterface.QupaiSwitch beautyState = RecorderInterface.QupaiSwitch.OPEN;

    /**
     * 录制状态
     */
    private enum State {START, RESUME, PAUSE, STOP}

    /**
     * Changes only after a recorder call succeeds or a callback fires; onRecordClick, switchCamera
     * and onOkClick all branch on it.
     */
    private State recordState = State.STOP;

    /**
     * 视频保存的目录
     */
    private String videoDir;

    /**
     * 摄像头
     */
    private CameraId cameraId;

    /**
     * 最后的结果
     */
    private RecorderInterface.ReturnCode lastResult;

    /**
     * 下一步操作
     */
    private int nextStep;

    /**
     * 会话类别和 targetId
     */
    private int conversationType;
    private String targetId;

    /**
     * 是否开启摄像头切换
     */
    private boolean cameraSwitchEnabled;

    /**
     * 预览是否准备就绪
     */
    private boolean previewReady;

    /**
     * Reports display rotation; the last reported value is stored in rotation and applied when a
     * recording starts.
     */
    private RotationObserver rotationObserver;
    /**
     * 旋转监听是否已启动
     */
    private boolean rotationEnabled = false;
    /**
     * 当前角度
     */
    private int baseRotation = 0;
    /**
     * Passed to RecordView at each startRecord and reset to baseRotation after a successful stop.
     */
    private int rotation = 0;

    /**
     * 美颜参数
     */
    private int mopiLevel = 40;
    private int meibaiLevel = 75;
    private int hongruLevel = 15;

    /**
     * 美颜弹出窗
     */
    private PopupWindow beautyPopup;
    /**
     * 美颜调节
     */
    private TextView mopiText;
    private TextView meibaiText;
    private TextView hongruText;

    /**
     * Shared by all three sliders: the changed slider's level and label are updated, then all
     * three levels go to RecordView as fractions, so 40, 75 and 15 become 0.40, 0.75 and 0.15.
     */
    private SeekBar.OnSeekBarChangeListener beautyBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_mopi:
                    mopiLevel = progress;
                    mopiText.setText(progress + "%");
                    break;
                case R.id.sb_meibai:
                    meibaiLevel = progress;
                    meibaiText.setText(progress + "%");
                    break;
                case R.id.sb_hongru:
                    hongruLevel = progress;
                    hongruText.setText(progress + "%");
                    break;
            }
            // When all three levels reach 0, beauty is switched off instead. The popup is only
            // shown while beauty is OPEN, so toggleBeauty here moves the state to CLOSE and
            // dismisses the popup.
            if (mopiLevel == 0 && meibaiLevel == 0 && hongruLevel == 0) {
                toggleBeauty(false);
            } else {
                recordView.setBeautyParam(mopiLevel / 100F, meibaiLevel / 100F, hongruLevel / 100F);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * 录制回调
     */
    RecorderCallback recordCallback = new RecorderCallback() {

        @Override
        public void onPartCompletion(long duration) {
            // A part has finished: its segment is closed on the ring, delete is re-enabled, and
            // the state becomes PAUSE so that the next tap resumes.
            segmentBar.completeSegment();
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            captureButton.setImageResource(R.drawable.btn_capture_video);
            recordState = State.PAUSE;
        }

        @Override
        public void onProgress(long duration) {
            // Any new progress cancels a pending delete confirmation from deleteLastPart.
            deleteButton.setActivated(false);

            segmentBar.setProgress((int) duration);
            // With a minimum of 3000 ms and a maximum of 10000 ms: 2500 hides OK, 4000 shows it,
            // and 10000 disables capture and pauses. A value of 0 hides delete because nothing is
            // left.
            captureButton.setEnabled(duration < maxDuration);
            if (duration >= maxDuration) {
                pauseRecord();
            } else if (duration >= minDuration) {
                okButton.setVisibility(View.VISIBLE);
            } else if (duration > 0) {
                okButton.setVisibility(View.GONE);
            } else if (duration == 0) {
                deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void OnCompletion() {
            // The whole recording is done; the state returns to STOP and the flow continues
            // exactly as an OK tap in the STOP state would.
            recordState = State.STOP;
            goToEditor();
        }

        @Override
        public void onError(RecorderInterface.ReturnCode returnCode) {
        }

        @Override
        public void poorCpu() {

        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any Throwable from setting up the session client shows a message and ends the
            // activity before the layout exists; the null checks in onDestroy cover the missing
            // recordView.
            QupaiVideoSessionClient.initInstance(this);
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.showResourceText(this, R.string.msg_qupai_lib_load_failure);
            finish();
            return;
        }

        final Intent intent = getIntent();

        nextStep = intent.getIntExtra("next", 0);
        // Falls back to the value of the NONE conversation type when the extra is absent; both
        // this and targetId are only passed on to the editor.
        conversationType=intent.getIntExtra("conversationType", Conversation.ConversationType.NONE.getValue());
        targetId=intent.getStringExtra("targetId");

        final int cameraId_ = intent.getIntExtra("cameraId", 0);
        // A value of 0, or a missing extra, selects the back camera; any other value selects the
        // front camera.
        if (cameraId_ == 0) {
            cameraId = CameraId.BACKCAMERA;
        } else {
            cameraId = CameraId.FRONTCAMERA;
        }

        final boolean disableSwitch = intent.getBooleanExtra("disableSwitchCamera", false);
        if (disableSwitch) {
            cameraSwitchEnabled = false;
        } else {
            cameraSwitchEnabled = true;
        }

        // Each session gets its own workspace named by the current time in hexadecimal, so 255 ms
        // would give "FF". The path becomes the recorder's temp path and the result returned to
        // callers.
        videoDir = QupaiVideoSessionClient.getVideoWorkspaceDir(this, String.format("%X", System.currentTimeMillis())).getAbsolutePath();

        // Overrides the field defaults, so the ring marks, the OK threshold and the auto-pause all
        // follow the project options.
        minDuration = QupaiVideoSessionClient.instance.getProjectOptions().durationMin;
        maxDuration = QupaiVideoSessionClient.instance.getProjectOptions().durationMax;

        setContentView(R.layout.activity_video_capture);

        initViews();
    }




    @Override
    public void onResume() {
        super.onResume();
        // previewReady is set only when resume succeeds, so onPause calls recordView.onPause only
        // for a preview that actually started.
        if (recordView.onResume().ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            previewReady = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (previewReady) {
            recordView.onPause();
            previewReady = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recordView is null if onCreate finished early, so both releases are guarded.
        if (recordView != null) {
            recordView.onDestroy();
        }
        if (rotationObserver != null) {
            rotationObserver.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the editor started from goToEditor; a successful edit passes the
        // workspace path back to this activity's caller.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            finishWithResult();
        }
    }

    private void initViews() {

        rotationObserver = new RotationObserver(this);

        recordView = (RecordView) findViewById(R.id.record_view);
        recordView.selectAudioEncoder("fdk_aac");
        recordView.setDefaultFoucsImage(R.animator.focus_area_focus_qupai_start, R.mipmap.camera_focus_area);
        recordView.setVideoSize(QupaiVideoSessionClient.VIDEO_WIDTH, QupaiVideoSessionClient.VIDEO_HEIGHT);
        recordView.setGop(1);
        // The bitrate comes from the export options' "maxrate" entry as text; a non-numeric value
        // makes parseInt throw and stops creation.
        final String encodeVideoBps = (String) QupaiVideoSessionClient.instance.getCreateInfo().getMovieExportOptions().getVideoEncoderOptions().get("maxrate");
        recordView.setBps(Integer.parseInt(encodeVideoBps));
        recordView.setFormat("mov");
        recordView.setBeautyParam(mopiLevel / 100F, meibaiLevel / 100F, hongruLevel / 100F);
        recordView.setManualFocuse(RecorderInterface.QupaiSwitch.OPEN);
        recordView.switchZoom(RecorderInterface.QupaiSwitch.OPEN);
        recordView.setDefualtCamera(cameraId);
        recordView.setTempPath(videoDir);
        recordView.setCallback(recordCallback);

        // Records whether the observer started; when it did not, rotation updates fall back to
        // baseRotation.
        rotationEnabled = rotationObserver.start();

        segmentBar = (RingSegment) findViewById(R.id.rpb_video_segment);
        // The ring is scaled in milliseconds up to the maximum duration, with marks at 0 and at
        // the minimum, so the values from onProgress map onto it directly.
        segmentBar.setMax((int) QupaiVideoSessionClient.instance.getProjectOptions().durationMax);
        segmentBar.addMark(0, getResources().getColor(R.color.capture_start_mark_color));
        segmentBar.addMark((int) QupaiVideoSessionClient.instance.getProjectOptions().durationMin, getResources().getColor(R.color.capture_min_mark_color));

        captureButton = (ImageView) findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.btn_video_delete);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(this);

        okButton = findViewById(R.id.btn_video_ok);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setOnClickListener(this);

        topBar = findViewById(R.id.top_bar);

        findViewById(R.id.btn_close).setOnClickListener(this);
        flashButton = (ImageButton) findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(this);
        beautyButton = (ImageButton) findViewById(R.id.btn_beauty);
        beautyButton.setOnClickListener(this);
        final View switchButton = findViewById(R.id.btn_switch_camera);
        // The switch control is hidden when the caller disabled switching or the device has only
        // one camera; only otherwise does it get a listener.
        if (!cameraSwitchEnabled) {
            switchButton.setVisibility(View.GONE);
        } else if (Camera.getNumberOfCameras() > 1) {
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setOnClickListener(this);
        } else {
            switchButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_switch_camera:
                switchCamera();
                break;
            case R.id.btn_flash:
                toggleFlash(true);
                break;
            case R.id.btn_beauty:
                toggleBeauty(true);
                break;
            case R.id.btn_capture:
                onRecordClick();
                break;
            case R.id.btn_video_delete:
                deleteLastPart();
                break;
            case R.id.btn_video_ok:
                onOkClick();
                break;
            default:
                break;
        }
    }

    private RecorderInterface.ReturnCode startRecord() {
        // The current rotation is handed over before starting, so a new recording uses the latest
        // reported orientation.
        recordView.setRotation(rotation);
        lastResult = recordView.startRecord();
        // Ordinals up to WARNING_UNKNOWN count as success: delete is locked, OK stays hidden until
        // progress passes the minimum again, and the button shows the pause icon.
        if (lastResult.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            deleteButton.setEnabled(false);
            okButton.setVisibility(View.GONE);
            recordState = State.START;
            captureButton.setImageResource(R.drawable.btn_capture_video_pause);
        } else {
            captureButton.setImageResource(R.drawable.btn_capture_video);
        }
        return lastResult;
    }

    private RecorderInterface.ReturnCode pauseRecord() {
        // recordState is not changed here; it becomes PAUSE when onPartCompletion arrives.
        lastResult = recordView.pauseRecord();
        if (lastResult.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            captureButton.setImageResource(R.drawable.btn_capture_video);
        }
        return lastResult;
    }

    private RecorderInterface.ReturnCode resumeRecord() {
        lastResult = recordView.resumeRecord();
        if (lastResult.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            deleteButton.setEnabled(false);
            deleteButton.setActivated(false);
            recordState = State.RESUME;
            captureButton.setImageResource(R.drawable.btn_capture_video_pause);
        }
        return lastResult;
    }

    private RecorderInterface.ReturnCode stopRecord() {
        deleteButton.setActivated(false);
        // rotation is reset only if stopping succeeded, but the capture icon is reset either way.
        lastResult = recordView.stopRecordToJson();
        if (lastResult.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            rotation = baseRotation;
        }
        captureButton.setImageResource(R.drawable.btn_capture_video);
        return lastResult;
    }

    private void showBeautyPopup() {
        // Each call inflates fresh content and seeds the labels and sliders from the stored
        // levels. The listener is attached only afterwards, so seeding does not fire it.
        final View popupContent = LayoutInflater.from(this).inflate(R.layout.pop_beauty_level, null);
        mopiText = (TextView) popupContent.findViewById(R.id.tv_mopi_process);
        mopiText.setText(mopiLevel + "%");
        meibaiText = (TextView) popupContent.findViewById(R.id.tv_meibai_process);
        meibaiText.setText(meibaiLevel + "%");
        hongruText = (TextView) popupContent.findViewById(R.id.tv_hongru_process);
        hongruText.setText(hongruLevel + "%");
        SeekBar mopiBar = (SeekBar) popupContent.findViewById(R.id.sb_mopi);
        mopiBar.setProgress(mopiLevel);
        SeekBar meibaiBar = (SeekBar) popupContent.findViewById(R.id.sb_meibai);
        meibaiBar.setProgress(meibaiLevel);
        SeekBar hongruBar = (SeekBar) popupContent.findViewById(R.id.sb_hongru);
        hongruBar.setProgress(hongruLevel);
        mopiBar.setOnSeekBarChangeListener(beautyBarListener);
        meibaiBar.setOnSeekBarChangeListener(beautyBarListener);
        hongruBar.setOnSeekBarChangeListener(beautyBarListener);
        beautyPopup = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        beautyPopup.setFocusable(true);
        beautyPopup.setOutsideTouchable(true);
        // A transparent background drawable lets touches outside the popup dismiss it.
        beautyPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        beautyPopup.showAtLocation(topBar, Gravity.TOP, 0, 0);
        beautyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The label fields are valid only while the popup is shown, so they are cleared
                // along with it.
                beautyPopup = null;
                mopiText = null;
                meibaiText = null;
                hongruText = null;
            }
        });
    }

    private void dismissBeautyPopup() {
        if (beautyPopup != null && beautyPopup.isShowing()) {
            beautyPopup.dismiss();
        }
    }

    /**
     * Flips beautyState; the button, toast and popup change only when RecordView accepts the new
     * state. OPEN to CLOSE shows a toast and dismisses the popup, and CLOSE to OPEN shows the
     * sliders.
     */
    private void toggleBeauty(boolean showToast) {
        QupaiSwitch targetState;
        if (beautyState == QupaiSwitch.CLOSE) {
            targetState = QupaiSwitch.OPEN;
        } else {
            targetState = QupaiSwitch.CLOSE;
        }
        lastResult = recordView.switchBeauty(targetState);
        if (lastResult.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            beautyState = targetState;
            if (beautyState == QupaiSwitch.OPEN) {
                beautyButton.setImageResource(R.drawable.btn_beauty_on_select);
                showBeautyPopup();
            } else {
                beautyButton.setImageResource(R.drawable.btn_beauty_select);
                ToastUtils.showResourceText(this, R.string.msg_close_beauty);
                dismissBeautyPopup();
            }
        }
    }

    /**
     * 切换闪光灯
     */
    private void toggleFlash(boolean showToast) {
        QupaiSwitch targetState;
        if (flashState == QupaiSwitch.CLOSE) {
            targetState = QupaiSwitch.OPEN;
        } else {
            targetState = QupaiSwitch.CLOSE;
        }
        lastResult = recordView.switchLight(targetState);
        if (lastResult.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            flashState = targetState;
            if (flashState == QupaiSwitch.OPEN) {
                flashButton.setImageResource(R.drawable.btn_flash_on_select);
                ToastUtils.showResourceText(this, R.string.msg_open_flash);
            } else {
                flashButton.setImageResource(R.drawable.btn_flash_off_select);
                ToastUtils.showResourceText(this, R.string.msg_close_flash);
            }
        }
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // An active recording is paused and the flash is turned off before the camera changes;
        // afterwards the flash button is hidden for the front camera and shown for the back
        // camera.
        if (recordState == State.START || recordState == State.RESUME) {
            pauseRecord();
        }
        if (flashState == QupaiSwitch.OPEN) {
            toggleFlash(false);
        }
        lastResult = recordView.changeCamera();
        if (lastResult.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            if (recordView.isFrontCamera()) {
                flashButton.setVisibility(View.GONE);
                ToastUtils.showResourceText(this, R.string.msg_open_front_camera);
            } else {
                flashButton.setVisibility(View.VISIBLE);
                ToastUtils.showResourceText(this, R.string.msg_open_back_camera);
            }
        }

    }

    /**
     * 开始、继续或暂停录制
     */
    private void onRecordClick() {
        // From STOP, a new recording starts only when there are no parts or their total is under
        // maxDuration; PAUSE resumes, and START or RESUME pauses.
        if (recordState == State.STOP && (recordView.getPartCount() == 0 || recordView.getDuration() < maxDuration)) {
            startRecord();
        } else if (recordState == State.PAUSE) {
            resumeRecord();
        } else if (recordState == State.START || recordState == State.RESUME) {
            pauseRecord();
        }
    }

    private void deleteLastPart() {
        // Deletion takes two taps: the first marks the last ring segment and activates the button,
        // and the second deletes the part numbered by the current count. New progress or a resume
        // clears the activation.
        if (recordView.getPartCount() > 0) {
            if (deleteButton.isActivated()) {
                recordView.deletePart(recordView.getPartCount());
            } else {
                deleteButton.setActivated(true);
                segmentBar.clearSelection();
                segmentBar.setSegmentSelected(segmentBar.getSegmentCount() - 1, true);
            }
        }
    }

    private void onOkClick() {
        // While any recording state is active, OK only stops the recording; from STOP it goes
        // straight on.
        if (recordState == State.START || recordState == State.PAUSE || recordState == State.RESUME) {
            stopRecord();
        } else {
            goToEditor();
        }
    }


    private void goToEditor() {
        // nextStep 2, 3 or 4 returns the workspace path at once; any other value, including the
        // default 0, opens the editor for this project with request code 0.
        if (nextStep == 2 || nextStep == 3 || nextStep == 4) {
            finishWithResult();
        } else {
            final VideoEditorActivity.VideoEditorIntentBuilder builder = new VideoEditorActivity.VideoEditorIntentBuilder(this);
            final Intent intent = builder.withProjectPath(videoDir).withNextStep(nextStep).withConversationType(conversationType).withTargetId(targetId).build();
            startActivityForResult(intent, 0);
        }
    }

    private void finishWithResult() {
        final Intent data = new Intent();
        // Callers read the recording's workspace directory under "video_project_dir".
        data.putExtra("video_project_dir", videoDir);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    private class RotationObserver extends DisplayRotationObserver {

        public RotationObserver(Context context) {
            super(context);
        }

        @Override
        protected void onRotationChange(int rotate) {
            // A rotation change is only stored here; it takes effect at the next startRecord.
            Log.i("dang", "rotate1 change " + rotate);
            if (rotationEnabled) {
                VideoCaptureActivity.this.rotation = rotate;
            } else {
                VideoCaptureActivity.this.rotation = baseRotation;
            }
        }
    }


    /**
     * Builds the launch intent; each setter writes the extra key that onCreate reads. Unset extras
     * fall back to next 0, the NONE type, the back camera and switching allowed.
     */
    public static class VideoCaptureIntentBuilder {
        private Intent intent;

        public VideoCaptureIntentBuilder(Context context) {
            this.intent = new Intent(context, VideoCaptureActivity.class);
        }

        /**
         * 录制完成后,下一步操作
         *
         * @param nextStep 2、3、4:返回结果,其他:去编辑器
         */
        public VideoCaptureIntentBuilder setNextStep(int nextStep) {
            intent.putExtra("next", nextStep);
            return this;
        }

        /**
         * 设置会话类别
         */
        public VideoCaptureIntentBuilder setConversationType(int conversationType){
            intent.putExtra("conversationType", conversationType);
            return this;
        }

        /**
         * 设置发送的目标的id
         */
        public VideoCaptureIntentBuilder setTargetId(String targetId){
            intent.putExtra("targetId", targetId);
            return this;
        }

        /**
         * 默认摄像头id
         *
         * @param cameraId 0:后摄像头,非0:前摄像头
         */
        public VideoCaptureIntentBuilder setCameraId(int cameraId) {
            intent.putExtra("cameraId", cameraId);
            return this;
        }

        public VideoCaptureIntentBuilder disableCameraSwitch() {
            intent.putExtra("disableSwitchCamera", true);
            return this;
        }

        public Intent build() {
            return intent;
        }

    }


}
