// Stand-in for the Qupai SDK's native project player. It draws nothing: it keeps the play
// position of the scene it was given, moving it on the main looper's clock while playing (in a
// loop, as the editor preview does) and reporting it through the progress callback.
package com.duanqu.qupai.media.android;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.duanqu.qupai.stage.android.StageHost;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class ProjectPlayerControl {

    private static final long FRAME_MS = 40;

    private final StageHost host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Impl impl = new Impl();
    private ProjectPlayer.OnProgressCallback progressCallback;
    private long durationNano;
    private long positionNano;
    private long stopAtNano = -1;
    private long lastTick;
    private boolean playing;
    private boolean resumed;

    public ProjectPlayerControl(StageHost host) {
        this.host = host;
    }

    public ProjectPlayer getImpl() {
        return impl;
    }

    public void setOnProgressCallback(ProjectPlayer.OnProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * Loads a scene (the JSON of ProjectClient.getSceneJSON) and its sound; the position goes back
     * to 0.
     */
    public void setContent(String scene, String sound, String baseUrl) {
        try {
            durationNano = new JSONObject(scene).optLong("duration", 0);
            impl.silence = new JSONObject(sound).optBoolean("silence", impl.silence);
        } catch (JSONException e) {
            durationNano = 0;
        }
        positionNano = 0;
    }

    /**
     * Duration of the loaded scene in seconds.
     */
    public float getDuration() {
        return durationNano / 1e9f;
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        if (playing) {
            schedule();
        }
    }

    public void onPause() {
        resumed = false;
        handler.removeCallbacks(tick);
    }

    public void onStop() {
    }

    public void onDestroy() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void start() {
        stopAtNano = -1;
        play();
    }

    public void startAt(float seconds) {
        startAtNano((long) (seconds * 1e9));
    }

    public void startAtNano(long nanoTime) {
        stopAtNano = -1;
        positionNano = clamp(nanoTime);
        play();
    }

    public void stop() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Plays on and stops once the position reaches the given time.
     */
    public void stopAt(float seconds) {
        stopAtNano = clamp((long) (seconds * 1e9));
        play();
    }

    public void seek(float seconds) {
        seekNano((long) (seconds * 1e9));
    }

    public void seekNano(long nanoTime) {
        positionNano = clamp(nanoTime);
        report();
    }

    private long clamp(long nano) {
        return Math.max(0, Math.min(nano, durationNano));
    }

    private void play() {
        // Without a scene there is nothing to play.
        if (durationNano <= 0) {
            return;
        }
        playing = true;
        if (resumed) {
            schedule();
        }
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, FRAME_MS);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            positionNano += TimeUnit.MILLISECONDS.toNanos(now - lastTick);
            lastTick = now;
            if (stopAtNano >= 0 && positionNano >= stopAtNano) {
                positionNano = stopAtNano;
                playing = false;
            } else if (positionNano >= durationNano) {
                positionNano %= durationNano;
            }
            report();
            if (playing) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    private void report() {
        if (progressCallback != null) {
            progressCallback.onProgress(impl, positionNano);
        }
    }

    private static class Impl implements ProjectPlayer {
        private SurfaceHolder surface;
        private boolean silence;
        private float weight = 1f;

        @Override
        public void setSurface(SurfaceHolder holder) {
            surface = holder;
        }

        @Override
        public void setSilence(boolean silence) {
            this.silence = silence;
        }

        @Override
        public void setWeight(float weight) {
            this.weight = weight;
        }
    }
}
