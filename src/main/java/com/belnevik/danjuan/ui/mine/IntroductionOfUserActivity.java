/*
 * Shows one user's video self-introductions, one tab per IntroductionType, and lets the account
 * owner record, upload, replace or delete the video for the selected tab. The list of
 * introductions arrives through the launching Intent, and selectType redraws every tab from it and
 * starts playback of the matching video. Looped playback runs through onCompletion and a delayed
 * Runnable on the VideoView. An upload runs as a chain: onActivityResult starts a VideoExportTask,
 * onCompletion2 triggers startUploads, the video upload's success calls uploadCover, and that
 * success calls saveIntroduction, with the shared waitDialog dismissed at each failure point.
 */
package com.belnevik.danjuan.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.user.IntroductionSaveDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.cloud.CloudUploader;
import com.belnevik.danjuan.model.entity.Introduction;
import com.belnevik.danjuan.model.enumtype.IntroductionType;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.base.BaseGestureActivity;
import com.belnevik.danjuan.ui.capture.VideoCaptureActivity;
import com.belnevik.danjuan.ui.capture.task.VideoExportTask;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also acts as the media player, click and video export listener, so every callback
 * works on the same view fields and the same introductions list.
 */
public class IntroductionOfUserActivity extends BaseGestureActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
                   MediaPlayer.OnPreparedListener, View.OnClickListener, VideoExportTask.ExportListener {
    /**
     * Owner of the introductions shown; compared with the logged-in account to decide whether the
     * capture and delete controls appear.
     */
    private Long userId;
    /**
     * Tab currently selected; onSwipeLeft, onSwipeRight, the delete flow and saveIntroduction all
     * act on this value.
     */
    private IntroductionType currentType;
    /**
     * Working copy of the user's introductions, at most one looked up per type; may be null when
     * the Intent carried none, and is patched in place after a save or delete.
     */
    private List<Introduction> introductions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra keys read here must match the ones IntentBuilder writes, or the lookups return
        // defaults.
        userId = intent.getLongExtra("userId", 0);
        currentType = (IntroductionType) intent.getSerializableExtra("currentType");
        introductions = (List<Introduction>) intent.getSerializableExtra("introductionList");

        setContentView(R.layout.activity_introduction_of_user);

        // Must run after setContentView, since initViews resolves every view by id and ends by
        // calling selectType.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Drops any pending restart posted by onCompletion, so resumePlaybackTask cannot call
            // start on a view of a destroyed activity.
            videoView.removeCallbacks(resumePlaybackTask);
        }
    }

    private MultiViewSwitcher tabSwitcher;
    private NoDataView noDataView;
    private ErrorView errorView;
    private VideoView videoView;
    private View loadingView;
    private View playButton;
    private View tab1Layout;
    private View tab2Layout;
    private View tab3Layout;
    private View tab4Layout;
    private View tab5Layout;
    private View tab6Layout;
    private ImageView tab1Image;
    private ImageView tab2Image;
    private ImageView tab3Image;
    private ImageView tab4Image;
    private ImageView tab5Image;
    private ImageView tab6Image;
    private View deleteButton;

    private void initViews() {
        tabSwitcher = (MultiViewSwitcher) findViewById(R.id.content_switcher);
        noDataView = (NoDataView) findViewById(R.id.view_no_data);
        noDataView.setNoDataHint(R.string.self_introduction_empty_hint);
        errorView = (ErrorView) findViewById(R.id.view_error);
        errorView.setErrorHint(R.string.video_play_error);
        errorView.setErrorButtonVisible(false);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        loadingView = findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.GONE);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        tab1Layout = findViewById(R.id.layout_tab1);
        tab1Layout.setOnClickListener(this);
        tab2Layout = findViewById(R.id.layout_tab2);
        tab2Layout.setOnClickListener(this);
        tab3Layout = findViewById(R.id.layout_tab3);
        tab3Layout.setOnClickListener(this);
        tab4Layout = findViewById(R.id.layout_tab4);
        tab4Layout.setOnClickListener(this);
        tab5Layout = findViewById(R.id.layout_tab5);
        tab5Layout.setOnClickListener(this);
        tab6Layout = findViewById(R.id.layout_tab6);
        tab6Layout.setOnClickListener(this);
        tab1Image = (ImageView) findViewById(R.id.img_tab1);
        tab2Image = (ImageView) findViewById(R.id.img_tab2);
        tab3Image = (ImageView) findViewById(R.id.img_tab3);
        tab4Image = (ImageView) findViewById(R.id.img_tab4);
        tab5Image = (ImageView) findViewById(R.id.img_tab5);
        tab6Image = (ImageView) findViewById(R.id.img_tab6);
        View operationLayout = findViewById(R.id.layout_operation);
        // Capture and delete controls are shown only when the viewed userId belongs to the
        // logged-in account.
        operationLayout.setVisibility(AccountFacade.isCurrentUser(userId) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_capture).setOnClickListener(this);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        // Initial draw: highlights the tab passed in the Intent and starts its video if one
        // exists.
        selectType(currentType);
    }

    /**
     * 选中相应的tab
     * @param type 当前要选中的类型
     */
    private void selectType(IntroductionType type) {
        // Stores the type first; the highlight, playback and later delete or save calls all read
        // currentType rather than the parameter.
        currentType = type;
        tab1Layout.setBackgroundResource(currentType == IntroductionType.Status ?
                                         R.color.introduction_type_bg_color_active :
                                         R.color.transparent);
        tab2Layout.setBackgroundResource(currentType == IntroductionType.Specialty ?
                                         R.color.introduction_type_bg_color_active :
                                         R.color.transparent);
        tab3Layout.setBackgroundResource(currentType == IntroductionType.Favor ?
                                         R.color.introduction_type_bg_color_active :
                                         R.color.transparent);
        tab4Layout.setBackgroundResource(currentType == IntroductionType.Hate ?
                                         R.color.introduction_type_bg_color_active :
                                         R.color.transparent);
        tab5Layout.setBackgroundResource(currentType == IntroductionType.Wish ?
                                         R.color.introduction_type_bg_color_active :
                                         R.color.transparent);
        tab6Layout.setBackgroundResource(currentType == IntroductionType.Character ?
                                         R.color.introduction_type_bg_color_active :
                                         R.color.transparent);
        // Each tab icon uses its filled variant when an introduction of that type exists and the
        // "none" variant otherwise, independent of which tab is selected.
        tab1Image.setImageResource(findIntroduction(IntroductionType.Status) != null ? R.mipmap
                .self_status : R.mipmap.self_status_none);
        tab2Image.setImageResource(findIntroduction(IntroductionType.Specialty) != null ? R.mipmap
                .self_specialty : R.mipmap.self_specialty_none);
        tab3Image.setImageResource(findIntroduction(IntroductionType.Favor) != null ? R.mipmap
                .self_favor : R.mipmap.self_favor_none);
        tab4Image.setImageResource(findIntroduction(IntroductionType.Hate) != null ? R.mipmap.self_hate : R.mipmap
                .self_hate_none);
        tab5Image.setImageResource(findIntroduction(IntroductionType.Wish) != null ? R.mipmap.self_wish : R.mipmap
                .self_wish_none);
        tab6Image.setImageResource(findIntroduction(IntroductionType.Character) != null ? R.mipmap.self_character : R
                .mipmap.self_character_none);

        // Stops the previous tab's video before switching, so two sources never play into the same
        // view.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        loadingView.setVisibility(View.GONE);
        Introduction introduction = findIntroduction(currentType);
        // A missing entry and an entry with a blank videoUrl are treated alike: child 1 is shown
        // and the delete button is hidden, since there is nothing to remove or play.
        if (introduction == null || StringUtil.isBlank(introduction.videoUrl)) {
            tabSwitcher.setDisplayedChild(1);
            deleteButton.setVisibility(View.GONE);
        } else {
            tabSwitcher.setDisplayedChild(0);
            playButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // Kept in a field so onCompletion can reload the same source if resetting the player
            // fails.
            videoUri = Uri.parse(introduction.videoUrl);
            videoView.setVideoURI(videoUri);
            videoView.start();
        }
    }

    /**
     * 根据类型查找相关的自我介绍
     * @param type 类型
     * @return Introduction
     */
    private Introduction findIntroduction(IntroductionType type) {
        // Linear scan that returns the first entry whose numeric type equals the enum's code; a
        // null or empty list yields null, as does a type with no entry.
        if (introductions != null && introductions.size() > 0) {
            for (Introduction introduction : introductions) {
                if (type.getCode() == introduction.type) {
                    return introduction;
                }
            }
        }
        return null;
    }

    @Override
    protected void onSwipeLeft() {
        // Tabs run Status, Specialty, Favor, Hate, Wish, Character; a left swipe moves one tab
        // forward, and Character has no case, so swiping left on the last tab does nothing.
        switch (currentType) {
            case Status:
                selectType(IntroductionType.Specialty);
                break;
            case Specialty:
                selectType(IntroductionType.Favor);
                break;
            case Favor:
                selectType(IntroductionType.Hate);
                break;
            case Hate:
                selectType(IntroductionType.Wish);
                break;
            case Wish:
                selectType(IntroductionType.Character);
                break;
        }
    }

    @Override
    protected void onSwipeRight() {
        // Mirror of onSwipeLeft: a right swipe moves one tab back, and Status has no case, so the
        // first tab stays put.
        switch (currentType) {
            case Specialty:
                selectType(IntroductionType.Status);
                break;
            case Favor:
                selectType(IntroductionType.Specialty);
                break;
            case Hate:
                selectType(IntroductionType.Favor);
                break;
            case Wish:
                selectType(IntroductionType.Hate);
                break;
            case Character:
                selectType(IntroductionType.Wish);
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hides the spinner once the source is ready; selectType showed it just before calling
        // start.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Switches to child 2 with the playback error hint and no retry button, so the user can
        // only pick another tab.
        loadingView.setVisibility(View.GONE);
        errorView.setErrorHint(R.string.video_play_error);
        errorView.setErrorButtonVisible(false);
        tabSwitcher.setDisplayedChild(2);
        // Returning true marks the error as handled, so the player does not go on to call
        // onCompletion for this failure.
        return true;
    }

    /**
     * Last source handed to the VideoView by selectType, or null if no video has been loaded yet.
     */
    private Uri videoUri;
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to the start for looping; if pause or seek throws, the player is reset,
        // reattached to the view's surface and given the same URI again.
        try {
            videoView.pause();
            videoView.seekTo(0);
        } catch (Exception e) {
            e.printStackTrace();
            mp.setDisplay(null);
            mp.reset();
            mp.setDisplay(videoView.getHolder());
            if (videoUri != null) {
                videoView.setVideoURI(videoUri);
            }
        }
        // Removing before posting keeps at most one restart pending, so repeated completions
        // cannot stack several start calls; playback resumes after 500 ms.
        videoView.removeCallbacks(resumePlaybackTask);
        videoView.postDelayed(resumePlaybackTask, 500);
    }

    /**
     * Restarts the video after the pause posted by onCompletion, hiding the play button, which
     * gives continuous looped playback.
     */
    private Runnable resumePlaybackTask = new Runnable() {
        @Override
        public void run() {
            playButton.setVisibility(View.GONE);
            videoView.start();
        }
    };

    @Override
    public void onClick(View v) {
        // Tab clicks go through the same selectType path as swipes, so highlight, icons and
        // playback stay consistent whichever way the user navigates.
        switch (v.getId()) {
            case R.id.btn_play:
                videoView.start();
                break;
            case R.id.layout_tab1:
                selectType(IntroductionType.Status);
                break;
            case R.id.layout_tab2:
                selectType(IntroductionType.Specialty);
                break;
            case R.id.layout_tab3:
                selectType(IntroductionType.Favor);
                break;
            case R.id.layout_tab4:
                selectType(IntroductionType.Hate);
                break;
            case R.id.layout_tab5:
                selectType(IntroductionType.Wish);
                break;
            case R.id.layout_tab6:
                selectType(IntroductionType.Character);
                break;
            case R.id.btn_capture:
                EventReporter.logEvent("EVENT_CLICK_MINE_INTRODUCTION_ADD_VIDEO");
                // Request code 0 is the value onActivityResult checks to recognise the capture
                // result; the two must stay in step.
                startActivityForResult(new VideoCaptureActivity.VideoCaptureIntentBuilder(this).setNextStep(3)
                                               .build(), 0);
                break;
            case R.id.btn_delete:
                confirmDelete(currentType);
                break;
        }
    }

    /**
     * Local files produced by the export; startUploads needs both to be non-null before anything
     * is uploaded.
     */
    private String videoPath;
    private String coverPath;
    /**
     * Remote addresses filled in by the two upload steps and sent together to saveIntroduction.
     */
    private String uploadedVideoUrl;
    private String uploadedCoverUrl;

    private VideoExportTask exportTask;
    /**
     * Progress dialog shown for the whole export, upload and save chain; its dismiss listener sets
     * this field to null, so every dismiss site checks for null first.
     */
    private LoadingDialog waitDialog;

    @Override
    public void onError2(String path) {
        // Export failure ends the chain here: nothing is uploaded and the list is not changed.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        ToastUtils.showResourceText(this, R.string.hint_video_export_error);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onCompletion2(String videoFilePath, String coverFilePath) {
        // Export success is the entry point of the upload chain; both paths are stored so the
        // later steps can read them.
        this.videoPath = videoFilePath;
        this.coverPath = coverFilePath;
        startUploads();
    }

    private void confirmDelete(IntroductionType type) {
        Introduction introduction = findIntroduction(type);
        // The confirm dialog appears only when an introduction of the given type exists; otherwise
        // the click does nothing.
        if (introduction != null) {
            DialogFactory.createConfirm(getResources().getString(R.string.self_introduction_delete_confirm),
                                      new BaseDialog.OnDialogClickListener() {
                                          @Override
                                          public void onButtonClick(BaseDialog dialog, int which) {
                                              if (which == DialogInterface.BUTTON_POSITIVE) {
                                                  UserRequests.deleteIntroduction(type, new Callback<DataResponse>() {
                                                      @Override
                                                      public void onSuccess(DataResponse dataResponse) {
                                                          // Removes the deleted entry from the local list,
                                                          // then redraws whichever tab is current when the
                                                          // response arrives, which turns its icon to the
                                                          // "none" variant and shows the empty state.
                                                          if (introduction != null && introductions != null) {
                                                              introductions.remove(introduction);
                                                          }
                                                          selectType(currentType);
                                                      }

                                                      // A failed delete leaves the list and the view
                                                      // unchanged and shows no message.
                                                      @Override
                                                      public void onError(int errorCode, String errorMessage) {
                                                      }
                                                  });
                                              }
                                          }
                                      }).show(getSupportFragmentManager(), "deleteDialog");
        }
    }

    private void startUploads() {
        // Both export outputs must be present before the first upload starts.
        if (videoPath != null && coverPath != null) {
            uploadVideo();
        }
    }

    /**
     * First upload step; on transfer success it stores the remote address and continues with
     * uploadCover, and on cancel or failure it closes the wait dialog and shows a toast.
     */
    private void uploadVideo() {
        // 判断是否有网络
        if (!NetworkUtil.isNetworkAvailable(IntroductionOfUserActivity.this)) {
            ToastUtils.showResourceText(IntroductionOfUserActivity.this, R.string.hint_network_no_connection);
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            return;
        }
        // A blank videoPath skips the upload entirely, and the wait dialog is not dismissed in
        // that branch.
        if (!StringUtil.isBlank(videoPath)) {
            File sourceFile = new File(videoPath);
            // A missing or zero-length file stops the chain before any network transfer starts.
            if (sourceFile == null || !sourceFile.exists() || sourceFile.length() == 0) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                ToastUtils.showText(IntroductionOfUserActivity.this, "视频文件错误");
                return;
            }
            // A fresh uploader per transfer, so getUrl in the listener reads the address of this
            // upload only.
            final CloudUploader uploader = new CloudUploader();
            uploader.uploadImage(sourceFile, new UiProgressListener() {
                @Override
                public void HandleProgressChanged(ProgressEvent progressEvent) {
                    // Only the completed, canceled and failed event types are acted on; other
                    // progress events fall through without effect.
                    if (ProgressEventType.TRANSFER_COMPLETED_EVENT == progressEvent.getEventType()) {
                        uploadedVideoUrl = uploader.getUrl();
                        uploadCover();
                    } else if (ProgressEventType.TRANSFER_CANCELED_EVENT == progressEvent.getEventType() ||
                            ProgressEventType.TRANSFER_FAILED_EVENT == progressEvent.getEventType()) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        ToastUtils.showText(IntroductionOfUserActivity.this, "视频文件上传失败");
                    }
                }

                @Override
                public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

                }
            });
        }
    }

    /**
     * Second upload step, run only after the video upload completes; it repeats the network and
     * file checks for coverPath and on success moves on to saveIntroduction.
     */
    private void uploadCover() {
        // 判断是否有网络
        if (!NetworkUtil.isNetworkAvailable(IntroductionOfUserActivity.this)) {
            ToastUtils.showResourceText(IntroductionOfUserActivity.this, R.string.hint_network_no_connection);
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            return;
        }
        if (!StringUtil.isBlank(coverPath)) {
            File sourceFile = new File(coverPath);
            if (sourceFile == null || !sourceFile.exists() || sourceFile.length() == 0) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                ToastUtils.showText(IntroductionOfUserActivity.this, "视频文件错误");
                return;
            }
            final CloudUploader uploader = new CloudUploader();
            uploader.uploadVideo(sourceFile, new UiProgressListener() {
                @Override
                public void HandleProgressChanged(ProgressEvent progressEvent) {
                    if (ProgressEventType.TRANSFER_COMPLETED_EVENT == progressEvent.getEventType()) {
                        // The cover address is read from this step's own uploader, and both remote
                        // addresses now exist for the save request.
                        uploadedCoverUrl = uploader.getUrl();
                        saveIntroduction();
                    } else if (ProgressEventType.TRANSFER_CANCELED_EVENT == progressEvent.getEventType() ||
                            ProgressEventType.TRANSFER_FAILED_EVENT == progressEvent.getEventType()) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        ToastUtils.showText(IntroductionOfUserActivity.this, "视频文件上传失败");
                    }
                }

                @Override
                public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

                }
            });
        }
    }

    /**
     * Final step of the chain: registers the uploaded video and cover with the server for the
     * current tab.
     */
    private void saveIntroduction() {
        // 判断是否有网络
        if (!NetworkUtil.isNetworkAvailable(IntroductionOfUserActivity.this)) {
            ToastUtils.showResourceText(IntroductionOfUserActivity.this, R.string.hint_network_no_connection);
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            return;
        }
        // Looked up before the request so the callback can replace exactly this entry in the local
        // list.
        final Introduction introduction = findIntroduction(currentType);
        // Passes the existing introduction's id, or null when this type has none yet, together
        // with currentType and both uploaded addresses.
        UserRequests.saveIntroduction(introduction == null ? null : introduction.id, currentType, uploadedVideoUrl,
                uploadedCoverUrl, new Callback<IntroductionSaveDataResponse>() {
                    @Override
                    public void onSuccess(IntroductionSaveDataResponse dataResponse) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        // The local list is patched only when the response carries an item; the
                        // old entry for the type is removed first so the list keeps one entry per
                        // type.
                        if (dataResponse != null && dataResponse.item != null) {
                            if (introduction != null) {
                                introductions.remove(introduction);
                            }
                            // Creates the list when the activity was opened without one, so the
                            // first saved introduction can be stored.
                            if (introductions == null) {
                                introductions = new ArrayList<>();
                            }
                            introductions.add(dataResponse.item);
                        }
                        // Redraws all tabs and plays the newly saved video even when the response
                        // had no item.
                        selectType(currentType);
                    }

                    // Closes the wait dialog and shows the server's error message; the uploaded
                    // files are left as they are.
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        ToastUtils.showText(IntroductionOfUserActivity.this, errorMessage);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture launched with request code 0 and carrying result data starts
        // the upload flow.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String videoProjectDir = data.getStringExtra("video_project_dir");
            if (videoProjectDir != null) {
                File videoProjectDirFile = new File(videoProjectDir);
                // A project folder that no longer exists is ignored silently, before any dialog is
                // shown.
                if (videoProjectDirFile == null || !videoProjectDirFile.exists()) {
                    return;
                }
                // The wait dialog is shown before the export starts and stays up until one of the
                // chain's end points dismisses it.
                waitDialog = LoadingDialog.newInstance(getResources().getString(R.string.self_introduction_uploading));
                waitDialog.show(getSupportFragmentManager(), "WaitDialog");
                // Clearing the field on dismiss lets the later steps tell whether a dialog is
                // still showing.
                waitDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(BaseDialog dialog) {
                        waitDialog = null;
                    }
                });
                // The export task reports back to this activity through onCompletion2 or onError2,
                // which continue or end the chain.
                exportTask = new VideoExportTask(IntroductionOfUserActivity.this, videoProjectDir);
                exportTask.setTaskListener(IntroductionOfUserActivity.this);
                exportTask.export();
            }
        }
    }

    /**
     * Builds the launching Intent with the same extra keys onCreate reads; a type should be set,
     * since the tab logic switches on currentType.
     */
    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, IntroductionOfUserActivity.class);
        }

        /**
         * The id decides whose introductions are listed and whether the owner controls are
         * visible.
         */
        public IntentBuilder withUserId(Long userId) {
            intent.putExtra("userId", userId);
            return this;
        }

        public IntentBuilder withType(IntroductionType type) {
            intent.putExtra("currentType", type);
            return this;
        }

        /**
         * Takes an ArrayList so the list can be put into the Intent as a Serializable extra, which
         * onCreate casts back to a List.
         */
        public IntentBuilder withIntroductions(ArrayList<Introduction> introductions) {
            intent.putExtra("introductionList", introductions);
            return this;
        }

        /**
         * Returns the same Intent instance on each call, so later builder calls would change an
         * Intent already built.
         */
        public Intent build() {
            return this.intent;
        }
    }
}
