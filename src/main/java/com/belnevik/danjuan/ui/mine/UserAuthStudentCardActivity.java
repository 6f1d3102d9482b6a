/*
 * Runs the student-card verification flow, in which the user types a real name and records a
 * verification video. VideoCaptureActivity returns a project directory, which VideoExportTask
 * exports while this activity listens for progress, errors and completion. Completion stores the
 * thumbnail path and the video path. On submit, the exported file is uploaded with CloudUploader,
 * and the resulting URL and the name go to UserRequests.authByStudentCard. Success finishes the
 * activity with RESULT_OK and the server timestamp. The export phase and the submit phase share
 * one loading dialog field, and the uploading flag blocks submission while an export runs.
 */
package com.belnevik.danjuan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.cloud.CloudUploader;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.capture.VideoCaptureActivity;
import com.belnevik.danjuan.ui.capture.task.VideoExportTask;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.io.File;

/*
 * 学生证认证
 */
public class UserAuthStudentCardActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener, VideoExportTask.ExportListener {

    private EditText etRealName;
    private ViewSwitcher contentSwitcher;
    private View btnVideoRecord;
    private TextView tvRecordVideo;
    private ImageView imgVideoThumb;
    private View btnVideoPlay;
    private TextView tvTips;

    /**
     * The field is null whenever no loading dialog is on screen, because every dialog created here
     * nulls it in its dismiss listener.
     */
    private LoadingDialog waitDialog;
    private VideoExportTask exportTask;
    /**
     * Both paths are set only by onCompletion2; a non-blank videoPath is what allows submission
     * and playback.
     */
    private String thumbPath;
    private String videoPath;

    /**
     * True from the start of an export until onError2 or onCompletion2; it covers the export step,
     * not the cloud upload.
     */
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth_student_card);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        // Returning true makes the submit menu item visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            case R.id.submit:
                submitAuthInfo();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void submitAuthInfo() {
        final String name = etRealName.getText().toString();
        // Checks run in this order: name, export in progress, recorded video, then network. The
        // first failing check shows a toast and stops.
        if (StringUtil.isBlank(name)) {
            ToastUtils.showText(this, "请填写真实姓名");
            return;
        }

        if (uploading){
            ToastUtils.showText(this, "认证资料视频正在处理中，请稍候！");
            return;
        }

        if (StringUtil.isBlank(videoPath)) {
            ToastUtils.showText(this, "请录制认证资料视频");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            return;
        }

        // The dialog is shown before the file check, so the file-error branch below must dismiss
        // it itself.
        waitDialog = LoadingDialog.newInstance(getResources().getString(R.string.submit_auth_info_hint));
        waitDialog.show(getSupportFragmentManager(), "WaitDialog");
        waitDialog.setOnDismissListener(new BaseDialog.OnDismissListener(){
            @Override
            public void onDismiss(BaseDialog dialog) {
                waitDialog = null;
            }
        });

        File video = new File(videoPath);

        // A missing or zero-length export file stops the flow before any upload starts.
        if (video == null || !video.exists() || video.length() == 0){
            if (waitDialog != null){
                waitDialog.dismiss();
            }
            ToastUtils.showText(UserAuthStudentCardActivity.this, "认证视频文件错误");
            return;
        }

        // A new uploader is created for each submission, and the URL is read back from this same
        // instance once the transfer completes.
        final CloudUploader uploader = new CloudUploader();
        uploader.uploadVideo(video, new UiProgressListener() {
            @Override
            public void HandleProgressChanged(ProgressEvent event) {
                String url;
                // Only completed, canceled and failed events are acted on; intermediate progress
                // events fall through with no effect.
                if (ProgressEventType.TRANSFER_COMPLETED_EVENT == event.getEventType()) {
                    url = uploader.getUrl();
                    UserRequests.authByStudentCard(name, url, new Callback<DataResponse>() {
                        @Override
                        public void onSuccess(DataResponse response) {

                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }

                            Intent i = new Intent();
                            // The timestamp is added as "submitTime" only when a response object
                            // exists; RESULT_OK is set either way.
                            if (response != null) {
                                i.putExtra("submitTime", response.timestamp);
                            }
                            setResult(RESULT_OK, i);
                            finish();
                        }

                        @Override
                        public void onError(int code, String description) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }

                            // The server's description is shown, and the activity stays open so
                            // the user can resubmit.
                            ToastUtils.showText(UserAuthStudentCardActivity.this, description);
                        }
                    });
                } else if (ProgressEventType.TRANSFER_CANCELED_EVENT == event.getEventType()
                        || ProgressEventType.TRANSFER_FAILED_EVENT == event.getEventType()) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    ToastUtils.showText(UserAuthStudentCardActivity.this, "认证视频文件上传失败");
                }
            }
            @Override
            public void HandlePersistableTransfer(PersistableTransfer transfer) {
            }
        });
    }

    private void initViews() {
        setTitle("学生证件认证");
        showBackButton();
        etRealName = (EditText) findViewById(R.id.edt_real_name);

        contentSwitcher = (ViewSwitcher) findViewById(R.id.content_switcher);
        btnVideoRecord = findViewById(R.id.btn_video_record);
        btnVideoRecord.setOnClickListener(this);
        tvRecordVideo = (TextView) findViewById(R.id.tv_record_video);
        tvRecordVideo.setOnClickListener(this);
        imgVideoThumb = (ImageView) findViewById(R.id.img_video_thumb);
        imgVideoThumb.setOnClickListener(this);

        btnVideoPlay = findViewById(R.id.btn_video_play);
        btnVideoPlay.setOnClickListener(this);

        tvTips = (TextView) findViewById(R.id.tv_tips);

        String tips = getResources().getString(R.string.user_auth_student_card_tips);

        SpannableString str = new SpannableString(tips);
        // The tips string must contain this phrase. end is start plus the phrase's four
        // characters; for example, a match at index 10 spans characters 10 to 14.
        int start = tips.indexOf("视频示例");
        int end = start + 4;
        str.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the click-span color without an underline.
                ds.setColor(getResources().getColor(R.color.default_click_span_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Plays the example video from its API URL and closes the player when playback
                // ends.
                Intent i = new VideoPlayerActivity.Builder(UserAuthStudentCardActivity.this)
                        .setVideoUri(ApiUrl.AuthExampleVideo.getAbsoluteUrl())
                        .setFinishOnCompletion()
                        .build();
                startActivity(i);
            }

        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTips.setText(str);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code 100 must match the one used in onClick. Canceled results, missing data
        // and a missing or absent directory are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            String videoProjectDir = data.getStringExtra("video_project_dir");
            if (videoProjectDir != null) {
                File videoProject = new File(videoProjectDir);
                if (videoProject != null && videoProject.exists()){
                    // Any dialog still showing is dismissed so that only the export dialog
                    // remains.
                    if (waitDialog != null){
                        waitDialog.dismiss();
                    }
                    waitDialog = LoadingDialog.newInstance(getResources().getString(R.string.hint_video_exporting));
                    waitDialog.show(getSupportFragmentManager(), "WaitDialog");
                    waitDialog.setOnDismissListener(new BaseDialog.OnDismissListener(){
                        @Override
                        public void onDismiss(BaseDialog dialog) {
                            waitDialog = null;
                        }
                    });

                    exportTask = new VideoExportTask(this, videoProjectDir);
                    exportTask.setTaskListener(this);
                    exportTask.export();
                    // The flag is set after the export has been started and is cleared only by the
                    // export listener callbacks.
                    uploading = true;
                }
            }
        }

        // The superclass always receives the result, whether or not this activity handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_record_video:
            case R.id.btn_video_record:
                // Camera id 0 is fixed and switching is disabled; the result returns through
                // onActivityResult with code 100.
                intent = new VideoCaptureActivity.VideoCaptureIntentBuilder(this).setNextStep(4).setCameraId(0).disableCameraSwitch().build();
                startActivityForResult(intent, 100);
                break;

            case R.id.img_video_thumb:
            case R.id.btn_video_play:
                // Playback is offered only after an export has produced a video path; it loops
                // using the stored thumbnail.
                if (!StringUtil.isBlank(videoPath)){
                    intent = new VideoPlayerActivity.Builder(this)
                            .setThumbUri(thumbPath)
                            .setVideoUri(videoPath)
                            .setLoop()
                            .build();

                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    public void onError2(String errorInfo) {
        if (waitDialog != null){
            waitDialog.dismiss();
        }
        uploading = false;
        ToastUtils.showResourceText(this, R.string.hint_video_export_error);
    }

    @Override
    public void onProgress(int progress) {
        // At the progress value 20, the thumbnail is shown early if its file already exists,
        // before the export completes.
        if (progress == 20){
            String thumb = exportTask.getThumbFile();
            File thumbFile = new File(thumb);
            if (thumbFile != null && thumbFile.exists()){
                // Child 1 of the switcher is the thumbnail view; the same switch is made again on
                // completion.
                contentSwitcher.setDisplayedChild(1);
                ImageLoader.loadRounded(this, thumb, imgVideoThumb);
            }
        }
    }

    @Override
    public void onCompletion2(String thumb, String local) {
        if (waitDialog != null){
            waitDialog.dismiss();
        }

        // These paths feed the play button and the next submission.
        this.thumbPath = thumb;
        this.videoPath = local;

        contentSwitcher.setDisplayedChild(1);
        ImageLoader.loadRounded(this, thumbPath, imgVideoThumb);
        tvRecordVideo.setText(R.string.add_friend_verify_record_redo);
        // An opaque ARGB color is applied to the re-record label.
        tvRecordVideo.setTextColor(0xFF0095FE);

        uploading = false;
    }

}
