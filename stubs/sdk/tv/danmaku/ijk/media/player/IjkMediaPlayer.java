/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (the native player is not
 * served). It decodes nothing: a source set and prepared is reported prepared on the main looper;
 * start reports buffering start and end through the info listener and then, having no frames to
 * play, completion. Duration and position stay 0. There are no native libraries to load or profile.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int COMPLETED = 6;
    private static final int STOPPED = 7;
    private static final int RELEASED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnCompletionListener completionListener;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * The holder is ignored, so nothing is drawn. ijkplayer renders video into the holder's
     * surface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (TextUtils.isEmpty(path)) {
            throw new IOException("no data source");
        }
        state = INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == PREPARING) {
                    state = PREPARED;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(IjkMediaPlayer.this);
                    }
                }
            }
        });
    }

    @Override
    public void start() {
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            return;
        }
        state = STARTED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STARTED) {
                    return;
                }
                if (infoListener != null) {
                    infoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
                    infoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                }
                if (state == STARTED) {
                    state = COMPLETED;
                    if (completionListener != null) {
                        completionListener.onCompletion(IjkMediaPlayer.this);
                    }
                }
            }
        });
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            state = PAUSED;
        }
    }

    @Override
    public void stop() {
        if (state >= PREPARING && state <= COMPLETED) {
            state = STOPPED;
        }
    }

    @Override
    public void reset() {
        state = IDLE;
    }

    @Override
    public void release() {
        state = RELEASED;
        preparedListener = null;
        infoListener = null;
        completionListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Seeking does nothing here and the position stays 0. ijkplayer moves playback to msec.
     */
    @Override
    public void seekTo(long msec) {
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }
}
