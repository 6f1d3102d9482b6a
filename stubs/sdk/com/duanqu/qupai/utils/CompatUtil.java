// Stand-in for the Qupai SDK's CompatUtil.
package com.duanqu.qupai.utils;

import android.widget.TextView;

public class CompatUtil {

    /**
     * Writes the text view's line spacing multiplier and extra into out[0] and out[1].
     */
    public static void generateSpacingmultAndSpacingadd(float[] out, TextView textView) {
        out[0] = textView.getLineSpacingMultiplier();
        out[1] = textView.getLineSpacingExtra();
    }
}
