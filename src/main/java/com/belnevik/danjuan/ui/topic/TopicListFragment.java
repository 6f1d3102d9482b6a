/*
 * Shows one category of topics in a pull-to-refresh list, using a status layout that switches
 * between loading, content, empty, error and network-error pages. newInstance stores the category
 * code in the arguments, onCreate reads it back, and onActivityCreated binds the views and builds
 * a TopicAdapter for that category. The adapter does the loading. The first refresh reports
 * through a callback that only switches pages, while pull-to-refresh and load-more share one page
 * callback that also settles the refresh layout's indicators and paging. errorKind sorts error
 * codes into three kinds, and onDestroyView asks the adapter to cancel its request.
 */
package com.belnevik.danjuan.ui.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.callback.LoadCallback;
import com.belnevik.danjuan.callback.PageLoadCallback;
import com.belnevik.danjuan.model.enumtype.TopicListType;
import com.belnevik.danjuan.ui.base.StatusLayoutFragment;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

public class TopicListFragment extends StatusLayoutFragment
{

    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.refresh_content_view)
    RecyclerView  mRecyclerView;

    /**
     * Category code from the arguments. It stays 0 when the fragment was created without
     * arguments, and it is turned back into a TopicListType when the adapter is built.
     */
    private int          topicType;
    private TopicAdapter adapter;

    /**
     * Passes the category as its integer code under the "TopicType" key, which onCreate reads
     * back. Fragment arguments are kept when the system re-creates the fragment, so the category
     * survives that.
     */
    public static TopicListFragment newInstance(TopicListType type)
    {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putInt("TopicType", type.getCode());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initStatusLayout()
    {
        statusLayout = StatusLayoutBuilder.builder(getActivity())
                .setContentLayout(R.layout.refreshlayout_recyclerview)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener()
                {
                    // Shows the loading page, then asks the refresh layout to refresh itself. This
                    // relies on mRefreshLayout having been bound in onActivityCreated before a
                    // retry can happen.
                    @Override
                    public void onRetry()
                    {
                        showLoading();
                        mRefreshLayout.autoRefresh();
                    }
                }).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            topicType = getArguments().getInt("TopicType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Views are bound against getView() here, so the bound fields are null until this runs.
     * setupViews must come after the bind because it uses mRecyclerView and mRefreshLayout
     * straight away.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ButterKnife.bind(this, getView());
        setupViews(getView());
    }

    /**
     * Asks the adapter to cancel its request once the view is gone. adapter is still null if
     * setupViews never ran.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (adapter != null)
        {
            adapter.cancelRequest();
        }
    }

    private void setupViews(View view)
    {
        FragmentActivity context = getActivity();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TopicAdapter(context, com.belnevik.danjuan.model.enumtype.TopicListType.getTypeByCode(topicType));
        mRecyclerView.setAdapter(adapter);

        // Used by pull-to-refresh and load-more. Refresh outcomes call finishRefresh and load-more
        // outcomes call finishLoadMore, and most of them also decide whether paging stays enabled:
        // success enables it, while empty, a data or server error, or a refusal disables it.
        final PageLoadCallback loadCallback = new PageLoadCallback()
        {
            @Override
            public void onSuccess()
            {
                showContent();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(true);
            }

            @Override
            public void onEmpty()
            {
                showEmpty();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
            }

            @Override
            public void onError(int errorCode, String failMsg)
            {
                // Dispatches to the no-argument onError, onNetworkError or onFailed declared in
                // this anonymous class, according to the kind errorKind returns.
                switch (errorKind(errorCode))
                {
                    case 0: onNetworkError(); break;
                    case 1: onError(); break;
                    default: onFailed(errorCode, failMsg);
                }
            }

            public void onError()
            {
                showError();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
            }

            // Unlike a data or server error, a network error leaves load-more enabled.
            public void onNetworkError()
            {
                showNetworkError();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(true);
            }

            // A refusal keeps the content page and shows the server's message as a toast instead
            // of an error page.
            public void onFailed(int errorCode, String failMsg)
            {
                showContent();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
                ToastUtils.showText(getActivity(), failMsg);
            }

            // Reached through load-more, so it finishes the load-more indicator rather than the
            // refresh one, turns off further paging and tells the user with a toast.
            @Override
            public void onLastPage()
            {
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.setLoadMoreEnabled(false);
                ToastUtils.showText(getActivity(), "已经是最后一页了");
            }

            @Override
            public void onLoadMoreSuccess()
            {
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.setLoadMoreEnabled(true);
            }

            // Does not change whether load-more is enabled, so paging can be tried again after a
            // failure.
            @Override
            public void onLoadMoreError(int errorCode, String failMsg)
            {
                mRefreshLayout.finishLoadMore();
                ToastUtils.showText(getActivity(), failMsg);
            }
        };

        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                adapter.refresh(loadCallback);
            }
        });

        // 加载更多
        mRefreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                adapter.loadMore(loadCallback);
            }
        });

        // The first load uses its own callback that only switches status pages. It calls neither
        // finishRefresh nor setLoadMoreEnabled, so load-more keeps the refresh layout's starting
        // state until a later refresh or page load changes it.
        adapter.refresh(new LoadCallback()
        {
            @Override
            public void onLoadSuccess()
            {
                showContent();
            }

            @Override
            public void onLoadEmpty()
            {
                showEmpty();
            }

            @Override
            public void onLoadError(int errorCode, String failMsg)
            {
                switch (errorKind(errorCode))
                {
                    case 0: onNetworkError(); break;
                    case 1: onError(); break;
                    default: onFailed(errorCode, failMsg);
                }
            }

            public void onError()
            {
                showError();
            }

            public void onNetworkError()
            {
                showNetworkError();
            }

            // Keeps the content page on a refusal and toasts the server's message, as the shared
            // callback does.
            public void onFailed(int errorCode, String failMsg)
            {
                showContent();
                ToastUtils.showText(getContext(), failMsg);
            }
        });

    }

    /**
     * 0: no network or timeout (network error page), 1: bad data or server error (error page),
     * 2: a refusal with the server's message.
     */
    private static int errorKind(int errorCode)
    {
        // The checks run in order, so a match on either network code returns 0 before the >= 500
        // test is reached. For example, 503 gives 1 when it is neither network code, and a code
        // below 500 that matches none of the three named codes gives 2.
        if (errorCode == ApiResponse.Code._499.getCode() || errorCode == ApiResponse.Code._TIME_OUT.getCode())
        {
            return 0;
        }
        return errorCode == ApiResponse.Code._DATA_ERROR.getCode() || errorCode >= 500 ? 1 : 2;
    }
}
