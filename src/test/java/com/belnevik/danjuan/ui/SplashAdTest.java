/*
 * Requests the splash ad list and waits for both the cached ad entry and its image file on
 * external storage. Only then does it start StartActivity, which must show the image and a visible
 * skip button. A tap on the image starts an activity whose data is the ad's link.
 */
package com.belnevik.danjuan.ui;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.core.business.splash.SplashAdManager;
import com.belnevik.danjuan.model.entity.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The ad list is cached with its image; the next start shows the cached ad, and a tap
 * opens its link on the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void cachedAdIsShownAndItsTapOpensTheLink() {
        AppTestSupport.server();
        MyApplication.init(RuntimeEnvironment.getApplication());
        // The request returns at once. The cached entry and the image download complete later, so
        // each is awaited in turn.
        SplashAdManager.requestAdList();
        waitFor(() -> SplashAdManager.getCachedSplashAd() != null);
        AdInfo.SplashAdInfoLite ad = SplashAdManager.getCachedSplashAd();
        // The image path is danjuan/ad/splash/ plus the ad's imgName, under external storage.
        File image = new File(Environment.getExternalStorageDirectory(), "danjuan/ad/splash/" + ad.imgName);
        waitFor(image::exists);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView adView = (ImageView) start.findViewById(R.id.splash_iv_advertisement);
        // The image is loaded asynchronously, so the test waits for a drawable before checking the
        // skip button.
        waitFor(() -> adView.getDrawable() != null);
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_skip).getVisibility());

        adView.performClick();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        // The link travels as the started intent's data string.
        assertEquals(ad.linkUrl, next.getDataString());
    }
}
