/*
 * Builds a FrameLayout that holds one inflated page per configured status and switches which page
 * is visible. The setters record layout ids keyed by status code. build inflates them in ascending
 * status order and wires the retry clicks. Every show call funnels into the private show, which
 * tracks currentStatus, starts or stops LoadingStateView animation and notifies the
 * StatusCallback. No page is stored under status 0, so it means nothing shown; it is both the
 * starting value and what reset uses.
 */
package com.belnevik.danjuan.ui.statuslayout;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;

/**
 * 多状态布局：加载中、内容、出错、网络错误、空数据五个页面叠放在一个 FrameLayout 中，
 * 同一时间只显示一个。先设置各页面布局，build() 时全部加载（内容页的控件因此可以立即查找），
 * 再用 show* 切换；出错、网络错误和空数据页中的重试按钮点击后回调 StatusLayoutListener.onRetry。
 */
public class StatusLayoutBuilder {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_CONTENT = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NETWORK_ERROR = 4;
    public static final int STATUS_EMPTY = 5;

    private final Context context;
    /**
     * Keyed by STATUS_* code; setting the same status twice keeps only the last layout id.
     */
    private final SparseArray<Integer> layoutIds = new SparseArray<>();
    /**
     * Only build fills this; before build every lookup returns null, so show calls change
     * currentStatus but display nothing.
     */
    private final SparseArray<View> statusViews = new SparseArray<>();
    /**
     * 0 means no retry button is looked up at all.
     */
    private int retryViewId;
    private StatusLayoutListener retryListener;
    private StatusCallback statusCallback;

    private FrameLayout rootView;
    /**
     * Starts at 0, which has no page, so the first show hides nothing.
     */
    private int currentStatus;

    private StatusLayoutBuilder(Context context) {
        this.context = context;
    }

    public static StatusLayoutBuilder builder(Context context) {
        return new StatusLayoutBuilder(context);
    }

    public StatusLayoutBuilder setContentLayout(@LayoutRes int layoutId) {
        layoutIds.put(STATUS_CONTENT, layoutId);
        return this;
    }

    public StatusLayoutBuilder setLoadingLayout(@LayoutRes int layoutId) {
        layoutIds.put(STATUS_LOADING, layoutId);
        return this;
    }

    public StatusLayoutBuilder setErrorLayout(@LayoutRes int layoutId) {
        layoutIds.put(STATUS_ERROR, layoutId);
        return this;
    }

    public StatusLayoutBuilder setNetworkErrorLayout(@LayoutRes int layoutId) {
        layoutIds.put(STATUS_NETWORK_ERROR, layoutId);
        return this;
    }

    public StatusLayoutBuilder setEmptyLayout(@LayoutRes int layoutId) {
        layoutIds.put(STATUS_EMPTY, layoutId);
        return this;
    }

    public StatusLayoutBuilder setRetryViewId(@IdRes int viewId) {
        this.retryViewId = viewId;
        return this;
    }

    public StatusLayoutBuilder setRetryListener(StatusLayoutListener listener) {
        this.retryListener = listener;
        return this;
    }

    public StatusLayoutBuilder setOnStatusViewListener(StatusCallback callback) {
        this.statusCallback = callback;
        return this;
    }

    /**
     * Inflates every page, all hidden until a show call.
     */
    public StatusLayoutBuilder build() {
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        // SparseArray keeps its keys sorted, so pages are always stacked as loading, content,
        // error, network error, empty, whatever order the setters ran in.
        for (int i = 0; i < layoutIds.size(); i++) {
            int status = layoutIds.keyAt(i);
            // Passing the parent with attachToRoot false applies FrameLayout params from the XML;
            // addView then attaches the page explicitly.
            View view = inflater.inflate(layoutIds.valueAt(i), rootView, false);
            view.setVisibility(View.GONE);
            rootView.addView(view);
            statusViews.put(status, view);
            // Loading and content pages never get a retry handler, even when they hold a view with
            // retryViewId.
            if (status != STATUS_LOADING && status != STATUS_CONTENT && retryViewId != 0) {
                View retryView = view.findViewById(retryViewId);
                if (retryView != null) {
                    retryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read at click time, so setRetryListener also works
                            // after build.
                            if (retryListener != null) {
                                retryListener.onRetry();
                            }
                        }
                    });
                }
            }
        }
        return this;
    }

    public View getView() {
        return rootView;
    }

    public void showLoading() {
        show(STATUS_LOADING);
    }

    public void showContent() {
        show(STATUS_CONTENT);
    }

    public void showError() {
        show(STATUS_ERROR);
    }

    public void showNetworkError() {
        show(STATUS_NETWORK_ERROR);
    }

    public void showEmpty() {
        show(STATUS_EMPTY);
    }

    /**
     * Shows the empty page with the given text in place of its hint.
     */
    public void showMessage(String message) {
        // The hint is set before showing and stays on the page for later showEmpty calls; an empty
        // page of another type is shown unchanged.
        View emptyView = statusViews.get(STATUS_EMPTY);
        if (emptyView instanceof NoDataView) {
            ((NoDataView) emptyView).setNoDataHint(message);
        }
        show(STATUS_EMPTY);
    }

    /**
     * Hides every page, as right after build.
     */
    public void reset() {
        show(0);
    }

    private void show(int status) {
        // Hiding happens only on a real change; the hidden callback gets the old status, read
        // before currentStatus is overwritten.
        if (currentStatus != status) {
            View previous = statusViews.get(currentStatus);
            if (previous != null) {
                previous.setVisibility(View.GONE);
                if (previous instanceof LoadingStateView) {
                    ((LoadingStateView) previous).stopAnimating();
                }
                if (statusCallback != null) {
                    statusCallback.onStatusViewHidden(previous, currentStatus);
                }
            }
            currentStatus = status;
        }
        // This also runs when the status is unchanged, so a repeated showLoading restarts the
        // animation and fires onStatusViewShown again. A status without a page leaves nothing
        // visible.
        View view = statusViews.get(status);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            if (view instanceof LoadingStateView) {
                ((LoadingStateView) view).startAnimating();
            }
            if (statusCallback != null) {
                statusCallback.onStatusViewShown(view, status);
            }
        }
    }
}
