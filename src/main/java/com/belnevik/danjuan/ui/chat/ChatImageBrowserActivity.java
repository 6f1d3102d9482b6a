/*
 * Shows one chat image full-screen and, once it has loaded, can run a timed countdown that closes
 * the screen by itself. createIntent packs the image URL and a number of seconds. onCreate reads
 * them back and calls initViews, which starts the image load. The load's success callback calls
 * startCountdown, which starts the handler ticking every 100 ms. Every way out (a tap on the
 * photo, the back key, or the countdown reaching zero) calls returnResult before the activity
 * closes, so the caller always receives RESULT_OK together with the loadCompleted flag.
 */
package com.belnevik.danjuan.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.cloud.ImageUrlHelper;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.widget.RingProgressBar;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ChatImageBrowserActivity extends BaseActivity {
    private View timeLayout;
    private RingProgressBar timeProgressBar;

    private String imageUrl;
    private int timeCount;
    private boolean loadCompleted;

    private long startTime;
    // Counts down the remaining viewing time and closes the browser when it runs out.
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Remaining time is worked out from the wall clock on each tick, so late ticks cause
            // no drift: with timeCount 5 the total is 5000 ms, and after 3200 ms leftTime is 1800,
            // which shows as "2s" because 1.8 rounds up.
            int defaultTime = timeCount * 1000;
            int useTime = (int) (System.currentTimeMillis() - startTime);
            int leftTime = defaultTime - useTime;
            if (leftTime < 0) {
                leftTime = 0;
            }
            timeProgressBar.setProgress(leftTime);
            timeProgressBar.setText(Math.round((float) leftTime / 1000) + "s");
            // Removing pending messages before finishing stops any tick that is already queued
            // from running after the activity has closed.
            if (leftTime == 0) {
                removeMessages(0);
                returnResult();
                finish();
                return;
            }
            sendEmptyMessageDelayed(0, 100);
        }
    };

    public static Intent createIntent(Context context, String imageUrl, int timeCount) {
        Intent intent = new Intent(context, ChatImageBrowserActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("timeCount", timeCount);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("imageUrl");
        // A missing extra defaults to 0, and startCountdown skips the countdown unless timeCount
        // is above 0.
        timeCount = intent.getIntExtra("timeCount", 0);

        setContentView(R.layout.activity_chat_image_browser);
        initViews();
        ImageLoader.clearMemory(this);
    }

    @Override
    public void onBackPressed() {
        progressHandler.removeMessages(0);
        returnResult();
        super.onBackPressed();
    }

    private void initViews() {
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                progressHandler.removeMessages(0);
                returnResult();
                finish();
            }
        });
        final ProgressBar loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.VISIBLE);
        timeLayout = findViewById(R.id.time_layout);
        timeProgressBar = (RingProgressBar) findViewById(R.id.rpb_time);
        timeLayout.setVisibility(View.GONE);
        // The scheme test uses a trimmed, lower-cased copy, while the helpers receive the original
        // imageUrl. The imageUrl extra must be non-null here.
        String lowerUrl = imageUrl.trim().toLowerCase();
        if (!lowerUrl.startsWith("http:") && !lowerUrl.startsWith("https:")) {
            ImageLoader.loadCropped(this,
                    ImageUrlHelper.largeThumbnailUrl(imageUrl), photoView, true, false,
                    new ImageLoader.ImageLoadListener() {
                        @Override
                        public void onImageReady(String uri, boolean fromCache) {
                            loadCompleted = true;
                            loadingBar.setVisibility(View.GONE);
                            startCountdown();
                        }

                        @Override
                        public void onImageFailed(String uri, Exception ex) {
                            // On failure the countdown never starts and loadCompleted stays false,
                            // so the screen remains open until the user taps it or presses back.
                            loadCompleted = false;
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            ImageLoader.loadWithPlaceholder(this, ImageUrlHelper.largeThumbnailUrl(imageUrl), ImageUrlHelper.smallThumbnailUrl(imageUrl), photoView, true, false,
                    new ImageLoader.ImageLoadListener() {
                        @Override
                        public void onImageReady(String uri, boolean fromCache) {
                            loadCompleted = true;
                            loadingBar.setVisibility(View.GONE);
                            startCountdown();
                        }

                        @Override
                        public void onImageFailed(String uri, Exception ex) {
                            loadCompleted = false;
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Only sets the result and does not finish, so each caller calls finish() or
     * super.onBackPressed() afterwards.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("loadCompleted", loadCompleted);
        setResult(RESULT_OK, intent);
    }

    /**
     * The ring's max and starting progress are both in milliseconds, so it begins full and the
     * handler counts it down to 0.
     */
    private void startCountdown() {
        if (timeCount > 0) {
            startTime = System.currentTimeMillis();
            timeProgressBar.setMax(timeCount * 1000);
            timeProgressBar.setProgress(timeCount * 1000);
            timeLayout.setVisibility(View.VISIBLE);
            progressHandler.sendEmptyMessage(0);
        }
    }
}
