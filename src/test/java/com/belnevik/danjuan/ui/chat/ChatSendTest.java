package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Job 49: one user sends a text and a picked image from the chat screen; the other, signed in
 * next on the same install, finds both in the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    @Test
    public void textAndImageReachTheFriend() throws Exception {
        AppTestSupport.server();
        long a = ChatUsers.register("send-a", "小安");
        long b = ChatUsers.register("send-b", "小白");
        ChatConversationActivity chat = open(a);
        ((EditText) chat.findViewById(R.id.edt_message)).setText("在吗");
        chat.findViewById(R.id.btn_send).performClick();

        chat.findViewById(R.id.btn_image).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(new MediaInfo(1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "photo.png", photo.getPath(), 0));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_list", picked));
        ListView sent = chat.findViewById(R.id.lv_messages);
        waitFor(() -> sent.getAdapter().getCount() == 2);
        assertNotNull(sent.getAdapter().getView(1, null, sent).findViewById(R.id.img_send_fail));

        ChatUsers.switchTo("send-a", a);
        ListView received = open(b).findViewById(R.id.lv_messages);
        waitFor(() -> received.getAdapter().getCount() == 2);
        assertEquals("在吗", ((TextView) received.getAdapter().getView(0, null, received)
                .findViewById(R.id.tv_content)).getText().toString());
        assertNotNull(received.getAdapter().getView(1, null, received).findViewById(R.id.img_content));
    }

    private static ChatConversationActivity open(long target) {
        Intent intent = new ChatConversationActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .withConversationType(1).withTargetId(String.valueOf(target)).build();
        ChatConversationActivity chat = Robolectric.buildActivity(ChatConversationActivity.class, intent).setup().get();
        ChatUsers.waitConnected();
        return chat;
    }
}
