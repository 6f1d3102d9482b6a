/*
 * Shows one topic with a paged list of its stories. The topic id comes from an intent extra, or
 * else from the "id" query parameter of the intent's data URI, and is held by the activity for the
 * inner adapter to read. Each refresh asks the adapter to fetch the topic and the first page of
 * stories together. The adapter reports empty, success or error through a PageLoadCallback, which
 * switches the status layout and the refresh layout's load-more state. Further pages come from the
 * load-more gesture or from scrolling to the last row, and event-bus messages patch the loaded
 * stories in place.
 */
package com.belnevik.danjuan.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.callback.PageLoadCallback;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicDetailDataResponse;
import com.belnevik.danjuan.core.business.report.ShareCategory;
import com.belnevik.danjuan.core.business.share.ShareUrl;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.story.StoryPublishTask;
import com.belnevik.danjuan.core.business.topic.TopicApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.enumtype.TopicStoryListType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusShareActivity;
import com.belnevik.danjuan.ui.statuslayout.StatusCallback;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.ui.topic.viewholder.BaseStoryViewHolder;
import com.belnevik.danjuan.ui.topic.viewholder.TopicDetailHeaderViewHolder;
import com.belnevik.danjuan.ui.topic.viewholder.TopicDetailStoryViewHolder;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends BaseAppbarTitleCenterStatusShareActivity {

    /**
     * Message from the last failed first-page load, shown in the status view in place of its
     * default text.
     */
    private String emptyText;
    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.refresh_content_view)
    RecyclerView mRecyclerView;
    private TopicDetailAdapter adapter;
    /**
     * -1 means no topic id was found in the intent.
     */
    private Long topicId = -1L;

    /**
     * Builds the launch intent. The topic id travels as a long extra under "topicId", which
     * initViews() reads before anything else.
     */
    public static class TopicDetailIntentBuilder {
        private Intent intent;

        public TopicDetailIntentBuilder(Context context) {
            intent = new Intent(context, TopicDetailActivity.class);
        }

        public TopicDetailIntentBuilder setTopicId(Long topicId) {
            intent.putExtra("topicId", topicId);
            return this;
        }

        public void start(Activity activity) {
            // Starts the activity for a result with request code 999.
            activity.startActivityForResult(intent, 999);
        }
    }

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
                        // Shows the loading view and then triggers a refresh, which loads the
                        // first page again.
                        showLoading();
                        TopicDetailActivity.this.mRefreshLayout.autoRefresh();
                    }
                })
                .setOnStatusViewListener(new StatusCallback() {
                    @Override
                    public void onStatusViewShown(View view, int i) {
                        // The default text is replaced and the retry button hidden only for status
                        // view index 3, and only once an error message has been saved. INVISIBLE
                        // keeps the button's space in the layout.
                        if (i == 3 && emptyText != null) {
                            TextView tvContent = ButterKnife.findById(view, R.id.tv_content);
                            tvContent.setText(emptyText);
                            ((Button) ButterKnife.findById(view, R.id.button_retry)).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onStatusViewHidden(View view, int i) {

                    }
                })
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initViews(), which uses the refresh layout and the recycler
        // view.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The adapter registered its listener with the event bus in its constructor; unregistering
        // it here stops event delivery to this activity's list.
        if (adapter != null) {
            EventBus.unregister(adapter.eventListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent() must come first, because initListeners() reads the id through getIntent().
        setIntent(intent);
        long newTopicId = initListeners();
        // A new intent without a usable id keeps the current topic and does not reload.
        if (newTopicId != -1) {
            this.topicId = newTopicId;
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected ShareCategory getShareCategory() {
        return ShareCategory.TOPIC_DETAIL;
    }

    @Override
    protected String getShareName() {
        return "话题";
    }

    @Override
    protected String getShareLink() {
        // Built from the current topicId; with id 42 the link ends in "?id=42".
        return String.format("%s?id=%d", ShareUrl.TopicDetail.getAbsoluteUrl(), topicId);
    }

    @Override
    protected String getShareText() {
        // Any level of the nested response may still be null before the first page loads, so each
        // level is checked and an empty string is returned instead.
        if (adapter != null && adapter.topicDetail != null && adapter.topicDetail.topic != null && adapter.topicDetail.topic.topic != null && adapter.topicDetail.topic.topic.content != null) {
            return adapter.topicDetail.topic.topic.content;
        } else {
            return "";
        }
    }

    @Override
    protected String getShareTitle() {
        if (adapter != null && adapter.topicDetail != null && adapter.topicDetail.topic != null && adapter.topicDetail.topic.topic != null) {
            return adapter.topicDetail.topic.topic.title;
        } else {
            return "";
        }
    }

    @Override
    protected String getShareThumbUrl() {
        // Joins the share title, the share link and a fixed suffix, so it changes with whatever
        // those two methods return.
        return getShareTitle() + getShareLink() + " @示例应用";
    }

    /**
     * Reads the "id" query parameter from the intent's data URI and returns -1 when the URI or the
     * parameter is absent or not a decimal long.
     */
    private long initListeners() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        long id = -1L;
        if (data != null) {
            String idString = data.getQueryParameter("id");
            if (!TextUtils.isEmpty(idString)) {
                try {
                    id = Long.parseLong(idString);
                } catch (NumberFormatException e) {
                    id = -1L;
                }
            }
        }
        return id;
    }

    private void initViews() {
        setTitle(R.string.activity_topic_detail_title);
        showBackButton();
        // The extra takes priority; the URI query parameter is read only when the extra is
        // missing.
        topicId = getIntent().getLongExtra("topicId", -1L);
        if (topicId == -1) {
            topicId = initListeners();
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopicDetailAdapter();
        mRecyclerView.setAdapter(adapter);
        // One callback object serves both first-page and next-page loads. onEmpty, onSuccess and
        // onError handle refresh outcomes; the rest handle load-more outcomes.
        PageLoadCallback loadCallback = new PageLoadCallback() {
            @Override
            public void onEmpty() {
                showEmpty();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
            }

            @Override
            public void onSuccess() {
                showContent();
                mRefreshLayout.finishRefresh();
                // Load-more is turned on only when at least one story arrived, since an empty
                // first page leaves no cursor to continue from.
                if (adapter.hasStories()) {
                    mRefreshLayout.setLoadMoreEnabled(true);
                } else {
                    mRefreshLayout.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Saved before showError() so the status view's onStatusViewShown can put this
                // message in place of the default text.
                emptyText = errorMessage;
                showError();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.setLoadMoreEnabled(false);
            }

            @Override
            public void onLastPage() {
                // An empty next page ends paging. Load-more stays off until a later refresh turns
                // it back on through onSuccess().
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.setLoadMoreEnabled(false);
                ToastUtils.showText(TopicDetailActivity.this, "已经是最后一页了");
            }

            @Override
            public void onLoadMoreSuccess() {
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.setLoadMoreEnabled(true);
            }

            @Override
            public void onLoadMoreError(int errorCode, String errorMessage) {
                // A failed next page leaves load-more enabled, so the user can try again.
                mRefreshLayout.finishLoadMore();
                ToastUtils.showText(TopicDetailActivity.this, errorMessage);
            }
        };
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops (state 0, idle) with the last adapter row visible and at
                // least one child shown, another page is fetched. For example, with 6 rows, row 5
                // being visible triggers it.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int lastChildPosition = recyclerView.getChildCount();
                if (newState == 0 && lastVisiblePosition == lastPosition) {
                    if (lastChildPosition > 0) {
                        adapter.loadMoreStories();
                    }
                }
            }

        });
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both listeners delegate to the adapter, which owns the paging state; a refresh
                // always starts again from page 1.
                adapter.loadFirstPage(loadCallback);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.loadNextPage(loadCallback);
            }
        });
        // Starts the first load at once through the refresh listener.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Holds the topic detail, the stories and all paging state. pageNumber is the next page to
     * request, lastCreateAt is the creation time of the last story received, and loading stops
     * next-page fetches from overlapping. Row 0 is the topic header, followed by the stories, or
     * by a single empty-list row when there are none.
     */
    public class TopicDetailAdapter extends RecyclerView.Adapter {
        private List<StoryDetailDataResponse> stories;
        private TopicDetailDataResponse topicDetail;
        private TopicStoryListType storyListType;
        private Long lastCreateAt;
        private Integer pageNumber;
        private Integer pageSize;
        private boolean loading;
        /**
         * Keeps the loaded list in step with story events from elsewhere in the app. Each branch
         * stops at the first matching story and redraws the whole list.
         */
        private final EventListener eventListener = new EventListener() {
            @Override
            public void onEvent(String eventId, String label, Bundle bundle) {
                if ("publish_story_started".equals(eventId)) {
                    // StoryManager inserts pending stories into the current list, with the
                    // argument 5, and the list is then redrawn.
                    StoryManager.insertPendingStories(stories, 5);
                    notifyDataSetChanged();
                } else if (eventId.equals("publish_story_success")) {
                    if (bundle != null) {
                        StoryPublishTask storyPublishTask = (StoryPublishTask) bundle.getSerializable("story_task");
                        if (storyPublishTask == null) {
                            return;
                        }
                        for (StoryDetailDataResponse response : stories) {
                            // A pending story is matched by the publish task's id. On success, its
                            // id is replaced with the task's story id when one is given, and its
                            // status is set to the ordinal of the task state.
                            if (response != null && response.story != null && response.story.id != null && response.story.id.equals(storyPublishTask.id)) {
                                if (storyPublishTask.storyId != null) {
                                    response.story.id = storyPublishTask.storyId;
                                }
                                response.story.anonymousName = storyPublishTask.anonymousName;
                                response.story.status = storyPublishTask.state.ordinal();
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if (eventId.equals("story_deleted") && bundle != null) {
                    Long storyTaskId = bundle.getLong("story_task_id");
                    Long storyId = bundle.getLong("story_id");
                    if (storyTaskId == null && storyId == null) {
                        return;
                    }
                    for (StoryDetailDataResponse response : stories) {
                        if (response == null || response.story == null || response.story.id == null) {
                            continue;
                        }
                        if (response.story.id.equals(storyTaskId) || response.story.id.equals(storyId)) {
                            // Breaking right after the removal also keeps the for-each loop from
                            // advancing over the changed list, which would throw
                            // ConcurrentModificationException.
                            stories.remove(response);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                } else if (eventId.equals("story_light") && bundle != null) {
                    Long storyId = bundle.getLong("story_id");
                    Light light = (Light) bundle.getSerializable("story_light_entity");
                    // The event is ignored unless it carries a positive story id and a light
                    // entity.
                    if (storyId == null || storyId <= 0 || light == null) {
                        return;
                    }
                    for (StoryDetailDataResponse response : stories) {
                        if (response == null || response.story == null) {
                            continue;
                        }
                        if (storyId.equals(response.story.id)) {
                            StoryManager.addLight(response, light);
                            response.hadLight = true;
                            notifyDataSetChanged();
                            break;
                        }
                    }

                }

            }
        };

        public TopicDetailAdapter() {
            stories = new ArrayList<>();
            // Defaults are HOT order, cursor 0 and page size 5. pageNumber starts at 0 and is set
            // to 1 by each first-page load.
            storyListType = TopicStoryListType.HOT;
            lastCreateAt = 0L;
            pageNumber = 0;
            pageSize = 5;
            // The listener is registered here and is unregistered in the activity's onDestroy().
            EventBus.register(eventListener, "publish_story_started", "story_deleted", "publish_story_success", "story_light");
        }

        /**
         * Combines the topic-detail fetch with the first story page through Observable.zip, so the
         * page is shown only when both have arrived; a failure in either goes to onError with that
         * message. topicId is read once, so both requests use the same id.
         */
        public void loadFirstPage(final PageLoadCallback callback) {
            pageNumber = 1;
            final Long topicId = getTopicId();
            Observable.zip(new Observable<TopicDetailDataResponse>() {
                @Override
                protected void subscribeActual(Observer<? super TopicDetailDataResponse> emitter) {
                    TopicApi.fetchTopicDetail(topicId, new Callback<TopicDetailDataResponse>() {
                        @Override
                        public void onSuccess(TopicDetailDataResponse response) {
                            // A missing topic and a forbidden topic are both turned into errors,
                            // which sends the callback to onError and the error view.
                            if (response == null || response.topic == null) {
                                emitter.onError(new Throwable("获取数据为空"));
                            } else if (response.topic != null && Boolean.TRUE.equals(response.topic.topic.forbidden)) {
                                emitter.onError(new Throwable("该话题已被禁用"));
                            } else {
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            emitter.onError(new Throwable(s));
                        }
                    });
                }
            }, new Observable<List<StoryDetailDataResponse>>() {
                @Override
                protected void subscribeActual(Observer<? super List<StoryDetailDataResponse>> emitter) {
                    // Reset before the request, so the first page is always fetched from the
                    // start, whatever earlier pages left behind.
                    lastCreateAt = 0L;
                    TopicApi.fetchTopicStoryList(topicId, storyListType, lastCreateAt, pageNumber, pageSize, new Callback<List<StoryDetailDataResponse>>() {
                        @Override
                        public void onSuccess(List<StoryDetailDataResponse> storyDetailData) {
                            if (storyDetailData != null && storyDetailData.size() > 0) {
                                StoryDetailDataResponse data = storyDetailData.get(storyDetailData.size() - 1);
                                // Stores the last story's creation time as the cursor for the next
                                // page. An empty page leaves the cursor at 0 and still emits an
                                // empty list, so zip can complete the pair.
                                lastCreateAt = data.story.createAt;
                                emitter.onNext(storyDetailData);
                            } else {
                                emitter.onNext(new ArrayList<StoryDetailDataResponse>());
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            emitter.onError(new Throwable(s));
                        }
                    });
                }
            }, new BiFunction<TopicDetailDataResponse, List<StoryDetailDataResponse>, PageResult>() {
                @Override
                public PageResult apply(@NonNull TopicDetailDataResponse topicDetailDataResponse, @NonNull List<StoryDetailDataResponse> storyDetailDataResponses) throws Exception {
                    return new PageResult(topicDetailDataResponse, storyDetailDataResponses);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    showPage((PageResult) o);
                }

                public void showPage(PageResult pageResult) {
                    topicDetail = pageResult.topic;
                    // After the first page, pageNumber becomes 2, the page that loadNextPage will
                    // request. The story list is replaced here, not appended to.
                    pageNumber++;
                    stories = pageResult.stories;
                    if (callback != null) {
                        // The callback runs with stories already replaced, so hasStories() inside
                        // onSuccess sees the new list.
                        callback.onSuccess();
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onError(-1, e.getMessage());
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }

        public void loadNextPage(final PageLoadCallback callback) {
            // The flag is shared with loadMoreStories(). While one fetch runs, further calls
            // return at once, and both result paths clear the flag.
            if (loading == true) {
                return;
            } else {
                loading = true;
            }
            Long topicId = getTopicId();
            // Requests page pageNumber with the lastCreateAt cursor. After the first load this is
            // page 2; a non-empty reply moves the cursor to its last story and advances pageNumber
            // to 3.
            TopicApi.fetchTopicStoryList(topicId, storyListType, lastCreateAt, pageNumber, pageSize, new Callback<List<StoryDetailDataResponse>>() {
                @Override
                public void onSuccess(List<StoryDetailDataResponse> storyDetailData) {
                    loading = false;
                    if (storyDetailData != null && storyDetailData.size() > 0) {
                        if (callback != null) {
                            callback.onLoadMoreSuccess();
                        }
                        StoryDetailDataResponse data = storyDetailData.get(storyDetailData.size() - 1);
                        lastCreateAt = data.story.createAt;
                        pageNumber++;
                        stories.addAll(storyDetailData);
                        notifyDataSetChanged();
                    } else {
                        if (callback != null) {
                            callback.onLastPage();
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {
                    loading = false;
                    if (callback != null) {
                        callback.onLoadMoreError(i, s);
                    }
                }
            });
        }

        /**
         * Same fetch as loadNextPage() but with no callback. An empty reply or an error only
         * clears the loading flag and leaves the refresh layout untouched.
         */
        public void loadMoreStories() {
            if (loading == true) {
                return;
            } else {
                loading = true;
            }
            Long topicId = getTopicId();
            TopicApi.fetchTopicStoryList(topicId, storyListType, lastCreateAt, pageNumber, pageSize, new Callback<List<StoryDetailDataResponse>>() {
                @Override
                public void onSuccess(List<StoryDetailDataResponse> storyDetailData) {
                    loading = false;
                    if (storyDetailData != null && storyDetailData.size() > 0) {
                        StoryDetailDataResponse data = storyDetailData.get(storyDetailData.size() - 1);
                        lastCreateAt = data.story.createAt;
                        pageNumber++;
                        stories.addAll(storyDetailData);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    loading = false;
                }
            });
        }

        private Long getTopicId() {
            return TopicDetailActivity.this.topicId;
        }

        // 0 头部
        // 1 无数据时为空列表提示
        // 其余 显示正常列表数据
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // The three view types are Integer.MIN_VALUE, MIN_VALUE + 1 and MIN_VALUE + 2, for
                // header, empty-list row and story respectively.
                return 0 - 0x7fffffff - 1;
            } else if (position == 1 && hasStories() == false) {
                return 0 - 0x7fffffff;
            } else {
                return 0 - 0x7fffffff + 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseStoryViewHolder holder;
            if (viewType == 0 - 0x7fffffff - 1) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Inflated without a parent, so layout params are set by hand: full width (-1,
                // MATCH_PARENT) and wrap-content height (-2).
                View view = inflater.inflate(R.layout.activity_topic_detail_header, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                TopicDetailHeaderViewHolder topicDetailHeaderViewHolder = new TopicDetailHeaderViewHolder(TopicDetailActivity.this, view);
                topicDetailHeaderViewHolder.setTabListener(new TopicDetailHeaderViewHolder.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TopicStoryListType storyListType) {
                        // Switching tabs stores the new list order and refreshes, which reloads
                        // the first page in that order.
                        TopicDetailAdapter.this.storyListType = storyListType;
                        mRefreshLayout.autoRefresh();
                    }
                });
                holder = topicDetailHeaderViewHolder;
            } else if (viewType == 0 - 0x7fffffff) {
                View view = View.inflate(TopicDetailActivity.this, R.layout.item_story_empty, null);
                holder = new EmptyViewHolder(view);
            } else if (viewType == 0 - 0x7fffffff + 1) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.item_story_topic, null);
                holder = new TopicDetailStoryViewHolder(TopicDetailActivity.this, view);
                view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            } else {
                // 不可能走这里
                throw new RuntimeException("wrong viewType");
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The empty-list holder matches neither branch, so it is bound with null, which its
            // bind() ignores.
            if (holder instanceof BaseStoryViewHolder) {
                Object itemData = null;
                BaseStoryViewHolder viewHolder = (BaseStoryViewHolder) holder;
                if (viewHolder instanceof TopicDetailStoryViewHolder) {
                    itemData = stories.get(toDataIndex(position));
                } else if (holder instanceof TopicDetailHeaderViewHolder) {
                    itemData = topicDetail;
                }
                viewHolder.bind(itemData);
            }
        }

        private int toDataIndex(int position) {
            // Maps an adapter position to a story index by skipping the header, so position 3
            // reads stories[2].
            return position > 0 ? position - 1 : 0;
        }

        @Override
        public int getItemCount() {
            // With 4 stories the count is 5 (header plus stories); with none it is 2 (header plus
            // empty row).
            int count = 0;
            if (hasStories() == true) {
                count = (stories == null ? 0 : stories.size()) + 1;
            } else {
                // header + emptyview
                count = 0 + 2;
            }
            return count;
        }

        private boolean hasStories() {
            return (stories == null ? 0 : stories.size()) > 0;
        }

        /**
         * 空数据视图
         */
        private class EmptyViewHolder extends BaseStoryViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(Object t) {

            }
        }

        /**
         * Pairs the two zipped results so the subscriber receives them together.
         */
        private class PageResult {
            public TopicDetailDataResponse topic;
            public List<StoryDetailDataResponse> stories;

            public PageResult(TopicDetailDataResponse mtopic, List<StoryDetailDataResponse> stories) {
                this.topic = mtopic;
                this.stories = stories;
            }
        }
    }
}
