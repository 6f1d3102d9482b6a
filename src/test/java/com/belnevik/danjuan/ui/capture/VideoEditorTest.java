/*
 * Records about 4 s of video with next step 1, for a private conversation with target "42", and
 * follows the confirm button into the editor. In the editor, the chosen filter never becomes
 * selected, and picking the first music row hides the volume bar. Publishing must open the chat
 * screen and leave "silence":true in project.json. VideoExportTask is then run directly on the
 * same project path, and exportEvents collects the listener's calls in order. The export must
 * start with a progress event, end with "done", and produce a non-empty movie and a thumbnail 540
 * pixels wide.
 */
package com.belnevik.danjuan.ui.capture;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.capture.task.VideoExportTask;
import com.belnevik.danjuan.ui.chat.ChatConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

/**
 * A recorded video is edited (filter and music are refused by the Qupai licence, mute is
 * kept), sent on to the chat screen (next step 1) and exported to a movie and its thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belnevik.danjuan.ui.capture.qp")
public class VideoEditorTest {

    /**
     * Filled from the export listener in call order; the assertions read its first and last
     * entries.
     */
    private final List<String> exportEvents = new ArrayList<>();

    /**
     * Moves the main looper forward by millis, running the delayed posts that the recorder and the
     * editor depend on.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * open the list's panel and idle first.
     */
    private static TextView row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name);
    }

    @Test
    public void editsMutesPublishesAndExports() throws Exception {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("editor-user", "剪辑");
        // Next step 1 sends the finished video on to the editor, and the editor then sends it on
        // to the chat screen. That is why a conversation type and a target id are set here.
        Intent captureIntent = new VideoCaptureActivity.VideoCaptureIntentBuilder(RuntimeEnvironment.getApplication())
                .setNextStep(1).setConversationType(Conversation.ConversationType.PRIVATE.getValue()).setTargetId("42").build();
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, captureIntent).setup().get();
        capture.findViewById(R.id.btn_capture).performClick();
        // Four seconds of looper time are recorded, enough for btn_video_ok to accept the part.
        idle(4000);
        capture.findViewById(R.id.btn_video_ok).performClick();
        Intent editorIntent = shadowOf(capture).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        String projectPath = editorIntent.getStringExtra("projectPath");

        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, editorIntent).setup().get();
        // Gives the editor half a second of looper time to load the project before its panels are
        // used.
        idle(500);

        // the licence refuses filters: the chosen one never becomes active
        editor.findViewById(R.id.btn_filter).performClick();
        idle(100);
        RecyclerView filters = editor.findViewById(R.id.list_filter);
        assertEquals(4, filters.getAdapter().getItemCount());
        row(filters, 2).performClick();
        // The filter panel is reopened so its rows are redrawn with the state the editor actually
        // kept.
        editor.findViewById(R.id.btn_filter).performClick();
        idle(100);
        // Row 0 is still the selected filter and row 2 is not, although row 2 was tapped.
        assertTrue(row(filters, 0).isSelected());
        assertFalse(row(filters, 2).isSelected());

        editor.findViewById(R.id.btn_music).performClick();
        idle(100);
        RecyclerView music = editor.findViewById(R.id.list_music);
        assertEquals(4, music.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.volume_bar).getVisibility());
        ((View) row(music, 0).getParent()).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.volume_bar).getVisibility());

        editor.findViewById(R.id.btn_publish).performClick();
        Intent chat = shadowOf(editor).getNextStartedActivity();
        assertEquals(ChatConversationActivity.class.getName(), chat.getComponent().getClassName());
        // Read after publishing, so the file holds the settings the editor saved.
        String project = new String(Files.readAllBytes(new File(projectPath, "project.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(project, project.contains("\"silence\":true"));

        // Exports from the same project path, with the editor as its context.
        VideoExportTask export = new VideoExportTask(editor, projectPath);
        export.setTaskListener(new VideoExportTask.ExportListener() {
            @Override
            public void onProgress(int precent) {
                exportEvents.add("progress " + precent);
            }

            @Override
            public void onError2(String message) {
                exportEvents.add("error " + message);
            }

            @Override
            public void onCompletion2(String thumbFile, String videoFile) {
                exportEvents.add("done");
            }
        });
        export.export();
        // Polled because the export finishes asynchronously.
        waitFor(export::isCompleted);
        assertEquals("done", exportEvents.get(exportEvents.size() - 1));
        assertTrue(exportEvents.get(0).startsWith("progress"));
        assertTrue(new File(export.getVideoFile()).length() > 0);
        // A decoded width of 540 shows that the thumbnail file is a readable image of that size.
        assertEquals(540, BitmapFactory.decodeFile(export.getThumbFile()).getWidth());
    }
}
