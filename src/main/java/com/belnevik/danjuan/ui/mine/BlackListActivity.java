/*
 * Shows the users on the current blacklist with pull-to-refresh and no paging. The adapter is
 * created before initView, which installs it and registers the refresh listener before calling
 * autoRefresh, so a refresh reaches adapter.refresh. That method loads the blacklist through
 * UserRelationCache and swaps in the returned items. Each row's remove button calls
 * UserRelationCache.removeFromBlacklistAndSync and, on success, goes back through the same refresh
 * path to reload the whole list.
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
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.List;

public class BlackListActivity extends BaseAppbarTitleCenterActivity {
    private RefreshLayout refreshLayout;
    private ListView contentListView;
    private BlackListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        // Must exist before initView, which hands it to the list view; creating it afterwards
        // would pass null to setAdapter.
        adapter = new BlackListAdapter();
        initView();
    }

    private void initView() {
        setTitle("黑名单");
        showBackButton();
        contentListView = (ListView) findViewById(R.id.refresh_content_view);
        contentListView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Both a pull by the user and the autoRefresh below end up here, so all loads go through
        // adapter.refresh.
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.refresh();
            }
        });
        // The blacklist arrives in one call, so there is no further page to load.
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.autoRefresh();
    }

    /**
     * Caches the child views of one recycled row and remembers which user it currently shows, so
     * the remove listener acts on the row's present user rather than the one it was first created
     * for.
     */
    private class BlackListItemHolder {
        View itemView;
        ImageView iconView;
        TextView nameView;
        TextView removeView;
        View dividerView;
        User user;

        public BlackListItemHolder(View itemView) {
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            removeView = (TextView) itemView.findViewById(R.id.tv_remove_from_blacklist);
            dividerView = itemView.findViewById(R.id.divider_line);
        }

        public void bind(User user) {
            this.user = user;
            if (user == null) {
                iconView.setImageResource(R.mipmap.user_icon_default);
                nameView.setText(null);
            } else {
                ImageLoader.load(iconView.getContext(), user.avatar, iconView, R.mipmap.user_icon_default);
                // Falls back to remask when nickname is blank; for example a nickname of only
                // spaces shows remask instead.
                nameView.setText(StringUtil.isBlank(user.nickname) ? user.remask : user.nickname);
            }
            // A new listener is set on each bind, and it reads the holder's user field at click
            // time, so a recycled row removes whoever it was last bound to.
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserRelationCache.removeFromBlacklistAndSync(BlackListItemHolder.this.user.id, new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            // Rather than dropping the one row locally, the list is reloaded from
                            // the relation cache so it matches what was synced.
                            adapter.refresh();
                            ToastUtils.showText(BlackListActivity.this, "解除拉黑成功!");
                        }

                        @Override
                        public void onError(int code, String message) {
                            ToastUtils.showText(BlackListActivity.this, "解除拉黑失败!");
                        }
                    });
                }
            });
        }
    }

    /**
     * items stays null until the first successful refresh; getCount and getUserAt treat null as an
     * empty list.
     */
    public class BlackListAdapter extends BaseAdapter {
        private List<User> items;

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
            UserRelationCache.loadBlacklistRelations(new Callback<UserRelaListDataResponse>() {
                @Override
                public void onSuccess(UserRelaListDataResponse response) {
                    // The response replaces the list wholesale; if response.items is null the list
                    // shows as empty.
                    items = response.items;
                    refreshLayout.finishRefresh();
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String message) {
                    // The refresh indicator is stopped on failure as well, and the previously
                    // loaded items stay on screen.
                    refreshLayout.finishRefresh();
                    ToastUtils.showText(BlackListActivity.this, "刷新列表失败!");
                }
            });
        }

        /**
         * Returns null when nothing is loaded yet; bind handles a null user by showing the default
         * icon and no name.
         */
        public User getUserAt(int position) {
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlackListItemHolder holder;
            // A recycled view is reused only when its tag is a BlackListItemHolder; any other view
            // gets a freshly inflated row with a new holder stored in its tag.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof BlackListItemHolder)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cellview_blacklist,null);
                holder = new BlackListItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BlackListItemHolder) convertView.getTag();
            }
            holder.bind(getUserAt(position));
            return convertView;
        }
    }
}
