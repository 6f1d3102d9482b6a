package com.belnevik.danjuan.ui;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/**
 * A fresh start shows the splash, then the intro video once, then the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshStartShowsTheIntroThenLogin() {
        AppTestSupport.server();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity startShadow = shadowOf(start);
        waitFor(() -> startShadow.peekNextStartedActivity() != null);
        Intent guideIntent = startShadow.getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        // The video view plays the intro (from the server); when it ends, the guide gives way to
        // the login screen.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) guide.findViewById(R.id.video_view));
        assertEquals(ApiUrl.StartVideo.getAbsoluteUrl(), video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(null);
        video.getOnCompletionListener().onCompletion(null);
        waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The ended video no longer plays; the guide's 5 s check opens no second login screen.
        ((VideoView) guide.findViewById(R.id.video_view)).stopPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void backDuringTheStartOpensNothing() throws Exception {
        AppTestSupport.server();
        StartActivity start;
        // The start's worker reads settings, and each such read takes the lock on the context
        // class: while the test holds it, the worker waits, so Back comes before the worker is done.
        synchronized (Class.forName("android.app.ContextImpl")) {
            start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Back finishes the splash (on the Android versions where Back finishes a task's root).
            start.finish();
        }
        // The worker asks for the ad list, whose answer is cached, after handing the splash to
        // the main thread.
        waitFor(() -> start.getSharedPreferences("SplashAd", Context.MODE_PRIVATE).getString("ad", null) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
