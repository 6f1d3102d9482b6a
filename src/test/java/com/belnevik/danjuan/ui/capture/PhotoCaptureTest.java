/*
 * Drives the photo capture screen with Robolectric's shadow camera. The test registers one back
 * camera and installs a test media store, then opens the screen with a limit of two photos. It
 * takes photos past that limit, opens the preview, reports one deletion back as an activity result
 * and confirms. The kept path must be the only one in the returned photo_list.
 */
package com.belnevik.danjuan.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;
import com.belnevik.danjuan.ui.image.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * Photos taken with the in-app camera (Robolectric's shadow camera) land in the media
 * store; the caller gets the ones left after the preview deleted some.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureTest {

    @Test
    public void takesPhotosUpToTheLimitAndReturnsTheKeptOnes() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("photo-user", "拍照");
        // Installed before the activity is built, so the captured photos are written where the
        // test can read them back.
        TestMediaStore.install();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // With a single camera at index 0, the switch button must be GONE.
        ShadowCamera.addCameraInfo(0, back);

        Intent intent = new PhotoCaptureActivity.PhotoCaptureIntentBuilder(RuntimeEnvironment.getApplication()).setMaxNumber(2).build();
        PhotoCaptureActivity activity = Robolectric.buildActivity(PhotoCaptureActivity.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // The fake SurfaceView creates no real surface, so the test itself calls surfaceCreated on
        // each callback the activity registered. This lets the preview start before the shutter is
        // used.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // one camera only: no switch button
        assertEquals(View.GONE, activity.findViewById(R.id.btn_switch_camera).getVisibility());
        // The confirm button is INVISIBLE, not GONE, before any photo has been taken.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_ok).getVisibility());

        View shutter = activity.findViewById(R.id.btn_capture);
        // No idle between the clicks: each capture completes synchronously on the shadow camera.
        shutter.performClick();
        shutter.performClick();
        TextView badge = activity.findViewById(R.id.tv_thumb_badge);
        assertEquals("2", badge.getText().toString());
        shutter.performClick();
        // Idling lets the limit toast post before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多可拍2张", ShadowToast.getTextOfLatestToast());
        // The badge stays at 2 because the third shot was refused.
        assertEquals("2", badge.getText().toString());

        activity.findViewById(R.id.img_thumb).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>(preview.getStringArrayListExtra("image_list"));
        assertEquals(2, photos.size());
        // Position 1 is the index of the last of the two photos, so the preview opens on the
        // newest one.
        assertEquals(1, preview.getIntExtra("position", -1));
        assertTrue(preview.getBooleanExtra("can_delete", false));
        for (String photo : photos) {
            // The path is the assertion message; a zero length means the photo was never written.
            assertTrue(photo, new File(photo).length() > 0);
        }

        Intent deleted = new Intent();
        ArrayList<String> deletedList = new ArrayList<>();
        deletedList.add(photos.get(0));
        deleted.putStringArrayListExtra("deletedList", deletedList);
        // Delivered as onActivityResult with the first photo in deletedList, so the badge drops
        // from 2 to 1.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, deleted);
        assertEquals("1", badge.getText().toString());

        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> result = shadowOf(activity).getResultIntent().getStringArrayListExtra("photo_list");
        assertEquals(1, result.size());
        // Only the second photo remains after the deletion.
        assertEquals(photos.get(1), result.get(0));
    }
}
