/*
 * Launches StartActivity in Robolectric with native graphics and walks the screens in a loop. Each
 * step waits until the screen is laid out, saves it as a numbered PNG, runs any VideoView to
 * completion, and builds the activity that screen starts next. The walk ends when a screen starts
 * nothing before waitFor's time limit. The step number in each file name keeps the screens in
 * order.
 */
package com.belnevik.danjuan;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.belnevik.danjuan.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Run by RunApp (not part of the test suite): the host's part only — it launches the launcher
 * screen, follows each screen the app opens by itself and draws every screen to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWalk {

    /**
     * A relative path, resolved against the working directory of the run.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void walk() throws Exception {
        AppTestSupport.server();
        SCREENS.mkdirs();
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int step = 1; activity != null; step++) {
            final Activity current = activity;
            // The decor view's width stays 0 until layout, and createBitmap rejects a zero width.
            waitFor(() -> current.getWindow().getDecorView().getWidth() > 0);
            save(current, step);
            // Done before looking for the next screen, so a screen that moves on once its video
            // ends gets the chance to start it.
            playVideosToTheEnd(current.getWindow().getDecorView());
            Intent next = nextStarted(current);
            // Only an explicit intent can be followed, since its component gives the class. The
            // intent is passed on so the new screen sees its extras.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** The screen the activity opens by itself within ten seconds (app time), or null. */
    private static Intent nextStarted(Activity activity) {
        try {
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } catch (AssertionError noNextScreen) {
            // A timeout here is read as the end of the walk, not as a failure.
            return null;
        }
        // peek only checks; get takes the intent off the queue, so it is not followed twice.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The device's part: Robolectric's video views never play, so each one is run to its end. */
    private static void playVideosToTheEnd(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            if (video.getOnPreparedListener() != null) {
                // The shadow holds whatever listener the screen set; null stands for the
                // MediaPlayer the listener would normally receive.
                video.getOnPreparedListener().onPrepared(null);
            }
            if (video.getOnCompletionListener() != null) {
                video.getOnCompletionListener().onCompletion(null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playVideosToTheEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(Activity activity, int step) throws IOException {
        // Runs pending layout and posted work, so the picture shows the screen's current state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }
}
