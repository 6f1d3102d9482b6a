/*
 * Creates unread messages for 小安 through a second account, 小白: a like (LightAddRequest type 1) and
 * a comment on 小安's story, plus a CLASSMATE auth request that names 小安's uid. It then switches
 * back to 小安, fires the chat tab's toolbar message action, and builds MessageCollectActivity from
 * the intent that action started. Each row's count view is checked. Returning from the like list
 * must clear the like count at once.
 */
package com.belnevik.danjuan.ui.message;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.light.LightAddRequest;
import com.belnevik.danjuan.api.request.user.UserAuthToAuthRequest;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.chat.ChatUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A like, a comment and a classmate-auth request for 小安 show as unread counts in
 * the message centre (opened from the chats tab); a row opens its list and is read on return.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCollectTest {

    @Test
    public void messageCentreCountsUnread() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        long a = ChatUsers.register("collect-a", "小安");
        long story = ChatUsers.writeStory("今天的晚霞");
        // The like, comment and auth requests below are made after 小白 registers, and switchTo
        // later returns the session to 小安.
        ChatUsers.register("collect-b", "小白");
        LightAddRequest light = new LightAddRequest();
        light.rid = story;
        light.type = 1;
        ChatUsers.call(light);
        ChatUsers.comment(story, "真好看");
        UserAuthToAuthRequest auth = new UserAuthToAuthRequest();
        auth.type = UserAuthToAuthRequest.AuthType.CLASSMATE;
        auth.realName = "白白";
        // The auth target is passed as 小安's uid in decimal text.
        auth.authValues = String.valueOf(a);
        ChatUsers.call(auth);

        ChatUsers.switchTo("collect-a", a);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_chat).performClick();
        ((Toolbar) main.findViewById(R.id.tb_fragment_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_chat_message, 0);
        // Built from the intent MainActivity started, so it carries whatever extras the menu
        // action set.
        MessageCollectActivity collect = Robolectric.buildActivity(MessageCollectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView likes = count(collect, R.id.message_collect_story_like_layout);
        // The counts load asynchronously. Once the like count is visible, the other rows are read
        // directly.
        waitFor(() -> likes.getVisibility() == View.VISIBLE);
        assertEquals("1", likes.getText().toString());
        assertEquals("1", count(collect, R.id.message_collect_story_comment_layout).getText().toString());
        assertEquals("1", count(collect, R.id.message_collect_system_message_layout).getText().toString());
        // Rows with no unread messages keep their count INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, count(collect, R.id.message_collect_article_like_layout).getVisibility());

        collect.findViewById(R.id.message_collect_story_like_layout).performClick();
        Intent list = shadowOf(collect).getNextStartedActivity();
        assertEquals(StoryMessageListActivity.class.getName(), list.getComponent().getClassName());
        // Story likes open the list with businessType 1; the comment list in StoryMessageListTest
        // uses 2, and its article case uses 3.
        assertEquals(1, list.getIntExtra("businessType", 0));
        // Delivering RESULT_OK back to the message centre marks the likes read, and the count is
        // hidden synchronously, with no wait.
        shadowOf(collect).receiveResult(list, Activity.RESULT_OK, new Intent());
        assertEquals(View.INVISIBLE, likes.getVisibility());
    }

    /**
     * Each row includes the same count view id, so the lookup is scoped to the row first.
     */
    private static TextView count(Activity activity, int row) {
        return activity.findViewById(row).findViewById(R.id.item_message_collect_count_tv);
    }
}
