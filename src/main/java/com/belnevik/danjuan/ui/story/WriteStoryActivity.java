/*
 * Gathers a story's text, media and options and hands them to a StoryPublishTask. The topic,
 * images and video project path arrive as intent extras written by IntentBuilder. The place comes
 * back from SelectAddressActivity and the visibility from an action sheet; bindOptions redraws
 * both labels after each change. With a video, publishing first runs a VideoExportTask behind a
 * loading dialog and publishes only from its completion callback; otherwise publish runs at once.
 * publish sets RESULT_OK and finishes right after starting the task.
 */
package com.belnevik.danjuan.ui.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.story.StoryPublishTask;
import com.belnevik.danjuan.model.entity.PoiInfo;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.model.enumtype.StoryVisibleType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.capture.task.VideoExportTask;
import com.belnevik.danjuan.ui.dialog.ActionSheetDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.lbs.SelectAddressActivity;
import com.belnevik.danjuan.util.ToastUtils;

import java.util.ArrayList;

/**
 * 发故事: text, photos or a recorded video, with an optional topic and place, who can see it,
 * anonymous and reply-visible. A video is exported first; publishing then hands a
 * StoryPublishTask the story and closes; the task uploads and posts it.
 */
public class WriteStoryActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches for the address picker.
     */
    private static final int REQUEST_ADDRESS = 1;

    /**
     * The order defines the action sheet rows, and the selected position indexes back into this
     * array, so the two must stay aligned.
     */
    private static final StoryVisibleType[] VISIBLE_TYPES = {StoryVisibleType.EVERYONE,
            StoryVisibleType.SCHOOL_FRIEND, StoryVisibleType.FRIEND, StoryVisibleType.ONLY_SELF};

    private EditText contentEdit;
    private TextView addressText;
    private TextView visibleText;
    private CheckBox anonymousCheck;
    private CheckBox replyVisibleCheck;

    private Topic topic;
    private String videoProjectPath;
    /**
     * Null or empty means no photos; the images decide the type only when there is no video.
     */
    private ArrayList<String> images;
    /**
     * Null means the place is hidden and no location fields are set on the task.
     */
    private PoiInfo poi;
    private StoryVisibleType visibleType = StoryVisibleType.EVERYONE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = (Topic) getIntent().getSerializableExtra("topic");
        videoProjectPath = getIntent().getStringExtra("video_project_path");
        images = getIntent().getStringArrayListExtra("images");
        setContentView(R.layout.activity_write_story);
        setTitle(R.string.write_story_title);
        showBackButton();

        contentEdit = (EditText) findViewById(R.id.et_content);
        TextView topicText = (TextView) findViewById(R.id.tv_topic_title);
        // The topic row appears only when a topic was passed in, and its title is wrapped in #
        // marks.
        topicText.setVisibility(topic != null ? View.VISIBLE : View.GONE);
        if (topic != null) {
            topicText.setText("#" + topic.title + "#");
        }
        addressText = (TextView) findViewById(R.id.tv_address);
        addressText.setOnClickListener(this);
        visibleText = (TextView) findViewById(R.id.tv_visible);
        visibleText.setOnClickListener(this);
        anonymousCheck = (CheckBox) findViewById(R.id.cb_anonymous);
        replyVisibleCheck = (CheckBox) findViewById(R.id.cb_reply_visible);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        TextView mediaText = (TextView) findViewById(R.id.tv_media);
        // The video wins in the label, matching the type chosen in publish; with neither video nor
        // images, the label keeps its layout text.
        if (videoProjectPath != null) {
            mediaText.setText(R.string.write_story_video);
        } else if (images != null && !images.isEmpty()) {
            mediaText.setText(getString(R.string.write_story_images, images.size()));
        }
        bindOptions();
    }

    private void bindOptions() {
        // A null poi shows the hide_address text, both at first and after the picker returns no
        // place.
        addressText.setText(poi != null ? poi.name : getString(R.string.hide_address));
        visibleText.setText(visibleType.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
                // Passes the current place so the picker can mark it as selected.
                startActivityForResult(new SelectAddressActivity.Builder(this).withSelectedPoi(poi).build(), REQUEST_ADDRESS);
                break;
            case R.id.tv_visible:
                String[] names = new String[VISIBLE_TYPES.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = VISIBLE_TYPES[i].getName();
                }
                DialogFactory.createActionSheet(null, names, new ActionSheetDialog.CaptureSelectListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onItemSelected(int position, String text) {
                        // position comes from names, which follows VISIBLE_TYPES order, so it maps
                        // straight back; for example, position 2 is FRIEND.
                        visibleType = VISIBLE_TYPES[position];
                        bindOptions();
                    }
                }).show(getSupportFragmentManager(), "StoryVisible");
                break;
            case R.id.btn_publish:
                if (videoProjectPath != null) {
                    exportVideoAndPublish();
                } else {
                    // Text and photo stories need no export, so the thumb and video stay null.
                    publish(null, null);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            // A result without selected_poi yields null, which clears a place chosen earlier.
            poi = (PoiInfo) data.getSerializableExtra("selected_poi");
            bindOptions();
        }
    }

    /**
     * The recorded video becomes a thumbnail and a movie file first.
     */
    private void exportVideoAndPublish() {
        // Dismissed in both callbacks; on an export error the screen stays open with its input
        // intact.
        final LoadingDialog dialog = DialogFactory.createLoadingDialog(getString(R.string.hint_video_exporting));
        dialog.show(getSupportFragmentManager(), "export");
        VideoExportTask exportTask = new VideoExportTask(this, videoProjectPath);
        exportTask.setTaskListener(new VideoExportTask.ExportListener() {
            @Override
            public void onProgress(int precent) {
            }

            @Override
            public void onError2(String message) {
                dialog.dismiss();
                ToastUtils.showResourceText(WriteStoryActivity.this, R.string.hint_video_export_error);
            }

            @Override
            public void onCompletion2(String thumbFile, String videoFile) {
                dialog.dismiss();
                publish(thumbFile, videoFile);
            }
        });
        exportTask.export();
    }

    private void publish(String videoThumb, String video) {
        StoryPublishTask task = new StoryPublishTask();
        // A video wins over images, and images win over text. With a video and three images the
        // type is VIDEO, yet the images are still set on the task.
        task.type = video != null ? StoryType.VIDEO : images != null && !images.isEmpty() ? StoryType.IMAGE : StoryType.TEXT;
        task.images = images;
        task.video = video;
        task.videoThumb = videoThumb;
        task.content = contentEdit.getText().toString();
        task.topic = topic;
        User user = AccountFacade.getUser();
        // schoolId stays null when AccountFacade has no user.
        task.schoolId = user != null ? user.schoolId : null;
        // Location fields are copied only for a chosen place; otherwise they keep the task's
        // defaults.
        if (poi != null) {
            task.poi = poi.name;
            task.address = poi.address;
            task.cityName = poi.city;
            task.latitude = poi.latitude;
            task.longitude = poi.longitude;
        }
        task.authorityType = visibleType;
        task.anonymous = anonymousCheck.isChecked();
        task.beCommentShow = replyVisibleCheck.isChecked();
        // The task is started before finish, and the activity keeps no reference to it; the caller
        // gets RESULT_OK right away.
        task.publish();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Its extra keys are the ones onCreate reads, so a key renamed on only one side is silently
     * lost.
     */
    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, WriteStoryActivity.class);
        }

        public IntentBuilder withTopic(Topic topic) {
            intent.putExtra("topic", topic);
            return this;
        }

        public IntentBuilder withImages(ArrayList<String> imagePaths) {
            intent.putStringArrayListExtra("images", imagePaths);
            return this;
        }

        public IntentBuilder withVideoProjectPath(String projectPath) {
            intent.putExtra("video_project_path", projectPath);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
