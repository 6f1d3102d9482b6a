// Stand-in for the Qupai SDK's Frame: one picture of an overlay animation and its time (s).
package com.duanqu.qupai.bean;

public class Frame {
    public float time;
    public int pic;
}
