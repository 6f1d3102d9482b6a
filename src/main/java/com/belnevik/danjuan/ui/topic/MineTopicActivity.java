/*
 * Screen listing the topics the user has published. It uses a TopicAdapter in MINE mode inside a
 * pull-to-refresh layout and a status layout with loading, empty, error and content views.
 * initView passes one PageLoadCallback to the refresh and load-more listeners, which call the
 * adapter's refresh and loadMore, and the callback switches the visible state and load-more
 * availability from their outcome. onDestroy asks the adapter to cancel its request.
 */
package com.belnevik.danjuan.ui.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.callback.PageLoadCallback;
import com.belnevik.danjuan.model.enumtype.TopicListType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusActivity;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

/**
 * 我的话题
 */
public class MineTopicActivity extends BaseAppbarTitleCenterStatusActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that.
     */
    @BindView(R.id.refresh_layout)
    RefreshLayout   mRefreshLayout;
    @BindView(R.id.refresh_content_view)
    RecyclerView    mRecyclerView;

    private TopicAdapter adapter;

    @Override
    protected void onStatusLayoutReady() {
        statusLayout = StatusLayoutBuilder.builder(this)
                .setContentLayout(R.layout.refreshlayout_recyclerview)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener() {
                    @Override
                    public void onRetry() {
                        // A retry shows the loading view, then autoRefresh fires the refresh
                        // listener.
                        showLoading();
                        mRefreshLayout.autoRefresh();
                    }
                })
                .build();
    }

    @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initView uses them.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter is asked to cancel its outstanding request when the screen goes away.
            // The null check covers the case where initView never ran.
            adapter.cancelRequest();
        }
    }

    private void initView() {
        setTitle("我发布的话题");
        showBackButton();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopicAdapter(this, TopicListType.MINE);
        mRecyclerView.setAdapter(adapter);
        final PageLoadCallback callback = new PageLoadCallback() {
            @Override
            public void onEmpty() {
                // The empty view is shown whenever the refresh comes back empty, even if rows were
                // shown before.
                showEmpty();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
            }

            @Override
            public void onSuccess() {
                showContent();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(true);
            }

            @Override
            public void onError(int code, String msg) {
                showError();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
                ToastUtils.showText(MineTopicActivity.this, msg);
            }

            @Override
            public void onLastPage() {
                mRefreshLayout.finishLoadMore();
                // After the last page, load more stays off until a refresh turns it back on
                // through onSuccess.
                mRefreshLayout.setLoadMoreEnabled(false);
                ToastUtils.showText(MineTopicActivity.this, "已经是最后一页了");
            }

            @Override
            public void onLoadMoreSuccess() {
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.setLoadMoreEnabled(true);
            }

            @Override
            public void onLoadMoreError(int code, String msg) {
                // A failed page leaves the load-more setting unchanged, so scrolling can retry it.
                mRefreshLayout.finishLoadMore();
                ToastUtils.showText(MineTopicActivity.this, msg);
            }
        };
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.refresh(callback);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.loadMore(callback);
            }
        });
        // Starts the first load as soon as the screen is set up.
        mRefreshLayout.autoRefresh();
    }

}
