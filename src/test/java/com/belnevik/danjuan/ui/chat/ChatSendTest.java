package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One user sends a text with an emoticon from the panel and a picked image from the chat
 * screen (the panel's cells are sized, the input keeps its width); the other, signed in next
 * on the same install, finds both in the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    @Test
    public void textAndImageReachTheFriend() throws Exception {
        AppTestSupport.server();
        long a = ChatUsers.register("send-a", "小安");
        long b = ChatUsers.register("send-b", "小白");
        ChatConversationActivity chat = ChatUsers.openChat(a).get();
        waitFor(() -> "小安".equals(((TextView) chat.findViewById(R.id.tv_activity_title)).getText().toString()));
        ((EditText) chat.findViewById(R.id.edt_message)).setText("在吗");
        chat.findViewById(R.id.btn_emoticon).performClick();
        waitFor(() -> chat.findViewById(R.id.grid_emoticon) != null);
        GridView emoticons = chat.findViewById(R.id.grid_emoticon);
        waitFor(() -> emoticons.getChildCount() > 0 && emoticons.getChildAt(0).getWidth() > 0
                && emoticons.getChildAt(0).getHeight() > 0);
        emoticons.getChildAt(0).performClick();
        // The bar's buttons leave the input a usable width on a 320dp screen.
        assertTrue(chat.findViewById(R.id.edt_message).getWidth() >= DensityUtil.dpToPx(chat, 120));
        chat.findViewById(R.id.btn_send).performClick();
        ChatUsers.sendImage(chat, "photo.png");
        ListView sent = chat.findViewById(R.id.lv_messages);
        waitFor(() -> sent.getAdapter().getCount() == 2);
        assertNotNull(sent.getAdapter().getView(1, null, sent).findViewById(R.id.img_send_fail));

        ChatUsers.switchTo("send-a", a);
        ListView received = ChatUsers.openChat(b).get().findViewById(R.id.lv_messages);
        waitFor(() -> received.getAdapter().getCount() == 2);
        assertEquals("[Emoji_微笑]在吗", ((TextView) received.getAdapter().getView(0, null, received)
                .findViewById(R.id.tv_content)).getText().toString());
        assertNotNull(received.getAdapter().getView(1, null, received).findViewById(R.id.img_content));
    }
}
