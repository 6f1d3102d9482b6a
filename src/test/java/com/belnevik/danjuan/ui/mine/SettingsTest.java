/*
 * Drives the settings screen as a logged-in user would reach it: the mine tab's menu opens it, and
 * the test then builds it from the captured intent. It flips the nearby switch and checks the new
 * value twice, first in the cached setting in AccountFacade and then in a fresh server read. It
 * then checks that the PIN switch and each entry cell start their screens. Logging out must end
 * the session and clear the task. The steps share the one settings activity and its controller, so
 * their order matters.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.UserSettingDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.UserSetting;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.early_sign.EarlySignActivity;
import com.belnevik.danjuan.ui.feedback.FeedbackActivity;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.ui.topic.JoinTopicActivity;
import com.belnevik.danjuan.ui.topic.MineTopicActivity;
import com.belnevik.danjuan.ui.widget.SettingCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * From the mine tab's menu, the settings screen saves a privacy switch on the
 * server, leads to the screens behind it, and logs out back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks a cell and returns the class of the activity it started. getNextStartedActivity takes
     * the intent off Robolectric's queue, so each call sees only its own click. A cell that starts
     * nothing makes this throw on the null intent.
     */
    private static String next(MineSettingActivity settings, int cellId) {
        settings.findViewById(cellId).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchesEntriesAndLogout() {
        // The test server must be up before registerAndLogin, which talks to it.
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        AppTestSupport.registerAndLogin("setting-user", "小设");
        // setup() runs create, start and resume, so the tab and menu are live when clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_mine_setting);
        // Robolectric only records started activities, so the settings screen is built by hand
        // from this intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The controller is kept so the screen can be paused and resumed after the PIN is set.
        ActivityController<MineSettingActivity> controller = Robolectric.buildActivity(MineSettingActivity.class, intent).setup();
        MineSettingActivity settings = controller.get();

        SettingCell nearby = (SettingCell) settings.findViewById(R.id.sc_find_me_by_nearby);
        // The starting value is read rather than assumed, so the test holds whichever default the
        // account has.
        boolean was = nearby.isChecked();
        nearby.findViewById(R.id.chk_setting_checkbox).performClick();
        AtomicReference<UserSetting> saved = new AtomicReference<>();
        // The cached setting flips first. The server copy is then fetched on its own so the check
        // below does not rest on the cache.
        waitFor(() -> AccountFacade.getSetting() != null && Boolean.valueOf(!was).equals(AccountFacade.getSetting().enableFindMeByNearby));
        // onError does nothing, so a failed load leaves saved null and the wait below is never
        // met.
        UserRequests.loadMySetting(new Callback<UserSettingDataResponse>() {
            @Override
            public void onSuccess(UserSettingDataResponse data) {
                saved.set(data.userSetting);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor(() -> saved.get() != null);
        assertEquals(!was, saved.get().enableFindMeByNearby);

        // The PIN switch opens the set-PIN screen; the change entry shows once a PIN exists.
        SettingCell pin = (SettingCell) settings.findViewById(R.id.sc_password_protect);
        // The checkbox inside the cell is clicked, not the cell itself.
        pin.findViewById(R.id.chk_setting_checkbox).performClick();
        assertEquals(PasswordProtectedSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The PIN is set directly instead of through the set-PIN screen. The pause and resume then
        // lead the check below to expect the change entry to reappear on resume.
        AccountFacade.setAuthPasswordText("321");
        controller.pause().resume();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.sc_password_modify).getVisibility());

        assertEquals(MineProfileActivity.class.getName(), next(settings, R.id.sc_profile));
        assertEquals(EarlySignActivity.class.getName(), next(settings, R.id.sc_early_sign));
        assertEquals(MineTopicActivity.class.getName(), next(settings, R.id.sc_mine_topic));
        assertEquals(JoinTopicActivity.class.getName(), next(settings, R.id.sc_join_topic));
        assertEquals(BlackListActivity.class.getName(), next(settings, R.id.sc_blacklist));
        assertEquals(WhoCanNotSeeListActivity.class.getName(), next(settings, R.id.sc_who_can_not_see));
        assertEquals(DoNotSeeListActivity.class.getName(), next(settings, R.id.sc_do_not_see));
        assertEquals(FeedbackActivity.class.getName(), next(settings, R.id.sc_feedback));
        assertEquals(AboutActivity.class.getName(), next(settings, R.id.sc_about));

        // Logout must start the login screen, set the clear-task flag and leave AccountFacade
        // logged out.
        settings.findViewById(R.id.btn_logout).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested as a bit in the mask, because other flags may also be set.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AccountFacade.isLoggedIn());
    }
}
