/*
 * Wraps an IjkMediaPlayer in a frame that holds one SurfaceView. Callers set the overlay and
 * listeners, then call setVideoPath, which releases any old player, builds a new one bound to the
 * surface and prepares it asynchronously. mCurrentState tracks what the player has reached and
 * mTargetState what the caller asked for, so start, pause and seekTo calls made before preparation
 * are remembered and applied in the prepared callback. The caller's prepared and info listeners
 * are called from the internal ones.
 */
package com.belnevik.danjuan.ui.widget.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 基于 IjkMediaPlayer 的视频视图：setVideoPath 新建播放器并异步准备，准备好后按目标状态播放；
 * 播放状态通过 PlayerOverlay 显示，准备和信息事件转给调用者的监听器。
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * isInPlaybackState accepts only PREPARED, PLAYING, PAUSED and COMPLETED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private SurfaceView mRenderView;
    private IMediaPlayer mMediaPlayer;
    private String mPath;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * Position in milliseconds asked for by seekTo while the player was not ready; 0 means no
     * pending seek.
     */
    private int mSeekWhenPrepared;
    private int mAspectRatio;
    private PlayerOverlay mOverlay;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRenderView = new SurfaceView(context);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Kept for the render view; it fills this view until the player reports a video size.
     */
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Controls start enabled only if a prepared player already exists, and the overlay is also
     * handed the render view.
     */
    public void setMediaController(PlayerOverlay overlay) {
        mOverlay = overlay;
        overlay.setMediaPlayer(this);
        overlay.setControlsEnabled(isInPlaybackState());
        overlay.onViewChanged(mRenderView);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * Drops the current player and prepares the new source; playback starts once prepared if
     * start was asked for.
     */
    public void setVideoPath(String path) {
        // Clearing the pending seek keeps a position meant for the previous source from being
        // applied to the new one.
        mPath = path;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // With no path there is nothing to open, and any current player is left untouched.
        if (mPath == null) {
            return;
        }
        // Passing false keeps mTargetState, so a start asked for before this call still takes
        // effect once the new source is prepared.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setDisplay(mRenderView.getHolder());
        try {
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.prepareAsync();
            // The state becomes PREPARING only after prepareAsync returns without throwing; until
            // onPrepared runs, controls are disabled and loading shows.
            mCurrentState = STATE_PREPARING;
            if (mOverlay != null) {
                mOverlay.setControlsEnabled(false);
                mOverlay.showLoading();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A source that throws IOException puts both states into ERROR, so later start and
            // seekTo calls do not reach the player until a new path is set.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Order matters: the state is set to PREPARED first so that isInPlaybackState is true
            // for the caller's listener, the pending seek and the start. For example,
            // setVideoPath, then start, then seekTo(3000) leads here to a seek to 3000 followed by
            // a start.
            mCurrentState = STATE_PREPARED;
            if (mOverlay != null) {
                mOverlay.setControlsEnabled(true);
                mOverlay.hideLoading();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
            if (mOverlay != null) {
                mOverlay.showControlsDefault();
            }
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mOverlay != null) {
                // Buffering start and end toggle the loading indicator; all other info codes go
                // only to the caller.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mOverlay.showLoading();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mOverlay.hideLoading();
                }
            }
            // The event counts as handled only if the caller's listener exists and returns true.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // COMPLETED still counts as a playback state, so a later start call is passed to the
            // player.
            mCurrentState = STATE_COMPLETED;
            mTargetState = STATE_COMPLETED;
            if (mOverlay != null) {
                mOverlay.showControlsDefault();
            }
        }
    };

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // The target is set even when the player is not ready, so onPrepared starts playback
        // later.
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // If the player is not playing, the current state stays as it is, but the target still
        // becomes PAUSED, which cancels a pending start.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * Frees the player; the target state survives unless cleared, so a new source can resume it.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    @Override
    public int getDuration() {
        // Before preparation the duration is -1 and the position is 0; the player's long values
        // are cast to int milliseconds.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
