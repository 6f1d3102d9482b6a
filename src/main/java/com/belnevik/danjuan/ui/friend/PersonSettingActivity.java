/*
 * A settings page for one other user. It reads the user id, avatar and note name from the
 * launching intent, which IntentBuilder fills. It then shows the note name from UserRelationCache,
 * hides friend-only controls when the two users are not friends, and loads the story-block and
 * blacklist switches from the server. Switch toggles and button clicks go to UserRelationCache or
 * StoryManager as async calls whose callbacks toast the outcome. A "user_note_name_changed"
 * listener is registered on create and unregistered on destroy, and it keeps the note-name
 * subtitle current.
 */
package com.belnevik.danjuan.ui.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.story.StoryUserBlockApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.story.SettingUserDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.enumtype.ReportType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.NoteFriendNameDialog;
import com.belnevik.danjuan.ui.inform.InformActivity;
import com.belnevik.danjuan.ui.widget.SettingCell;
import com.belnevik.danjuan.util.DebugLog;
import com.belnevik.danjuan.util.ToastUtils;

/**
 * 更多设置
 *
 */

public class PersonSettingActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener, SettingCell.OnSettingCheckedListener {
    /**
     * Extra keys shared by onCreate and IntentBuilder, so both sides must use these same
     * constants.
     */
    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_USER_AVATAR = "userAvatar";
    private static final String EXTRA_USER_NOTE_NAME = "userNoteName";

    /**
     * Read with getLongExtra and a default of 0, so it holds 0 rather than null when the extra is
     * missing.
     */
    private Long userId;
    private String userAvatar;
    private String userNoteName;

    // Views
    private SettingCell noteNameCell;
    private SettingCell blacklistCell;
    private SettingCell hideMyStoryCell;
    private SettingCell hideHisStoryCell;
    private Button deleteFriendButton;

    // DATA
    private EventListener noteNameListener;

    /**
     * The view setup must run before updateFriendOnlyViews and fetchPersonSetting, because both
     * touch the cells that initViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        userId = intent.getLongExtra(EXTRA_USER_ID, 0);
        userAvatar = intent.getStringExtra(EXTRA_USER_AVATAR);
        userNoteName = intent.getStringExtra(EXTRA_USER_NOTE_NAME);
        setContentView(R.layout.activity_person_setting);
        registerNoteNameListener();
        initViews();
        updateFriendOnlyViews();
        // 初始化信息
        fetchPersonSetting();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the bus from calling back into a destroyed
        // activity whose cells are gone.
        unregisterNoteNameListener();
        super.onDestroy();
    }

    private void registerNoteNameListener() {
        noteNameListener = new EventListener() {
            @Override
            public void onEvent(String eventName, String requestId, Bundle data) {
                // Only note-name events that carry a bundle are handled; the bundle says which
                // user changed, whether it succeeded and the new name.
                if ("user_note_name_changed".equals(eventName) && data != null) {
                    final Long changedUserId = data.getLong("userId", 0);
                    // The boxed ids compare by value, so an event for user 42 is ignored while
                    // this page shows user 7.
                    if (!changedUserId.equals(userId)) {
                        return;
                    }
                    final boolean success = data.getBoolean("success", false);
                    if (success) {
                        final String noteName = data.getString("noteName", null);
                        // A successful event without a noteName leaves the current subtitle
                        // unchanged.
                        if (noteName != null) {
                            noteNameCell.setSubtitle(noteName);
                            userNoteName = noteName;
                        }
                    }
                }
            }
        };
        EventBus.register(noteNameListener, "user_note_name_changed");
    }

    private void unregisterNoteNameListener() {
        EventBus.unregister(noteNameListener);
    }

    private void fetchPersonSetting() {
        // The request is asynchronous, so the switches stay unchecked until it returns; on failure
        // the error is only logged and they stay that way.
        StoryManager.fetchUserStorySetting(userId, new Callback<SettingUserDataResponse>() {
            @Override
            public void onSuccess(SettingUserDataResponse response) {
                applySettings(response);
            }

            @Override
            public void onError(int code, String message) {
                DebugLog.info("PersonSettingActivity", "fetchPersonSetting failure");
            }
        });
    }

    private void applySettings(SettingUserDataResponse settings) {
        // A null flag from the server counts as unchecked. Every call passes false as the second
        // argument, as the failure reverts in setBlockHe and setBlockMe also do.
        blacklistCell.setChecked(settings.isBlack == null ? false : settings.isBlack, false);
        hideMyStoryCell.setChecked(settings.hideMe == null ? false : settings.hideMe, false);
        hideHisStoryCell.setChecked(settings.hideHe == null ? false : settings.hideHe, false);
    }

    private void initViews() {
        // 初始化标题及返回按钮
        setTitle("更多设置");
        showBackButton();

        noteNameCell = findViewById(R.id.sc_note_name);
        noteNameCell.setOnClickListener(this);
        // The subtitle is blanked first, so it stays empty when the cache has no relation for this
        // user.
        noteNameCell.setSubtitle("");
        if (userId != null) {
            UserRelation userRelation = UserRelationCache.getRelation(userId);
            if (userRelation != null) {
                noteNameCell.setSubtitle(userRelation.getNoteName());
            }
        }
        findViewById(R.id.sc_report_person).setOnClickListener(this);
        blacklistCell = findViewById(R.id.sc_pull_in_blacklist);
        blacklistCell.setOnCheckedChangeListener(this);
        hideMyStoryCell = findViewById(R.id.sc_can_not_see_my_story);
        hideMyStoryCell.setOnCheckedChangeListener(this);
        hideHisStoryCell = findViewById(R.id.sc_do_not_see_his_story);
        hideHisStoryCell.setOnCheckedChangeListener(this);
        deleteFriendButton = findViewById(R.id.btn_delete_friend);
        deleteFriendButton.setOnClickListener(this);
    }

    private void updateFriendOnlyViews() {
        // The status of the signed-in account toward userId decides what shows. Any status other
        // than friend hides the note name, blacklist and delete controls, while both story
        // switches stay visible.
        final UserRelationStatusType type = UserRelationCache.getRelationStatusOf(AccountFacade.getUid(), userId);
        if (type != UserRelationStatusType.FRIEND_STATUS) {
            noteNameCell.setVisibility(View.GONE);
            blacklistCell.setVisibility(View.GONE);
            deleteFriendButton.setVisibility(View.GONE);
        }
    }

    private void showNoteNameDialog() {
        // The dialog is prefilled with userNoteName, which starts from the intent extras and
        // follows later note-name changes through the note-name listener.
        final NoteFriendNameDialog dialog = NoteFriendNameDialog.newInstance(userAvatar, userNoteName);
        dialog.show(getSupportFragmentManager(), "DlgNoteFriendName");
        dialog.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onButtonClick(BaseDialog source, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    // Valid input is saved through UserRelationCache, and the subtitle then
                    // changes only through the note-name listener. Invalid input shows the error
                    // text from UserRequests instead.
                    if(UserRequests.isValidRemark(dialog.getInput().toString())){
                        UserRelationCache.setNoteName(AccountFacade.getUid(), userId, dialog.getInput().toString());
                    }else{
                        String noteError = UserRequests.getRemarkError(dialog.getInput().toString());
                        ToastUtils.showText(PersonSettingActivity.this, noteError);
                    }
                }
            }
        });
    }

    private void openReportPage() {
        startActivity(new InformActivity.IntentBuilder(this)
                .setReportType(ReportType.USER)
                .setTargetId(userId)
                .build());
    }

    private void setBlacklisted(final boolean blacklisted) {
        if (blacklisted) {
            // Blacklisting hides the delete button with INVISIBLE, which keeps its layout space. A
            // false result shows the failure toast, and an error shows the server message.
            UserRelationCache.pullIntoBlacklistAndSync(userId, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if(data){
                        deleteFriendButton.setVisibility(View.INVISIBLE);
                    }else{
                        blacklistCell.setChecked(!blacklisted, false);
                    }
                    ToastUtils.showText(PersonSettingActivity.this, data?"操作成功!":"操作失败!");
                }

                @Override
                public void onError(int code, String message) {
                    blacklistCell.setChecked(!blacklisted, false);
                    ToastUtils.showText(PersonSettingActivity.this, message);
                }
            });

        } else {
            // Removing the user from the blacklist shows the delete button again, but only when
            // the result is true.
            UserRelationCache.removeFromBlacklistAndSync(userId, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if(data){
                        deleteFriendButton.setVisibility(View.VISIBLE);
                    }else{
                        blacklistCell.setChecked(!blacklisted, false);
                    }
                    ToastUtils.showText(PersonSettingActivity.this, data?"操作成功!":"操作失败!");
                }

                @Override
                public void onError(int code, String message) {
                    blacklistCell.setChecked(!blacklisted, false);
                    ToastUtils.showText(PersonSettingActivity.this, message);
                }
            });
        }
    }

    private void setBlockHe(final boolean blockHe) {
        // The "can't see my story" cell sends BLOCK_HE, with ADD when checked and DELETE when
        // unchecked. On error it reverts that same cell. For example, checking it and getting an
        // error sets it back to unchecked.
        StoryManager.setUserStoryBlock(
                userId,
                StoryUserBlockApiRequest.BlockType.BLOCK_HE,
                blockHe ? StoryUserBlockApiRequest.OpsType.OPS_ADD : StoryUserBlockApiRequest.OpsType.OPS_DELETE,
                new Callback<DataResponse>() {
                    @Override
                    public void onSuccess(DataResponse data) {
                        ToastUtils.showText(PersonSettingActivity.this, "操作成功!");
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideMyStoryCell.setChecked(!blockHe, false);
                        ToastUtils.showText(PersonSettingActivity.this, "操作失败!");
                    }
                });
    }

    private void setBlockMe(final boolean blockMe) {
        // The "don't see his story" cell sends BLOCK_ME. An error restores hideHisStoryCell to the
        // opposite of the requested state.
        StoryManager.setUserStoryBlock(
                userId,
                StoryUserBlockApiRequest.BlockType.BLOCK_ME,
                blockMe ? StoryUserBlockApiRequest.OpsType.OPS_ADD : StoryUserBlockApiRequest.OpsType.OPS_DELETE,
                new Callback<DataResponse>() {
                    @Override
                    public void onSuccess(DataResponse data) {
                        ToastUtils.showText(PersonSettingActivity.this, "操作成功!");
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideHisStoryCell.setChecked(!blockMe, false);
                        ToastUtils.showText(PersonSettingActivity.this, "操作失败!");
                    }
                });
    }

    private void showDeleteFriendDialog() {
        DialogFactory.createConfirm(getResources().getString(R.string.friend_delete_confirm),
                new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            // The delete runs only on the positive button. On success the page
                            // opens MainActivity and finishes; on error it stays open and shows
                            // the message.
                            UserRelationCache.deleteFriendAndConversation(userId, new Callback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    if (!data) {
                                        ToastUtils.showText(PersonSettingActivity.this, "操作失败!");
                                        return;
                                    }
                                    ToastUtils.showResourceText(PersonSettingActivity.this, R.string.friend_delete_success);
                                    final Intent intent = new Intent(PersonSettingActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onError(int code, String message) {
                                    ToastUtils.showText(PersonSettingActivity.this, message);
                                }
                            });
                        }
                    }
                }).show(getSupportFragmentManager(), "deleteFriendDialog");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc_note_name:
                showNoteNameDialog();
                break;
            case R.id.sc_report_person:
                openReportPage();
                break;
            case R.id.btn_delete_friend:
                showDeleteFriendDialog();
                break;

        }
    }

    @Override
    public void onSettingChecked(SettingCell view, boolean checked) {
        // The cell ids and block types cross over: sc_can_not_see_my_story goes to setBlockHe, and
        // sc_do_not_see_his_story goes to setBlockMe.
        switch (view.getId()) {
            case R.id.sc_pull_in_blacklist:
                setBlacklisted(checked);
                break;
            case R.id.sc_can_not_see_my_story:
                setBlockHe(checked);
                break;
            case R.id.sc_do_not_see_his_story:
                setBlockMe(checked);
                break;

        }
    }

    /**
     * Builds the launch intent for this page. Each setter writes one extra, and build returns the
     * same intent instance every time.
     */
    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, PersonSettingActivity.class);
        }

        public IntentBuilder setUserId(Long userId) {
            intent.putExtra(EXTRA_USER_ID, userId);
            return this;
        }

        public IntentBuilder setUserAvatar(String avatar) {
            intent.putExtra(EXTRA_USER_AVATAR, avatar);
            return this;
        }

        public IntentBuilder setUserNoteName(String noteName) {
            intent.putExtra(EXTRA_USER_NOTE_NAME, noteName);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
