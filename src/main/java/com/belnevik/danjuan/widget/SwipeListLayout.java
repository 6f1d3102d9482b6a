/*
 * A FrameLayout row whose second child slides left under a ViewDragHelper to uncover the first
 * child, which is pinned to the right edge. Touch events go to the helper, and DragCallback
 * captures only the item view, keeps its left edge between minus the menu width and zero, and
 * settles it open or closed on release. computeScroll drives each settle frame. When the helper
 * goes idle, the final left edge decides the status, which reaches the listener only when it
 * changes. setStatus moves the row from code; the menu width is a measured width, so this only
 * makes sense after measuring.
 */
package com.belnevik.danjuan.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可左滑露出菜单的列表行。第一个子视图是藏在右侧的菜单，第二个子视图是行内容；
 * 向左拖动内容超过菜单一半宽度松手即打开，否则关闭。
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(SwipeListLayout swipeListLayout, Status status);

        void onSwipeStart(SwipeListLayout swipeListLayout);

        void onSwipeEnd(SwipeListLayout swipeListLayout);
    }

    private final ViewDragHelper dragHelper;
    private View hiddenView;
    private View itemView;
    /**
     * Also read in onLayout, so a relayout keeps an open row open.
     */
    private Status status = Status.Close;
    private OnSwipeStatusListener listener;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Roles are taken by child order after inflation: index 0 is the menu and index 1 the
        // content.
        hiddenView = getChildAt(0);
        itemView = getChildAt(1);
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    private int getHiddenWidth() {
        return hiddenView.getMeasuredWidth();
    }

    private int getLeftFor(Status status) {
        // Open means the item's left edge sits one menu width to the left, exactly uncovering the
        // menu.
        return status == Status.Open ? -getHiddenWidth() : 0;
    }

    public void setStatus(Status status, boolean smooth) {
        // smoothSlideViewTo returns false when the item is already at the target, which falls
        // through to the immediate branch and reports the status there.
        if (smooth && dragHelper.smoothSlideViewTo(itemView, getLeftFor(status), 0)) {
            // The status is reported when the slide settles.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Shifts by the difference, so the current left edge lands exactly on the target.
            // updateStatus notifies only on an actual change.
            itemView.offsetLeftAndRight(getLeftFor(status) - itemView.getLeft());
            updateStatus(status);
        }
    }

    private void updateStatus(Status newStatus) {
        if (status != newStatus) {
            status = newStatus;
            if (listener != null) {
                listener.onStatusChanged(this, status);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The FrameLayout pass runs first, and both children are then placed again with their
        // measured sizes.
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        // The menu is pinned to the right edge at its measured width, and the item is placed at
        // the left edge for the current status.
        hiddenView.layout(width - getHiddenWidth(), 0, width, hiddenView.getMeasuredHeight());
        int itemLeft = getLeftFor(status);
        itemView.layout(itemLeft, 0, itemLeft + itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper starts intercepting once it sees a drag it can capture, taking the gesture
        // from the row's children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true, also for ACTION_DOWN, keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // Called during drawing. Each call moves the settling view one step and requests another
        // frame until the slide ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == itemView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal movement as a drag even when a
            // child would take the touch.
            return getHiddenWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Clamps the left edge between minus the menu width and zero. With a 200px menu, a
            // drag to -250 stops at -200 and a drag to 30 stops at 0.
            return Math.max(-getHiddenWidth(), Math.min(0, left));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Only the position counts, not the fling velocity. With a 200px menu, release at -120
            // opens and at -80 closes.
            boolean open = releasedChild.getLeft() < -getHiddenWidth() / 2;
            dragHelper.settleCapturedViewAt(getLeftFor(open ? Status.Open : Status.Close), 0);
            ViewCompat.postInvalidateOnAnimation(SwipeListLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                // Keeps the list from taking over the gesture as a vertical scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSwipeStart(SwipeListLayout.this);
                }
            } else if (state == ViewDragHelper.STATE_IDLE) {
                // After settling, the left edge is either 0 or minus the menu width, so any
                // negative value means open.
                updateStatus(itemView.getLeft() < 0 ? Status.Open : Status.Close);
                if (listener != null) {
                    listener.onSwipeEnd(SwipeListLayout.this);
                }
            }
        }
    }
}
