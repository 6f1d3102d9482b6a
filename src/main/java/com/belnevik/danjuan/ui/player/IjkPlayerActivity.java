/*
 * Plays a video passed in the launching Intent in an IjkVideoView and lets the user switch between
 * four definition tiers. onCreate reads the title and video from the Intent and splits the video's
 * transcodes into one list per tier. It then sets up an IjkPlayerController as both the media
 * controller and the clarity listener. Every tier choice, whether from the controller or from the
 * optional definition extra, goes through playTranscodes, which sets the source and re-arms
 * reportEnabled. The prepare and buffering-start callbacks send load and play stats requests, both
 * guarded by that flag.
 */
package com.belnevik.danjuan.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.video.VideoLoadStatsRequest;
import com.belnevik.danjuan.api.request.video.VideoPlayStatsRequest;
import com.belnevik.danjuan.model.entity.HuyaVideo;
import com.belnevik.danjuan.model.entity.HuyaVideoTranscode;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.widget.ijkplayer.IjkVideoView;

import java.io.File;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerActivity extends BaseActivity implements IjkPlayerController.ClarityListener{

    private String title;
    private HuyaVideo video;

    /**
     * One list per definition tier, filled once in loadIntentData. A null or empty list hides that
     * tier's button and makes selecting that tier do nothing.
     */
    private List<HuyaVideoTranscode> originalTranscodes;
    private List<HuyaVideoTranscode> highTranscodes;
    private List<HuyaVideoTranscode> middleTranscodes;
    private List<HuyaVideoTranscode> lowTranscodes;

    private FrameLayout rootFrame;
    private IjkVideoView videoView;
    private IjkPlayerController controller;
    /**
     * Re-armed by playTranscodes for each new source and cleared after the first buffering-start
     * report. So load stats are sent only for prepares that happen before buffering starts on that
     * source.
     */
    private boolean reportEnabled = true;
    /**
     * URL of the transcode last chosen by playTranscodes, without the cache: prefix. It is sent as
     * source_url in the load stats request.
     */
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijkplayer);
        // The order matters: setupPlayer uses the lists and title loaded here and the views and
        // controller created by initViews.
        loadIntentData();
        initViews();
        setupPlayer();

    }

    private void loadIntentData() {
        if (getIntent()==null){
            finish();
        }
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        video = (HuyaVideo) intent.getSerializableExtra("huyaVideo");
        originalTranscodes = video.getTranscodes(HuyaVideoTranscode.Definition.Original);
        highTranscodes = video.getTranscodes(HuyaVideoTranscode.Definition.High);
        middleTranscodes = video.getTranscodes(HuyaVideoTranscode.Definition.Middle);
        lowTranscodes = video.getTranscodes(HuyaVideoTranscode.Definition.Low);

        // Makes sure a danjuan/tmp directory exists under external storage. The result of mkdirs
        // is not checked.
        String middlePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File middleFile = new File(middlePath + "/danjuan/tmp");
        middleFile.mkdirs();
    }

    private void initViews() {
        rootFrame = (FrameLayout)findViewById(R.id.activity_ijkplayer_root_fl);
        videoView = (IjkVideoView)findViewById(R.id.activity_ijkplayer_ijkvv);
        controller = new IjkPlayerController(this);
        // The controller's view is added to the root frame, on top of the video view.
        rootFrame.addView(controller.getView());
    }

    private void setupPlayer(){

        controller.setTitle(title);
        controller.setBackListener(new IjkPlayerController.BackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
        controller.setClarityListener(this);

        // The native libraries are loaded before the player is used. The profiling started here is
        // ended in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView.setAspectRatio(1);
        videoView.setMediaController(controller);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Fires on every prepare while the flag is still set, for example after the user
                // switches tier and before buffering starts on the new source.
                if (reportEnabled){
                    VideoLoadStatsRequest request = new VideoLoadStatsRequest();
                    request.vid = String.valueOf(video.vid);
                    request.type = "app";
                    request.channelId = video.channel;
                    request.source_url = videoUrl;
                    request.executeAsync();
                }
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Only buffering start sends a play stats request. Clearing reportEnabled limits
                // this to one request per chosen source. The listener returns false for every
                // event.
                if (what== IMediaPlayer.MEDIA_INFO_BUFFERING_START){
                    if(reportEnabled){
                        VideoPlayStatsRequest request = new VideoPlayStatsRequest();
                        request.vid = String.valueOf(video.vid);
                        request.type = "app";
                        request.channelId=video.channel;
                        request.executeAsync();
                        reportEnabled = false;
                    }
                }
                return false;
            }
        });

        if (originalTranscodes==null || originalTranscodes.size()==0){
            controller.setOriginalVisibility(View.GONE);
        }

        if (highTranscodes==null || highTranscodes.size()==0){
            controller.setHighVisibility(View.GONE);
        }

        if(middleTranscodes==null || middleTranscodes.size()==0){
            controller.setMiddleVisibility(View.GONE);
        }

        if (lowTranscodes==null || lowTranscodes.size()==0){
            controller.setLowVisibility(View.GONE);
        }

        // Chooses the starting tier. A missing or empty extra means Middle, and any definition
        // other than Original, High or Middle takes the Low branch.
        String definition = getIntent().getStringExtra("definition");
        if (TextUtils.isEmpty(definition)){
            onMiddle();
        } else {
            HuyaVideoTranscode.Definition def = HuyaVideoTranscode.Definition.toDefinition(definition);
            switch (def){
                case Original:
                    onOriginal();
                    break;
                case High:
                    onHigh();
                    break;
                case Middle:
                    onMiddle();
                    break;
                default:
                    onLow();
            }
        }

        // A path has been set by one of the tier handlers only if that tier's list was non-empty.
        videoView.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while the activity is resumed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controller.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controller.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops and releases the player when the activity is no longer visible, and ends the
        // native profiling begun in setupPlayer.
        videoView.stopPlayback();
        videoView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
    }


    /**
     * Clarity callbacks from the controller. setupPlayer also calls them directly to choose the
     * first tier.
     */
    @Override
    public void onOriginal() {
        playTranscodes(originalTranscodes);
    }

    @Override
    public void onHigh() {
        playTranscodes(highTranscodes);
    }

    @Override
    public void onMiddle() {
        playTranscodes(middleTranscodes);
    }

    @Override
    public void onLow() {
        playTranscodes(lowTranscodes);
    }

    private void playTranscodes(List<HuyaVideoTranscode> transcodes){
        // A null or empty list leaves the current source, videoUrl and reportEnabled unchanged.
        if (transcodes != null && transcodes.size() > 0) {
            String url;
            // With three entries, Math.random() * 3 falls in [0, 3), and the int cast gives index
            // 0, 1 or 2 with equal chance. A single entry is used directly.
            if (transcodes.size() == 1) {
                url = transcodes.get(0).url;
            } else {
                // several sources: pick one at random
                url = transcodes.get((int) (Math.random() * transcodes.size())).url;
            }
            videoUrl = url;
            reportEnabled = true;
            // The chosen URL is passed to the video view with a cache: prefix.
            videoView.setVideoPath("cache:" + url);
        }
    }

    /**
     * Builds the launch Intent using the same extra keys that loadIntentData and setupPlayer read.
     * withVideo must be called, since loadIntentData reads the video's transcodes. withDefinition
     * is optional and defaults to Middle.
     */
    public final static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, IjkPlayerActivity.class);
        }

        public IntentBuilder withTitle(String title) {
            intent.putExtra("title", title);
            return this;
        }

        public IntentBuilder withVideo(HuyaVideo video){
            intent.putExtra("huyaVideo", video);
            return this;
        }

        public IntentBuilder withDefinition(String definition){
            intent.putExtra("definition", definition);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

}
