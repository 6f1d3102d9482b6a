/*
 * Plays one video in a full-screen VideoView, configured by the intent extras that Builder sets. A
 * thumbnail covers the view until playback moves past position 0, and a loading layout shows until
 * the player is prepared. After that, a self-reposting handler message refreshes a ring progress
 * bar every 100 ms. When the video ends, the activity either finishes, restarts after a short
 * delay, or shows a play button. Whenever it finishes through back, a tap or completion, the
 * result intent reports whether preparation and playback completed.
 */
package com.belnevik.danjuan.ui.player;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.RingProgressBar;

public class VideoPlayerActivity extends BaseActivity  implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener {
    private View progressLayout;
    private RingProgressBar progressBar;
    private View loadingLayout;
    private ImageView thumbView;
    private VideoView videoView;
    private View playButton;
    /**
     * Playback position in milliseconds, captured in onPause only while the video is playing, and
     * used by onResume to seek back.
     */
    private int savedPosition;
    private String videoUri;
    private int thumbRes;
    private String thumbUri;
    /**
     * Both flags become true once and stay true; returnResult copies them into the result intent.
     */
    private boolean prepareCompleted;
    private boolean playCompleted;
    private boolean finishOnCompletion;
    private boolean loop;

    /**
     * Message 0 drives the progress loop: each message reschedules itself, so exactly one loop
     * runs until removeMessages(0) stops it. The same handler also carries the loop-restart
     * Runnable.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The thumbnail stays up until the player reports a position above 0, so it is hidden
            // only once frames have actually advanced.
            if (thumbView.getVisibility() == View.VISIBLE && videoView.getCurrentPosition() > 0) {
                thumbView.setVisibility(View.GONE);
            }
            updateProgress();
            sendEmptyMessageDelayed(0, 100);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A default of 0 means no resource thumbnail; initViews then falls back to thumb_uri.
        thumbRes = intent.getIntExtra("thumb_res", 0);
        thumbUri = intent.getStringExtra("thumb_uri");
        videoUri = intent.getStringExtra("video_uri");
        finishOnCompletion = intent.getBooleanExtra("finishOnCompletion", false);
        loop = intent.getBooleanExtra("loop", false);
        // finishOnCompletion takes priority, so a video built with both options finishes instead
        // of looping.
        if(finishOnCompletion){
            loop = false;
        }
        setContentView(R.layout.activity_video_player);
        initViews();
    }

    @Override
    protected void onResume() {
        // Resumes from the position saved in onPause. A position of 0 skips the seek and starts
        // from the beginning. Nothing starts while the play button is shown.
        if (!videoView.isPlaying() && playButton.getVisibility() != View.VISIBLE) {
            if (savedPosition > 0) {
                videoView.seekTo(savedPosition);
            }
            videoView.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The update loop and any pending loop restart are stopped first so nothing touches the
        // video view after the activity is torn down.
        stopProgressUpdates();
        uiHandler.removeCallbacksAndMessages(null);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        returnResult();
        super.onBackPressed();
    }

    private void initViews() {
        progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setVisibility(View.GONE);
        progressBar = (RingProgressBar) findViewById(R.id.rpb_progress);
        findViewById(R.id.video_layout).setOnClickListener(this);
        thumbView = (ImageView) findViewById(R.id.img_thumb);
        // A drawable resource takes precedence over a thumbnail URI; with neither, no thumbnail is
        // shown.
        if (thumbRes > 0) {
            thumbView.setVisibility(View.VISIBLE);
            ImageLoader.load(this, thumbRes, thumbView);
        } else if (!StringUtil.isEmpty(thumbUri)) {
            thumbView.setVisibility(View.VISIBLE);
            ImageLoader.loadCropped(this, thumbUri, thumbView, true, false);
        } else {
            thumbView.setVisibility(View.GONE);
        }
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        playButton.setVisibility(View.GONE);
        // A URI containing http: or https: in any letter case is streamed through setVideoURI;
        // anything else is treated as a file path. The video_uri extra must be non-null here.
        if (videoUri.toLowerCase().contains("http:")
                || videoUri.toLowerCase().contains("https:")) {
            videoView.setVideoURI(Uri.parse(videoUri));
        } else {
            videoView.setVideoPath(videoUri);
        }
    }

    /**
     * 返回播放结果
     */
    private void returnResult() {
        // Always reports RESULT_OK; the caller tells the outcomes apart only by the two boolean
        // extras.
        Intent intent = new Intent();
        intent.putExtra("prepareCompleted", prepareCompleted);
        intent.putExtra("playCompleted", playCompleted);
        setResult(RESULT_OK, intent);
    }

    private String formatTime(int millis) {
       // Rounds to the nearest second, halves rounding up: 2499 ms gives "2s" and 2500 ms gives
       // "3s".
       return Math.round(millis/1000f) + "s";
    }

    private void updateProgress() {
        // Progress is in milliseconds to match the max set in onPrepared. The text shows remaining
        // time: duration 10000 at position 3400 leaves 6600, shown as "7s".
        progressBar.setProgress(videoView.getCurrentPosition());
        progressBar.setText(formatTime(videoView.getDuration() - videoView.getCurrentPosition()));
    }

    private void startProgressUpdates() {
        // Removing pending ticks first keeps a single loop running, so repeated starts never speed
        // up the refresh rate.
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessage(0);
    }

    private void stopProgressUpdates() {
        uiHandler.removeMessages(0);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepareCompleted = true;
        loadingLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // The max is set before updates start, so the first progress value is scaled against the
        // real duration.
        progressBar.setMax(videoView.getDuration());
        startProgressUpdates();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playCompleted = true;
        if(finishOnCompletion){
            returnResult();
            finish();
        } else {
            videoView.pause();
            // Rewinds so that a later start, from the loop or the play button, begins at the start
            // of the video.
            videoView.seekTo(0);
            stopProgressUpdates();
            if(loop){
                // Periodic updates were just stopped, so the ring is refreshed once by hand to
                // show the rewound position.
                updateProgress();
                // Restarts after a 500 ms pause. The task is posted to uiHandler, so onDestroy
                // cancels it.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        startProgressUpdates();
                        videoView.start();
                    }
                }, 500);
            } else {
                playButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loadingLayout.setVisibility(View.GONE);
        // The play button offers a retry; the progress loop is stopped because the player has no
        // valid position to show.
        playButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        stopProgressUpdates();
        // The no-connection hint appears only for http(s) sources while the device is offline;
        // every other failure shows the generic error.
        if((videoUri.toLowerCase().contains("http:") || videoUri.toLowerCase().contains("https:"))
                && !NetworkUtil.isNetworkAvailable(this)){
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
        } else {
            ToastUtils.showResourceText(this, R.string.video_play_error);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Playback starts from the current position, which is 0 after a completion because
            // onCompletion rewinds.
            case R.id.btn_play:
                playButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                startProgressUpdates();
                videoView.start();
                break;
            case R.id.video_layout:
                // Tapping the surrounding layout closes the player early, still reporting how far
                // playback got.
                returnResult();
                finish();
                break;
        }
    }

    /**
     * Collects the extras that onCreate reads into one Intent. setVideoUri is required, since
     * initViews reads the URI without checking it. The two option setters can only turn their
     * flags on.
     */
    public static class Builder {
        private Intent intent;

        public Builder(Context cxt) {
            intent = new Intent(cxt, VideoPlayerActivity.class);
        }

        public Builder setVideoUri(String videoUri) {
            intent.putExtra("video_uri", videoUri);
            return this;
        }

        public Builder setThumbRes(@DrawableRes int thumbRes) {
            intent.putExtra("thumb_res", thumbRes);
            return this;
        }

        public Builder setThumbUri(String thumbUri) {
            intent.putExtra("thumb_uri", thumbUri);
            return this;
        }

        public Builder setFinishOnCompletion() {
            intent.putExtra("finishOnCompletion", true);
            return this;
        }

        public Builder setLoop() {
            intent.putExtra("loop", true);
            return this;
        }

        /**
         * Returns the builder's own Intent rather than a copy, so setters called after build still
         * change it.
         */
        public Intent build() {
            return intent;
        }
    }
}
