// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): counts the taps and slides of the touch
// events it is given (e.g. from Activity.dispatchTouchEvent).
package com.yy.hiidostatis.defs.monitor;

import android.view.MotionEvent;

public class ScreenMonitor {
    public static final ScreenMonitor instance = new ScreenMonitor();

    private static final float SLIDE_DISTANCE = 20; // px between down and up that make a slide

    private float downX;
    private float downY;
    private int click;
    private int slide;

    public synchronized void onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > SLIDE_DISTANCE) {
                slide++;
            } else {
                click++;
            }
        }
    }

    public synchronized int getClick() {
        return click;
    }

    public synchronized int getSlide() {
        return slide;
    }
}
