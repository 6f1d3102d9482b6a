/*
 * Checks the chats tab's search, which matches conversations by the text of their messages. The
 * main screen exists before the message is sent, and the search screen is then built from the
 * intent its menu item starts. The search is triggered with the keyboard search action. A content
 * switcher tells apart the no-data page, at index 2, from the results, at index 0. Searching first
 * for a word that is absent and then for one that is present shows the switch in both directions.
 */
package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.widget.MultiViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chats tab's search finds conversations by the text of their messages and opens the
 * one tapped; a word no message holds shows the no-data page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchChatTest {

    @Test
    public void searchFindsConversationByMessageText() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        long a = ChatUsers.register("search-a", "小安");
        ChatUsers.register("search-b", "小白");
        // Built before the message is sent, so the tab's data must reflect the new conversation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatConversationActivity chat = ChatUsers.openChat(a).get();
        ((EditText) chat.findViewById(R.id.edt_message)).setText("周末去爬山吗");
        chat.findViewById(R.id.btn_send).performClick();

        main.findViewById(R.id.tab_chat).performClick();
        Toolbar toolbar = main.findViewById(R.id.tb_fragment_toolbar);
        // Fires the toolbar menu item directly, and the search screen it starts is read from
        // main's shadow.
        toolbar.getMenu().performIdentifierAction(R.id.menu_chat_search, 0);
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        SearchChatConversationActivity search = Robolectric.buildActivity(SearchChatConversationActivity.class,
                searchIntent).setup().get();
        EditText input = search.findViewById(R.id.edt_search_input);
        MultiViewSwitcher switcher = search.findViewById(R.id.content_switcher);

        input.setText("滑雪");
        // Acts as the keyboard's search key; only this submits the query, since setText alone does
        // not.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Index 2 is the no-data page, expected because no message contains this word.
        waitFor(() -> switcher.getDisplayedChild() == 2);

        input.setText("爬山");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Back to index 0, the results view, once a message matches.
        waitFor(() -> switcher.getDisplayedChild() == 0);
        ListView results = search.findViewById(R.id.refresh_content_view);
        waitFor(() -> results.getChildCount() == 1);
        // The result row shows the whole message in which the word was found.
        assertEquals("周末去爬山吗", ((TextView) results.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        results.getChildAt(0).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatConversationActivity.class.getName(), started.getComponent().getClassName());
        // The tapped result opens the chat whose target is the conversation's counterpart, user a.
        assertEquals(String.valueOf(a), started.getStringExtra("targetId"));
    }
}
