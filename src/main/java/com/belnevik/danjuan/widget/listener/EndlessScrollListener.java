/*
 * Adapts AbsListView.OnScrollListener to two abstract callbacks carrying the same three numbers.
 * Each scroll step forwards the list's own values. When the list comes to rest, values read back
 * from the constructor's list are reported.
 */
package com.belnevik.danjuan.widget.listener;

import android.widget.AbsListView;

/**
 * 列表滚动监听：每次滚动回报第一个可见项、可见项数和总项数（含头尾视图），
 * 调用方据此在接近底部时预加载下一页；滚动停止时再回报一次同样的三个数。
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final AbsListView listView;

    public EndlessScrollListener(AbsListView listView) {
        this.listView = listView;
    }

    /**
     * Called on every scroll step.
     */
    public abstract void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /**
     * Called when the list comes to rest.
     */
    public abstract void onScrollStateChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // The view argument is ignored, so the listener belongs on the list given to the
            // constructor. The child count serves as the visible count. Other scroll states report
            // nothing.
            onScrollStateChanged(listView.getFirstVisiblePosition(), listView.getChildCount(), listView.getCount());
        }
    }
}
