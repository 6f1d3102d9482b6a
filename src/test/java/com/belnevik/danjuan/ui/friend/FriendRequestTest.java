/*
 * Sends a friend request from Bob's profile as Ann, with a note and a picture that is uploaded
 * before the request goes out. Bob then logs in and sees the friends-tab badge. He opens the
 * new-friends screen through the first list row and finds the request's text, type and picture
 * URL. Accepting the request adds Ann to his cached relations and disables the button. Asking an
 * existing friend again is refused with a toast before any request is sent.
 */
package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.db.entity.FriendRequestMessage;
import com.belnevik.danjuan.model.enumtype.RelationExtType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A friend request with a text and a picture from a profile, then the
 * receiver's badge, the request in "new friends" and its acceptance.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Test
    public void requestWithNoteAndPictureIsAcceptedFromNewFriends() throws Exception {
        AppTestSupport.server();
        long bob = FriendTestSupport.register("fr-bob", "Bob");
        long ann = FriendTestSupport.register("fr-ann", "Ann");

        // Ann, registered last, is logged in; the profile is built directly with Bob's id.
        PersonDetailActivity profile = Robolectric.buildActivity(PersonDetailActivity.class,
                new Intent().putExtra("userId", bob)).setup().get();
        profile.findViewById(R.id.btn_add_friend).performClick();
        Intent verifyIntent = shadowOf(profile).getNextStartedActivity();
        FriendVerifyActivity verify = Robolectric.buildActivity(FriendVerifyActivity.class, verifyIntent).setup().get();
        ((EditText) verify.findViewById(R.id.edt_input)).setText("我是Ann");
        verify.findViewById(R.id.btn_image).performClick();
        Intent picker = shadowOf(verify).getNextStartedActivity();
        // A short file starting with the PNG signature; the test needs only a file to upload.
        File picture = File.createTempFile("note", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(new MediaInfo(1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "note.png", picture.getPath(), 0));
        shadowOf(verify).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_list", picked));
        // Sending uploads the picture, then the request, and the screen finishing marks success.
        verify.findViewById(R.id.btn_send).performClick();
        waitFor(verify::isFinishing);

        // Bob logs in so that he is the one receiving the request.
        loginAs("fr-bob");
        MainActivity main = FriendTestSupport.startApp();
        main.findViewById(R.id.tab_friend).performClick();
        TextView badge = main.findViewById(R.id.tv_badge);
        // The badge counts one pending request.
        waitFor(() -> "1".equals(badge.getText().toString()));
        ExpandableListView list = main.findViewById(R.id.lv_friend);
        // The list lays out asynchronously; its first row opens the new-friends screen.
        waitFor(() -> list.getChildCount() >= 1);
        list.getChildAt(0).performClick();
        NewFriendMessageActivity requests = Robolectric.buildActivity(NewFriendMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = requests.findViewById(R.id.refresh_content_view);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        FriendRequestMessage request = (FriendRequestMessage) rows.getAdapter().getItem(0);
        assertEquals("我是Ann", request.getExtText());
        // The picture made the extra type IMAGE, and the extra message holds the uploaded
        // picture's http URL.
        assertEquals(RelationExtType.IMAGE.getCode(), (int) request.getExtType());
        assertTrue(request.getExtMessage().startsWith("http://"));
        // Opening the requests clears the badge; a null text is read as empty.
        waitFor(() -> "".equals(badge.getText() == null ? "" : badge.getText().toString()));

        View row = rows.getAdapter().getView(0, null, rows);
        // The play button stays hidden for an image attachment.
        assertEquals(View.GONE, row.findViewById(R.id.btn_play).getVisibility());
        row.findViewById(R.id.btn_accept).performClick();
        // Accepting marks the request and syncs relations; Bob's cache then holds exactly one
        // friend, Ann.
        waitFor(() -> request.getAccepted() && UserRelationCache.getAllRelations().size() == 1);
        // A rebuilt row reflects the accepted state, with accept disabled.
        Button accept = rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_accept);
        assertFalse(accept.isEnabled());
        assertEquals("Ann", UserRelationCache.getAllRelations().get(0).getNickname());

        // Asking a friend again is refused before any request is sent.
        FriendVerifyActivity again = Robolectric.buildActivity(FriendVerifyActivity.class,
                new FriendVerifyActivity.IntentBuilder(main).setUserId(ann).build()).setup().get();
        again.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "已是好友关系".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
