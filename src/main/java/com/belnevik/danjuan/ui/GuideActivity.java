/*
 * Plays a remote guide video from ApiUrl.StartVideo, then opens LoginActivity and passes on the
 * launching intent's data. While the video plays, a Handler polls every 50 ms. It hides the
 * thumbnail once playback has advanced and counts down on the skip button until five seconds of
 * video have played, then enables skipping. onPause saves the playback position and onResume
 * restores it. Completion, a playback error, the skip button, or the video not playing five
 * seconds after resume all lead to login. onDestroy records that the first video was played.
 */
package com.belnevik.danjuan.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.core.settings.SettingsFacade;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;

/**
 * 引导页
 */
public class GuideActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    private ImageView thumbImage;
    private VideoView videoView;
    private Button skipButton;

    /**
     * Playback position in milliseconds saved by onPause. It stays 0 until a pause happens during
     * playback.
     */
    private int resumePosition;
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (videoView.getCurrentPosition() > 0) {
                thumbImage.setVisibility(View.GONE);
            }
            // Example: at 3200 ms, (5000 - 3200) / 1000 = 1.8 rounds to 2, so the label reads
            // "<skip text> (2)". At 4600 ms, 0.4 rounds to 0 and skipping is enabled, about half a
            // second early.
            int secondLeft = Math.round((5000 - videoView.getCurrentPosition()) / 1000.0f);
            String skipText = getResources().getString(R.string.action_skip);

            if (secondLeft > 0) {
                skipText = String.format("%s (%d)", skipText, secondLeft);
                skipButton.setEnabled(false);
                // The message re-posts itself, so the polling loop ends only through
                // stopCountdown.
                sendEmptyMessageDelayed(0, 50);
            } else {
                skipButton.setEnabled(true);
                stopCountdown();
            }

            skipButton.setText(skipText);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    @Override
    protected void onResume() {
        if (!videoView.isPlaying()) {
            // On the first resume there is no saved position, and onPrepared starts the countdown
            // instead.
            if (resumePosition > 0) {
                videoView.seekTo(resumePosition);
                startCountdown();
            }
            videoView.start();
        }
        // If the video still is not playing 5 seconds after resume, the guide is abandoned for
        // login, unless the guide has already left for it.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null && !videoView.isPlaying() && !isFinishing()) {
                    navigateToLogin();
                }
            }
        }, 5000);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (videoView.isPlaying()) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        stopCountdown();
        // Runs on every destroy, including after an error or an early skip.
        SettingsFacade.setFirstVideoPlayed(true);
        super.onDestroy();
    }

    private void initViews() {
        thumbImage = (ImageView) findViewById(R.id.img_thumb);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnClickListener(this);
        videoView.setVideoURI(Uri.parse(ApiUrl.StartVideo.getAbsoluteUrl()));
        skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);
        // The button stays disabled until the countdown reaches zero or playback fails.
        skipButton.setEnabled(false);
    }

    private void startCountdown() {
        countdownHandler.sendEmptyMessage(0);
    }

    private void stopCountdown() {
        countdownHandler.removeMessages(0);
    }

    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Passes on the launching URI, if any, so LoginActivity receives the same data the guide
        // was started with.
        intent.setData(getIntent().getData());
        startActivity(intent);
        // Finishing makes isFinishing true, so the delayed check in onResume does not navigate a
        // second time.
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopCountdown();
        navigateToLogin();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopCountdown();
        skipButton.setEnabled(true);
        navigateToLogin();
        if (!NetworkUtil.isNetworkAvailable(GuideActivity.this)) {
            ToastUtils.showResourceText(GuideActivity.this, R.string.hint_network_no_connection);
        }
        // Returning true marks the error as handled, so the VideoView does not also call
        // onCompletion and navigate again.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startCountdown();
    }

    @Override
    public void onClick(View view) {
        // Clicks on the video also arrive here, fall to the default case and do nothing.
        switch (view.getId()) {
            case R.id.btn_skip:
                navigateToLogin();
                break;
            default:
                break;
        }
    }
}
