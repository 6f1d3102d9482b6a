/*
 * Drives the about screen under Robolectric against the test server, after a login. It checks the
 * version label, then clicks the two buttons and reads each started intent from the activity's
 * shadow. The video intent is only inspected. The thanks intent is used to build a real
 * WebActivity, so that its loaded URL and title can be checked.
 */
package com.belnevik.danjuan.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The about screen shows the version, plays the intro video and opens the thanks page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutScreen() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("about-reader", "小关");
        // setup() runs the activity through create, start and resume, so the version label is
        // already bound when it is read.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本: 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.btn_video).performClick();
        Intent video = shadowOf(about).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(ApiUrl.StartVideo.getAbsoluteUrl(), video.getStringExtra("video_uri"));

        about.findViewById(R.id.btn_thanks).performClick();
        Intent thanks = shadowOf(about).getNextStartedActivity();
        // Building WebActivity from the captured intent is what makes a page load; a started
        // intent alone runs nothing under Robolectric.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, thanks).setup().get();
        WebView page = (WebView) web.findViewById(R.id.web_view);
        assertEquals(ApiUrl.AboutThanks.getAbsoluteUrl(), shadowOf(page).getLastLoadedUrl());
        assertEquals("致谢", ((TextView) web.findViewById(R.id.tv_activity_title)).getText().toString());
    }
}
