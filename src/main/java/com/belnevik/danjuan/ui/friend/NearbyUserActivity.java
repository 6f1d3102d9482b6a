/*
 * Lists nearby users a page at a time. The screen first asks LocationFacade for a position, and
 * only then loads page 1 with it. Loading more asks for the next page after the last one that
 * returned users. The switcher shows child 1 while locating, child 0 when the adapter has rows,
 * and child 2 when it has none or locating fails.
 */
package com.belnevik.danjuan.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.UserNearbyDataResponse;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.location.LocationFacade;
import com.belnevik.danjuan.model.entity.LocationInfo;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.friend.adapter.UserSearchAdapter;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;

/**
 * 附近的人: the people near the device position, nearest first, 20 a page. A row opens the
 * profile, its button the friend request.
 */
public class NearbyUserActivity extends BaseAppbarTitleCenterActivity {

    /**
     * Passed unchanged with the coordinates on every page request.
     */
    private static final double PRECISION = 0.0001;

    private MultiViewSwitcher switcher;
    private LoadingStateView loadingView;
    private RefreshLayout refreshLayout;
    private UserSearchAdapter adapter;

    /**
     * Set once the location request succeeds; loadPage reads it for every page, so no page is
     * loaded before then.
     */
    private LocationInfo location;
    /**
     * The last page that returned users. It does not advance on an empty page, so a later load
     * more asks for the same next page again.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        setTitle(R.string.nearby_user_title);
        showBackButton();

        switcher = (MultiViewSwitcher) findViewById(R.id.content_switcher);
        loadingView = (LoadingStateView) findViewById(R.id.view_loading);
        loadingView.setLoadingHint(R.string.locating);
        ((NoDataView) findViewById(R.id.view_no_data)).setNoDataHint(R.string.nearby_user_no_data);
        findViewById(R.id.tv_hint).setVisibility(View.GONE);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off; the only way to reload is loading more.
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(page + 1);
            }
        });

        adapter = new UserSearchAdapter(this);
        // Hands the adapter the relations cached when the screen opens; later changes are not
        // reloaded here.
        adapter.setRelations(UserRelationCache.getAllRelations());
        ((ListView) findViewById(R.id.refresh_content_view)).setAdapter(adapter);

        switcher.setDisplayedChild(1);
        loadingView.startAnimating();
        LocationFacade.getProvider().requestLocation(new Callback<LocationInfo>() {
            @Override
            public void onSuccess(LocationInfo result) {
                location = result;
                loadPage(1);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showResourceText(NearbyUserActivity.this, R.string.location_error);
                switcher.setDisplayedChild(2);
                loadingView.stopAnimating();
            }
        });
    }

    private void loadPage(final int pageNum) {
        UserRequests.loadNearbyUsers(location.longitude, location.latitude, PRECISION, pageNum,
                new Callback<UserNearbyDataResponse>() {
                    @Override
                    public void onSuccess(UserNearbyDataResponse data) {
                        refreshLayout.finishLoading();
                        if (pageNum == 1) {
                            // Page 1 replaces the list rather than adding to it.
                            adapter.clear();
                        }
                        if (data != null && data.nearUsers != null && data.nearUsers.size() > 0) {
                            page = pageNum;
                            adapter.addUsers(new ArrayList<User>(data.nearUsers));
                            // A page with 20 or more users allows another load; for example, 13
                            // users ends the paging.
                            refreshLayout.setLoadMoreEnabled(data.nearUsers.size() >= 20);
                        } else {
                            refreshLayout.setLoadMoreEnabled(false);
                        }
                        // Decided from the adapter's total, so an empty later page still shows the
                        // rows already loaded.
                        switcher.setDisplayedChild(adapter.getCount() > 0 ? 0 : 2);
                        loadingView.stopAnimating();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failure on a later page keeps the rows already shown; only a failed
                        // page 1 switches to child 2.
                        if (pageNum == 1) {
                            switcher.setDisplayedChild(2);
                            loadingView.stopAnimating();
                        }
                        refreshLayout.finishLoading();
                        // Loading more stays off after any error until a new page 1 succeeds.
                        refreshLayout.setLoadMoreEnabled(false);
                        ToastUtils.showText(NearbyUserActivity.this, message);
                    }
                });
    }
}
