/*
 * Lists, page by page, the invitation codes that other users have already redeemed, with each
 * redeemer's avatar, name, school and redeem time. RefreshLayout drives loading: a pull refresh
 * resets page to 1, load-more keeps the current page, and both call loadUsers. loadUsers requests
 * 20 rows at a time and adds them to users, which UserAdapter reads. setState switches the
 * MultiViewSwitcher child by index according to whether users has any rows. Tapping a row or its
 * avatar opens that user's detail page.
 */
package com.belnevik.danjuan.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.InvitationCodeDataResponse;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.InvitationCodeModel;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 已使用邀请码的用户列表
 */
public class MineInvitationUserActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener {

    /**
     * Starts empty and is never set to null here. It is cleared only when a page-1 request
     * succeeds.
     */
    private List<InvitationCodeModel> users = new ArrayList<>();
    private UserAdapter adapter;
    private int currentState;
    private RefreshLayout refreshLayout;
    private MultiViewSwitcher contentSwitcher;
    private LoadingStateView loadingView;
    private NoDataView noDataView;
    private ErrorView errorView;
    private ListView listView;
    /**
     * The next page to request. It starts at 1, is reset to 1 by a refresh, and is incremented
     * only after a non-empty page arrives.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_invitation_user);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.my_invitation_user);
        showBackButton();

        contentSwitcher = (MultiViewSwitcher) findViewById(R.id.content_switcher);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        listView = (ListView) findViewById(R.id.refresh_content_view);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page here makes the next successful response replace the rows instead
                // of appending to them.
                page = 1;
                loadUsers();
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadUsers();
            }
        });

        loadingView = (LoadingStateView) findViewById(R.id.view_loading);
        noDataView = (NoDataView) findViewById(R.id.view_no_data);
        noDataView.setNoDataHint(R.string.my_invitation_user_no_data_hint);
        errorView = (ErrorView) findViewById(R.id.view_error);
        errorView.setOnClickListener(this);

        refreshLayout.autoRefresh();
    }

    /**
     * The state value is also the switcher's child index. Only state 1 runs the loading animation;
     * any other state stops it.
     */
    private void setState(int state) {
        currentState = state;
        contentSwitcher.setDisplayedChild(state);
        if (state == 1) {
            loadingView.startAnimating();
        } else {
            loadingView.stopAnimating();
        }
    }

    private void loadUsers() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // Offline with rows already shown, only a toast appears and the list stays. Offline
            // with no rows, child 3 is shown.
            if (users != null && users.size() != 0) {
                ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            } else {
                setState(3);
            }
            return;
        }

        // The loading child is shown only when the list is empty, so a refresh or load-more keeps
        // the existing rows visible.
        if (users == null || users.size() == 0) {
            setState(1);
        }
        UserRequests.loadInvitationList(page, 20, new Callback<InvitationCodeDataResponse>() {
            @Override
            public void onSuccess(InvitationCodeDataResponse response) {
                // Both finish calls run whichever gesture started the request, so neither spinner
                // is left running.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // The list is cleared only on success, so a failed refresh keeps the old rows.
                if (page == 1) {
                    users.clear();
                }

                if (response != null && response.registCodes != null && response.registCodes.size() > 0) {
                    page++;
                    users.addAll(response.registCodes);
                    // A full page keeps load-more on, and anything shorter ends it. For example,
                    // 20 rows move page from 1 to 2 with load-more still on, while 7 rows turn it
                    // off.
                    refreshLayout.setLoadMoreEnabled(response.registCodes.size() < 20 ? false : true);
                } else {
                    refreshLayout.setLoadMoreEnabled(false);
                    // An empty first page just leads to the empty state. An empty later page also
                    // shows a "no more data" toast.
                    if (page != 1) {
                        ToastUtils.showResourceText(MineInvitationUserActivity.this, R.string.hint_no_more_data);
                    }
                }

                if (users.size() > 0) {
                    setState(0);
                } else {
                    setState(2);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int alertCode, String alertMessage) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // No toast is shown on error, and page is unchanged, so a retry asks for the same
                // page again.
                if (users.size() > 0) {
                    setState(0);
                } else {
                    setState(3);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_error:
                // A tap on the error view retries with the current page value.
                loadUsers();
                break;
        }
    }

    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return getUserItem(position);
        }

        public InvitationCodeModel getUserItem(int position) {
            // Positions out of range return null, which bind turns into a cleared row.
            if (users != null && position >= 0 && position < users.size()) {
                return users.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserViewHolder holder;
            // A view is reused when its tag holds a UserViewHolder. A newly inflated row gets its
            // holder stored as the tag.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof UserViewHolder)) {
                convertView = getLayoutInflater().inflate(R.layout.item_mine_invitation_user, null);
                holder = new UserViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }

            holder.bind(getUserItem(position));
            return convertView;
        }
    }

    private class UserViewHolder implements View.OnClickListener {
        private View itemView;
        private ImageView avatarView;
        private TextView nameText;
        private TextView timeText;
        private TextView schoolText;

        private InvitationCodeModel model;

        private UserViewHolder(View itemView) {
            this.itemView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            schoolText = (TextView) itemView.findViewById(R.id.tv_school);
            itemView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }

        /**
         * A null model resets the avatar to the default image and clears all texts.
         */
        private void bind(InvitationCodeModel model) {
            this.model = model;
            if (model != null) {
                if (model.beUser != null) {
                    ImageLoader.load(MineInvitationUserActivity.this, model.beUser.avatar, avatarView, R.mipmap.user_icon_default);
                    nameText.setText(model.beUser.nickname);
                    // The school is shown only when beUser is present, and is cleared when the
                    // model has no school.
                    if (model.school != null) {
                        schoolText.setText(model.school.schoolName);
                    } else {
                        schoolText.setText(null);
                    }
                } else {
                    avatarView.setImageResource(R.mipmap.user_icon_default);
                    nameText.setText(null);
                    schoolText.setText(null);
                }
                // The time is set from createAt even when beUser is missing.
                timeText.setText(DateUtils.formatFriendlyDate(model.createAt.longValue()));
            } else {
                avatarView.setImageResource(R.mipmap.user_icon_default);
                nameText.setText(null);
                timeText.setText(null);
                schoolText.setText(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The row and its avatar both lead here. The detail page opens only when the bound
            // model has a beUser.
            if(model != null && model.beUser != null){
                new PersonDetailActivity.IntentBuilder(MineInvitationUserActivity.this).setUser(model.beUser).start(MineInvitationUserActivity.this);
            }
        }

    }
}
