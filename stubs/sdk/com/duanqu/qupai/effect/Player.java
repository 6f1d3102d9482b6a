// Stand-in for the Qupai SDK's editor Player.
package com.duanqu.qupai.effect;

import android.view.SurfaceHolder;

public interface Player {

    interface OnPlayStateChangeListener {
        void onPlayStateChanged(Boolean playing);
    }

    void start();

    void startAt(float seconds);

    void startAtNano(long nanoTime);

    void seek(float seconds);

    void seekNano(long nanoTime);

    void stop();

    void stopAt(float seconds);

    void stopAtNano(long nanoTime);

    float getDuration();

    void setOnProgressCallback(OnProgressChangeListener callback);

    void setOnPlayStateChangeListener(OnPlayStateChangeListener listener);

    void setSurfaceHolder(SurfaceHolder holder);

    void updatePlayer();

    void setAudioMixWeight(float rate);

    void setAudioSilence(boolean silence);

    boolean isAudioSilence();
}
