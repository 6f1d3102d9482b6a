/*
 * Checks that a message received while the app is hidden becomes a notification. It also checks
 * that bringing the app forward clears that notification and shows the message as unread. User b
 * sends to a, and the app is then told its UI is hidden. Signing in as a lets IM deliver the
 * message while hidden. The notification count is read from Robolectric's shadow notification
 * manager.
 */
package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A message that arrives while the app is in the background posts a notification; back in
 * front, the notification goes and the chats tab shows the unread message.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveNotifyTest {

    @Test
    public void backgroundMessageNotifiesAndShowsUnread() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        long a = ChatUsers.register("notify-a", "小安");
        long b = ChatUsers.register("notify-b", "小白");
        Application app = RuntimeEnvironment.getApplication();
        ChatConversationActivity chat = ChatUsers.openChat(a).get();
        ((EditText) chat.findViewById(R.id.edt_message)).setText("晚上好");
        chat.findViewById(R.id.btn_send).performClick();

        // A UI_HIDDEN trim tells the app its UI has gone, which is what puts it in the background
        // for the delivery below.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // 小安 signs in while the app is in the background; IM connects and gets the message.
        ChatUsers.switchTo("notify-a", a);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification is expected for the one message.
        waitFor(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        // The text carries the count of new messages, which is 1 here.
        assertEquals("你有1条新消息", shadowOf(notification).getContentText().toString());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Checked right after setup with no wait, so the notification must be cleared while the
        // main screen starts.
        assertEquals(0, notifications.size());
        main.get().findViewById(R.id.tab_chat).performClick();
        ListView list = main.get().getCurrentFragment().getView().findViewById(R.id.refresh_content_view);
        waitFor(() -> list.getChildCount() == 1);
        // The row for a's conversation names the sender b by uid.
        assertEquals(String.valueOf(b), ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The unread badge counts the one message sent while the app was hidden.
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_unread)).getText().toString());
    }
}
