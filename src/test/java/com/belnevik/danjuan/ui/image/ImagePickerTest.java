/*
 * Seeds TestMediaStore with six files and opens ImagePickerActivity with videos shown, GIFs
 * hidden, a bottom bar, and a limit of 2. The grid should hold five tiles, with files sorted
 * newest first by date_added. Tracing the dates: v.mp4 at 400 is position 1, a.jpg at 300 is 2,
 * d.png at 250 is 3, b.gif at 200 is dropped as a GIF, c.png at 100 is 4, and tiny.jpg is dropped
 * for its 100-byte size. The test then covers the limit toast, preview, burn toggle, folder popup
 * and the returned selection, and finally checks a default-built picker's position 0 as the camera
 * tile.
 */
package com.belnevik.danjuan.ui.image;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.settings.SettingsFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Picking from the media store (newest first, GIFs and tiny files left out, videos with
 * their length), with the selection limit, the image preview, the burn toggle, the folder list and
 * the camera tile.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /**
     * Idles the main looper for 100 ms so the RecyclerView can lay out and bind.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out.
     */
    private static View tile(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void picksImagesAndVideosFromTheMediaStore() throws Exception {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("picker-user", "选图");
        TestMediaStore store = TestMediaStore.install();
        // The arguments are folder, name, mime type, media type, size in bytes, duration in ms and
        // date added. This video has media type 3 and runs 125600 ms, which shows as 2:06, so
        // 125.6 s is rounded to 126 s.
        store.add("Movies", "v.mp4", "video/mp4", 3, 4096, 125600, 400);
        String a = store.add("Camera", "a.jpg", "image/jpeg", 1, 2048, 0, 300);
        String d = store.add("Screenshots", "d.png", "image/png", 1, 2048, 0, 250);
        store.add("Camera", "b.gif", "image/gif", 1, 2048, 0, 200);
        String c = store.add("Screenshots", "c.png", "image/png", 1, 2048, 0, 100);
        store.add("Camera", "tiny.jpg", "image/jpeg", 1, 100, 0, 50);

        Intent intent = new ImagePickerActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .setShowVideo(true).setShowGif(false).setShowBottomBar(true).setSelectableNum(2).build();
        ImagePickerActivity activity = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_image);
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        TextView duration = tile(grid, 1).findViewById(R.id.tv_video_duration);
        // Position 1 is the video, the newest file.
        assertEquals("2:06", duration.getText().toString());
        // Video tiles carry no check box.
        assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.img_check).getVisibility());

        // Tiles 2 and 3 are a.jpg and d.png, which fills the limit of 2. A third check on tile 4
        // is refused, and its toast only appears after the looper idles.
        tile(grid, 2).findViewById(R.id.img_check).performClick();
        tile(grid, 3).findViewById(R.id.img_check).performClick();
        TextView ok = activity.findViewById(R.id.btn_ok);
        assertEquals("完成(2/2)", ok.getText().toString());
        tile(grid, 4).findViewById(R.id.img_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能选择2张", ShadowToast.getTextOfLatestToast());

        // a tap on an image previews it
        tile(grid, 4).performClick();
        // The preview list begins with c.png's path, the image that was tapped.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(c, preview.getStringArrayListExtra("image_list").get(0));

        // The burn button writes its state straight into SettingsFacade.
        activity.findViewById(R.id.btn_burn).performClick();
        assertTrue(SettingsFacade.isChatMessageBurn());

        // folders: all, Movies, Camera, Screenshots
        activity.findViewById(R.id.tv_activity_title).performClick();
        // The popup is read by reflection from the private field folderPopup. Index 3 selects
        // Screenshots, and the grid count drops to 3 after a 200 ms idle.
        ListPopupWindow folders = ReflectionHelpers.getField(activity, "folderPopup");
        assertEquals(4, folders.getListView().getAdapter().getCount());
        folders.getListView().performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Screenshots", ((TextView) activity.findViewById(R.id.tv_activity_title)).getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());

        // The selection made in the full list survives the folder switch: a.jpg and d.png come
        // back in the order they were checked, even though a.jpg is not in Screenshots. Media type
        // 1 marks an image.
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<MediaInfo> selected = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selected_list");
        assertEquals(2, selected.size());
        assertEquals(a, selected.get(0).path);
        assertEquals(d, selected.get(1).path);
        assertEquals(1, selected.get(0).mediaType);

        // the camera tile
        ImagePickerActivity second = Robolectric.buildActivity(ImagePickerActivity.class,
                new ImagePickerActivity.IntentBuilder(RuntimeEnvironment.getApplication()).build()).setup().get();
        RecyclerView secondGrid = second.findViewById(R.id.rv_image);
        waitFor(() -> secondGrid.getAdapter().getItemCount() == 5);
        // On the default-built picker, position 0 is the camera tile. Clicking it sets
        // selected_camera in the result instead of a file list.
        tile(secondGrid, 0).performClick();
        assertTrue(shadowOf(second).getResultIntent().getBooleanExtra("selected_camera", false));
    }
}
