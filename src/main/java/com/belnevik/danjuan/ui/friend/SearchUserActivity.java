/*
 * Searches users by a typed keyword and shows the results page by page. The keyboard's search
 * action calls search, which stores the keyword, shows the content switcher's loading child and
 * requests page 1. The load-more listener then requests page + 1 with the same stored keyword.
 * Each response in loadPage clears the adapter for page 1, appends the items, records the page
 * that succeeded and turns load-more on only when a full page of 20 came back. The keyword and
 * page fields are the state that search, loadPage and the load-more listener share.
 */
package com.belnevik.danjuan.ui.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.UserSearchDataResponse;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.enumtype.SchoolmateType;
import com.belnevik.danjuan.ui.base.BaseAppbarActivity;
import com.belnevik.danjuan.ui.friend.adapter.UserSearchAdapter;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.KeyboardUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.List;

public class SearchUserActivity extends BaseAppbarActivity implements View.OnClickListener {

    private EditText searchInput;
    private RefreshLayout refreshLayout;
    private TextView hintView;
    private ListView resultList;
    private UserSearchAdapter resultAdapter;
    private MultiViewSwitcher contentSwitcher;
    private LoadingStateView loadingView;
    private NoDataView noDataView;

    /**
     * Last page number whose request returned at least one item. Load-more asks for the next one,
     * so this advances only on a non-empty success.
     */
    private int page;
    /**
     * Keyword of the latest submitted search, reused by every later page request until search runs
     * again with non-empty input.
     */
    private String keyword;
    /**
     * Incremented by every submitted search; responses carrying an older value are ignored.
     */
    private int searchGeneration;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);
        showBackButton();

        setTitle(null);
        initViews();
    }

    @Override protected int getAppBarResId() {
        return R.layout.appbar_search;
    }

    /**
     * A press that starts below the toolbar's height asks to hide the keyboard, while presses
     * within the toolbar leave it alone. The event is always passed on to super so normal touch
     * handling continues.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int toolbarHeight = getToolBar().getHeight();
            if (ev.getY() > toolbarHeight) {
                KeyboardUtil.hideKeyboardDelayed(searchInput);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void initViews() {
        // content view
        contentSwitcher = (MultiViewSwitcher) findViewById(R.id.content_switcher);

        // loading view
        loadingView = (LoadingStateView) findViewById(R.id.view_loading);
        loadingView.setLoadingHint(R.string.search_user_loading);

        // no data
        noDataView = (NoDataView) findViewById(R.id.view_no_data);
        noDataView.setNoDataHint(R.string.search_user_no_data);

        // clear button
        findViewById(R.id.btn_clear_text).setOnClickListener(this);

        // search input
        searchInput = (EditText) findViewById(R.id.edt_search_input);
        searchInput.setHint(R.string.search_user_hint);
        // Only the IME search action is consumed; returning false for any other action lets the
        // editor handle it as usual.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    KeyboardUtil.hideKeyboardDelayed(searchInput);

                    handled = true;
                }

                return handled;
            }
        });

        // refresh layout
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is switched off; this screen only uses loading more at the bottom of the
        // list.
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                loadPage(page + 1);
            }
        });

        // hint
        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setText(R.string.search_user_result);
        // Stays hidden until some search produces at least one row; once shown, nothing here hides
        // it again.
        hintView.setVisibility(View.GONE);

        // result list
        resultList = (ListView) findViewById(R.id.refresh_content_view);
        resultAdapter = new UserSearchAdapter(this);
        // The adapter is given every cached relation once, at setup; this activity does not pass
        // it any relations added later.
        List<UserRelation> relations = UserRelationCache.getAllRelations();
        resultAdapter.setRelations(relations);
        resultList.setAdapter(resultAdapter);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_text:
                // clear the text on the input
                searchInput.setText(null);
                break;
            default:
                break;
        }
    }

    /**
     * Empty input is ignored and leaves the screen as it is. Otherwise requesting page 1 makes the
     * response callback clear the previous rows.
     */
    private void search() {
        String input = searchInput.getText().toString();
        if (!StringUtil.isEmpty(input)) {
            this.keyword = input;
            this.searchGeneration++;

            // display loading state
            contentSwitcher.setDisplayedChild(1);
            loadingView.startAnimating();

            loadPage(1);
        }
    }

    /**
     * pageNum is final so the callback can tell a first page from a load-more. Example: after page
     * 2 succeeds, load-more asks for page 3; if it returns 7 items, page becomes 3 and load-more
     * is disabled because 7 < 20.
     */
    private void loadPage(final int pageNum) {
        final int generation = searchGeneration;
        UserRequests.searchUsers(keyword, pageNum, 20,
                false, SchoolmateType.NONE, new Callback<UserSearchDataResponse>() {
                    @Override public void onSuccess(UserSearchDataResponse data) {
                        if (generation != searchGeneration) {
                            return;
                        }
                        refreshLayout.finishLoading();
                        if (pageNum == 1) {
                            resultAdapter.clear();
                        }

                        // Missing or empty items leave page unchanged and stop further load-more.
                        if (data != null && data.items != null && data.items.size() > 0) {
                            SearchUserActivity.this.page = pageNum;
                            resultAdapter.addUsers(data.items);

                            boolean hasMore = data.items.size() >= 20;
                            refreshLayout.setLoadMoreEnabled(hasMore);
                        } else {
                            refreshLayout.setLoadMoreEnabled(false);
                        }

                        // The view is chosen by the adapter's total count rather than by this
                        // response, so an empty later page still shows the earlier rows. Only an
                        // empty adapter after a page-1 clear selects child 2, the no-data view.
                        if (resultAdapter.getCount() > 0) {
                            // show the result
                            hintView.setVisibility(View.VISIBLE);
                            contentSwitcher.setDisplayedChild(0);
                            loadingView.stopAnimating();
                        } else {
                            // no data
                            contentSwitcher.setDisplayedChild(2);
                            loadingView.stopAnimating();
                        }
                    }

                    @Override public void onError(int errorCode, String errorMsg) {
                        if (generation != searchGeneration) {
                            return;
                        }
                        // no data
                        if (pageNum == 1) {
                            contentSwitcher.setDisplayedChild(2);
                            loadingView.stopAnimating();
                        }

                        refreshLayout.finishLoading();
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                });
    }
}
