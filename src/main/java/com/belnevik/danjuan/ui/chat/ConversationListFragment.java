/*
 * Shows the IM conversation list as a tab page, with swipe rows offering pin and delete actions.
 * Conversations come from ImManager and user relations from UserRelationCache; both loads write
 * into fields, then refreshConversationInfo copies each friend's display name and avatar onto
 * matching private conversations before the adapter redraws. Event-bus messages, the
 * pull-to-refresh gesture, the tab becoming visible and IM callbacks all lead back into the same
 * two loaders. A set of opened swipe rows is shared by every row's listener so that at most one
 * row stays open. A banner button reflects the IM connection state and offers a way to recover.
 */
package com.belnevik.danjuan.ui.chat;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.core.im.ImCallback;
import com.belnevik.danjuan.core.im.ImManager;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.ui.chat.item.BaseChatItem;
import com.belnevik.danjuan.ui.friend.AddFriendActivity;
import com.belnevik.danjuan.ui.message.MessageCollectActivity;
import com.belnevik.danjuan.ui.qrcode.QRCodeScannerActivity;
import com.belnevik.danjuan.ui.widget.ToolbarHelper;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.CenterButton;
import com.belnevik.danjuan.widget.SwipeListLayout;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationListFragment extends PageFragment implements View.OnClickListener {

    private Toolbar toolbar;
    private RefreshLayout refreshLayout;
    private ListView conversationList;
    private CenterButton networkErrorButton;

    private EventListener eventListener;
    /**
     * Holds the swipe rows currently open; every view holder's SwipeStateListener writes to it,
     * and closeSwipeLayouts empties it.
     */
    private Set<SwipeListLayout> openedSwipeLayouts = new HashSet<>();

    /**
     * Replaced as a whole by loadUserRelations; null until the first background load finishes, in
     * which case no names or avatars are overridden.
     */
    private List<UserRelation> userRelations;
    /**
     * Replaced as a whole by each successful loadConversations and read directly by the adapter,
     * so a null list shows as an empty list.
     */
    private List<Conversation> conversations;

    private ConversationAdapter conversationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Sends chat and friend events to the matching reload: list changes reload conversations,
        // note-name changes reload relations, a delete event drops one row locally, and a
        // connection change updates the banner and, once connected, refreshes from the top.
        eventListener = new EventListener() {

            @Override
            public void onEvent(String eventName, String uri, Bundle data) {
                if ("friend_list_changed".equals(eventName) ||
                        "chat_message_unread_changed".equals(eventName) ||
                        "receive_chat_message".equals(eventName) ||
                        "send_chat_message".equals(eventName)) {
                    loadConversations();
                } else if ("user_note_name_changed".equals(eventName)) {
                    loadUserRelations();
                } else if ("delete_chat_conversation".equals(eventName)) {
                    removeConversation(data);
                } else if ("im_connection_changed".equals(eventName)) {
                    updateConnectionState();
                    if (ImManager.getConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                        scrollToTopAndRefresh();
                    }
                }
            }

        };
        // Registered here and unregistered in onDestroyView, so a new registration happens each
        // time the view is rebuilt.
        EventBus.register(eventListener,
                "friend_list_changed",
                "user_note_name_changed",
                "chat_message_unread_changed",
                "receive_chat_message",
                "send_chat_message",
                "delete_chat_conversation",
                "im_connection_changed");

        initViews(getView());
        // The tab host may tell the tab it is seen before its views exist.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.tb_fragment_toolbar);
        ToolbarHelper.applyWaveBackground(toolbar);
        setToolbar(toolbar);
        toolbar.setTitle(null);
        // The toolbar height is only known after layout, so the margin is computed in the first
        // global layout pass and the listener then removes itself.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (toolbar != null) {
                    // Pull the content up so it overlaps the toolbar by the height of the wave image
                    View contentLayout = view.findViewById(R.id.content_layout);
                    if (contentLayout != null) {
                        // Example: a 168 px toolbar and a 40 px wave image give a top margin of
                        // 128 px, so the content covers the wave part of the toolbar.
                        int waveHeight = ((BitmapDrawable) getResources().getDrawable(R.mipmap.wave)).getIntrinsicHeight();
                        int toolbarHeight = toolbar.getHeight();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                        params.setMargins(0, toolbarHeight - waveHeight, 0, 0);
                        contentLayout.setLayoutParams(params);
                    }
                    // The listener is removed only after a pass in which the toolbar was non-null,
                    // so the margin is set just once.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }

        });

        networkErrorButton = (CenterButton) view.findViewById(R.id.btn_network_error);
        networkErrorButton.setOnClickListener(this);
        networkErrorButton.setVisibility(View.GONE);

        conversationList = (ListView) view.findViewById(R.id.refresh_content_view);
        conversationAdapter = new ConversationAdapter();
        conversationList.setAdapter(conversationAdapter);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadConversations();
            }
        });

        // Starting a finger scroll closes any open swipe row, so an open row is not carried away
        // with the list.
        conversationList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        closeSwipeLayouts();
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            loadUserRelations();
            loadConversations();
            updateConnectionState();
            UserRelationCache.syncFriendUpdates();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        updateConnectionState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(eventListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items go into the fragment's own toolbar, not the menu passed in; clearing first
        // keeps repeated calls from adding the items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_chat);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chat_search: {
                EventReporter.logEvent("EVENT_CLICK_CHAT_MENU_SEARCH");
                startActivity(new Intent(getContext(), SearchChatConversationActivity.class));
                return true;
            }
            case R.id.menu_chat_add_friend: {
                EventReporter.logEvent("EVENT_CLICK_CHAT_MENU_ADD_FRIEND");
                startActivity(new Intent(getContext(), AddFriendActivity.class));
                return true;
            }
            case R.id.menu_chat_scan_code: {
                EventReporter.logEvent("EVENT_CLICK_CHAT_MENU_SCAN_QRCODE");
                startActivity(new Intent(getContext(), QRCodeScannerActivity.class));
                return true;
            }
            case R.id.menu_chat_message: {
                startActivity(new Intent(getContext(), MessageCollectActivity.class));
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class SwipeStateListener implements SwipeListLayout.OnSwipeStatusListener {

        @Override
        public void onStatusChanged(SwipeListLayout swipeListLayout, SwipeListLayout.Status status) {
            // When a row opens, every row opened earlier is closed and the set is emptied first,
            // so afterwards the set holds just the new row.
            if (status == SwipeListLayout.Status.Open) {
                closeSwipeLayouts();
                openedSwipeLayouts.add(swipeListLayout);
            } else if (openedSwipeLayouts.contains(swipeListLayout)) {
                openedSwipeLayouts.remove(swipeListLayout);
            }
        }

        @Override
        public void onSwipeStart(SwipeListLayout swipeListLayout) {

        }

        @Override
        public void onSwipeEnd(SwipeListLayout swipeListLayout) {

        }

    }

    /**
     * Drops the deleted conversation from the local list without a reload; a non-zero adapter
     * count means the conversations list is non-null. Only the first row matching both type and
     * target id is removed, and blank ids or a missing type leave the list unchanged.
     */
    private void removeConversation(Bundle data) {
        if ((data != null) && (conversationAdapter != null) && conversationAdapter.getCount() > 0) {
            Conversation.ConversationType type = (Conversation.ConversationType) data.getSerializable("conversation_type");
            String targetId = data.getString("target_id");
            if (type == null || StringUtil.isBlank(targetId)) {
                return;
            }

            for (Conversation conversation : conversations) {
                if (conversation.getConversationType() == type && targetId.equals(conversation.getTargetId())) {
                    conversations.remove(conversation);
                    break;
                }
            }
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * DISCONNECTED shows the disconnected hint and NETWORK_UNAVAILABLE the network hint; any other
     * status hides the button. Does nothing before initViews has found the button.
     */
    private void updateConnectionState() {
        if (networkErrorButton != null) {
            RongIMClient.ConnectionStatusListener.ConnectionStatus status = ImManager.getConnectionStatus();
            int errTipId = R.string.hint_network_error;
            boolean show = true;
            switch (status) {
                case DISCONNECTED: {
                    errTipId = R.string.hint_im_disconnected;
                    break;
                }
                case NETWORK_UNAVAILABLE: {
                    errTipId = R.string.hint_network_error;
                    break;
                }
                default:
                    show = false;
            }

            networkErrorButton.setText(errTipId);
            networkErrorButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the ordered relations off the main thread; onPostExecute runs back on the main thread,
     * where it stores the list and reapplies names and avatars to whatever conversations are
     * already loaded.
     */
    private void loadUserRelations() {
        if (AccountFacade.isLoggedIn()) {
            final Long uid = AccountFacade.getUid();
            if (uid != null) {
                new AsyncTask<Void, Void, List<UserRelation>>() {

                    @Override
                    protected List<UserRelation> doInBackground(Void... voids) {
                        return UserRelationCache.getRelationsOrdered(uid);
                    }

                    @Override
                    protected void onPostExecute(List<UserRelation> relations) {
                        userRelations = relations;
                        refreshConversationInfo();
                    }
                }.execute();
            }
        }
    }

    /**
     * The isAdded checks skip the update when the callback arrives after the fragment has left its
     * activity; success and failure both end the refresh animation.
     */
    private void loadConversations() {
        ImManager.getConversationList(new ImCallback<List<Conversation>>() {

            @Override
            public void onSuccess(List<Conversation> conversationList) {
                if (isAdded()) {
                    conversations = conversationList;
                    // Names and avatars from relations are reapplied to each newly fetched list,
                    // because the fetched conversations carry only the IM layer's own title and
                    // portrait.
                    refreshConversationInfo();
                    refreshLayout.finishRefresh();
                    conversationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (isAdded()) {
                    refreshLayout.finishRefresh();
                }
            }

        });
    }

    /**
     * Only private conversations with a non-blank target id and a matching relation are changed; a
     * blank show name or avatar leaves the IM value in place. The adapter is notified only if at
     * least one field was set.
     */
    private void refreshConversationInfo() {
        if ((conversations != null) && (conversations.size() > 0)) {
            boolean changed = false;
            for (Conversation conversation : conversations) {
                String targetId = conversation.getTargetId();
                if (!StringUtil.isBlank(targetId)) {
                    if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        UserRelation relation = findUserRelation(targetId);
                        if (relation != null) {
                            String showName = UserRelationCache.getShowName(relation);
                            if (!StringUtil.isBlank(showName)) {
                                conversation.setConversationTitle(showName);
                                changed = true;
                            }
                            if (!StringUtil.isBlank(relation.getAvatar())) {
                                conversation.setPortraitUrl(relation.getAvatar());
                                changed = true;
                            }
                        }
                    } else if (conversation.getConversationType() == Conversation.ConversationType.SYSTEM) {
                    }
                }
            }
            if (changed && (conversationAdapter != null)) {
                conversationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search comparing the string target id with the relation's user id in string form, for
     * example target "1024" matches user id 1024; returns null when relations are not yet loaded
     * or none matches.
     */
    private UserRelation findUserRelation(String userId) {
        if ((userRelations != null) && (userRelations.size() > 0)) {
            for (UserRelation userRelation : userRelations) {
                if (userId.equals(String.valueOf(userRelation.getUserId()))) {
                    return userRelation;
                }
            }
        }
        return null;
    }

    /**
     * Returns true if any row had to be closed, so callers can treat the tap as "close the open
     * row" instead of acting on the item.
     */
    private boolean closeSwipeLayouts() {
        if (openedSwipeLayouts.size() > 0) {
            for (SwipeListLayout swipeLayout : openedSwipeLayouts) {
                swipeLayout.setStatus(SwipeListLayout.Status.Close, true);
            }
            openedSwipeLayouts.clear();
            return true;
        }
        return false;
    }

    /**
     * Clearing the unread flag and starting the chat run in parallel: the activity is launched at
     * once, and the local unread count is set to 0 only when the IM call succeeds.
     */
    private void openConversation(final Conversation conversation) {
        if (conversation != null) {
            ImManager.clearUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), new ImCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean success) {
                    conversation.setUnreadMessageCount(0);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                }

            });
            startActivity(new ChatConversationActivity.IntentBuilder(getActivity())
                    .withConversationType(conversation.getConversationType().getValue())
                    .withTargetId(conversation.getTargetId())
                    .build());
        }
    }

    /**
     * isTop is the state being requested; the pin limit is checked only when pinning, so unpinning
     * is always allowed.
     */
    private void toggleTop(Conversation conversation) {
        if (conversation != null) {
            boolean isTop = !conversation.isTop();
            if (isTop) {
                int topCount = 0;
                // Counts pinned rows and stops as soon as five are found; with five already
                // pinned, the toast is shown and the IM layer is never called.
                for (Conversation item : conversations) {
                    if (item.isTop()) {
                        topCount++;
                    }
                    if (topCount >= 5) {
                        ToastUtils.showText(getContext(), "最多只能有" + 5 + "个置顶");
                        return;
                    }
                }
            }
            // On success the whole list is reloaded so that the IM layer's new order and pin flags
            // are shown.
            ImManager.setConversationToTop(conversation.getConversationType(), conversation.getTargetId(), isTop, new ImCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean success) {
                    loadConversations();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    ToastUtils.showText(getContext(), "置顶失败");
                }

            });
        }
    }

    private void deleteConversation(Conversation conversation) {
        // The row is not removed locally; on success the list is reloaded from the IM layer.
        ImManager.removeConversation(conversation.getConversationType(), conversation.getTargetId(), new ImCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean success) {
                loadConversations();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtils.showText(getContext(), "删除失败");
            }

        });
    }

    /**
     * Public so the host can trigger it, and also called when the IM connection becomes connected;
     * it needs the views, so it does nothing before initViews.
     */
    public void scrollToTopAndRefresh() {
        if (refreshLayout != null) {
            if (conversationList != null) {
                conversationList.smoothScrollToPosition(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_content_view: {
                closeSwipeLayouts();
                break;
            }
            case R.id.btn_network_error: {
                // The banner button acts on the current status: with no network it opens system
                // network settings, and when disconnected it retries the IM connection, showing
                // the error message in a toast if that fails.
                RongIMClient.ConnectionStatusListener.ConnectionStatus status = ImManager.getConnectionStatus();
                if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                    NetworkUtil.openNetworkSettings(getActivity());
                } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
                    ImManager.connect(new Callback<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            ToastUtils.showText(getContext(), errorMessage);
                        }

                    });
                }
                break;
            }
            default:
                break;
        }
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter has no list of its own; it reads the fragment's conversations field each
            // time.
            return (conversations == null) ? 0 : conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return getConversation(position);
        }

        public Conversation getConversation(int position) {
            // Out-of-range positions and a null list give null, which bind shows as an empty row.
            if ((conversations != null) && (position >= 0) && (position < conversations.size())) {
                return conversations.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationViewHolder viewHolder = null;
            // A recycled view is reused only if it carries a ConversationViewHolder tag; otherwise
            // a new row is inflated and tagged.
            if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof ConversationViewHolder)) {
                viewHolder = (ConversationViewHolder) convertView.getTag();
            }
            if (viewHolder == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_conversation, null);
                viewHolder = new ConversationViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder.bind(getConversation(position));
            return convertView;
        }

    }

    /**
     * Holds one row's views and the conversation last bound to it, so click handlers act on
     * whatever conversation the recycled row now shows.
     */
    private class ConversationViewHolder {

        private Conversation conversation;

        private SwipeListLayout swipeLayout;
        private View itemLayout;
        private ImageView iconView;
        private ImageView authView;
        private TextView unreadView;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView topView;
        private TextView deleteView;

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == itemLayout) {
                    // A tap while any row is open only closes that row; otherwise the unread badge
                    // is hidden at once and the chat is opened.
                    if (!closeSwipeLayouts() && conversation != null) {
                        unreadView.setVisibility(View.GONE);
                        openConversation(conversation);
                    }
                } else if (v == topView) {
                    // The row is closed before the action so it does not stay open while the list
                    // reloads.
                    swipeLayout.setStatus(SwipeListLayout.Status.Close, true);
                    toggleTop(conversation);
                } else if (v == deleteView) {
                    swipeLayout.setStatus(SwipeListLayout.Status.Close, true);
                    deleteConversation(conversation);
                }
            }
        };

        private ConversationViewHolder(View view) {
            // The inflated root must itself be a SwipeListLayout; each row gets its own listener,
            // but all of them share the fragment's set of open rows.
            this.swipeLayout = (SwipeListLayout) view;
            this.itemLayout = view.findViewById(R.id.chat_item_layout);
            this.swipeLayout.setOnSwipeStatusListener(new SwipeStateListener());
            this.iconView = (ImageView) view.findViewById(R.id.img_icon);
            this.authView = (ImageView) view.findViewById(R.id.img_auth);
            this.unreadView = (TextView) view.findViewById(R.id.tv_unread);
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.contentView = (TextView) view.findViewById(R.id.tv_content);
            this.timeView = (TextView) view.findViewById(R.id.tv_time);
            this.topView = (TextView) view.findViewById(R.id.tv_top);
            this.deleteView = (TextView) view.findViewById(R.id.tv_delete);
            this.topView.setOnClickListener(this.clickListener);
            this.deleteView.setOnClickListener(this.clickListener);
            this.itemLayout.setOnClickListener(this.clickListener);
        }

        /**
         * Sets every view on each call, because recycled rows keep the values of the conversation
         * they showed before.
         */
        public void bind(Conversation conversation) {
            this.conversation = conversation;
            if (conversation != null) {
                // Pinned conversations get the gray background, and the swipe action label
                // switches between pin and unpin.
                itemLayout.setBackgroundResource(conversation.isTop() ? R.drawable.gray_clickable_bg : R.drawable.default_clickable_bg);
                ImageLoader.load(swipeLayout.getContext(), conversation.getPortraitUrl(), iconView, R.mipmap.user_icon_default);
                // Looks the relation up by target id for the certification icon, so that icon can
                // appear only once relations have loaded.
                UserRelation relation = findUserRelation(conversation.getTargetId());
                UiUtils.setRelationCertificationIcon(relation, authView);
                unreadView.setText(conversation.getUnreadMessageCount() + "");
                unreadView.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
                nameView.setText(conversation.getConversationTitle());
                contentView.setText(BaseChatItem.summarize(swipeLayout.getContext(), conversation.getLatestMessage()));
                timeView.setText(DateUtils.formatFriendlyDate(conversation.getSentTime()));
                topView.setText(conversation.isTop() ? R.string.chat_top_cancel : R.string.chat_top);
            } else {
                itemLayout.setBackgroundResource(R.drawable.default_clickable_bg);
                ImageLoader.load(swipeLayout.getContext(), R.mipmap.user_icon_default, iconView);
                authView.setVisibility(View.GONE);
                unreadView.setText(null);
                unreadView.setVisibility(View.GONE);
                nameView.setText(null);
                contentView.setText(null);
                timeView.setText(null);
            }
        }

    }

}
