/*
 * Works as Ann, a friend of Bob, through Bob's profile and its per-person settings. The profile is
 * opened from a deep link, and the settings screen is built from the intent that the profile's
 * menu starts. Both activities stay alive together, so a change made in settings is checked on the
 * profile's views, in UserRelationCache, and on the stub server through FriendTestSupport.call.
 * The steps depend on earlier state: the remark name is set before its dialog is reopened,
 * blacklisting comes before un-blacklisting, and deletion comes last because it finishes the
 * settings screen.
 */
package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.befriend;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.SettingUserDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRelationService;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.dialog.NoteFriendNameDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A friend's profile opened from a link, then its settings: remark name, report,
 * story visibility both ways, blacklist in and out (the profile follows), and deleting the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingTest {

    /**
     * Each setting cell holds an inner checkbox with the shared id chk_setting_checkbox. Clicking
     * that inner view, not the cell itself, is what toggles the setting.
     */
    private static void tap(PersonSettingActivity screen, int cellId) {
        screen.findViewById(cellId).findViewById(R.id.chk_setting_checkbox).performClick();
    }

    @Test
    public void profileFromLinkAndItsPerPersonSettings() {
        AppTestSupport.server();
        long bob = FriendTestSupport.register("ps-bob", "Bob");
        FriendTestSupport.register("ps-ann", "Ann");
        befriend("ps-ann", bob, "ps-bob");
        // Befriending goes through the server. The wait holds until the local cache has the single
        // relation, so screens opened afterwards can read it.
        waitFor(() -> UserRelationCache.getAllRelations().size() == 1);

        // The deep link carries Bob's id in its id query parameter. The name view is then polled
        // until it shows "Bob".
        PersonDetailActivity profile = Robolectric.buildActivity(PersonDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("djapp://dj.app/user/home?id=" + bob))).setup().get();
        TextView name = profile.findViewById(R.id.tv_name);
        waitFor(() -> "Bob".equals(name.getText().toString()));
        // A second profile is built from a plain userId extra. Its send-message button is expected
        // to start the chat screen and finish itself, which leaves the link-opened profile alive
        // for the later checks.
        PersonDetailActivity chat = Robolectric.buildActivity(PersonDetailActivity.class,
                new Intent().putExtra("userId", bob)).setup().get();
        chat.findViewById(R.id.btn_send_message).performClick();
        assertEquals("com.belnevik.danjuan.ui.chat.ChatConversationActivity",
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
        // The settings screen is built from whatever intent the profile's menu item started, so it
        // receives exactly the extras the profile passes.
        shadowOf(profile).clickMenuItem(R.id.menu_person_setting);
        PersonSettingActivity settings = Robolectric.buildActivity(PersonSettingActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();

        // Remark name through the dialog; the profile follows.
        settings.findViewById(R.id.sc_note_name).performClick();
        // The remark dialog is looked up by its fragment tag. The wait is needed because the
        // fragment is only added after queued work runs.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("DlgNoteFriendName") != null);
        NoteFriendNameDialog dialog = (NoteFriendNameDialog) settings.getSupportFragmentManager()
                .findFragmentByTag("DlgNoteFriendName");
        ((EditText) dialog.getView().findViewById(R.id.edt_input)).setText("波波");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        // Once the cache holds the new remark, the link-opened profile's name view must already
        // show it without being reopened.
        waitFor(() -> "波波".equals(UserRelationCache.getNoteName(bob)));
        assertEquals("波波", name.getText().toString());
        // Opened again, the dialog offers the new name.
        settings.findViewById(R.id.sc_note_name).performClick();
        // The tag lookup must return a different NoteFriendNameDialog instance than the first one,
        // so the earlier dialog is not mistaken for the reopened one.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("DlgNoteFriendName") instanceof NoteFriendNameDialog
                && settings.getSupportFragmentManager().findFragmentByTag("DlgNoteFriendName") != dialog);
        NoteFriendNameDialog again = (NoteFriendNameDialog) settings.getSupportFragmentManager()
                .findFragmentByTag("DlgNoteFriendName");
        assertEquals("波波", ((EditText) again.getView().findViewById(R.id.edt_input)).getText().toString());
        // Dismissed without pressing OK, so the stored remark stays "波波".
        again.dismiss();

        // Only the started intent is checked; the report screen itself is never built.
        settings.findViewById(R.id.sc_report_person).performClick();
        assertEquals("com.belnevik.danjuan.ui.inform.InformActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Story visibility both ways, kept by the server.
        tap(settings, R.id.sc_can_not_see_my_story);
        // Both toggles are read back from the server until hideMe and hideHe are both TRUE.
        // Boolean.TRUE.equals treats a null field as not set.
        tap(settings, R.id.sc_do_not_see_his_story);
        waitFor(() -> {
            Object s = call(cb -> StoryManager.fetchUserStorySetting(bob, cb));
            return s instanceof SettingUserDataResponse && Boolean.TRUE.equals(((SettingUserDataResponse) s).hideMe)
                    && Boolean.TRUE.equals(((SettingUserDataResponse) s).hideHe);
        });

        // Blacklist in: the profile offers to take him out again, which makes him a friend again.
        tap(settings, R.id.sc_pull_in_blacklist);
        // While Bob is blacklisted, the profile shows the cancel-blacklist button and the settings
        // screen hides delete-friend as INVISIBLE, not GONE.
        waitFor(() -> profile.findViewById(R.id.btn_cancel_black).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btn_delete_friend).getVisibility());
        // Cancelling the blacklist from the profile is expected to bring back the send-message
        // button and FRIEND_STATUS in the cache.
        profile.findViewById(R.id.btn_cancel_black).performClick();
        waitFor(() -> profile.findViewById(R.id.btn_send_message).getVisibility() == View.VISIBLE);
        assertEquals(UserRelationStatusType.FRIEND_STATUS, UserRelationCache.getRelationStatusOf(AccountFacade.getUid(), bob));
        // The server agrees: a full load of the friend list (as after a login on a new phone) holds him.
        AccountFacade.setApiFriendListUpdateTimestamp(null);
        // The unchecked cast matches what loadFriends hands to its callback. Bob must be the first
        // entry, since he is Ann's only friend.
        assertEquals(Long.valueOf(bob), ((java.util.List<User>) call(cb -> UserRelationService.loadFriends(cb))).get(0).id);

        // Delete: confirmed, then back to the main screen without him.
        settings.findViewById(R.id.btn_delete_friend).performClick();
        // The delete confirmation is a fragment tagged "deleteFriendDialog". Clicking btn_ok
        // inside its view confirms the deletion.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("deleteFriendDialog") != null);
        settings.getSupportFragmentManager().findFragmentByTag("deleteFriendDialog").getView()
                .findViewById(R.id.btn_ok).performClick();
        // After confirmation the settings screen finishes and starts MainActivity.
        waitFor(settings::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The cache entry disappears asynchronously. Once Bob's relation is gone, the whole cache
        // must be empty.
        waitFor(() -> UserRelationCache.getRelation(bob) == null);
        assertTrue(UserRelationCache.getAllRelations().isEmpty());
    }
}
