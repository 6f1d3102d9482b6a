/*
 * A friend-request screen. The user can attach one picture or one recorded video, and setMedia
 * stores the choice in mediaType and mediaPath. A picture comes straight from the picker result. A
 * video comes from the capture screen and goes through a VideoExportTask, which calls back into
 * onError2 or onCompletion2. send uploads the attached file, if there is one, and then calls
 * addFriend with its URL. A single wait dialog covers both the export and the sending, and every
 * path ends by dismissing it.
 */
package com.belnevik.danjuan.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.cloud.CloudUploader;
import com.belnevik.danjuan.model.enumtype.RelationExtType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.capture.VideoCaptureActivity;
import com.belnevik.danjuan.ui.capture.task.VideoExportTask;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.io.File;
import java.util.ArrayList;

/**
 * 好友验证: sends a friend request with a note, a text alone or with one picture or one recorded
 * video. The media is uploaded first; its URL goes out as the request's ext message.
 */
public class FriendVerifyActivity extends BaseAppbarTitleCenterActivity
        implements View.OnClickListener, VideoExportTask.ExportListener {

    /**
     * Request codes that tell the picker's result apart from the capture screen's in
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE = 100;
    private static final int REQUEST_VIDEO = 101;

    /**
     * Read in onCreate, and 0 when the intent carries no "userId" extra.
     */
    private Long userId;
    private EditText noteInput;
    private ImageView mediaView;

    /**
     * IMAGE or VIDEO once a picture is picked or a video exported, with its local path.
     */
    private RelationExtType mediaType = RelationExtType.NONE;
    /**
     * A local file path: the picked picture, or the exported video file rather than the capture
     * project directory.
     */
    private String mediaPath;

    private VideoExportTask exportTask;
    /**
     * At most one is shown at a time, because showWait dismisses the previous one first.
     */
    private LoadingDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_verify);
        setTitle(R.string.friend_verify_title);
        showBackButton();

        userId = getIntent().getLongExtra("userId", 0L);
        noteInput = (EditText) findViewById(R.id.edt_input);
        mediaView = (ImageView) findViewById(R.id.img_media);
        findViewById(R.id.btn_image).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_image:
                // Limits the picker to a single still picture, with the camera allowed and videos
                // and GIFs hidden.
                startActivityForResult(new ImagePickerActivity.IntentBuilder(this)
                        .setShowCamera(true)
                        .setShowVideo(false)
                        .setShowGif(false)
                        .setSelectableNum(1)
                        .build(), REQUEST_IMAGE);
                break;
            case R.id.btn_video:
                // Step 2 makes the capture screen return its project directory.
                startActivityForResult(new VideoCaptureActivity.VideoCaptureIntentBuilder(this)
                        .setNextStep(2)
                        .build(), REQUEST_VIDEO);
                break;
            case R.id.btn_send:
                send();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_IMAGE) {
                ArrayList<MediaInfo> files = data.getParcelableArrayListExtra("selected_list");
                if (files != null && files.size() > 0) {
                    // The picture's own path serves as both the upload file and the preview.
                    setMedia(RelationExtType.IMAGE, files.get(0).path, files.get(0).path);
                }
            } else if (requestCode == REQUEST_VIDEO) {
                String videoProjectDir = data.getStringExtra("video_project_dir");
                // Exports only when the returned project directory still exists. The wait dialog
                // stays up until the task reports an error or completion.
                if (videoProjectDir != null && new File(videoProjectDir).exists()) {
                    showWait(R.string.hint_video_exporting);
                    exportTask = new VideoExportTask(this, videoProjectDir);
                    exportTask.setTaskListener(this);
                    exportTask.export();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Export progress is not shown; the wait dialog's fixed text is the only feedback.
     */
    @Override
    public void onProgress(int precent) {
    }

    @Override
    public void onError2(String message) {
        dismissWait();
        // A failed export leaves any earlier media choice unchanged.
        ToastUtils.showResourceText(this, R.string.hint_video_export_error);
    }

    @Override
    public void onCompletion2(String thumbFile, String videoFile) {
        dismissWait();
        // The thumbnail becomes the preview, and the video file becomes the path that send
        // uploads.
        setMedia(RelationExtType.VIDEO, videoFile, thumbFile);
    }

    /**
     * Replaces any earlier choice, so picking a picture after a video sends only the picture.
     */
    private void setMedia(RelationExtType type, String path, String previewPath) {
        mediaType = type;
        mediaPath = path;
        mediaView.setVisibility(View.VISIBLE);
        ImageLoader.load(this, previewPath, mediaView, R.mipmap.image_placeholder_default);
    }

    private void send() {
        // The dialog is shown before any branch runs. Each branch ends in addFriend or
        // uploadFailed, and both dismiss it.
        showWait(R.string.friend_verify_sending);
        if (mediaType == RelationExtType.IMAGE) {
            CommonBusiness.uploadImage(Uri.fromFile(new File(mediaPath)), new Callback<String>() {
                @Override
                public void onSuccess(String url) {
                    addFriend(url);
                }

                @Override
                public void onError(int code, String message) {
                    uploadFailed();
                }
            });
        } else if (mediaType == RelationExtType.VIDEO) {
            // Kept final so the listener can read the uploaded URL from this same uploader once
            // the transfer completes.
            final CloudUploader uploader = new CloudUploader();
            uploader.uploadVideo(new File(mediaPath), new UiProgressListener() {
                @Override
                public void HandleProgressChanged(ProgressEvent event) {
                    // Event types other than completed, canceled and failed are ignored, and the
                    // dialog stays up.
                    if (ProgressEventType.TRANSFER_COMPLETED_EVENT == event.getEventType()) {
                        addFriend(uploader.getUrl());
                    } else if (ProgressEventType.TRANSFER_CANCELED_EVENT == event.getEventType()
                            || ProgressEventType.TRANSFER_FAILED_EVENT == event.getEventType()) {
                        uploadFailed();
                    }
                }

                @Override
                public void HandlePersistableTransfer(PersistableTransfer transfer) {
                }
            });
        } else {
            // With nothing attached, the request goes out with a null media URL.
            addFriend(null);
        }
    }

    /**
     * A text alone goes as RICH_TEXT, nothing at all as NONE.
     */
    private void addFriend(String mediaUrl) {
        String text = noteInput.getText().toString();
        // An attached media type takes precedence over the note: a picture with a note is sent as
        // IMAGE, and the note is still sent as the text.
        RelationExtType type = mediaType != RelationExtType.NONE ? mediaType
                : (StringUtil.isBlank(text) ? RelationExtType.NONE : RelationExtType.RICH_TEXT);
        UserRelationCache.addFriendWithExt(userId, type, mediaUrl, text, new Callback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse result) {
                dismissWait();
                ToastUtils.showResourceText(FriendVerifyActivity.this, R.string.friend_verify_sent);
                // Closes the screen only on success.
                finish();
            }

            @Override
            public void onError(int code, String message) {
                dismissWait();
                // On error the screen stays open with the media still chosen, so sending again
                // reuses the same file.
                ToastUtils.showText(FriendVerifyActivity.this, message);
            }
        });
    }

    private void uploadFailed() {
        dismissWait();
        ToastUtils.showResourceText(this, R.string.friend_verify_upload_error);
    }

    private void showWait(int textId) {
        dismissWait();
        waitDialog = LoadingDialog.newInstance(getResources().getString(textId));
        waitDialog.show(getSupportFragmentManager(), "WaitDialog");
    }

    private void dismissWait() {
        if (waitDialog != null) {
            // Upload and export callbacks can arrive after the activity has saved its state, and a
            // plain dismiss would throw then.
            waitDialog.dismissAllowingStateLoss();
            waitDialog = null;
        }
    }

    /**
     * Builds the intent that opens this screen; setUserId supplies the extra that onCreate reads.
     */
    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, FriendVerifyActivity.class);
        }

        public IntentBuilder setUserId(Long userId) {
            intent.putExtra("userId", userId);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
