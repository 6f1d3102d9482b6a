/*
 * Wraps one scrolling child with a header and a footer indicator and moves all three by
 * translationY: a positive offset pulls down for refresh, a negative one pulls up for load-more. A
 * drag starts only past the touch slop, in a direction the child can no longer scroll and whose
 * feature is enabled with a listener set; the child then follows the finger at half speed.
 * Released past the indicator height, the offset is held at exactly that height, the matching flag
 * is set and the listener is called; otherwise applyState puts everything back. The refreshing and
 * loadingMore flags last until the finish methods clear them, refreshing wins in applyState, and
 * no new drag starts while either is set.
 */
package com.belnevik.danjuan.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.DensityUtil;

/**
 * 下拉刷新、上拉加载更多的容器，包裹一个列表（ListView 或 RecyclerView）。
 * 列表在顶部时下拉超过提示条高度后松手触发 onRefresh，在底部时上拉超过提示条高度后松手触发 onLoadMore；
 * 调用方在数据返回后用 finishRefresh / finishLoadMore（或 finishLoading 两者一起）收起提示条。
 */
public class RefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private TextView headerView;
    private TextView footerView;
    /**
     * The pull distance needed to trigger, and also the offset held while refreshing or loading.
     */
    private int indicatorHeight;
    private int touchSlop;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    /**
     * 1 = 正在下拉，-1 = 正在上拉，0 = 没有拖动
     */
    private int dragDirection;
    /**
     * Reset to the touch point on ACTION_DOWN and again when a drag starts, so the offset is
     * measured from the drag start rather than from the first touch.
     */
    private float startY;
    /**
     * The last applied offset, read on release to decide whether the pull went far enough.
     */
    private float offset;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorHeight = DensityUtil.dpToPx(context, 50);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = createIndicator(context, Gravity.TOP);
        footerView = createIndicator(context, Gravity.BOTTOM);
        // Parks both indicators just outside the edges, the header one indicator height above the
        // top and the footer one below the bottom.
        applyOffset(0);
    }

    private TextView createIndicator(Context context, int gravity) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(getResources().getColor(R.color.gray));
        // Added in the constructor, before any inflated child, so the list is found by elimination
        // in getContentView.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, gravity));
        return indicator;
    }

    /**
     * The wrapped list: the one child that is not an indicator.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private boolean canContentScroll(int direction) {
        View content = getContentView();
        // AbsListView is checked through canScrollList; other views use canScrollVertically. A
        // negative direction asks about scrolling toward the top.
        if (content instanceof AbsListView) {
            return ((AbsListView) content).canScrollList(direction);
        }
        // With no content view, this returns false, so both pulls count as possible once the other
        // conditions hold.
        return content != null && content.canScrollVertically(direction);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * Load-more is switched off once a short page shows there is nothing more to fetch.
     */
    public boolean hasNoMoreData() {
        return !loadMoreEnabled;
    }

    /**
     * Shows the refresh indicator and calls onRefresh, as a pull would; does nothing while a
     * refresh is still running or when no refresh listener is set.
     */
    public void autoRefresh() {
        // Also reached from a released pull-down; the guard makes a second trigger during a
        // running refresh a no-op.
        if (refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        applyOffset(indicatorHeight);
        refreshListener.onRefresh();
    }

    public void finishRefresh() {
        refreshing = false;
        // Recomputes the resting offset, so a load-more still running keeps its footer shown.
        applyState();
    }

    public void finishLoadMore() {
        loadingMore = false;
        applyState();
    }

    /**
     * Ends whichever of refresh and load-more is running.
     */
    public void finishLoading() {
        refreshing = false;
        loadingMore = false;
        applyState();
    }

    private void startLoadMore() {
        loadingMore = true;
        applyOffset(-indicatorHeight);
        // Only reached from a drag that canPullUp allowed, which required a listener when the drag
        // began.
        loadMoreListener.onLoadMore();
    }

    /**
     * Refreshing is checked first, so if both flags are set the header is shown.
     */
    private void applyState() {
        if (refreshing) {
            applyOffset(indicatorHeight);
        } else if (loadingMore) {
            applyOffset(-indicatorHeight);
        } else {
            applyOffset(0);
        }
    }

    /**
     * Moves the list by offset (positive = down) and slides the matching indicator into the gap.
     */
    private void applyOffset(float offset) {
        // Kept so the release handling can compare the final pull distance.
        this.offset = offset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
        // The indicators move with the content, one indicator height above and below. At offset
        // equal to indicatorHeight, the header rests exactly at the top.
        headerView.setTranslationY(offset - indicatorHeight);
        footerView.setTranslationY(offset + indicatorHeight);
        if (refreshing) {
            headerView.setText(R.string.refresh_refreshing);
        } else {
            // The text switches to the release prompt once the pull reaches the indicator height.
            // The footer uses the same rule on the negative offset.
            headerView.setText(offset >= indicatorHeight ? R.string.refresh_release : R.string.refresh_pull_down);
        }
        if (loadingMore) {
            footerView.setText(R.string.refresh_loading_more);
        } else {
            footerView.setText(-offset >= indicatorHeight ? R.string.refresh_release_load_more : R.string.refresh_pull_up);
        }
    }

    private boolean canPullDown() {
        // Minus one asks whether the list can still scroll toward its top; pulling down is allowed
        // only when it cannot.
        return refreshEnabled && refreshListener != null && !canContentScroll(-1);
    }

    private boolean canPullUp() {
        return loadMoreEnabled && loadMoreListener != null && !canContentScroll(1);
    }

    /**
     * Starts a drag once the finger has moved past the touch slop in a direction the list can no
     * longer scroll; returns whether a drag is under way.
     */
    private boolean startDragIfNeeded(float y) {
        // Once a direction is chosen, it holds until the gesture ends, even if the list could
        // scroll again.
        if (dragDirection != 0) {
            return true;
        }
        // No new drag starts while a refresh or load is running, so the held offset is not
        // disturbed.
        if (refreshing || loadingMore) {
            return false;
        }
        // Example with a touch slop of 16: moving down 20 at the top of the list starts a
        // pull-down, while moving 10 starts nothing.
        float dy = y - startY;
        if (dy > touchSlop && canPullDown()) {
            dragDirection = 1;
        } else if (dy < -touchSlop && canPullUp()) {
            dragDirection = -1;
        } else {
            return false;
        }
        // Restarting from here makes the offset grow from 0 instead of jumping by the slop.
        startY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts with no drag direction.
                startY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the child, so later events come to
                // onTouchEvent.
                return startDragIfNeeded(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragDirection = 0;
                // Claiming ACTION_DOWN keeps the rest of the gesture coming here when no child
                // takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev.getY())) {
                    // The list follows the finger at half speed.
                    float dy = (ev.getY() - startY) / 2;
                    // Clamping to the drag's own direction stops a pull-down that is reversed past
                    // its start from exposing the footer, and the reverse for pull-up. Example:
                    // 240px of finger travel gives an offset of 120.
                    applyOffset(dragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real release triggers; a cancel always falls back to applyState.
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // Example with an indicator height of 100px: the finger must travel 200px past the
                // drag start, since the offset moves at half speed.
                if (released && dragDirection > 0 && offset >= indicatorHeight) {
                    autoRefresh();
                } else if (released && dragDirection < 0 && -offset >= indicatorHeight) {
                    startLoadMore();
                } else {
                    // Snaps back to the resting offset for the current flags, such as 0 when idle.
                    applyState();
                }
                // Cleared so the next gesture must pass the slop again.
                dragDirection = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
