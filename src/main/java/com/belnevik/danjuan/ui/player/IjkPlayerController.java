/*
 * Drives an overlay of playback controls for a video player. It inflates the controller layout,
 * binds its views, and passes taps, seek-bar drags and screen gestures to a MediaPlayerControl
 * given through setMediaPlayer, which must be set before any control is used. A Handler loop
 * refreshes the seek bar and time labels about once per second while the controls are visible, and
 * hides them after a timeout. The seeking and controlsVisible flags tell that loop, the seek bar
 * listener and the gesture code when to hold off. Root touches pass through onTouch, which applies
 * pending scroll seeks on lift, then to a GestureDetector that turns drags into seeking, volume or
 * brightness and taps into show/hide.
 */
package com.belnevik.danjuan.ui.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.widget.ijkplayer.PlayerOverlay;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class IjkPlayerController implements View.OnTouchListener, PlayerOverlay {
    /**
     * Clarity shown as selected until one of the clarity menu items is clicked.
     */
    private static final Clarity DEFAULT_CLARITY = Clarity.MIDDLE;
    /**
     * Text color of the selected clarity item; updateClarityColors paints the other three white.
     */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#feda63");

    @BindView(R.id.layout_ijkplayer_controller_top_rl)
    public View v_top;
    @BindView(R.id.layout_ijkplayer_controller_back_iv)
    public ImageView iv_back;
    @BindView(R.id.layout_ijkplayer_controller_title_tv)
    public TextView tv_title;
    @BindView(R.id.layout_ijkplayer_controller_clarity_menu_ll)
    public View v_clarity_menu;
    @BindView(R.id.layout_ijkplayer_controller_clarity_menu_original_tv)
    public TextView tv_clarity_menu_original;
    @BindView(R.id.layout_ijkplayer_controller_clarity_menu_high_tv)
    public TextView tv_clarity_menu_high;
    @BindView(R.id.layout_ijkplayer_controller_clarity_menu_middle_tv)
    public TextView tv_clarity_menu_middle;
    @BindView(R.id.layout_ijkplayer_controller_clarity_menu_low_tv)
    public TextView tv_clarity_menu_low;
    @BindView(R.id.layout_ijkplayer_controller_bottom_ll)
    public View v_bottom;
    @BindView(R.id.layout_ijkplayer_controller_seekbar)
    public SeekBar sb_progress;
    @BindView(R.id.layout_ijkplayer_controller_btn_play_iv)
    public ImageView iv_play;
    @BindView(R.id.layout_ijkplayer_controller_clarity_tv)
    public TextView tv_clarity;
    @BindView(R.id.layout_ijkplayer_controller_playtime_tv)
    public TextView tv_playTime;
    @BindView(R.id.layout_ijkplayer_controller_remainingtime_tv)
    public TextView tv_remainingTime;
    @BindView(R.id.layout_ijkplayer_controller_loading_pb)
    public ProgressBar pb_loading;

    /**
     * Set only through setMediaPlayer; most handlers use it without a null check, so it must be
     * set before the view gets input.
     */
    private MediaController.MediaPlayerControl mediaPlayer;
    private FrameLayout rootView;
    private PlayerHandler handler;
    private Activity activity;
    /**
     * Holds the user's own pause choice from clickPausePlay so onResume can restore it; onPause
     * leaves it unchanged.
     */
    private boolean paused = false;
    /**
     * True while the seek bar thumb or a scroll gesture is moving; it stops updateProgress, the
     * SHOW_PROGRESS loop and hideControls from acting during the drag.
     */
    private boolean seeking = false;
    /**
     * Gates only scroll seeking; volume and brightness gestures work either way.
     */
    private boolean enabled = false;
    private boolean controlsVisible;
    /**
     * Milliseconds the controls stay up after showControlsDefault before HIDE_CONTROLS hides them.
     */
    private int controlsTimeout = 3000;
    private Unbinder unbinder;
    private Clarity clarity = DEFAULT_CLARITY;
    private ClarityListener clarityListener;
    private BackListener backListener;
    private Drawable clarityOpenIcon;
    private Drawable clarityCloseIcon;

    /**
     * Half of this width splits vertical drags into brightness on the left and volume on the
     * right.
     */
    private int screenWidth;
    /**
     * -1 means no baseline yet; adjustVolume reads the stream volume on first use and onTouch
     * re-reads it on every lift.
     */
    private int initialVolume = -1;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Same sentinel scheme as initialVolume, for window brightness on a 0 to 1 scale.
     */
    private float initialBrightness = -1;
    private GestureDetector gestureDetector;
    /**
     * Position in ms picked by a scroll gesture and applied on finger lift; -1 means no seek is
     * pending.
     */
    private long seekTarget = -1;
    /**
     * formatter writes into formatBuilder, so formatTime clears the builder before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Position saved by onPause and restored once by onResume; -1 means nothing to restore.
     */
    private int savedPosition = -1;

    /**
     * The seek bar runs on a 0 to 1000 scale, the same scale updateProgress and seekByScroll use,
     * so progress is the played fraction in tenths of a percent.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Ignores programmatic updates from updateProgress and scroll seeks.
            if (!fromUser) {
                return;
            }
            showControlsDefault();
            // The long cast stops the product overflowing: a 3,000,000 ms video at progress 1000
            // gives 3,000,000,000, past the int range. Duration 200000 at progress 250 gives 50000
            // ms, shown as 00:50.
            long newPosition = ((long) mediaPlayer.getDuration() * progress)
                    / 1000L;
            if (tv_playTime != null) {
                tv_playTime.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            showControlsDefault();
            seeking = true;
            // Stops the periodic refresh so it can't move the thumb under the user's finger.
            handler.removeMessages(PlayerHandler.SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Double math avoids the same overflow; duration 200000 at progress 333 seeks to 66600
            // ms.
            mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * 1.0
                    * seekBar.getProgress() / 1000.0));
            // Must be cleared before updateProgress, which returns early while seeking is true.
            seeking = false;
            updateProgress();
            updatePlayPauseButton();
            showControlsDefault();
            // Restarts the refresh loop that onStartTrackingTouch stopped.
            handler.sendEmptyMessage(PlayerHandler.SHOW_PROGRESS);
        }
    };

    /**
     * Four clarity levels; the clarity field holds the current one and updateClarityColors
     * highlights its menu item.
     */
    public enum Clarity {
        ORIGINAL, HIGH, MIDDLE, LOW;
    }

    /**
     * One callback per clarity item, called by the matching click handler before the controller
     * records the choice and seeks back to the saved position.
     */
    public interface ClarityListener {
        void onOriginal();

        void onHigh();

        void onMiddle();

        void onLow();
    }

    public interface BackListener {
        void onBack();
    }

    /**
     * Root of the inflated controller layout, for the caller to place over the video surface.
     */
    public View getView() {
        return rootView;
    }

    public IjkPlayerController(Context context) {
        // The context must be an Activity, since brightness changes write to its window.
        activity = (Activity) context;
        // Inflated without a parent, so the caller decides where it is attached.
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_ijkplayer_controller, null);
        unbinder = ButterKnife.bind(this, rootView);
        initHandler(context);
        // Both branches load the same two icons. setBounds is needed because setCompoundDrawables
        // draws with the drawable's own bounds, which would otherwise be empty and the arrow would
        // not show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clarityOpenIcon = context.getDrawable(R.mipmap.video_player_clarity_open);
            clarityCloseIcon = context.getDrawable(R.mipmap.video_player_clarity_close);
            clarityOpenIcon.setBounds(0, 0, clarityOpenIcon.getIntrinsicWidth(), clarityOpenIcon.getIntrinsicHeight());
            clarityCloseIcon.setBounds(0, 0, clarityCloseIcon.getIntrinsicWidth(), clarityCloseIcon.getIntrinsicHeight());
        } else {
            clarityOpenIcon = context.getResources().getDrawable(R.mipmap.video_player_clarity_open);
            clarityCloseIcon = context.getResources().getDrawable(R.mipmap.video_player_clarity_close);
            clarityOpenIcon.setBounds(0, 0, clarityOpenIcon.getIntrinsicWidth(), clarityOpenIcon.getIntrinsicHeight());
            clarityCloseIcon.setBounds(0, 0, clarityCloseIcon.getIntrinsicWidth(), clarityCloseIcon.getIntrinsicHeight());
        }
        // Sends all root touches through onTouch and from there to the gesture detector.
        rootView.setOnTouchListener(this);
        sb_progress.setOnSeekBarChangeListener(seekBarListener);

        screenWidth = DensityUtil.getScreenWidth(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(context, new GestureListener());
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Seeks back to the position onPause saved, then plays or stays paused by the user's last
     * choice; does nothing until a player is set.
     */
    public void onResume() {
        Log.v("IjkCtrl", "onResume1");
        if (mediaPlayer != null) {
            if (savedPosition != -1) {
                mediaPlayer.seekTo(savedPosition);
                savedPosition = -1;
            }
            if (paused) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            Log.v("IjkCtrl", "onResume2");
            showControlsDefault();
        }
    }

    /**
     * Hiding first ends the SHOW_PROGRESS loop; the position is saved even when already paused so
     * onResume can seek back to it.
     */
    public void onPause() {
        hideControls();
        if (mediaPlayer != null) {
            savedPosition = mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * ButterKnife's unbind sets the bound view fields to null, which the null checks elsewhere and
     * the catch in hideControls allow for; clearing the drawable callbacks drops their links to
     * views.
     */
    public void onDestroy() {
        // Cleared so onTouch and adjustBrightness skip window access after destruction.
        activity = null;
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (clarityOpenIcon != null) {
            clarityOpenIcon.setCallback(null);
            clarityOpenIcon = null;
        }
        if (clarityCloseIcon != null) {
            clarityCloseIcon.setCallback(null);
            clarityCloseIcon = null;
        }
    }

    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setBackListener(BackListener l) {
        backListener = l;
    }

    public void setClarityListener(ClarityListener l) {
        clarityListener = l;
    }

    @OnClick(R.id.layout_ijkplayer_controller_back_iv)
    public void clickBack() {
        if (backListener != null) {
            backListener.onBack();
        }
    }

    @OnClick(R.id.layout_ijkplayer_controller_btn_play_iv)
    public void clickPausePlay() {
        // Toggles on the player's real state, not on paused, then stores the user's choice in
        // paused; pausing also shows a short toast.
        if (mediaPlayer.isPlaying()) {
            paused = true;
            mediaPlayer.pause();
            ToastUtils.showText(AppContextHolder.getContext(), "已暂停");
        } else {
            paused = false;
            mediaPlayer.start();
        }
        // Refreshes the icon and restarts the auto-hide timer so the controls stay up after the
        // tap.
        updatePlayPauseButton();
        showControlsDefault();
    }

    @OnClick(R.id.layout_ijkplayer_controller_clarity_tv)
    public void clickClarity() {
        // Opens or closes the clarity menu and swaps the arrow beside the clarity label; colors
        // are refreshed only on opening.
        if (v_clarity_menu != null) {
            if (v_clarity_menu.getVisibility() == View.VISIBLE) {
                v_clarity_menu.setVisibility(View.GONE);
                tv_clarity.setCompoundDrawables(null, null, clarityOpenIcon, null);
            } else {
                v_clarity_menu.setVisibility(View.VISIBLE);
                tv_clarity.setCompoundDrawables(null, null, clarityCloseIcon, null);
                updateClarityColors();
            }
        }
        showControlsDefault();
    }

    @OnClick(R.id.layout_ijkplayer_controller_clarity_menu_original_tv)
    public void clickClarityOriginal() {
        // Read before the listener runs, so the resume point is where playback stood before the
        // switch; the four clarity handlers differ only in enum value, label and listener method.
        int savedPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (clarityListener != null) {
            clarityListener.onOriginal();
        }
        clarity = Clarity.ORIGINAL;
        tv_clarity.setText(tv_clarity_menu_original.getText());
        updateClarityColors();
        v_clarity_menu.setVisibility(View.GONE);
        tv_clarity.setCompoundDrawables(null, null, clarityOpenIcon, null);
        showControlsDefault();
        // Clamps the resume point to the duration read earlier: position 125000 with duration
        // 120000 seeks to 120000.
        savedPosition = savedPosition <= duration ? savedPosition : duration;
        mediaPlayer.seekTo(savedPosition);
        mediaPlayer.start();
        // Nothing in this class hides the spinner again; it stays until hideLoading is called.
        showLoading();
    }

    @OnClick(R.id.layout_ijkplayer_controller_clarity_menu_high_tv)
    public void clickClarityHigh() {
        int savedPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (clarityListener != null) {
            clarityListener.onHigh();
        }
        clarity = Clarity.HIGH;
        tv_clarity.setText(tv_clarity_menu_high.getText());
        updateClarityColors();
        v_clarity_menu.setVisibility(View.GONE);
        tv_clarity.setCompoundDrawables(null, null, clarityOpenIcon, null);
        showControlsDefault();
        savedPosition = savedPosition <= duration ? savedPosition : duration;
        mediaPlayer.seekTo(savedPosition);
        mediaPlayer.start();
        showLoading();
    }

    @OnClick(R.id.layout_ijkplayer_controller_clarity_menu_middle_tv)
    public void clickClarityMiddle() {
        int savedPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (clarityListener != null) {
            clarityListener.onMiddle();
        }
        clarity = Clarity.MIDDLE;
        tv_clarity.setText(tv_clarity_menu_middle.getText());
        updateClarityColors();
        v_clarity_menu.setVisibility(View.GONE);
        tv_clarity.setCompoundDrawables(null, null, clarityOpenIcon, null);
        showControlsDefault();
        savedPosition = savedPosition <= duration ? savedPosition : duration;
        mediaPlayer.seekTo(savedPosition);
        mediaPlayer.start();
        showLoading();
    }

    @OnClick(R.id.layout_ijkplayer_controller_clarity_menu_low_tv)
    public void clickClarityLow() {
        int savedPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (clarityListener != null) {
            clarityListener.onLow();
        }
        clarity = Clarity.LOW;
        tv_clarity.setText(tv_clarity_menu_low.getText());
        updateClarityColors();
        v_clarity_menu.setVisibility(View.GONE);
        tv_clarity.setCompoundDrawables(null, null, clarityOpenIcon, null);
        showControlsDefault();
        savedPosition = savedPosition <= duration ? savedPosition : duration;
        mediaPlayer.seekTo(savedPosition);
        mediaPlayer.start();
        showLoading();
    }

    /**
     * Maps both message codes to this controller: HIDE_CONTROLS hides, SHOW_PROGRESS refreshes and
     * reschedules itself.
     */
    private void initHandler(Context context) {
        handler = new PlayerHandler(context) {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what) {
                    case PlayerHandler.HIDE_CONTROLS:
                        hideControls();
                        break;
                    case PlayerHandler.SHOW_PROGRESS:
                        int pos = updateProgress();
                        if (!seeking && controlsVisible) {
                            msg = obtainMessage(PlayerHandler.SHOW_PROGRESS);
                            // Lines the next refresh up with the next whole second of playback: at
                            // position 12345 the delay is 655 ms, landing near 13000. The loop
                            // stops once seeking starts or the controls hide.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                            updatePlayPauseButton();
                        }
                        break;
                }
            }
        };
    }

    /**
     * The no-argument Handler constructor binds to the creating thread's looper, so the controller
     * must be built on a thread with one, normally the main thread.
     */
    private static abstract class PlayerHandler extends Handler {
        /**
         * Message codes only; the values just need to differ.
         */
        private static final int HIDE_CONTROLS = 2;
        private static final int SHOW_PROGRESS = 1;
        /**
         * Held weakly so queued messages don't keep the context alive; once it is collected,
         * messages are dropped without running.
         */
        private final WeakReference<Context> contextRef;

        public PlayerHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context != null) {
                onMessage(msg);
            }
        }

        public abstract void onMessage(Message msg);
    }

    @Override
    public void hideControls() {
        // A hide timeout arriving mid-drag is ignored; onStopTrackingTouch and the scroll handler
        // schedule a fresh one. Also returns early when already hidden.
        if (seeking || !controlsVisible) {
            return;
        }
        // Catches the NullPointerException raised once views are unbound; controlsVisible is still
        // cleared so the flag matches the screen.
        try {
            handler.removeMessages(PlayerHandler.SHOW_PROGRESS);
            v_top.setVisibility(View.GONE);
            v_bottom.setVisibility(View.GONE);
            if (v_clarity_menu.getVisibility() == View.VISIBLE) {
                v_clarity_menu.setVisibility(View.GONE);
                tv_clarity.setCompoundDrawables(null, null, clarityOpenIcon, null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        controlsVisible = false;
    }

    @Override
    public boolean isShowing() {
        return controlsVisible;
    }

    @Override
    public void onViewChanged(View view) {
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // Besides disabling the play button, clarity label and seek bar, this flag blocks scroll
        // seeking.
        this.enabled = enabled;

        if (iv_play != null) {
            iv_play.setEnabled(enabled);
        }
        if (tv_clarity != null) {
            tv_clarity.setEnabled(enabled);
        }
        if (sb_progress != null) {
            sb_progress.setEnabled(enabled);
        }
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayer = player;
    }

    /**
     * Timeout in ms; 0 schedules no auto-hide and leaves any hide already queued in place. Each
     * call also sends SHOW_PROGRESS for an immediate refresh and replaces the earlier hide timer.
     */
    public void showControls(int timeout) {
        try {
            if (!controlsVisible) {
                // Refreshed before showing so the bar and labels don't appear with stale values.
                updateProgress();

                v_top.setVisibility(View.VISIBLE);
                v_bottom.setVisibility(View.VISIBLE);
                controlsVisible = true;
            }
            updatePlayPauseButton();
            handler.sendEmptyMessage(PlayerHandler.SHOW_PROGRESS);
            if (timeout != 0) {
                handler.removeMessages(PlayerHandler.HIDE_CONTROLS);
                Message msg = handler.obtainMessage(PlayerHandler.HIDE_CONTROLS);
                handler.sendMessageDelayed(msg, timeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showControlsDefault() {
        showControls(controlsTimeout);
    }

    @Override
    public void showLoading() {
        pb_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        pb_loading.setVisibility(View.GONE);
    }

    /**
     * These four setters let the caller hide single clarity options, for example by passing
     * View.GONE.
     */
    public void setOriginalVisibility(int visibility) {
        if (tv_clarity_menu_original != null) {
            tv_clarity_menu_original.setVisibility(visibility);
        }
    }

    public void setHighVisibility(int visibility) {
        if (tv_clarity_menu_high != null) {
            tv_clarity_menu_high.setVisibility(visibility);
        }
    }

    public void setMiddleVisibility(int visibility) {
        if (tv_clarity_menu_middle != null) {
            tv_clarity_menu_middle.setVisibility(visibility);
        }
    }

    public void setLowVisibility(int visibility) {
        if (tv_clarity_menu_low != null) {
            tv_clarity_menu_low.setVisibility(visibility);
        }
    }

    /**
     * The icon follows the player's real state; with the views gone the method only resets paused.
     */
    private void updatePlayPauseButton() {
        if (rootView == null || iv_play == null) {
            paused = false;
            return;
        }
        if (mediaPlayer.isPlaying()) {
            iv_play.setImageResource(R.mipmap.video_player_btn_pause);
        } else {
            iv_play.setImageResource(R.mipmap.video_player_btn_play);
        }
    }

    /**
     * Returns the position in ms, or 0 with no player or during a drag, so the SHOW_PROGRESS delay
     * math still gets a number.
     */
    private int updateProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (sb_progress != null) {
            if (duration > 0) {
                // Position 30000 of 120000 gives progress 250; a zero duration leaves the bar as
                // it was.
                long pos = 1000L * position / duration;
                sb_progress.setProgress((int) pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // A buffer of 95% or more shows as full: 96 becomes 100, secondary progress 1000. A
            // zero reading leaves the secondary bar unchanged.
            if (percent >= 95) {
                percent = 100;
            }
            if (percent != 0) {
                sb_progress.setSecondaryProgress(percent * 10);
            }
        }
        if (tv_remainingTime != null) {
            // This label gets the full duration, not the time left.
            tv_remainingTime.setText(formatTime(duration));
        }
        if (tv_playTime != null) {
            tv_playTime.setText(formatTime(position));
        }
        return position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true so the root keeps the whole gesture and the detector sees each of
        // its events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press anywhere closes the clarity menu.
                if (v_clarity_menu.getVisibility() == View.VISIBLE) {
                    v_clarity_menu.setVisibility(View.GONE);
                    tv_clarity.setCompoundDrawables(null, null, clarityOpenIcon, null);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lift ends a scroll seek, applies its target and takes the current brightness and
                // volume as baselines for the next drag.
                seeking = false;
                if (activity != null) {
                    initialBrightness = activity.getWindow().getAttributes().screenBrightness;
                }
                if (audioManager != null) {
                    initialVolume = audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                if (seekTarget >= 0) {
                    mediaPlayer.seekTo((int) seekTarget);
                    seekTarget = -1;
                }
                break;
        }
        // Fed after the switch, so on lift the pending seek is applied before the detector handles
        // the same event.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Per-gesture state: scrolling marks that the next onScroll is the first of the gesture, and
     * the other two fields keep the mode it picked.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean scrolling;
        private boolean verticalScroll;
        private boolean rightSide;

        @Override
        public boolean onDown(MotionEvent e) {
            // Reset on each press so every gesture picks its mode afresh.
            scrolling = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            showControlsDefault();

            // Measured from the press event, so changeX and changeY are the total drag, not the
            // step; that is why the volume and brightness baselines stay fixed during a gesture.
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            float changeX = mOldX - e2.getX();
            float changeY = mOldY - e2.getY();
            // The first scroll event of a gesture decides its mode: horizontal drags seek,
            // vertical drags change volume on the right half and brightness on the left half.
            if (scrolling) {
                Log.i("IjkPlayerCtrl", "onScroll");
                // verticalScroll ends up true when the first step moves more in x than in y, and
                // that mode seeks.
                verticalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                rightSide = mOldX > screenWidth * 0.5f;
                scrolling = false;
            }

            if (verticalScroll) {
                if (enabled) {
                    // Dragging right makes changeX negative and so seeks forward; the drag is
                    // scaled by the view height.
                    seekByScroll(-changeX / rootView.getHeight());
                }
            } else {
                // Dragging up makes changeY positive and raises the value; a drag the full view
                // height is percent 1.
                float percent = changeY / rootView.getHeight();
                if (rightSide) {
                    adjustVolume(percent);
                } else {
                    adjustBrightness(percent);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed taps exclude the first tap of a double tap, so a double tap does not
            // toggle twice.
            if (!controlsVisible) {
                showControls(controlsTimeout);
            } else {
                hideControls();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Highlights the current clarity and paints the other three items white.
     */
    private void updateClarityColors() {
        switch (clarity) {
            case HIGH:
                tv_clarity_menu_high.setTextColor(HIGHLIGHT_COLOR);
                tv_clarity_menu_middle.setTextColor(Color.WHITE);
                tv_clarity_menu_low.setTextColor(Color.WHITE);
                tv_clarity_menu_original.setTextColor(Color.WHITE);
                break;
            case MIDDLE:
                tv_clarity_menu_high.setTextColor(Color.WHITE);
                tv_clarity_menu_middle.setTextColor(HIGHLIGHT_COLOR);
                tv_clarity_menu_low.setTextColor(Color.WHITE);
                tv_clarity_menu_original.setTextColor(Color.WHITE);
                break;
            case LOW:
                tv_clarity_menu_high.setTextColor(Color.WHITE);
                tv_clarity_menu_middle.setTextColor(Color.WHITE);
                tv_clarity_menu_low.setTextColor(HIGHLIGHT_COLOR);
                tv_clarity_menu_original.setTextColor(Color.WHITE);
                break;
            case ORIGINAL:
                tv_clarity_menu_high.setTextColor(Color.WHITE);
                tv_clarity_menu_middle.setTextColor(Color.WHITE);
                tv_clarity_menu_low.setTextColor(Color.WHITE);
                tv_clarity_menu_original.setTextColor(HIGHLIGHT_COLOR);
                break;
        }
    }

    /**
     * 3725000 ms is 3725 s, giving 1:02:05; 65000 ms gives 01:05, as hours show only when above
     * zero. Minutes wrap at 60 since hours take the rest.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The formatter appends to this shared builder, so without clearing each result would hold
        // all earlier ones.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : formatter.format("%02d:%02d", minutes,
                seconds).toString();
    }

    /**
     * Sets the music stream from the baseline plus a change proportional to the drag, clamped to 0
     * to maxVolume, and shows the level in a toast.
     */
    private void adjustVolume(float percent) {
        if (initialVolume == -1) {
            initialVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            if (initialVolume < 0) {
                initialVolume = 0;
            }
        }
        // maxVolume / 2 is integer division, so a full-height drag moves about half the range:
        // maxVolume 15 at percent 0.5 gives 7 * 0.5 = 3.5, and from volume 5 the new volume
        // truncates to 8.
        float change = maxVolume / 2 * percent;
        int newVolume = (int) (initialVolume + change);
        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        } else if (newVolume < 0) {
            newVolume = 0;
        }
        audioManager
                .setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        Log.i("IjkPlayerCtrl", "setVolume:" + newVolume);
        // 8 of 15 shows 53%; zero shows off.
        int volumePercent = (int) (newVolume * 1.0 / maxVolume * 100);
        String volumeStr = volumePercent + "%";
        if (volumePercent == 0) {
            volumeStr = "off";
        }
        ToastUtils.showText(AppContextHolder.getContext(), "音量:" + volumeStr);
    }

    /**
     * Changes only this window's brightness, not the system setting, from the baseline plus the
     * drag fraction.
     */
    private void adjustBrightness(float percent) {
        if (activity != null) {
            // A negative screenBrightness means the window follows the system setting, so the
            // system brightness is then used as the baseline.
            if (initialBrightness < 0) {
                initialBrightness = activity.getWindow().getAttributes().screenBrightness;
                if (initialBrightness < 0) {
                    // System brightness is read on a 0 to 255 scale, with 255 if unset, and
                    // divided to match the window's 0 to 1 range: 128 gives about 0.50.
                    initialBrightness = Settings.System.getInt(activity.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                }
            }
            WindowManager.LayoutParams attributes = activity.getWindow()
                    .getAttributes();
            attributes.screenBrightness = initialBrightness + percent;
            // Baseline 0.50 plus 0.3 gives 0.80; a result of -0.10 is raised to 0.01, which keeps
            // it out of the negative range that means follow the system.
            if (attributes.screenBrightness > 1.0f) {
                attributes.screenBrightness = 1.0f;
            } else if (attributes.screenBrightness < 0.01f) {
                attributes.screenBrightness = 0.01f;
            }
            activity.getWindow().setAttributes(attributes);
            Log.i("IjkPlayerCtrl", "setBrightness:" + attributes.screenBrightness);
            ToastUtils.showText(AppContextHolder.getContext(), "亮度:"
                    + (int) (attributes.screenBrightness * 100) + "%");
        }
    }

    /**
     * Marks a scroll seek in progress and previews its target on the seek bar and play-time label;
     * the real seek waits for the lift in onTouch.
     */
    private void seekByScroll(float percent) {
        seeking = true;
        int position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        // The span is capped at 100000 ms and at the time left: position 60000 of 600000 at
        // percent 0.5 gives delta 50000 and target 110000.
        long delta = (long) (Math.min(100000L, duration - position) * percent);
        seekTarget = delta + position;
        // Clamps the target to 0 through duration.
        if (seekTarget > duration) {
            seekTarget = duration;
        } else if (seekTarget <= 0) {
            seekTarget = 0;
            delta = -position;
        }
        // Same 0 to 1000 scale as updateProgress: target 110000 of 600000 gives progress 183.
        sb_progress.setProgress(Math.round((seekTarget * 1000L) / duration));
        if (tv_playTime != null) {
            tv_playTime.setText(formatTime((int) seekTarget));
        }
    }
}
