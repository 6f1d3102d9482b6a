/*
 * Records, edits and sends a chat video, then checks that the receiver can play it. It also checks
 * that a video send with nobody signed in reports an error. Robolectric does not launch started
 * activities, so the first test takes each intent the screen before started and builds the next
 * screen from it: chat, then capture, then editor, then back to the chat. The send itself runs
 * asynchronously, so the test waits for the sent state before it switches users. The second test
 * calls ImManager directly after only init, so no user is signed in.
 */
package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.im.ChatHandler;
import com.belnevik.danjuan.core.im.ImManager;
import com.belnevik.danjuan.core.im.MessageCallback;
import com.belnevik.danjuan.core.im.VideoMessage;
import com.belnevik.danjuan.ui.capture.VideoCaptureActivity;
import com.belnevik.danjuan.ui.capture.VideoEditorActivity;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A video recorded and edited from the chat screen comes back to it, is exported, uploaded
 * and sent; the friend plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belnevik.danjuan.ui.capture.qp")
public class ChatVideoTest {

    @Test
    public void recordedVideoReachesTheFriend() {
        // The server runs for this test alone, so every user below is new to it.
        AppTestSupport.server();
        long a = ChatUsers.register("video-a", "小安");
        // The last user registered stays signed in, so user b is the sender and the chat opened
        // below has a as its target.
        long b = ChatUsers.register("video-b", "小白");
        ActivityController<ChatConversationActivity> chat = ChatUsers.openChat(a);
        // The video button only starts the capture screen, so the next started intent is read from
        // the chat's shadow and built by hand.
        chat.get().findViewById(R.id.btn_video).performClick();
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class,
                shadowOf(chat.get()).getNextStartedActivity()).setup().get();
        capture.findViewById(R.id.btn_capture).performClick();
        // Moves the main looper's clock forward four seconds, so timed capture callbacks run
        // before the recording is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        capture.findViewById(R.id.btn_video_ok).performClick();
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
        // Half a second of looper time lets the editor's posted setup work finish before publish
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        editor.findViewById(R.id.btn_publish).performClick();
        // The editor's intent brings the chat below it back to the top.
        chat.newIntent(shadowOf(editor).getNextStartedActivity());
        ListView sent = chat.get().findViewById(R.id.lv_messages);
        // The wait covers the export, the upload and the send. Done only when the single adapter
        // item has reached SENT, not merely when it appears.
        waitFor(() -> sent.getAdapter().getCount() == 1
                && ((Message) sent.getAdapter().getItem(0)).getSentStatus() == Message.SentStatus.SENT);

        // The uid returned by register is what switchTo waits to see, so the wait ends only once a
        // is signed in.
        ChatUsers.switchTo("video-a", a);
        ChatConversationActivity received = ChatUsers.openChat(b).get();
        ListView list = received.findViewById(R.id.lv_messages);
        // Child count means a row has been laid out, so the cast and the click below have a row to
        // use.
        waitFor(() -> list.getChildCount() == 1);
        VideoMessage video = (VideoMessage) ((Message) list.getAdapter().getItem(0)).getContent();
        list.getChildAt(0).findViewById(R.id.btn_video_play).performClick();
        Intent play = shadowOf(received).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player must get the received message's own video URL as a string extra, not a local
        // path.
        assertEquals(video.getVideoUrl().toString(), play.getStringExtra("video_uri"));
    }

    @Test
    public void unstoredVideoReportsTheError() {
        // With nobody signed in to the message service, the video's local copy is refused.
        ImManager.init(RuntimeEnvironment.getApplication());
        List<Integer> errors = new ArrayList<>();
        // The conversation is PRIVATE with target "77", and the callback only collects error
        // codes. The other arguments are passed as the call requires.
        ImManager.sendVideoMessage(Conversation.ConversationType.PRIVATE, "77", 1, 1, new File("intro"),
                new ChatHandler() {
                    @Override
                    public void sendText(String path) {
                    }
                }, false, new MessageCallback() {
                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onProgress(Message message, int value) {
                    }

                    @Override
                    public void onError(Message message, int errorCode, String errorMsg) {
                        errors.add(errorCode);
                    }
                });
        // No wait precedes this check, so it passes only if onError fired exactly once before
        // sendVideoMessage returned.
        assertEquals(1, errors.size());
    }
}
