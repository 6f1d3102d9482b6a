/*
 * Shows a paged, pull-to-refresh list of friends' stories and keeps it current from network pages
 * and app-wide events. Views are bound and event listeners registered once the activity exists,
 * and the listener is unregistered when the view is destroyed. Refresh, scroll-near-end and retry
 * all go through loadStories, which fetches one page keyed by a time cursor and appends it to the
 * shared stories list, or replaces the list for a first page. Events edit entries in that same
 * list in place and then notify the adapter, while a content switcher flips between the list, an
 * empty state, an offline state and a loading state.
 */
package com.belnevik.danjuan.ui.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.story.StoryListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.story.StoryPublishTask;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.entity.Story;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.ui.friend.AddFriendActivity;
import com.belnevik.danjuan.ui.story.adapter.StoryListAdapter;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;
import com.belnevik.danjuan.widget.listener.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class FriendStoryFragment extends PageFragment implements View.OnClickListener {

    private MultiViewSwitcher contentSwitcher;
    private ErrorView errorView;
    private LoadingStateView loadingView;
    private ListView listView;
    private RefreshLayout refreshLayout;

    /**
     * True while one fetch is in flight; loadStories refuses to start a second one until a
     * callback clears it.
     */
    private boolean requesting;
    /**
     * Marks a fetch started by scrolling near the end, which suppresses the offline and no-more
     * toasts; every exit path of loadStories and its callbacks resets it.
     */
    private boolean loadingMore;
    /**
     * Null or 0 asks for the first page; otherwise it holds the createAt of the last story
     * received and is sent as the cursor for the next page.
     */
    private Long nextCursor;
    private StoryListAdapter adapter;
    private EventListener eventListener;
    /**
     * Backing list for the adapter, handed over by reference in bindViews, so every event handler
     * and page load mutates what the list view shows and must notify the adapter afterwards.
     */
    private List<StoryDetailDataResponse> stories = new ArrayList<>();

    /**
     * Set true by any non-empty page and false by an empty one; the scroll listener loads more
     * only while it is true.
     */
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_friend, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View contentView = getView();
        bindViews(contentView);
        registerEvents();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Also covers returning to this screen after a new friend story was flagged elsewhere.
        refreshIfEmpty();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // setUserVisibleHint can run before onActivityCreated, which is why refreshIfEmpty checks
        // refreshLayout for null.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
           refreshIfEmpty();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call made from onActivityCreated, so each created view gets
        // exactly one listener.
        EventBus.unregister(eventListener);
    }

    private void registerEvents() {
        eventListener = new EventListener() {
            @Override
            public void onEvent(String event, String message, Bundle extra) {
                if ("publish_story_started".equals(event)) {
                    // Pending uploads are merged into the list right away so the new story appears
                    // before the server confirms it.
                    StoryManager.insertPendingStories(stories, 2);
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() > 0) {
                        contentSwitcher.setDisplayedChild(0);
                    }
                } else if ("publish_story_success".equals(event)) {
                    StoryPublishTask task = (StoryPublishTask) extra.getSerializable("story_task");
                    if (task != null) {
                        for (StoryDetailDataResponse storyDetail : stories) {
                            // Pending entries carry the local task id, so the match is on task.id;
                            // the server id then replaces it when the task reports one.
                            if (storyDetail != null && storyDetail.story != null && storyDetail.story.id != null && storyDetail.story.id.equals(task.id)) {
                                if (task.storyId != null) {
                                    storyDetail.story.id = task.storyId;
                                }
                                storyDetail.story.anonymousName = task.anonymousName;
                                // The task's state enum is stored as its ordinal, so the adapter
                                // reads status as an int.
                                storyDetail.story.status = task.state.ordinal();
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if (event.equals("story_deleted")) {
                    if (extra != null) {
                        // Bundle.getLong returns 0 when the key is absent, so a missing id becomes
                        // 0 rather than null.
                        Long taskId = extra.getLong("story_task_id");
                        Long storyId = extra.getLong("story_id");
                        if (taskId != null || storyId != null) {
                            for (StoryDetailDataResponse storyDetail : stories) {
                                if (storyDetail != null && storyDetail.story != null && storyDetail.story.id != null && (storyDetail.story.id.equals(taskId) || storyDetail.story.id.equals(storyId))) {
                                    // Removing inside the for-each is followed immediately by
                                    // break, so the iterator is never advanced after the list
                                    // changes.
                                    stories.remove(storyDetail);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                } else if ("story_comment".equals(event)) {
                    if (extra != null) {
                        Long storyId = extra.getLong("story_id");
                        Comment comment = (Comment) extra.getSerializable("story_comment_entity");
                        // The > 0 test screens out the 0 that getLong yields for a missing id.
                        if (storyId != null && storyId > 0 && comment != null) {
                            for (StoryDetailDataResponse storyDetail : stories) {
                                if (storyDetail != null && storyDetail.story != null && storyId.equals(storyDetail.story.id)) {
                                    StoryManager.addComment(storyDetail, comment);
                                    storyDetail.hadComment = true;
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                } else if ("comment_delete".equals(event)) {
                    if (extra != null) {
                        Long storyId = extra.getLong("story_id");
                        Long commentId = extra.getLong("comment_id");
                        // Both ids must be positive, since an absent key reads back as 0.
                        if (storyId != null && commentId != null && storyId > 0 && commentId > 0) {
                            for (StoryDetailDataResponse storyDetail : stories) {
                                if (storyDetail != null && storyDetail.story != null && storyId.equals(storyDetail.story.id)) {
                                    if (storyDetail.comments != null && storyDetail.comments.size() > 0) {
                                        for (Comment comment : storyDetail.comments) {
                                            if (comment != null && comment.id != null && comment.id.equals(commentId)) {
                                                storyDetail.comments.remove(comment);
                                                if (storyDetail.commentCount != null) {
                                                    // Only the count is adjusted when it exists; a null
                                                    // count stays null.
                                                    storyDetail.commentCount--;
                                                }
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Leaves the story loop once the matching story is found,
                                    // whether or not the comment itself was present.
                                    break;
                                }
                            }
                        }
                    }
                } else if ("story_light".equals(event)) {
                    if (extra != null) {
                        Long storyId = extra.getLong("story_id");
                        Light light = (Light) extra.getSerializable("story_light_entity");
                        if (storyId != null && storyId > 0 && light != null) {
                            for (StoryDetailDataResponse storyDetail : stories) {
                                if (storyDetail != null && storyDetail.story != null && storyId.equals(storyDetail.story.id)) {
                                    StoryManager.addLight(storyDetail, light);
                                    storyDetail.hadLight = true;
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                } else if ("story_light_cancel".equals(event)) {
                    if (extra != null) {
                        Long storyId = extra.getLong("story_id");
                        if (storyId != null && storyId > 0) {
                            for (StoryDetailDataResponse storyDetail : stories) {
                                if (storyDetail != null && storyDetail.story != null && storyId.equals(storyDetail.story.id)) {
                                    // The light removed is the current account's, identified by
                                    // its uid.
                                    StoryManager.removeLight(storyDetail, AccountFacade.getUid());
                                    storyDetail.hadLight = false;
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }else if (event.equals("block_user_story")) {
                    // Resetting the cursor to 0 makes the next load a first page, which clears and
                    // rebuilds the list.
                    nextCursor = 0L;
                    loadStories();
                }
            }
        };
        EventBus.register(eventListener, "publish_story_started", "publish_story_success", "story_comment", "comment_delete", "story_light", "story_light_cancel", "story_deleted", "block_user_story");
    }

    private void bindViews(View contentView) {
        contentSwitcher = (MultiViewSwitcher) contentView.findViewById(R.id.content_switcher);
        errorView = (ErrorView) contentView.findViewById(R.id.view_error);
        errorView.setOnClickListener(this);
        loadingView = (LoadingStateView) contentView.findViewById(R.id.view_loading);
        contentView.findViewById(R.id.btn_add_friend).setOnClickListener(this);
        contentView.findViewById(R.id.btn_write_story).setOnClickListener(this);

        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The null is cast to Callback to choose an overload; no result is handled here.
                UserRequests.checkAuth((Callback) null);
                // A pull-to-refresh always restarts from the first page.
                nextCursor = 0L;
                loadStories();
                /*实时更新消息列表，从服务器拉取未读消息*/
                Long uid = AccountFacade.getUid();
                if (null!=uid){
                    MessageRepository.fetchUnreadMessages(uid, MessageType.BUSNIESS, null);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStories();
            }
        });
        listView = (ListView) contentView.findViewById(R.id.refresh_content_view);
        // The adapter is rebuilt with each view but reuses the same stories list, so items survive
        // view recreation.
        adapter = new StoryListAdapter(getActivity());
        adapter.setStories(stories, false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new EndlessScrollListener(listView) {
            @Override
            public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible row is within four of the end, for example 20 items,
                // first visible 14 and 3 visible gives 17 > 16; lists of four or fewer never
                // trigger.
                if (!requesting && hasMore && totalItemCount > 4 && firstVisibleItem + visibleItemCount > totalItemCount - 4) {
                    loadingMore = true;
                    loadStories();
                }
            }

            @Override
            public void onScrollStateChanged(int scrollState, int dataSize, int totalItemCount) {

            }
        });
    }

    /**
     * Refreshes when the list is empty or new friend stories are flagged.
     */
    private void refreshIfEmpty(){
        // The new-story flag is cleared by every successful load, so after that only an empty list
        // causes an automatic refresh.
        if (stories == null || stories.size() == 0||AccountFacade.hasNewStoryForFriend()) {
            if (null!=refreshLayout){
                refreshLayout.autoRefresh();
            }
        }
    }

    private void loadStories() {
        // Offline: child 2 replaces an empty list, a non-empty list only gets a toast unless the
        // load came from scrolling, and both refresh indicators are stopped so no spinner is left
        // running.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            if (stories == null || stories.size() == 0) {
                contentSwitcher.setDisplayedChild(2);
            } else if (!loadingMore) {
                ToastUtils.showResourceText(getActivity(), R.string.hint_network_no_connection);
            }
            loadingMore = false;
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // The loading state is shown for an empty list before the in-flight check, so it also
        // appears while an earlier request is still pending.
        if (stories == null || stories.size() == 0) {
            contentSwitcher.setDisplayedChild(3);
            loadingView.startAnimating();
        }
        // A second call while one request runs is dropped, though a first-page request made this
        // way is picked up by the stale-response check in the callbacks.
        if (requesting) {
            loadingMore = false;
            return;
        }
        requesting = true;
        // The cursor sent is captured so the callbacks can tell whether nextCursor was reset to 0
        // while this request ran.
        final Long requestCursor = nextCursor;
        StoryManager.fetchFriendStoryList(nextCursor, new Callback<StoryListDataResponse>() {
            @Override
            public void onSuccess(StoryListDataResponse response) {
                requesting = false;
                // After the fragment is detached nothing is touched except the flags.
                if (!isAdded()) {
                    loadingMore = false;
                    return;
                }
                // Example: a scroll load is sent with cursor 1700, then a pull-to-refresh sets
                // nextCursor to 0 and returns early because requesting is true; when the 1700 page
                // arrives it is discarded and a first-page load starts instead.
                if (requestCursor != null && requestCursor != 0L && (nextCursor == null || nextCursor == 0L)) {
                    // A first-page reload was requested while this later page was in flight.
                    loadingMore = false;
                    loadStories();
                    return;
                }
                boolean isFirstPage = false;
                if (nextCursor == null || nextCursor == 0L) {
                    isFirstPage = true;
                }
                if (isFirstPage) {
                    stories.clear();
                }
                if (response != null && response.storys != null && response.storys.size() > 0) {
                    hasMore = true;
                    // The cursor advances to the createAt of the page's last story; if that entry
                    // has no story the old cursor is kept.
                    Story story = response.storys.get(response.storys.size() - 1).story;
                    if (story != null) {
                        nextCursor = story.createAt;
                    }
                    stories.addAll(response.storys);
                } else {
                    hasMore = false;
                    // An empty later page shows the no-more hint only when the user asked
                    // explicitly, not when scrolling triggered it.
                    if (!isFirstPage && !loadingMore) {
                        ToastUtils.showResourceText(getContext(), R.string.story_no_more_hint);
                    }
                }
                if (isFirstPage) {
                    // Pending uploads are re-merged only after a first-page reload, because
                    // clear() removed them.
                    StoryManager.insertPendingStories(stories, 2);
                }
                AccountFacade.setHasNewStoryForFriend(false);
                loadingMore = false;
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // Child 0 is the list and child 1 the empty state, chosen from the adapter's count
                // after pending stories were merged.
                if (adapter.getCount() > 0) {
                    contentSwitcher.setDisplayedChild(0);
                } else {
                    contentSwitcher.setDisplayedChild(1);
                }
                loadingView.stopAnimating();
            }

            @Override
            public void onError(int errorId, String errorString) {
                requesting = false;
                if (!isAdded()) {
                    loadingMore = false;
                    return;
                }
                // Same stale check as onSuccess: a failed later page is ignored when a first-page
                // reload is waiting.
                if (requestCursor != null && requestCursor != 0L && (nextCursor == null || nextCursor == 0L)) {
                    loadingMore = false;
                    loadStories();
                    return;
                }
                // On failure the existing items and the cursor are kept, so a retry asks for the
                // same page again.
                ToastUtils.showText(getActivity(), errorString);
                loadingMore = false;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (adapter.getCount() > 0) {
                    contentSwitcher.setDisplayedChild(0);
                } else {
                    contentSwitcher.setDisplayedChild(1);
                }
                loadingView.stopAnimating();

            }
        });
    }

    public void scrollToTopAndRefresh() {
        if (refreshLayout != null) {
            // Jumps to the top only when there are rows; the refresh still runs on an empty list,
            // and nothing happens before views are bound.
            if (listView != null && adapter != null && adapter.getCount() > 0) {
                listView.setSelection(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_error: {
                // The error view retries with the current cursor rather than forcing a first page.
                loadStories();
            }
            break;
            case R.id.btn_add_friend: {
                startActivity(new Intent(getActivity(), AddFriendActivity.class));
            }
            break;
            case R.id.btn_write_story: {
                FragmentActivity activity = getActivity();
                // The story picker lives on MainActivity, so from any other host this button does
                // nothing.
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).showCaptureSelector();
                }
            }
            break;
        }
    }
}
