// Stand-in for the Qupai SDK's FrameTime: a block of an overlay animation (times in s); shrink
// tells whether the block may be shortened.
package com.duanqu.qupai.bean;

public class FrameTime {
    public float beginTime;
    public float endTime;
    public float minTime;
    public float maxTime;
    public boolean shrink;
}
