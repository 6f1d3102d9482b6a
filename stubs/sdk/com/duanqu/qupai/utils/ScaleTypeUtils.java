// Stand-in for the Qupai SDK's ScaleTypeUtils: the MV package folder suffix for a canvas aspect
// ratio (width / height), the nearest of 9:16, 3:4, 1:1, 4:3 and 16:9.
package com.duanqu.qupai.utils;

public class ScaleTypeUtils {

    private static final float[] RATIOS = {9f / 16, 3f / 4, 1f, 4f / 3, 16f / 9};
    private static final String[] FOLDERS = {"9_16", "3_4", "1_1", "4_3", "16_9"};

    public static String getFolderFromScaleType(float ratio) {
        int best = 0;
        for (int i = 1; i < RATIOS.length; i++) {
            if (Math.abs(RATIOS[i] - ratio) < Math.abs(RATIOS[best] - ratio)) {
                best = i;
            }
        }
        return FOLDERS[best];
    }
}
