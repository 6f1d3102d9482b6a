// Stand-in for the Qupai SDK's skin beautifier settings of a clip.
package com.duanqu.qupai.stage.resource;

public class SkinBeatifier {

    public final int smoothing;
    public final int whitening;

    public SkinBeatifier(int smoothing, int whitening) {
        this.smoothing = smoothing;
        this.whitening = whitening;
    }
}
