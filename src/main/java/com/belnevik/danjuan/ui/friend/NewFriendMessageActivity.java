/*
 * Shows the signed-in user's incoming friend requests as a paged list that supports
 * pull-to-refresh and load-more. A refresh resets page to 0 and, when the network is up, first
 * fetches unread user messages from the server before querying the stored requests. Load-more only
 * queries the next page. Each row's holder binds one FriendRequestMessage and sends clicks to
 * openPersonDetail, playVideo or acceptRequest. Accepting sets the flag on the shared message
 * object and redraws the adapter instead of reloading. A "friend_request_changed" event reloads
 * from the first page, and requests are marked read both on create and on destroy.
 */
package com.belnevik.danjuan.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.db.entity.FriendRequestMessage;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.ui.qrcode.QRCodeScannerActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NewFriendMessageActivity extends BaseAppbarTitleCenterActivity {

    /**
     * Passed to startForResult in openPersonDetail and checked in onActivityResult, so results
     * carrying any other request code are ignored here.
     */
    private static final int REQUEST_PERSON_DETAIL = 100;

    private ListView listView;
    private FriendRequestAdapter adapter;
    private RefreshLayout refreshLayout;

    /**
     * Backing list for the adapter: a page-0 result replaces its contents and any later page is
     * appended, so rows stay in load order.
     */
    private List<FriendRequestMessage> requests = new ArrayList<>();

    /**
     * Index of the next page to query. Refresh and the change event set it to 0, and it grows only
     * when a query returns at least one row, so an empty page leaves it as is and the next
     * load-more asks for the same page again.
     */
    private int page;

    /**
     * Kept in a field so onDestroy can unsubscribe the same instance that onCreate subscribed.
     */
    private EventListener listener;

    /**
     * Request whose detail screen was opened last; onActivityResult marks it accepted. Opening
     * another row replaces it, so only the latest one is tracked.
     */
    private FriendRequestMessage pendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriend);
        initViews();

        // 标记未读消息为已读
        Long uid = AccountFacade.getUid();
        // Without a uid nothing is marked.
        if (uid != null) {
            MessageRepository.markFriendRequestsRead(uid);
        }

        listener = new EventListener() {
            @Override
            public void onEvent(String eventName, String argument, Bundle extra) {
                // Queries page 0 directly without a server sync; the page-0 result then clears and
                // rebuilds the list.
                if ("friend_request_changed".equals(eventName)) {
                    page = 0;
                    loadFriendRequests();
                }
            }
        };
        EventBus.register(listener, "friend_request_changed");
    }

    @Override
    protected void onDestroy() {
        // Unsubscribed first so a late event cannot start a reload on a screen that is going away.
        EventBus.unregister(listener);

        // 标记未读消息为已读
        Long uid = AccountFacade.getUid();
        // Marking again on exit also covers requests that a sync in syncAndLoad brought in after
        // onCreate ran.
        if (uid != null) {
            MessageRepository.markFriendRequestsRead(uid);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_new_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the two menu entries handled here report true without asking the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_friend_add_friend:
                startActivity(new Intent(this, AddFriendActivity.class));
                break;
            case R.id.menu_friend_scan_code:
                startActivity(new Intent(this, QRCodeScannerActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three must hold: only an OK result from the person detail screen, with a request
        // still tracked, flips that row to accepted in place without a reload.
        if (resultCode == RESULT_OK && requestCode==REQUEST_PERSON_DETAIL && pendingRequest!=null) {
            pendingRequest.setAccepted(true);
            if (adapter!=null) adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        setTitle(R.string.new_friend);
        showBackButton();

        listView = (ListView) findViewById(R.id.refresh_content_view);
        adapter = new FriendRequestAdapter();
        listView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page before syncAndLoad makes it run the server fetch and makes
                // the result replace the list rather than append to it.
                page = 0;
                syncAndLoad();
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                syncAndLoad();
            }
        });


        // The first load goes through the same refresh path as a pull, so it starts from page 0
        // with a sync.
        refreshLayout.autoRefresh();
    }

    private void syncAndLoad() {
        // Only first-page loads sync with the server. The error branch still loads, so a failed or
        // offline sync still shows the stored requests.
        if (page == 0 && NetworkUtil.isNetworkAvailable(NewFriendMessageActivity.this)) {
            MessageRepository.fetchUnreadMessages(AccountFacade.getUid(), MessageType.USER, new Callback<Void>() {
                @Override
                public void onSuccess(Void success) {
                    loadFriendRequests();
                }

                @Override
                public void onError(int code, String msg) {
                    loadFriendRequests();
                }
            });
        } else {
            loadFriendRequests();
        }
    }

    private void loadFriendRequests() {
        // The page index, not an offset, goes to the repository; after two non-empty loads page is
        // 2 and the third query asks for page 2 with size 20.
        int pageSize = 20;
        Callback<List<FriendRequestMessage>> callback = new Callback<List<FriendRequestMessage>>() {
            @Override
            public void onSuccess(List<FriendRequestMessage> success) {
                // Both indicators are stopped whichever gesture started the load.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // page is read when the result arrives, so a reset that happened while a query ran
                // makes this result replace the list.
                if (page == 0) {
                    requests.clear();
                }
                // A null or empty result only redraws; page stays unchanged and no end-of-data
                // state is set.
                if (success != null && success.size() > 0) {
                    requests.addAll(success);
                    page++;
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(int code, String msg) {
                // On error the list and page are left untouched, so the user can retry with the
                // same page.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        };
        MessageRepository.queryFriendRequests(AccountFacade.getUid(), page, pageSize, callback);
    }

    private void openPersonDetail(FriendRequestMessage request) {
        // A request without a user id opens nothing and leaves pendingRequest unchanged.
        if (request != null && request.getUserId() != null) {
            pendingRequest = request;
            new PersonDetailActivity.IntentBuilder(this)
                    .setUserId(request.getUserId())
                    .setFriendRequest(request)
                    .startForResult(this, REQUEST_PERSON_DETAIL);
        }
    }

    private void playVideo(String path) {
        // Blank paths are ignored, so no player screen opens for them.
        if (!StringUtil.isBlank(path)) {
            startActivity(new VideoPlayerActivity.Builder(this).setVideoUri(path).setLoop().build());
        }
    }

    private void acceptRequest(final FriendRequestMessage request) {
        // If the relation cache already reports the two users as friends, the request is marked
        // accepted locally with no network call.
        if (UserRelationCache.getRelationStatusOf(request.getOwnerUserId(), request.getUserId()).equals(UserRelationStatusType.FRIEND_STATUS)) {
            MessageRepository.acceptFriendRequest(request.getId());
            request.setAccepted(true);
            if (adapter!=null) adapter.notifyDataSetChanged();
            return;
        }
        // The network check applies only to the server confirmation below.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            return;
        }
        // The message is marked accepted only after the server confirms. onError does nothing, so
        // the button stays enabled and can be pressed again.
        UserRelationCache.confirmFriendAndSync(request.getUserId(), new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                MessageRepository.acceptFriendRequest(request.getId());
                request.setAccepted(true);
                if (adapter!=null) adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private class FriendRequestAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getRequest(position);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null.
            return requests == null ? 0 : requests.size();
        }

        public FriendRequestMessage getRequest(int position) {
            FriendRequestMessage out = null;
            // Out-of-range positions yield null, which bind shows as an empty row with both
            // buttons hidden.
            if (requests != null && position >= 0 && position < requests.size()) {
                out = requests.get(position);
            }
            return out;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendRequestHolder holder;
            // A recycled row is reused only if its tag is a FriendRequestHolder; otherwise a fresh
            // row is inflated and tagged.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof FriendRequestHolder)) {
                convertView = View.inflate(NewFriendMessageActivity.this, R.layout.item_friend_request, null);
                holder = new FriendRequestHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FriendRequestHolder) convertView.getTag();
            }
            FriendRequestMessage request = getRequest(position);
            holder.bind(request);
            return convertView;
        }
    }

    private class FriendRequestHolder implements View.OnClickListener {

        private View itemView;
        private ImageView avatarView;
        private ImageView authView;
        private TextView nameView;
        private TextView extView;
        private View playButton;
        private Button acceptButton;

        private View dividerView;

        /**
         * Request currently bound to this row. Clicks act on it, so rebinding a recycled row also
         * redirects its clicks.
         */
        private FriendRequestMessage request;

        private FriendRequestHolder(View itemView) {
            this.itemView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.img_icon);
            authView = (ImageView) itemView.findViewById(R.id.img_auth);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            extView = (TextView) itemView.findViewById(R.id.tv_ext);
            playButton = itemView.findViewById(R.id.btn_play);
            acceptButton = (Button) itemView.findViewById(R.id.btn_accept);

            dividerView = itemView.findViewById(R.id.divider_line);

            // One listener serves the row and both buttons; onClick tells them apart by view
            // identity.
            itemView.setOnClickListener(this);
            playButton.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
        }

        private void bind(FriendRequestMessage request) {
            this.request = request;
            if (request != null) {
                if (!StringUtil.isBlank(request.getAvatar())) {
                    ImageLoader.load(NewFriendMessageActivity.this, request.getAvatar(), this.avatarView, R.mipmap.user_icon_default);
                } else {
                    this.avatarView.setImageResource(R.mipmap.user_icon_default);
                }
                UiUtils.setCertificationIcon(request.getUserRole(), request.getUserAuth(), this.authView);

                nameView.setText(request.getNikename());
                extView.setText(request.getExtText());
                // The play button shows only when the ext type equals the VIDEO code and the ext
                // message, later passed to playVideo as the video path, is not blank.
                playButton.setVisibility(Integer.valueOf(FriendRequestMessage.ExtType.VIDEO.getCode()).equals(request.getExtType())
                        && !StringUtil.isBlank(request.getExtMessage()) ? View.VISIBLE : View.GONE);
                refreshAcceptButton();
            } else {
                this.avatarView.setImageResource(R.mipmap.user_icon_default);
                authView.setVisibility(View.GONE);
                nameView.setText(null);
                extView.setText(null);
                playButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.GONE);
            }
        }

        private void refreshAcceptButton() {
            if (request != null) {
                acceptButton.setVisibility(View.VISIBLE);
                // An accepted request keeps the button visible but disabled, with the accepted
                // label.
                if (request.getAccepted()) {
                    acceptButton.setEnabled(false);
                    acceptButton.setText(R.string.friend_accepted);
                } else {
                    acceptButton.setEnabled(true);
                    acceptButton.setText(R.string.friend_accept);
                }
            } else {
                acceptButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // openPersonDetail checks for a null request itself; the accept branch below
                // passes the request through unchecked.
                openPersonDetail(request);
            } else if (v == playButton) {
                if (request != null) {
                    playVideo(request.getExtMessage());
                }
            } else if (v == acceptButton) {
                acceptRequest(request);
            }
        }
    }
}
