// Stand-in for the Qupai SDK's MathUtil.
package com.duanqu.qupai.utils;

public class MathUtil {

    /**
     * Rounds value up to a multiple of alignment (a power of two): align2(600, 16) is 608.
     */
    public static int align2(int value, int alignment) {
        return (value + alignment - 1) & ~(alignment - 1);
    }
}
