/*
 * Shows a paged list of schoolmates of one SchoolmateType, fetched 20 at a time through
 * UserRequests.searchUsers and shown by a UserSearchAdapter inside a RefreshLayout that only
 * supports load-more. onActivityCreated reads the type from the arguments and builds the views. It
 * then shows switcher child 3 for a same-school list when the signed-in user is not authenticated,
 * and otherwise starts the first load. The page field is state shared between loadData and its
 * callbacks: page 1 means a first load, which shows child 1 with the loading animation and clears
 * the adapter, and each non-empty response moves it forward.
 */
package com.belnevik.danjuan.ui.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.UserSearchDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.SchoolmateType;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.ui.friend.adapter.UserSearchAdapter;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.List;

public class SchoolmateFragment extends PageFragment {

    private SchoolmateType schoolmateType;

    private MultiViewSwitcher switcher;
    private LoadingStateView loadingView;
    private NoDataView noDataView;
    private ErrorView errorView;

    private RefreshLayout refreshLayout;
    private ListView listView;
    private UserSearchAdapter adapter;
    private TextView hintView;

    private int page = 1;

    /**
     * The type travels in the fragment arguments under the key that onActivityCreated reads back,
     * so it is still there when the framework recreates the fragment.
     */
    public static SchoolmateFragment newInstance(SchoolmateType schoolmateType) {
        SchoolmateFragment fragment = new SchoolmateFragment();
        Bundle args = new Bundle();
        args.putSerializable("schoolmateType", schoolmateType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schoolmate, container, false);
    }

    /**
     * Arguments must be read before initViews, because initViews uses schoolmateType to decide
     * whether the hint row shows. With no arguments the type stays null, the auth check cannot
     * match, and data loads directly.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            this.schoolmateType = (SchoolmateType) getArguments().getSerializable("schoolmateType");
        }
        initViews(getView());

        User user = AccountFacade.getUser();
        // Only a same-school list is gated here; a null user falls through to loadData instead of
        // the unauthenticated child.
        if (schoolmateType == SchoolmateType.SAMESCHOOL && user != null && !user.isAuth()) {
            // 未认证
            switcher.setDisplayedChild(3);
        } else {
            // 加载数据
            loadData();
        }
    }

    /**
     * Expects the layout inflated in onCreateView; none of the findViewById results are checked
     * for null.
     */
    private void initViews(View view) {
        switcher = (MultiViewSwitcher) view.findViewById(R.id.content_switcher);
        loadingView = (LoadingStateView) view.findViewById(R.id.view_loading);
        noDataView = (NoDataView) view.findViewById(R.id.view_no_data);
        noDataView.setNoDataHint(R.string.schoolmate_no_data);
        errorView = (ErrorView) view.findViewById(R.id.view_error);
        errorView.setErrorButtonVisible(false);
        errorView.setErrorHint(getResources().getString(R.string.schoolmate_tips_user_not_auth));

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off, so the list grows only through load-more, which calls loadData
        // with the current page.
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        hintView = (TextView) view.findViewById(R.id.tv_hint);
        // The hint is for the same-class type only. It is hidden again below when no user is
        // signed in, because its text is built from that user's school location.
        hintView.setVisibility(schoolmateType == SchoolmateType.SAMECLASS ? View.VISIBLE : View.GONE);
        User user = AccountFacade.getUser();
        if (user != null) {
            hintView.setText(getResources().getString(R.string.schoolmate_in_class) + UserRequests.formatSchoolLocation(user));
        } else {
            hintView.setText(null);
            hintView.setVisibility(View.GONE);
        }

        listView = (ListView) view.findViewById(R.id.refresh_content_view);
        adapter = new UserSearchAdapter(getActivity());
        // The adapter gets the cached relations so it can tag each search result with the user's
        // current relation status.
        List<UserRelation> relations = UserRelationCache.getAllRelations();
        adapter.setRelations(relations);
        listView.setAdapter(adapter);
    }

    /**
     * Requests the current page with a page size of 20. Only page 1 switches to the loading child;
     * later pages leave the list on screen while they load.
     */
    private void loadData() {
        if (page == 1) {
            switcher.setDisplayedChild(1);
            loadingView.startAnimating();
        }
        UserRequests.searchUsers(null, page, 20, false, schoolmateType, new Callback<UserSearchDataResponse>() {
            @Override
            public void onSuccess(UserSearchDataResponse data) {
                // Results that arrive after the fragment is detached are dropped, since its views
                // and context may no longer be usable.
                if (!isAdded()) {
                    return;
                }
                refreshLayout.finishLoading();
                // A first-page response replaces the rows instead of appending, so a load that
                // starts at page 1 does not duplicate them.
                if (page == 1) {
                    adapter.clear();
                }
                if (data != null && data.items != null && data.items.size() > 0) {
                    // page moves forward only on a non-empty response. A full page keeps load-more
                    // on: 20 items on page 1 move page to 2 and allow another request, while 7
                    // items turn load-more off.
                    page++;
                    adapter.addUsers(data.items);
                    refreshLayout.setLoadMoreEnabled(data.items.size() < 20 ? false : true);
                } else {
                    refreshLayout.setLoadMoreEnabled(false);
                    // The no-more toast appears only after an earlier page has succeeded; an empty
                    // first page goes to the empty child below instead.
                    if (page > 1) {
                        ToastUtils.showResourceText(getContext(), R.string.schoolmate_no_more_hint);
                    }
                }
                // The choice uses the adapter count, not this response, so an empty later page
                // keeps earlier rows visible. addUsers skips the signed-in user and entries with
                // no id, so a non-empty response can still leave the count at 0.
                if (adapter.getCount() > 0) {
                    hintView.setVisibility(schoolmateType == SchoolmateType.SAMECLASS ? View.VISIBLE : View.GONE);
                    switcher.setDisplayedChild(0);
                    loadingView.stopAnimating();
                } else {
                    switcher.setDisplayedChild(2);
                    loadingView.stopAnimating();
                }
            }

            @Override
            public void onError(int errcode, String message) {
                if (!isAdded()) {
                    return;
                }
                // A failed later page keeps the loaded rows and only stops load-more; a failed
                // first page shows child 2.
                if (page == 1) {
                    switcher.setDisplayedChild(2);
                    loadingView.stopAnimating();
                }
                refreshLayout.finishLoading();
                refreshLayout.setLoadMoreEnabled(false);
            }
        });
    }
}
