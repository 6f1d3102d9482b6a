package com.belnevik.danjuan.ui.base;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belnevik.danjuan.util.DensityUtil;

/**
 * Activity that turns a horizontal fling anywhere on the screen into onSwipeLeft / onSwipeRight.
 * Touches still reach the views as usual.
 */
public abstract class BaseGestureActivity extends BaseActivity {

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A swipe must move at least 50dp, and more sideways than up or down.
        final int minDistance = DensityUtil.dpToPx(this, 50);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(dy)) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeLeft();
                } else {
                    onSwipeRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 手指向左滑动
     */
    protected abstract void onSwipeLeft();

    /**
     * 手指向右滑动
     */
    protected abstract void onSwipeRight();
}
