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
import com.belnevik.danjuan.ui.dialog.ActionSheetDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.lbs.SelectAddressActivity;

/**
 * 发故事: text with an optional topic and place, who can see it, anonymous and reply-visible.
 * Publishing hands a StoryPublishTask the story and closes; the task uploads and posts it.
 */
public class WriteStoryActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener {

    private static final int REQUEST_ADDRESS = 1;

    private static final StoryVisibleType[] VISIBLE_TYPES = {StoryVisibleType.EVERYONE,
            StoryVisibleType.SCHOOL_FRIEND, StoryVisibleType.FRIEND, StoryVisibleType.ONLY_SELF};

    private EditText contentEdit;
    private TextView addressText;
    private TextView visibleText;
    private CheckBox anonymousCheck;
    private CheckBox replyVisibleCheck;

    private Topic topic;
    private String videoProjectPath;
    private PoiInfo poi;
    private StoryVisibleType visibleType = StoryVisibleType.EVERYONE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = (Topic) getIntent().getSerializableExtra("topic");
        videoProjectPath = getIntent().getStringExtra("video_project_path");
        setContentView(R.layout.activity_write_story);
        setTitle(R.string.write_story_title);
        showBackButton();

        contentEdit = (EditText) findViewById(R.id.et_content);
        TextView topicText = (TextView) findViewById(R.id.tv_topic_title);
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
        bindOptions();
    }

    private void bindOptions() {
        addressText.setText(poi != null ? poi.name : getString(R.string.hide_address));
        visibleText.setText(visibleType.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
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
                        visibleType = VISIBLE_TYPES[position];
                        bindOptions();
                    }
                }).show(getSupportFragmentManager(), "StoryVisible");
                break;
            case R.id.btn_publish:
                publish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            poi = (PoiInfo) data.getSerializableExtra("selected_poi");
            bindOptions();
        }
    }

    private void publish() {
        StoryPublishTask task = new StoryPublishTask();
        task.type = StoryType.TEXT;
        task.content = contentEdit.getText().toString();
        task.topic = topic;
        User user = AccountFacade.getUser();
        task.schoolId = user != null ? user.schoolId : null;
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
        task.publish();
        setResult(RESULT_OK);
        finish();
    }

    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, WriteStoryActivity.class);
        }

        public IntentBuilder withTopic(Topic topic) {
            intent.putExtra("topic", topic);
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
