/*
 * Shows the account's settings and writes each change back. On create it wires seven switch cells
 * to onSettingChecked and eleven views to onClick. It shows the UserSetting already held by
 * AccountFacade at once, then loads the server copy, stores it in AccountFacade and shows it
 * again. Each switch except the PIN one sends a one-field update; the PIN switch opens the PIN
 * screen or clears the stored PIN, and onResume recomputes it from AccountFacade on every return.
 * The other rows start screens or the feedback launcher, or log out.
 */
package com.belnevik.danjuan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserSettingUpdateRequest;
import com.belnevik.danjuan.api.response.user.UserSettingDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.UserSetting;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.early_sign.EarlySignActivity;
import com.belnevik.danjuan.ui.feedback.FeedbackLauncher;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.ui.topic.JoinTopicActivity;
import com.belnevik.danjuan.ui.topic.MineTopicActivity;
import com.belnevik.danjuan.ui.widget.SettingCell;
import com.belnevik.danjuan.util.ToastUtils;

/**
 * 设置: the privacy and notification switches of UserSetting, the app-lock PIN, the entries to
 * the profile, early sign, my topics, blacklist, story visibility lists, feedback and about, and
 * logout.
 */
public class MineSettingActivity extends BaseAppbarTitleCenterActivity
        implements View.OnClickListener, SettingCell.OnSettingCheckedListener {

    /**
     * The PIN switch; its checked state comes from whether AccountFacade holds a non-empty PIN
     * text, not from UserSetting.
     */
    private SettingCell passwordCell;
    /**
     * Row that opens the PIN change screen; it is clicked rather than switched, and onResume keeps
     * it visible only while a PIN is stored.
     */
    private SettingCell modifyPasswordCell;
    private SettingCell notifyCell;
    private SettingCell soundCell;
    private SettingCell shakeCell;
    private SettingCell findByNicknameCell;
    private SettingCell findByNearbyCell;
    private SettingCell videoRequiredCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        setTitle(R.string.mine_setting);
        showBackButton();

        passwordCell = (SettingCell) findViewById(R.id.sc_password_protect);
        modifyPasswordCell = (SettingCell) findViewById(R.id.sc_password_modify);
        notifyCell = (SettingCell) findViewById(R.id.sc_notify);
        soundCell = (SettingCell) findViewById(R.id.sc_sound_notify);
        shakeCell = (SettingCell) findViewById(R.id.sc_shake_notify);
        findByNicknameCell = (SettingCell) findViewById(R.id.sc_find_me_by_nickname);
        findByNearbyCell = (SettingCell) findViewById(R.id.sc_find_me_by_nearby);
        videoRequiredCell = (SettingCell) findViewById(R.id.sc_video_required);
        // modifyPasswordCell is left out here because it is a plain row; the click loop below
        // wires it.
        for (SettingCell cell : new SettingCell[]{passwordCell, notifyCell, soundCell, shakeCell,
                findByNicknameCell, findByNearbyCell, videoRequiredCell}) {
            cell.setOnCheckedChangeListener(this);
        }
        // Each id here needs a case in onClick; an id without a case is clickable but does
        // nothing.
        for (int id : new int[]{R.id.sc_profile, R.id.sc_early_sign, R.id.sc_mine_topic, R.id.sc_join_topic, R.id.sc_password_modify, R.id.sc_blacklist,
                R.id.sc_who_can_not_see, R.id.sc_do_not_see, R.id.sc_feedback, R.id.sc_about,
                R.id.btn_logout}) {
            findViewById(id).setOnClickListener(this);
        }

        // The cached value comes first so the switches are not blank while the request runs; if
        // the request fails, the cached state simply stays.
        showSetting(AccountFacade.getSetting());
        UserRequests.loadMySetting(new Callback<UserSettingDataResponse>() {
            @Override
            public void onSuccess(UserSettingDataResponse response) {
                // A response without userSetting leaves both the cache and the switches as they
                // were.
                if (response != null && response.userSetting != null) {
                    AccountFacade.setSetting(response.userSetting);
                    showSetting(response.userSetting);
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each return from the PIN screen. A saved PIN turns the switch on and
        // reveals the change row. Leaving without saving turns the switch back off, because
        // onSettingChecked left it checked.
        boolean hasPassword = !TextUtils.isEmpty(AccountFacade.getAuthPasswordText());
        passwordCell.setChecked(hasPassword, false);
        modifyPasswordCell.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the switches without sending anything back; a missing value shows as off.
     */
    private void showSetting(UserSetting setting) {
        // Null when nothing is cached yet; the switches then keep their layout defaults.
        if (setting == null) {
            return;
        }
        // Comparing against Boolean.TRUE avoids unboxing a null field, which would throw.
        notifyCell.setChecked(Boolean.TRUE.equals(setting.enableNotify), false);
        soundCell.setChecked(Boolean.TRUE.equals(setting.enableSoundNotify), false);
        shakeCell.setChecked(Boolean.TRUE.equals(setting.enableShakeNotify), false);
        findByNicknameCell.setChecked(Boolean.TRUE.equals(setting.enableFindMeByNickname), false);
        findByNearbyCell.setChecked(Boolean.TRUE.equals(setting.enableFindMeByNearby), false);
        videoRequiredCell.setChecked(Boolean.TRUE.equals(setting.enableVideoRequired), false);
    }

    @Override
    public void onSettingChecked(final SettingCell cell, final boolean checked) {
        // The PIN is kept only locally and never goes into a UserSettingUpdateRequest.
        if (cell == passwordCell) {
            if (checked) {
                // onResume shows whether a PIN was saved.
                startActivity(new Intent(this, PasswordProtectedSettingActivity.class));
            } else {
                // Clearing the text makes getAuthPasswordText empty, so the next onResume also
                // reads the switch as off.
                AccountFacade.setAuthPasswordText(null);
                modifyPasswordCell.setVisibility(View.GONE);
            }
            return;
        }
        // Only the switched value is sent; a failed save puts the switch back.
        UserSettingUpdateRequest request = new UserSettingUpdateRequest();
        // Each of the six server-backed cells sets exactly its own field, which leaves the other
        // five unset.
        if (cell == notifyCell) {
            request.enableNotify = checked;
        } else if (cell == soundCell) {
            request.enableSoundNotify = checked;
        } else if (cell == shakeCell) {
            request.enableShakeNotify = checked;
        } else if (cell == findByNicknameCell) {
            request.enableFindMeByNickname = checked;
        } else if (cell == findByNearbyCell) {
            request.enableFindMeByNearby = checked;
        } else if (cell == videoRequiredCell) {
            request.enableVideoRequired = checked;
        }
        UserRequests.saveUserSetting(request, new Callback<UserSettingDataResponse>() {
            @Override
            public void onSuccess(UserSettingDataResponse response) {
            }

            @Override
            public void onError(int code, String message) {
                // Passing false keeps this revert from reaching onSettingChecked again, which
                // would otherwise send the opposite value as a new update.
                cell.setChecked(!checked, false);
                ToastUtils.showText(MineSettingActivity.this, message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc_profile:
                startActivity(new Intent(this, MineProfileActivity.class));
                break;
            case R.id.sc_password_modify:
                startActivity(new Intent(this, PasswordProtectedModifyActivity.class));
                break;
            case R.id.sc_early_sign:
                startActivity(new Intent(this, EarlySignActivity.class));
                break;
            case R.id.sc_mine_topic:
                startActivity(new Intent(this, MineTopicActivity.class));
                break;
            case R.id.sc_join_topic:
                startActivity(new Intent(this, JoinTopicActivity.class));
                break;
            case R.id.sc_blacklist:
                startActivity(new Intent(this, BlackListActivity.class));
                break;
            case R.id.sc_who_can_not_see:
                startActivity(new Intent(this, WhoCanNotSeeListActivity.class));
                break;
            case R.id.sc_do_not_see:
                startActivity(new Intent(this, DoNotSeeListActivity.class));
                break;
            case R.id.sc_feedback:
                // The account uid is passed as text; String.valueOf turns a null uid into the text
                // null rather than throwing.
                new FeedbackLauncher.FeedbackLauncherBuilder(this)
                        .setUid(String.valueOf(AccountFacade.getUid()))
                        .enableInfo()
                        .build()
                        .launch();
                break;
            case R.id.sc_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_logout:
                // Logout runs first. The two flags then start LoginActivity as the root of a new
                // task, which drops this screen and every activity behind it, so Back cannot
                // return into the signed-out app.
                LoginManager.getInstance().logout();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
