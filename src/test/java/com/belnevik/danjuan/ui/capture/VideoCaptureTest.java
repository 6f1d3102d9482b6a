package com.belnevik.danjuan.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * Recording parts of 3 to 10 s with the recorder stand-in; the caller (next step 2, 3 or
 * 4) gets the project directory the editor and the exporter read. The Qupai native libraries
 * do not exist on this host: in the instrumented package Robolectric makes System.loadLibrary a no-op.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belnevik.danjuan.ui.capture.qp")
public class VideoCaptureTest {

    private static void record(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void recordsPartsWithinTheDurationLimitsAndReturnsTheProject() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("video-user", "录像");
        Intent intent = new VideoCaptureActivity.VideoCaptureIntentBuilder(RuntimeEnvironment.getApplication())
                .setNextStep(3).setCameraId(0).disableCameraSwitch().build();
        VideoCaptureActivity activity = Robolectric.buildActivity(VideoCaptureActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        View capture = activity.findViewById(R.id.btn_capture);
        View ok = activity.findViewById(R.id.btn_video_ok);
        View delete = activity.findViewById(R.id.btn_video_delete);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_switch_camera).getVisibility());

        capture.performClick();
        record(2000);
        assertEquals(View.GONE, ok.getVisibility());
        capture.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());

        capture.performClick();
        record(1500);
        capture.performClick();
        // 3.5 s: long enough
        assertEquals(View.VISIBLE, ok.getVisibility());

        // the first tap on delete selects the last part, the second deletes it
        delete.performClick();
        assertTrue(delete.isActivated());
        delete.performClick();
        assertEquals(View.GONE, ok.getVisibility());

        // recording stops by itself at 10 s
        capture.performClick();
        record(9000);
        assertFalse(capture.isEnabled());
        assertEquals(View.VISIBLE, ok.getVisibility());

        ok.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File dir = new File(shadowOf(activity).getResultIntent().getStringExtra("video_project_dir"));
        assertTrue(new File(dir, "project.json").isFile());
        assertTrue(new File(dir, "0.mov").isFile());
        assertTrue(new File(dir, "1.mov").isFile());
        assertFalse(new File(dir, "2.mov").exists());
    }
}
