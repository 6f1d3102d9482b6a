// Stand-in for the Qupai SDK's TimeUnitUtil.
package com.duanqu.qupai.media;

public class TimeUnitUtil {

    public static float nanosToMilliseconds(long nanos) {
        return nanos / 1000000f;
    }
}
