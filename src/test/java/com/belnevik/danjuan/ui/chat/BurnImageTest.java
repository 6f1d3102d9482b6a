/*
 * Two users are registered and burn-after-reading is switched on. The chat opened right after the
 * registrations sends secret.png, and then switchTo signs in as burn-a, who opens the chat with b.
 * The received row shows the burn mark, and tapping it starts the image browser with a 10 s
 * countdown. That browser runs until it finishes on its own. Its result is then fed back to the
 * conversation, the burn mark disappears, and a second tap starts nothing.
 */
package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.settings.SettingsFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * With burn-after-reading on, the friend sees the image once, for ten seconds, and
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
        ChatUsers.sendImage(ChatUsers.openChat(a).get(), "secret.png");

        ChatUsers.switchTo("burn-a", a);
        ChatConversationActivity received = ChatUsers.openChat(b).get();
        ListView list = received.findViewById(R.id.lv_messages);
        // Exactly one row: the received image.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_burn).getVisibility());
        list.getChildAt(0).findViewById(R.id.img_content).performClick();
        Intent browse = shadowOf(received).getNextStartedActivity();
        // The countdown length handed to the browser is 10 seconds.
        assertEquals(10, browse.getIntExtra("timeCount", 0));

        ChatImageBrowserActivity browser = Robolectric.buildActivity(ChatImageBrowserActivity.class,
                browse).setup().get();
        // Waits for the countdown layout, which shows once the browser has started counting.
        waitFor(() -> browser.findViewById(R.id.time_layout).getVisibility() == View.VISIBLE);
        // The countdown runs on the wall clock: ten seconds.
        waitFor(browser::isFinishing);
        Intent result = shadowOf(browser).getResultIntent();
        // The browser reports that the image loaded, which is what marks the message as burnt.
        assertTrue(result.getBooleanExtra("loadCompleted", false));

        // The result comes back under the original browse intent, as onActivityResult would
        // receive it.
        shadowOf(received).receiveResult(browse, Activity.RESULT_OK, result);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.img_burn).getVisibility() == View.GONE);
        list.getChildAt(0).findViewById(R.id.img_content).performClick();
        // After burning, a tap starts no activity at all.
        assertNull(shadowOf(received).getNextStartedActivity());
    }
}
