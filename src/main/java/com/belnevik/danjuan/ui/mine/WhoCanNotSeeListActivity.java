/*
 * Lists the users who cannot see the current user's stories, loading them page by page from
 * StoryManager.fetchWhoCannotSeeList. RefreshLayout drives the paging: a pull reloads page 1,
 * load-more appends the next page, and the screen auto-refreshes when it opens. Each row shows the
 * user's avatar, display name and a friend flag taken from UserRelationCache. Its remove button
 * sends a DELETE for the WHO_CAN_NOT_SEE setting and, on success, drops that user from the
 * adapter's list.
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

/**
 * 不应该被显示给列表内的用户，所以是不可以看到我的故事的用户列表
 * */
public class WhoCanNotSeeListActivity extends BaseAppbarTitleCenterActivity {

    private ListView listView;
    private RefreshLayout refreshLayout;

    /**
     * The adapter is created before initViews because initViews attaches it and autoRefresh then
     * calls its refresh.
     */
    private WhoCanNotSeeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_can_see_list);

        adapter = new WhoCanNotSeeAdapter();

        initViews();
    }

    private void initViews() {
        setTitle(R.string.title_who_can_not_see_my_story);
        showBackButton();

        listView = (ListView) findViewById(R.id.refresh_content_view);
        listView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.loadMore();
            }
        });

        refreshLayout.autoRefresh();
    }

    public class WhoCanNotSeeAdapter extends BaseAdapter {

        private ArrayList<User> items;
        /**
         * Pages start at 1. Refresh resets to page 1, and loadMore increments before requesting
         * and steps back on error; for example, a failed request for page 2 returns the index to
         * 1.
         */
        private Integer pageIndex = 1;
        private Integer pageSize = 20;

        @Override
        public int getCount() {
            // No rows are shown until a page has loaded.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing here relies on stable ids.
            return 0;
        }

        public User getItemAt(int i) {
            return items != null ? items.get(i) : null;
        }

        public void refresh(){
            pageIndex = 1;
            StoryManager.fetchWhoCannotSeeList(pageIndex, pageSize, new Callback<UserRelaListDataResponse>(){
                @Override
                public void onSuccess(UserRelaListDataResponse data) {
                    // A refresh replaces the whole list with the first page, dropping anything
                    // appended earlier.
                    items = data.items;
                    refreshLayout.finishLoading();
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int errorCode, String description) {
                    ToastUtils.showText(WhoCanNotSeeListActivity.this, "刷新列表失败!");
                    refreshLayout.finishLoading();
                }
            });
        }

        public void loadMore(){
            pageIndex += 1;
            StoryManager.fetchWhoCannotSeeList(pageIndex, pageSize, new Callback<UserRelaListDataResponse>(){
                @Override
                public void onSuccess(UserRelaListDataResponse data) {
                    // The list is created here when load-more succeeds before any refresh has.
                    if (items == null){
                        items = new ArrayList<User>();
                    }

                    // A page with no items adds nothing but still ends the loading state.
                    if (data.items != null){
                        items.addAll(data.items);
                    }

                    refreshLayout.finishLoading();
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int errorCode, String description) {
                    ToastUtils.showText(WhoCanNotSeeListActivity.this, "加载更多失败!");
                    pageIndex -= 1;
                    refreshLayout.finishLoading();
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh row
            // is inflated.
            if(convertView == null
                    || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)){

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cellview_blacklist, null);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);

            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bind(getItemAt(position));

            return convertView;
        }

    }

    private class ViewHolder{

        /**
         * This is the user currently bound to this row. The remove handler reads it at click time,
         * so a recycled row acts on its latest user.
         */
        User user;

        View itemView;
        ImageView iconView;
        TextView nameView;
        TextView friendFlagView;
        TextView removeButton;
        View dividerLine;

        public ViewHolder(View itemView){
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            friendFlagView = (TextView) itemView.findViewById(R.id.tv_flag_friend);
            removeButton = (TextView) itemView.findViewById(R.id.tv_remove_from_blacklist);
            // The remove label is set in code, overriding the layout's text.
            removeButton.setText("解除");
            dividerLine = itemView.findViewById(R.id.divider_line);
        }

        public void bind(User user){

            this.user = user;

            // A null user shows the default icon and an empty name.
            if (user == null){
                iconView.setImageResource(R.mipmap.user_icon_default);
                nameView.setText(null);
            }else {
                ImageLoader.load(iconView.getContext(), user.avatar, iconView, R.mipmap.user_icon_default);
                nameView.setText(UserRelationCache.getUserDisplayName(user));
            }

            // A new click listener is attached on every bind, replacing the previous one.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryManager.updateUserSetting(ViewHolder.this.user.id, StoryListSettingUserType.WHO_CAN_NOT_SEE, StoryListSettingUserOps.DELETE, new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            // The user is removed by object match from the adapter's list, and the
                            // list refreshes only after the server confirms.
                            adapter.items.remove(ViewHolder.this.user);
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            ToastUtils.showText(WhoCanNotSeeListActivity.this, "解除失败!");
                        }
                    });
                }
            });

            //重置friendFlagView
            friendFlagView.setVisibility(View.INVISIBLE);
            //显示好友标记
            final Long fromUserId = AccountFacade.getUid();
            // The ID is null when no user is bound, which skips the relation lookup and leaves the
            // flag hidden.
            final Long toUserId = this.user != null ? this.user.id : null;
            if(fromUserId != null && toUserId != null){
                // The relation comes from the local cache, and the flag becomes visible only for
                // FRIEND_STATUS.
                UserRelationStatusType statusType = UserRelationCache.getRelationStatusOf(fromUserId, toUserId);
                if(statusType.equals(UserRelationStatusType.FRIEND_STATUS)){
                    friendFlagView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
