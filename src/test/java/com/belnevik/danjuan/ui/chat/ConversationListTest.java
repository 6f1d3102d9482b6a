/*
 * Tests the chats tab of the main screen against a live conversation. Two users register, and the
 * one left signed in sends a text from the chat screen. The conversation row then shows up in the
 * list, which belongs to the main activity built earlier. The row's click, pin and delete controls
 * are then used in turn. Each result is reached through waitFor because list refreshes arrive
 * asynchronously.
 */
package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Signed in, IM is connected (no banner); the chats tab lists the conversation a message
 * started, opens it, pins it and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

    @Test
    public void chatsTabConnectsListsOpensPinsAndDeletes() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        long a = ChatUsers.register("list-a", "小安");
        // The second user stays signed in and is the sender, so the row's counterpart is user a.
        ChatUsers.register("list-b", "小白");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_chat).performClick();
        // A GONE error banner is taken as proof that IM is connected.
        assertEquals(View.GONE, main.findViewById(R.id.btn_network_error).getVisibility());

        // A message to 小安 from the chat screen starts the conversation.
        ChatConversationActivity chat = ChatUsers.openChat(a).get();
        ((EditText) chat.findViewById(R.id.edt_message)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();

        // The list lives in the chats tab's current fragment, which was created before the
        // message, so the row must arrive through a live update.
        ListView list = main.getCurrentFragment().getView().findViewById(R.id.refresh_content_view);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row's name shows the counterpart's uid as text, not a nickname.
        assertEquals(String.valueOf(a), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("你好", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        row.findViewById(R.id.chat_item_layout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatConversationActivity.class.getName(), started.getComponent().getClassName());
        // Opening a row passes the counterpart's uid under the targetId extra.
        assertEquals(String.valueOf(a), started.getStringExtra("targetId"));

        row.findViewById(R.id.tv_top).performClick();
        // The row is fetched again rather than reusing the old view, because pinning can rebuild
        // the list's rows; the label switching to the unpin text shows the pin took effect.
        waitFor(() -> "取消置顶".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_top)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // Deleting the only conversation leaves the list empty.
        waitFor(() -> list.getChildCount() == 0);
    }
}
