/*
 * Screen listing the stories from topics the user has joined. It shows them in a RecyclerView
 * inside a pull-to-refresh layout, wrapped in a status layout that switches between loading,
 * content, empty and error views. initView passes one PageLoadCallback to both the refresh and
 * load-more listeners, which call the inner adapter's refresh and loadMore. Those page through
 * TopicApi, using the last loaded topic's publishAt as a cursor, and report back through the
 * callback so the screen can change its visible state. The adapter also subscribes to EventBus and
 * edits its list in place when stories are published, deleted, commented on, liked or blocked
 * elsewhere.
 */
package com.belnevik.danjuan.ui.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicJoinListDataResponse;
import com.belnevik.danjuan.callback.PageLoadCallback;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.story.StoryPublishTask;
import com.belnevik.danjuan.core.business.topic.TopicApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusActivity;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.ui.story.StoryViewHolder;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我参与的话题
 */
public class JoinTopicActivity extends BaseAppbarTitleCenterStatusActivity {

    /**
     * Null until ButterKnife.bind runs in onCreate, so nothing may touch these views before that.
     */
    @BindView(R.id.refresh_layout)
    RefreshLayout   mRefreshLayout;
    @BindView(R.id.refresh_content_view)
    RecyclerView    mRecyclerView;
    private JoinedStoryAdapter adapter;

    @Override
    protected void onStatusLayoutReady() {
        statusLayout = StatusLayoutBuilder.builder(this)
                .setContentLayout(R.layout.refreshlayout_recyclerview)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener() {
                    @Override
                    public void onRetry() {
                        // A retry shows the loading view and then autoRefresh, which fires the
                        // refresh listener and reloads from the first page.
                        showLoading();
                        mRefreshLayout.autoRefresh();
                    }
                })
                .build();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initView, which uses both bound views at once.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null && adapter.eventListener != null) {
            EventBus.unregister(adapter.eventListener);
        }
        super.onDestroy();
    }

    private void initView() {
        setTitle("我参与的话题");
        showBackButton();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new JoinedStoryAdapter();
        mRecyclerView.setAdapter(adapter);
        // One callback serves both paths: refresh reports through onSuccess, onEmpty or onError,
        // and load more reports through onLoadMoreSuccess, onLastPage or onLoadMoreError.
        final PageLoadCallback callback = new PageLoadCallback() {
            @Override
            public void onEmpty() {
                // The empty view is shown only when no rows are loaded, so an empty reply keeps
                // any rows already on screen.
                if (adapter.stories == null || adapter.stories.size() == 0) {
                    showEmpty();
                }
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
            }

            @Override
            public void onSuccess() {
                showContent();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(true);
            }

            @Override
            public void onError(int code, String msg) {
                // A failed refresh switches to the error view, whose retry button reloads from the
                // first page.
                showError();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
                ToastUtils.showText(JoinTopicActivity.this, msg);
            }

            @Override
            public void onLastPage() {
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.setLoadMoreEnabled(false);
                ToastUtils.showText(JoinTopicActivity.this, "已经是最后一页了");
            }

            @Override
            public void onLoadMoreSuccess() {
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.setLoadMoreEnabled(true);
            }

            @Override
            public void onLoadMoreError(int code, String msg) {
                mRefreshLayout.finishLoadMore();
                // A failed page leaves the load-more setting as it was, so the user can try again
                // by scrolling.
                ToastUtils.showText(JoinTopicActivity.this, msg);
            }
        };
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.refresh(callback);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.loadMore(callback);
            }
        });
        // Starts the first load as soon as the screen is set up.
        mRefreshLayout.autoRefresh();
    }

    private int mapPosition(int position) {
        // Adapter positions map one-to-one to list indexes.
        return position;
    }

    private class JoinedStoryAdapter extends RecyclerView.Adapter {
        /**
         * Starts empty, is replaced wholesale on refresh, grows on load more and is edited by the
         * event handlers below.
         */
        private List<StoryDetailDataResponse> stories    = new ArrayList<>();
        private EventListener                 eventListener;
        /**
         * Paging cursor: 0 asks for the first page, and after each page it holds the publishAt of
         * the last story's topic.
         */
        private Long                          lastPublishAt = 0L;
        private Integer                       pageSize      = 10;

        public JoinedStoryAdapter() {
            super();
            // Subscribes when the adapter is built, so events are handled from the first frame on.
            bindEvents();
        }

        private void bindEvents() {
            eventListener = new EventListener() {
                @Override
                public void onEvent(String eventName, String clientId, Bundle eventData) {
                    if (("publish_story_started").equals(eventName)) {
                        // Pending stories are added through StoryManager and the whole list is
                        // redrawn.
                        StoryManager.insertPendingStories(stories, 5);
                        notifyDataSetChanged();
                    } else if ("publish_story_success".equals(eventName)) {
                        // Finds the row whose id equals the task id, swaps in the server storyId
                        // when the task has one, and copies the task's anonymousName and state
                        // ordinal onto it. Only the first match is changed.
                        StoryPublishTask storyPublishTask = (StoryPublishTask) eventData.getSerializable("story_task");
                        if (storyPublishTask != null) {
                            for (StoryDetailDataResponse detailDataResponse : stories) {
                                if ((detailDataResponse != null) && (detailDataResponse.story != null) && detailDataResponse.story.id != null) {
                                    if (detailDataResponse.story.id.equals(storyPublishTask.id)) {
                                        if (storyPublishTask.storyId != null) {
                                            detailDataResponse.story.id = storyPublishTask.storyId;
                                        }
                                        detailDataResponse.story.anonymousName = storyPublishTask.anonymousName;
                                        detailDataResponse.story.status = storyPublishTask.state.ordinal();
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    //故事已删除
                    else if (eventName.equals("story_deleted") && eventData != null) {
                        Long storyTaskId = eventData.getLong("story_task_id");
                        Long storyId = eventData.getLong("story_id");
                        if (storyTaskId != null || storyId != null) {
                            for (StoryDetailDataResponse detailDataResponse : stories) {
                                if (detailDataResponse != null && detailDataResponse.story != null && detailDataResponse.story.id != null) {
                                    // A row matches if its id equals either the task id or the
                                    // story id.
                                    if (detailDataResponse.story.id.equals(storyTaskId) || detailDataResponse.story.id.equals(storyId)) {
                                        // Removing inside the for-each loop is followed at once by
                                        // break, so iteration never continues over the changed
                                        // list.
                                        stories.remove(detailDataResponse);
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // 增加评论
                    else if (("story_comment").equals(eventName) && eventData != null) {
                        Long storyId = eventData.getLong("story_id");
                        Comment comment = (Comment) eventData.getSerializable("story_comment_entity");
                        // Only a positive story id with a comment attached is applied, and only to
                        // the first matching story.
                        if (storyId != null && storyId > 0 && comment != null) {
                            for (StoryDetailDataResponse detailDataResponse : stories) {
                                if ((detailDataResponse != null) && (detailDataResponse.story != null) && (storyId.equals(detailDataResponse.story.id))) {
                                    StoryManager.addComment(detailDataResponse, comment);
                                    detailDataResponse.hadComment = true;
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    // 删除评论
                    else if (("comment_delete").equals(eventName) && eventData != null) {
                        Long storyId = eventData.getLong("story_id");
                        Long commentId = eventData.getLong("comment_id");
                        // Both ids must be positive before any row is searched.
                        if (storyId != null && commentId != null && storyId > 0 && commentId > 0) {
                            for (StoryDetailDataResponse detailDataResponse : stories) {
                                if ((detailDataResponse != null) && (detailDataResponse.story != null) && (storyId.equals(detailDataResponse.story.id))) {
                                    if (detailDataResponse.comments != null && detailDataResponse.comments.size() > 0) {
                                        // 删除评论
                                        for (Comment historyComment : detailDataResponse.comments) {
                                            if (historyComment != null && historyComment.id != null && historyComment.id.equals(commentId)) {
                                                // The inner removal is also followed by break.
                                                // commentCount is decreased only when it is not
                                                // null.
                                                detailDataResponse.comments.remove(historyComment);
                                                //评论数量减1
                                                if (detailDataResponse.commentCount != null)
                                                    detailDataResponse.commentCount--;
                                                if (adapter != null) {
                                                    notifyDataSetChanged();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Stops after the first story with the id, whether or not the
                                    // comment was found in it.
                                    break;
                                }
                            }
                        }
                    }
                    // 增加喜欢
                    else if (("story_light").equals(eventName) && eventData != null) {
                        Long storyId = eventData.getLong("story_id");
                        Light light = (Light) eventData.getSerializable("story_light_entity");
                        if (storyId != null && storyId > 0 && light != null) {
                            for (StoryDetailDataResponse detailDataResponse : stories) {
                                if ((detailDataResponse != null) && (detailDataResponse.story != null) && (storyId.equals(detailDataResponse.story.id))) {
                                    StoryManager.addLight(detailDataResponse, light);
                                    detailDataResponse.hadLight = true;
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    // 取消喜欢
                    else if (("story_light_cancel").equals(eventName) && eventData != null) {
                        Long storyId = eventData.getLong("story_id");
                        if (storyId != null && storyId > 0) {
                            for (StoryDetailDataResponse detailDataResponse : stories) {
                                if ((detailDataResponse != null) && (detailDataResponse.story != null) && (storyId.equals(detailDataResponse.story.id))) {
                                    // Removes the current user's light, identified by
                                    // AccountFacade.getUid(), and clears the flag.
                                    StoryManager.removeLight(detailDataResponse, AccountFacade.getUid());
                                    detailDataResponse.hadLight = false;
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    //block user story
                    else if (eventName.equals("block_user_story")) {
                        // Blocking a user reloads the whole list from the first page instead of
                        // editing rows.
                        mRefreshLayout.autoRefresh();
                    }
                }
            };
            // Only these names reach onEvent, so a new event handled above must also be added
            // here.
            EventBus.register(
                    eventListener,
                    "publish_story_started",
                    "publish_story_success",
                    "story_comment",
                    "comment_delete",
                    "story_light",
                    "story_light_cancel",
                    "story_deleted",
                    "block_user_story");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All rows share one view type, a StoryViewHolder over item_story.
            View itemView = View.inflate(parent.getContext(), R.layout.item_story, null);
            StoryViewHolder viewHolder = new StoryViewHolder(JoinTopicActivity.this, itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StoryViewHolder) {
                // Every row is bound with showName true.
                StoryDetailDataResponse story = stories.get(mapPosition(position));
                ((StoryViewHolder) holder).bind(story, true);
            }
        }

        @Override
        public int getItemCount() {
            return stories == null ? 0 : stories.size();
        }

        public void refresh(final PageLoadCallback callback) {
            // Resetting the cursor to 0 makes every refresh start from the first page.
            lastPublishAt = 0L;
            TopicApi.fetchJoinedTopics(lastPublishAt, pageSize, new Callback<TopicJoinListDataResponse>() {
                @Override
                public void onSuccess(TopicJoinListDataResponse result) {
                    // Any non-null list, even an empty one, counts as success and shows content.
                    // Only a null result or null list goes to onEmpty.
                    if (result != null && result.storys != null) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        if (!result.storys.isEmpty()) {
                            // If the last story or its topic is null, the cursor keeps its old
                            // value. Example: a page ending with publishAt 1500 makes the next
                            // loadMore call fetchJoinedTopics(1500, 10).
                            StoryDetailDataResponse lastStory = result.storys.get(result.storys.size() - 1);
                            if (lastStory != null && lastStory.topic != null) {
                                lastPublishAt = lastStory.topic.publishAt;
                            }
                        }
                        // The adapter takes the result's list itself, so later pages and events
                        // modify that list.
                        stories = result.storys;
                        notifyDataSetChanged();
                    } else {
                        if (callback != null) {
                            callback.onEmpty();
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            });
        }

        public void loadMore(final PageLoadCallback callback) {
            // Uses the current cursor without resetting it, so it continues from where the last
            // page ended.
            TopicApi.fetchJoinedTopics(lastPublishAt, pageSize, new Callback<TopicJoinListDataResponse>() {
                @Override
                public void onSuccess(TopicJoinListDataResponse result) {
                    // Load more also requires a non-null timestamp. Without one, or without a
                    // list, the reply is treated as the last page. An empty list with a timestamp
                    // counts as success and keeps load more enabled.
                    if (result != null && result.timestamp != null && result.storys != null) {
                        if (callback != null) {
                            callback.onLoadMoreSuccess();
                        }
                        if (!result.storys.isEmpty()) {
                            StoryDetailDataResponse lastStory = result.storys.get(result.storys.size() - 1);
                            if (lastStory != null && lastStory.topic != null) {
                                lastPublishAt = lastStory.topic.publishAt;
                            }
                        }
                        // New pages are appended after the rows already shown.
                        stories.addAll(result.storys);
                        notifyDataSetChanged();
                    } else {
                        if (callback != null) {
                            callback.onLastPage();
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (callback != null) {
                        callback.onLoadMoreError(code, msg);
                    }
                }
            });
        }
    }

}
