/*
 * Lists the users whose stories the current user has chosen not to see, with paged pull-to-refresh
 * and load-more. The adapter's pageIndex is shared by both paths: refresh resets it to 1 and
 * replaces the items from StoryManager.fetchDoNotSeeWhoList, while loadMore advances it, appends
 * the next page, and steps it back on failure. Each row shows the user's display name from
 * UserRelationCache, a friend flag when the cached relation between the logged-in user and that
 * user is FRIEND_STATUS, and a button that deletes the DO_NOT_SEE_WHO setting and then drops the
 * user from the list locally.
 */
package com.belnevik.danjuan.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.UserRelaListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.StoryListSettingUserOps;
import com.belnevik.danjuan.model.enumtype.StoryListSettingUserType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;

public class DoNotSeeListActivity extends BaseAppbarTitleCenterActivity {
    private RefreshLayout refreshLayout;
    private ListView contentListView;
    private DoNotSeeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_not_see_list);
        // Created before initView because initView passes it to setAdapter.
        adapter = new DoNotSeeAdapter();
        initView();
    }

    private void initView() {
        setTitle(R.string.title_do_not_see_his_story);
        showBackButton();
        contentListView = (ListView) findViewById(R.id.refresh_content_view);
        contentListView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.refresh();
            }
        });
        // Unlike the blacklist screen, load-more stays enabled here, so scrolling to the end
        // fetches the next page.
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.loadMore();
            }
        });
        // Both listeners are registered before this call, so a refresh it starts reaches
        // adapter.refresh.
        refreshLayout.autoRefresh();
    }

    /**
     * Reuses the blacklist row layout, so the remove view keeps its blacklist id and only its text
     * is changed.
     */
    private class DoNotSeeItemHolder {
        View itemView;
        ImageView iconView;
        TextView nameView;
        TextView flagFriendView;
        TextView removeView;
        View dividerView;
        User user;

        public DoNotSeeItemHolder(View itemView) {
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            flagFriendView = (TextView) itemView.findViewById(R.id.tv_flag_friend);
            removeView = (TextView) itemView.findViewById(R.id.tv_remove_from_blacklist);
            // Set once per inflated row; bind never changes this text, so it carries over to every
            // user the row later shows.
            removeView.setText("解除");
            dividerView = itemView.findViewById(R.id.divider_line);
        }

        /**
         * user is final so the delete callback below can capture it; the list removal uses this
         * captured object, not the holder field.
         */
        public void bind(final User user) {
            this.user = user;
            if (user == null) {
                iconView.setImageResource(R.mipmap.user_icon_default);
                nameView.setText(null);
            } else {
                ImageLoader.load(iconView.getContext(), user.avatar, iconView, R.mipmap.user_icon_default);
                nameView.setText(UserRelationCache.getUserDisplayName(user));
            }
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a DELETE on this user's DO_NOT_SEE_WHO setting; the list changes only
                    // after the server call succeeds.
                    StoryManager.updateUserSetting(user.id, StoryListSettingUserType.DO_NOT_SEE_WHO,
                                    StoryListSettingUserOps.DELETE, new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            // Removes the row locally instead of refetching, so pageIndex is left
                            // unchanged; ArrayList.remove(Object) matches with equals and removes
                            // only the first match.
                            adapter.items.remove(user);
                            adapter.notifyDataSetChanged();
                            contentListView.invalidate();
                        }

                        @Override
                        public void onError(int code, String message) {
                            ToastUtils.showText(DoNotSeeListActivity.this, "解除失败!");
                        }
                    });
                }
            });
            // Reset on every bind because rows are recycled; otherwise a flag shown for an earlier
            // friend would stay on the next user. INVISIBLE keeps the flag's space in the layout.
            flagFriendView.setVisibility(View.INVISIBLE);
            Long uid = AccountFacade.getUid();
            Long tuid = this.user == null ? null : this.user.id;
            // The relation lookup is skipped when no one is logged in or the row has no user,
            // leaving the flag hidden.
            if (uid != null && tuid != null) {
                UserRelationStatusType status = UserRelationCache.getRelationStatusOf(uid, tuid);
                if (status.equals(UserRelationStatusType.FRIEND_STATUS)) {
                    flagFriendView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Paging state: pageIndex is 1-based and pageSize is 20, so after a refresh and two successful
     * load-mores pageIndex is 3 and up to 60 users are held in items.
     */
    public class DoNotSeeAdapter extends BaseAdapter {
        private ArrayList<User> items;
        private Integer pageIndex = 1;
        private Integer pageSize = 20;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getUserAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void refresh() {
            // Reset before the fetch so that the next loadMore asks for page 2.
            pageIndex = 1;
            StoryManager.fetchDoNotSeeWhoList(pageIndex, pageSize, new Callback<UserRelaListDataResponse>() {
                @Override
                public void onSuccess(UserRelaListDataResponse response) {
                    // Replaces the list outright, discarding any pages appended earlier.
                    items = response.items;
                    refreshLayout.finishRefresh();
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtils.showText(DoNotSeeListActivity.this, "刷新列表失败!");
                    refreshLayout.finishRefresh();
                }
            });
        }

        public void loadMore() {
            // Advanced before the request; if it fails the error path steps it back. For example,
            // at page 2 a load-more requests page 3, a failure returns the index to 2, and the
            // next attempt requests page 3 again.
            pageIndex += 1;
            StoryManager.fetchDoNotSeeWhoList(pageIndex, pageSize, new Callback<UserRelaListDataResponse>() {
                @Override
                public void onSuccess(UserRelaListDataResponse response) {
                    // items can still be null if a load-more finishes before any refresh has
                    // succeeded.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    // A null page adds nothing, but pageIndex stays advanced, so the next
                    // load-more asks for the following page.
                    if (response.items != null) {
                        items.addAll(response.items);
                    }
                    refreshLayout.finishLoadMore();
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtils.showText(DoNotSeeListActivity.this, "加载更多失败!");
                    pageIndex -= 1;
                    refreshLayout.finishLoadMore();
                }
            });
        }

        /**
         * Returns null when nothing is loaded; bind then shows the default icon and clears the
         * name.
         */
        public User getUserAt(int position) {
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoNotSeeItemHolder holder;
            // Reuses a recycled view only if its tag is a DoNotSeeItemHolder; otherwise a new row
            // is inflated and its holder is stored in the tag.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DoNotSeeItemHolder)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cellview_blacklist,null);
                holder = new DoNotSeeItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DoNotSeeItemHolder) convertView.getTag();
            }
            holder.bind(getUserAt(position));
            return convertView;
        }
    }
}
