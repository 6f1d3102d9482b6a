// Stand-in for the Qupai SDK's AnimationBlock: a block of an overlay animation (ms).
package com.duanqu.qupai.player.play;

public class AnimationBlock {

    public final long begin;
    public final long end;
    public final long minTime;
    public final long maxTime;
    public final boolean shrink;

    public AnimationBlock(long begin, long end, long minTime, long maxTime, boolean shrink) {
        this.begin = begin;
        this.end = end;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.shrink = shrink;
    }
}
