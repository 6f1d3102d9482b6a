// Stand-in for the Qupai SDK's ClockImpl: the system uptime clock.
package com.duanqu.qupai.player.play;

import android.os.SystemClock;

public class ClockImpl extends Clock {
    @Override
    public long now() {
        return SystemClock.uptimeMillis();
    }
}
