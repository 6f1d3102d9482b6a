package com.belnevik.danjuan.ui.widget.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/**
 * 叠在 IjkVideoView 上的播放控制层
 */
public interface PlayerOverlay {

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setControlsEnabled(boolean enabled);

    /**
     * The view the video is drawn on was created or replaced.
     */
    void onViewChanged(View view);

    boolean isShowing();

    void showControlsDefault();

    void hideControls();

    void showLoading();

    void hideLoading();
}
