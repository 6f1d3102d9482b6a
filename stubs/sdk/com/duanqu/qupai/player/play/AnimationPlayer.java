// Stand-in for the Qupai SDK's AnimationPlayer: VideoPlay gives the video time (ms) an overlay
// animation follows.
package com.duanqu.qupai.player.play;

public interface AnimationPlayer {

    interface VideoPlay {
        long getTime();
    }
}
