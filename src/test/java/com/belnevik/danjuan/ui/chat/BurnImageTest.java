package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.settings.SettingsFacade;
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
 * Jobs 49 and 50: with burn-after-reading on, the friend sees the image once, for ten seconds, and
 * then only its burnt placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class BurnImageTest {

    @Test
    public void burnImageShowsOnceWithCountdown() throws Exception {
        AppTestSupport.server();
        long a = ChatUsers.register("burn-a", "小安");
        long b = ChatUsers.register("burn-b", "小白");
        // The picker's burn toggle stores this setting.
        SettingsFacade.setChatMessageBurn(true);
        ChatConversationActivity chat = open(a);
        chat.findViewById(R.id.btn_image).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "secret.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(new MediaInfo(1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "secret.png", photo.getPath(), 0));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selected_list", picked));

        ChatUsers.switchTo("burn-a", a);
        ChatConversationActivity received = open(b);
        ListView list = received.findViewById(R.id.lv_messages);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_burn).getVisibility());
        list.getChildAt(0).findViewById(R.id.img_content).performClick();
        Intent browse = shadowOf(received).getNextStartedActivity();
        assertEquals(10, browse.getIntExtra("timeCount", 0));

        ChatImageBrowserActivity browser = Robolectric.buildActivity(ChatImageBrowserActivity.class,
                browse).setup().get();
        waitFor(() -> browser.findViewById(R.id.time_layout).getVisibility() == View.VISIBLE);
        // The countdown runs on the wall clock: ten seconds.
        waitFor(browser::isFinishing);
        Intent result = shadowOf(browser).getResultIntent();
        assertTrue(result.getBooleanExtra("loadCompleted", false));

        shadowOf(received).receiveResult(browse, Activity.RESULT_OK, result);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.img_burn).getVisibility() == View.GONE);
        list.getChildAt(0).findViewById(R.id.img_content).performClick();
        assertNull(shadowOf(received).getNextStartedActivity());
    }

    private static ChatConversationActivity open(long target) {
        Intent intent = new ChatConversationActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .withConversationType(1).withTargetId(String.valueOf(target)).build();
        ChatConversationActivity chat = Robolectric.buildActivity(ChatConversationActivity.class, intent).setup().get();
        ChatUsers.waitConnected();
        return chat;
    }
}
