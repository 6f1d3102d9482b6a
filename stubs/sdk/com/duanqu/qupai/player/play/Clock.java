// Stand-in for the Qupai SDK's animation Clock (ms).
package com.duanqu.qupai.player.play;

public abstract class Clock {
    public abstract long now();
}
