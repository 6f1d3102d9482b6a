/*
 * Shows a paged feed of recommended stories under two list headers: a pixel-game entry, and a
 * banner with recommended articles and a rotating topic line. A pull-to-refresh resets the paging
 * cursor and reloads the headers and the first page. Load-more gestures and near-bottom scrolling
 * fetch the next page through the same loadStories path, which the loadingMore flag guards. The
 * story list is shared with the adapter and is also patched in place by bus events for publishing,
 * deleting, commenting and lighting stories. A half-hourly handler task checks for newer stories,
 * and two chained animators cycle the topic line while the fragment is resumed and not hidden.
 */
package com.belnevik.danjuan.ui.story;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.article.ArticleRecommendResponse;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameBoardDefaultResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.story.StoryListDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.article.ArticleRequests;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.business.pixelgame.PixelGameApi;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.story.StoryPublishTask;
import com.belnevik.danjuan.core.business.topic.TopicApi;
import com.belnevik.danjuan.core.business.user.UserFormatter;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.Article;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.entity.Story;
import com.belnevik.danjuan.model.entity.TopicForm;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.model.enumtype.TopicListType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.article.ArticleDetailActivity;
import com.belnevik.danjuan.ui.article.ArticleListActivity;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.ui.friend.AddFriendActivity;
import com.belnevik.danjuan.ui.mine.MineInvitationCodeActivity;
import com.belnevik.danjuan.ui.pixelgame.PixelGameActivity;
import com.belnevik.danjuan.ui.story.adapter.StoryListAdapter;
import com.belnevik.danjuan.ui.topic.TopicActivity;
import com.belnevik.danjuan.ui.topic.TopicDetailActivity;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.listener.EndlessScrollListener;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the story world feed and acts as click listener for the error view, the write button, the
 * article banner rows and the topic rows.
 */
public class StoryWorldFragment extends PageFragment implements View.OnClickListener{

    /**
     * Switches between the feed and the state screens: child 0 shows the list, 1 appears when an
     * answer leaves the adapter empty, 2 when there is no network and nothing is loaded, and 3
     * while the first page loads.
     */
    private MultiViewSwitcher viewSwitcher;
    private RefreshLayout refreshLayout;
    private ErrorView errorView;
    private LoadingStateView loadingView;
    private ListView listView;
    private StoryListAdapter storyAdapter;
    /**
     * Paging cursor sent with each story request. Null or 0 asks for the first page and marks the
     * answer as a refresh; otherwise it holds the createAt value of the last story of the previous
     * page, not an id.
     */
    private Long lastStoryId;
    /**
     * True while a story request is in flight; loadStories drops any call made while it is set,
     * and both callbacks clear it first.
     */
    private boolean loadingMore;
    /**
     * Set only by the scroll listener before it calls loadStories, so the "no network" and "no
     * more" toasts stay quiet for scroll-triggered loads; every exit path of a load resets it.
     */
    private boolean pendingLoadMore;
    /**
     * Set by each successful answer, true for a non-empty page and false for an empty one; the
     * scroll listener only loads more while it is true, so scrolling cannot page before a first
     * non-empty answer.
     */
    private boolean hasMore;
    /**
     * Bus listener that patches stories in place; it is registered in onActivityCreated and
     * unregistered in onDestroyView.
     */
    private EventListener storyEventListener;
    /**
     * Built in onCreate on the main thread, so refreshTask runs on the main looper and may touch
     * the list safely alongside the callbacks.
     */
    private Handler handler;
    /**
     * Self-reposting check task, built once by startRefreshTimer so the same instance can be
     * removed later.
     */
    private Runnable refreshTask;
    private TextView recommendTopicView;
    /**
     * Slides the topic line up and out; its end listener starts topicSlideInAnimator unless the
     * cycle is paused.
     */
    private ObjectAnimator topicSlideInAnimator;
    /**
     * Slides the next topic in from below; its end listener restarts the slide-out after a delay
     * unless the cycle is paused.
     */
    private ObjectAnimator topicSlideOutAnimator;
    /**
     * Recommended topics, created on the first non-empty topic answer and replaced by later ones;
     * an empty answer leaves the previous list in place.
     */
    private List<TopicForm> topics;
    /**
     * Set by pauseTopicAnimation and cleared by resumeTopicAnimation; the animator end listeners
     * read it to stop the cycle from chaining.
     */
    private boolean topicAnimationPaused;

    /**
     * Wrapper around the article rows, GONE until an answer with at least one article arrives.
     */
    private View articleBannerRoot;

    /**
     * Row of the first article; its tag holds the Article that onClick opens.
     */
    private View articleTopLayout;
    private ImageView articleCoverImage;
    private TextView articleTitleView;
    private TextView articleDateView;
    private TextView articleWriterView;
    /**
     * Title row of the second article; its tag holds that Article, and it is hidden when only one
     * article comes back.
     */
    private TextView articleViceView;//副文章 只有一个
    private View articleMoreLayout;
    /**
     * Shown over the cover only when the first article has a non-empty videos value.
     */
    private View articlePlayMask;

    /**
     * Pixel-game icon; it is visible only while its tag holds a board answer with a positive id,
     * which the header click reads.
     */
    private View pixelGameIcon;
    /**
     * 当前显示的话题下标，用于翻页
     */
    private int topicIndex;

    /**
     * Feed data handed to the adapter in initViews; changes here are followed by
     * notifyDataSetChanged so the list shows them.
     */
    private List<StoryDetailDataResponse> stories = new ArrayList<StoryDetailDataResponse>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so startRefreshTimer and stopRefreshTimer always
        // have a handler to use.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself; all
        // wiring waits for onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_story_world, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews builds storyAdapter, viewSwitcher and recommendTopicView. The
        // event listener, the timer and the topic animators all use these, so initViews must run
        // first.
        initViews(getView());
        registerStoryEvents();
        startRefreshTimer();
        startTopicAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a refresh if the feed is empty or new stories are flagged, then restarts the
        // topic cycle from the first topic.
        refreshIfEmpty();
        resumeTopicAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the topic cycle so it does not keep running while the fragment is paused.
        pauseTopicAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the views exist; refreshIfEmpty checks refreshLayout for null
        // in that case.
        if (isVisibleToUser) {
            refreshIfEmpty();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops bus events from touching the adapter and views of a destroyed
        // hierarchy; the timer is stopped for the same reason.
        EventBus.unregister(storyEventListener);
        stopRefreshTimer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing through a fragment transaction does not pause or resume the fragment,
        // so the lifecycle methods are called directly: this pauses the topic cycle, or refreshes
        // and restarts it on return.
        if (hidden) {
            onPause();
        }else {
            onResume();
        }
    }

    private void registerStoryEvents() {
        storyEventListener = new EventListener(){
            @Override
            public void onEvent(String event, String eventTag, Bundle bundle) {
                // Puts pending publish tasks into the list, and shows the list child once anything
                // is there, even if the feed was empty before.
                if ("publish_story_started".equals(event)) {
                    //开始发表动态
                    StoryManager.insertPendingStories(stories, 5);
                    storyAdapter.notifyDataSetChanged();
                    if (storyAdapter.getCount() > 0) viewSwitcher.setDisplayedChild(0);
                }
                else if ("publish_story_success".equals(event)) {
                    //发表动态成功
                    StoryPublishTask taskEntity = (StoryPublishTask)bundle
                    .getSerializable("story_task");
                    // The pending entry carries the task id as its story id. Once the task
                    // succeeds, the entry takes the server story id (when given), the anonymous
                    // name and the ordinal of the task state as its status.
                    if (taskEntity != null) {
                        for (StoryDetailDataResponse story : stories) {
                            if (story != null && story.story != null && story.story.id != null
                                    && story.story.id.equals(taskEntity.id)) {
                                if (taskEntity.storyId != null) {
                                    story.story.id = taskEntity.storyId;
                                }
                                story.story.anonymousName = taskEntity.anonymousName;
                                story.story.status = taskEntity.state.ordinal();
                                storyAdapter.notifyDataSetChanged();
                                // Only the first matching entry is updated.
                                break;
                            }
                        }
                    }
                }
                //删除动态
                else if (event.equals("story_deleted")&&bundle!=null) {
                    // Matching either id lets both a pending entry, which holds the task id, and a
                    // published one, which holds the story id, be removed.
                    Long storyTaskId= bundle.getLong("story_task_id");
                    Long storyId=bundle.getLong("story_id");
                    if(storyTaskId==null&&storyId==null){
                        return;
                    }
                    for (StoryDetailDataResponse story : stories) {
                        if (story != null && story.story != null && story.story.id != null&&
                                (story.story.id.equals(storyTaskId)||story.story.id.equals(storyId))
                                ) {
                            // The remove inside the for-each is followed at once by break, so the
                            // iterator is never advanced after the change; going on with the loop
                            // could throw ConcurrentModificationException.
                            stories.remove(story);
                            storyAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                //评论动态
                else if ("story_comment".equals(event)&&bundle!=null) {
                    Long storyId= bundle.getLong("story_id");
                    Comment comment=(Comment) bundle.getSerializable("story_comment_entity");
                    // Events without a positive story id or without a comment entity are ignored.
                    if(storyId==null||storyId<=0||comment==null){
                        return;
                    }
                    for (StoryDetailDataResponse story : stories) {
                        if (story != null && story.story != null && storyId.equals(story.story.id)
                                ) {
                            // Adds the comment to the first story with this id and marks that
                            // story as commented.
                            StoryManager.addComment(story, comment);
                            story.hadComment=true;
                            storyAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                else if ("comment_delete".equals(event)&&bundle!=null) {
                    Long storyId= bundle.getLong("story_id");
                    Long commentId= bundle.getLong("comment_id");
                    // Both ids must be positive for the event to be applied.
                    if(storyId==null||commentId==null||storyId<=0||commentId<=0){
                        return;
                    }
                    for (StoryDetailDataResponse story : stories) {
                        if (story != null && story.story != null && storyId.equals(story.story.id)
                            ) {
                            // A matched story with no loaded comments ends the whole handler,
                            // since there is nothing to remove.
                            if(story.comments==null||story.comments.size()<=0){
                                return;
                            }
                            Comment removeComment=null;
                            for (Comment comment:story.comments){
                                if(comment!=null&&comment.id!=null&&comment.id.equals(commentId)){
                                    removeComment=comment;
                                    break;
                                }
                            }
                            // The count drops only when the comment is found among the loaded
                            // ones. Example: 3 loaded comments with commentCount 7; deleting one
                            // of them leaves 2 loaded and a count of 6.
                            if(removeComment!=null){
                                story.comments.remove(removeComment);
                                if(story.commentCount!=null){
                                    story.commentCount--;
                                }
                                if(storyAdapter!=null){
                                    storyAdapter.notifyDataSetChanged();
                                }
                            }
                            // The handler stops after the first story with this id, whether or not
                            // a comment was removed.
                            break;
                        }
                    }
                }
                //点亮
                else if ("story_light".equals(event)&&bundle!=null) {
                    Long storyId= bundle.getLong("story_id");
                    Light light=(Light) bundle.getSerializable("story_light_entity");
                    // A positive story id and a light entity are both required.
                    if(storyId==null||storyId<=0||light==null){
                        return;
                    }
                    for (StoryDetailDataResponse story : stories) {
                        if (story != null && story.story != null && storyId.equals(story.story.id)
                            ){
                            // Adds the light to the first story with this id and marks that story
                            // as lit.
                            StoryManager.addLight(story,light);
                            story.hadLight=true;
                            storyAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // 取消点亮消息  根据用户ID 取消点亮
                }else if ("story_light_cancel".equals(event)&&bundle!=null) {
                    Long storyId= bundle.getLong("story_id");
                    if(storyId==null||storyId<=0){
                        return;
                    }
                    for (StoryDetailDataResponse story : stories) {
                        if (story != null && story.story != null && storyId.equals(story.story.id)
                            ) {
                            // The cancel event carries no light entity, so the current account's
                            // uid selects the light to remove.
                            StoryManager.removeLight(story, AccountFacade.getUid());
                            story.hadLight=false;
                            storyAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }else if (event.equals("block_user_story")){
                    //拉黑用户的返回
                    lastStoryId=0L;
                    loadStories();
                }
            }
        };
        // The listener is registered for exactly the eight event names handled above.
        EventBus.register(storyEventListener, "publish_story_started",
                "publish_story_success",
                "story_comment",
                "comment_delete",
                "story_light",
                "story_light_cancel",
                "story_deleted",
                "block_user_story");
    }
    /**
     * Topic row inside the banner header, GONE until refreshTopicBanner has a non-empty topic
     * list.
     */
    private View topicBannerRoot;
    private void initViews(View rootView) {
        viewSwitcher = (MultiViewSwitcher) rootView.findViewById(R.id.content_switcher);
        errorView = (ErrorView) rootView.findViewById(R.id.view_error);
        // Tapping the error view retries loading the stories.
        errorView.setOnClickListener(this);
        loadingView = (LoadingStateView) rootView.findViewById(R.id.view_loading);
        rootView.findViewById(R.id.btn_write_story).setOnClickListener(this);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads every header source along with the first story page.
                UserRequests.checkAuth((Callback) null);
                loadPixelGameEntry();
                loadRecommendArticles();
                loadRecommendTopics();
                // The cursor reset makes loadStories treat the answer as a refresh and clear the
                // list.
                lastStoryId = 0L;
                loadStories();
                Long uid = AccountFacade.getUid();
                // Unread business messages are fetched only when an account uid exists.
                if (uid != null) {
                    MessageRepository.fetchUnreadMessages(uid, MessageType.BUSNIESS, null);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more gesture keeps the cursor, so the next page is appended.
                // pendingLoadMore stays false, so an empty answer shows the "no more" hint.
                loadStories();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.refresh_content_view);
        // The pixel-game header is added first, so it sits above the article and topic banner.
        addPixelGameHeader();
        addArticleBannerHeader();
        storyAdapter = new StoryListAdapter(getActivity());
        // The adapter works on the stories field, and it must be built before setAdapter.
        storyAdapter.setStories(stories, true);
        listView.setAdapter(storyAdapter);
        listView.setOnScrollListener(new EndlessScrollListener(listView) {
            @Override
            public void onScrolled(int headerCounts, int visibleCount, int totalCount) {
                // Loads the next page near the end of the list. Example: with totalCount 20,
                // headerCounts + visibleCount must exceed 16; with totalCount 4 or less it never
                // fires. It is also skipped while a load runs or after an empty page.
                if (!loadingMore && hasMore && totalCount > 4 &&
                        headerCounts + visibleCount > totalCount - 4) {
                    // Marks the load as scroll-triggered so loadStories keeps its toasts quiet.
                    pendingLoadMore = true;
                    loadStories();
                }
            }

            @Override
            public void onScrollStateChanged(int headerCounts, int visibleCount, int totalCount) {
            }
        });
    }

    private void addArticleBannerHeader(){
        // One header layout holds both the article rows and the topic row; both start hidden until
        // their answers arrive.
        View topicBanner = View.inflate(getContext(), R.layout.header_topic_banner, null);
        articleBannerRoot = topicBanner.findViewById(R.id.article_banner_recommond_root_ll);
        articleTopLayout = topicBanner.findViewById(R.id.article_banner_recommond_top_ll);
        articleCoverImage = (ImageView) topicBanner.findViewById(R.id.article_banner_recommond_top_iv);
        articleTitleView = (TextView) topicBanner.findViewById(R.id.article_banner_recommond_top_tv);
        articleDateView = (TextView) topicBanner.findViewById(R.id.article_banner_recommond_top_date_tv);
        articleWriterView = (TextView) topicBanner.findViewById(R.id.article_banner_recommond_top_writer_tv);
        articleViceView = (TextView) topicBanner.findViewById(R.id.article_banner_recommond_vice_tv);
        articleMoreLayout = topicBanner.findViewById(R.id.article_banner_recommond_more_ll);
        articlePlayMask = topicBanner.findViewById(R.id.article_banner_recommond_top_playmask);

        articleBannerRoot.setVisibility(View.GONE);
        articleTopLayout.setOnClickListener(this);
        articleViceView.setOnClickListener(this);
        articleMoreLayout.setOnClickListener(this);

        topicBannerRoot = topicBanner.findViewById(R.id.topic_banner_layout);
        topicBannerRoot.setVisibility(View.GONE);

        recommendTopicView = (TextView) topicBanner.findViewById(R.id.tv_recommend_topic);
        recommendTopicView.setOnClickListener(this);
        topicBanner.findViewById(R.id.tv_more_topic).setOnClickListener(this);
        // Added as a non-selectable header, so list item clicks are not delivered for it; its
        // child views handle their own taps.
        listView.addHeaderView(topicBanner, null, false);

    }


    private void addPixelGameHeader(){
        //点点乐园入口View
        View pixelGameBanner = View.inflate(getContext(), R.layout.header_pixelgame_banner, null);
        pixelGameIcon=pixelGameBanner.findViewById(R.id.header_pixelgame_banner_icon_iv);
        // Hidden until loadPixelGameEntry finds a board.
        pixelGameIcon.setVisibility(View.GONE);
        pixelGameBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the game only when the icon's tag holds a board with a positive id; before
                // any board answer the tag is null and taps do nothing.
                if(pixelGameIcon.getTag()!=null){
                    PixelGameBoardDefaultResponse target=(PixelGameBoardDefaultResponse)pixelGameIcon.getTag();
                    if(target.id!=null&&target.id>0) {
                        EventReporter.logEvent("EVENT_CLICK_PIXEL_GAME_ENTER");
                        Intent intent=new PixelGameActivity.Builder(StoryWorldFragment.this.getContext()).setBoardId(target.id).setUrl(target.url).build();
                        startActivity(intent);
                    }
                }
            }
        });
        // Unlike the banner header, this one is added as selectable.
        listView.addHeaderView(pixelGameBanner);
    }

    private void startRefreshTimer() {
        // The task is built once and reused, so removeCallbacks can find it.
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // The check sends the newest known time. That is the first story's createAt,
                    // or the entry's timestamp when the story or its createAt is missing, or 0
                    // when the list is empty.
                    Long lastTimestamp = 0L;
                    if (stories != null && stories.size() > 0) {
                        StoryDetailDataResponse data = stories.get(0);
                        if (data != null) {
                            lastTimestamp = data.story != null && data.story.createAt != null ?
                                data.story.createAt : data.timestamp;
                        }
                    }
                    StoryManager.checkWorldNew(lastTimestamp, null);

                    // The task reposts itself every 30 * 60 * 1000 = 1,800,000 ms, that is every
                    // 30 minutes.
                    handler.postDelayed(refreshTask, 30 * 60 * 1000);
                }
            };
        }

        // 先清除，再循环
        handler.removeCallbacks(refreshTask);
        // The first check runs 30 minutes after start, not at once. The removal just before keeps
        // repeated calls from stacking a second chain.
        handler.postDelayed(refreshTask, 30 * 60 * 1000);
    }

    private void stopRefreshTimer() {
        if (refreshTask != null) {
            // Removes the pending run; because the task reposts only when it executes, no further
            // runs follow.
            handler.removeCallbacks(refreshTask);
        }
    }

    private void refreshIfEmpty() {
        // Refreshes when the list is empty or the account flags new stories for nearby; it does
        // nothing before the views exist.
        if ((stories == null || stories.size() == 0 || AccountFacade.hasNewStoryForNearby()) &&
                refreshLayout != null) {
            // stories为空时，选中的直接刷新一次
            refreshLayout.autoRefresh();
        }
    }

    private void loadStories() {
        // With no network, an empty list shows the no-network child; otherwise a toast appears
        // unless scrolling started the load. Both spinners are then finished so they do not hang.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            // 无网络连接
            if (stories == null || stories.size() == 0) {
                viewSwitcher.setDisplayedChild(2);
            } else if (!pendingLoadMore) {
                ToastUtils.showResourceText(getActivity(), R.string.hint_network_no_connection);
            }
            pendingLoadMore = false;
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }

        // For an empty list, the loading child and its animation replace whatever was shown; both
        // callbacks stop the animation.
        if (stories == null || stories.size() == 0) {
            viewSwitcher.setDisplayedChild(3);
            loadingView.startAnimating();
        }
        // A call made during a running request is dropped, not queued. Clearing pendingLoadMore
        // lets the scroll listener try again on a later scroll.
        if (loadingMore) {
            // 正在加载中，忽略此次请求
            pendingLoadMore = false;
        } else {
            loadingMore = true;
            // Whether the answer is a refresh is decided now, by the cursor this request sends, so
            // a refresh started while it runs doesn't make it clear the list.
            final boolean isRefresh = lastStoryId == null || lastStoryId == 0L;
            // The cursor goes with the request, and the answer arrives in the callback below.
            StoryManager.fetchRecommendStoryList(
                    lastStoryId,
                    new Callback<StoryListDataResponse>() {
                        @Override
                        public void onSuccess(StoryListDataResponse data) {
                            loadingMore = false;
                            // The fragment may have been detached while the request ran, so its
                            // views and context are left alone. loadingMore is already cleared, so
                            // later loads are not blocked.
                            if (!isAdded()) {
                                // 页面销毁
                                pendingLoadMore = false;
                                return;
                            }
                            if (isRefresh) {
                                // 下拉刷新成功，A）清除原内容，B）设置下次参数，C）通知列表变化
                                stories.clear();
                            }
                            // A non-empty page moves the cursor to the createAt of its last story
                            // and is appended. Example: cursor 0 and a page of 10 stories whose
                            // last has createAt T; the next load-more sends T.
                            if (data != null && data.storys != null && data.storys.size() > 0) {
                                hasMore = true;
                                Story lastStory = data.storys.get(data.storys.size() - 1).story;
                                if (lastStory != null) {
                                    lastStoryId = lastStory.createAt;
                                }
                                // 加载成功，添加数据
                                stories.addAll(data.storys);
                            } else {
                                // An empty page ends scroll paging. The hint is shown only for a
                                // gesture load-more, never for a refresh or a scroll-triggered
                                // load.
                                hasMore = false;
                                if (!isRefresh && !pendingLoadMore) {
                                    ToastUtils
                                    .showResourceText(getContext(), R.string.story_no_more_hint);
                                }
                            }
                            // After a refresh clears the list, pending publish tasks are put back
                            // in, so a reload does not drop them.
                            if (isRefresh) {
                                // 有待发的动态，刷新的时候加上
                                StoryManager.insertPendingStories(stories, 3);
                            }

                            // The new-story flag for the world feed is cleared after any
                            // successful answer.
                            AccountFacade.setHasNewStoryForWorld(false);
                            pendingLoadMore = false;
                            storyAdapter.notifyDataSetChanged();
                            // 完成追加加载
                            refreshLayout.finishLoadMore();
                            // 完成下拉刷新
                            refreshLayout.finishRefresh();
                            // Child 0 is shown when the adapter has anything, pending entries
                            // included; otherwise child 1 is shown.
                            if (storyAdapter.getCount() > 0) {
                                viewSwitcher.setDisplayedChild(0);
                            }else {
                                viewSwitcher.setDisplayedChild(1);
                            }
                            loadingView.stopAnimating();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            loadingMore = false;
                            if (!isAdded()) {
                                // 页面销毁
                                pendingLoadMore = false;
                                return;
                            }
                            // Shows the server message. The list keeps what it had, even after a
                            // failed refresh, and the cursor is unchanged, so a retry asks for the
                            // same page.
                            ToastUtils.showText(getActivity(), msg);
                            pendingLoadMore = false;
                            // 完成追加加载
                            refreshLayout.finishLoadMore();
                            // 完成下拉刷新
                            refreshLayout.finishRefresh();
                            if (storyAdapter.getCount() > 0) {
                                viewSwitcher.setDisplayedChild(0);
                            }else {
                                viewSwitcher.setDisplayedChild(1);
                            }
                            loadingView.stopAnimating();
                        }
                    }
            );
        }
    }

    private void loadPixelGameEntry(){
        // Without network, the entry keeps its last state.
        if(NetworkUtil.isNetworkAvailable(getContext())) {
            PixelGameApi.getDefaultBoard(new Callback<PixelGameBoardDefaultResponse>() {
                @Override
                public void onSuccess(PixelGameBoardDefaultResponse data) {
                    if (!isAdded()) {
                        // 页面销毁
                        pendingLoadMore = false;
                        return;
                    }
                    // Only a positive board id shows the entry.
                    if (data != null && data.id != null && data.id > 0) {
                        pixelGameIcon.setVisibility(View.VISIBLE);
                        // The board is stored as the icon's tag so the header click can read its
                        // id and url.
                        pixelGameIcon.setTag(data);
                    } else {
                        pixelGameIcon.setVisibility(View.GONE);
                        pixelGameIcon.setTag(null);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    //如果出错无法进入点点乐园...
                    pixelGameIcon.setVisibility(View.GONE);
                    // Clearing the tag also makes header taps do nothing.
                    pixelGameIcon.setTag(null);
                }
            });
        }
    }

    private void loadRecommendTopics() {
        // Without network, the banner keeps its current topics.
        if(!NetworkUtil.isNetworkAvailable(getContext())) {
            return;
        }
        TopicApi.fetchTopicList(
                TopicListType.RECOMMEND, null, null, null, new Callback<TopicListDataResponse>() {
                    @Override
                    public void onSuccess(TopicListDataResponse data) {
                        if (!isAdded()) {
                            // 页面销毁
                            pendingLoadMore = false;
                            return;
                        }
                        // An empty or missing answer leaves the old topics and the banner as they
                        // are.
                        if (data != null && data.topics != null && data.topics.size() > 0) {
                            if (topics == null) {
                                topics = new ArrayList<TopicForm>();
                            }
                            topics.clear();
                            topics.addAll(data.topics);
                            // Restarts the banner from the first topic of the new list.
                            refreshTopicBanner();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                }
        );
    }

    private void loadRecommendArticles(){
        if(NetworkUtil.isNetworkAvailable(getContext())){
            ArticleRequests.fetchRecommendedArticles(new Callback<ArticleRecommendResponse>() {
                @Override
                public void onSuccess(ArticleRecommendResponse data) {
                    if (!isAdded()) {
                        // 页面销毁
                        pendingLoadMore = false;
                        return;
                    }
                    // A missing answer or list leaves the article banner unchanged; an empty list
                    // changes nothing either, since neither branch below matches it.
                    List<Article> _articles=data!=null?data.articles:null;
                    if(_articles==null){
                        return;
                    }
                    // With two or more articles, the first fills the large row and the second
                    // fills the single title row; further articles are not shown.
                    if(_articles.size()>=2){
                        articleBannerRoot.setVisibility(View.VISIBLE);
                        Article top=_articles.get(0);
                        ImageLoader.load(getContext(), top.coverImage, articleCoverImage, 15, R.mipmap.image_placeholder_default);
                        articleTitleView.setText(top.title);
                        articleDateView.setText(DateUtils.formatPostTime(top.publishAt,new boolean[]{false}));
                        articleWriterView.setText(UserFormatter.formatSchoolLocation(top.user));
                        articleTopLayout.setTag(top);
                        if(TextUtils.isEmpty(top.videos)){
                            //非视频
                            articlePlayMask.setVisibility(View.GONE);
                        }else {
                            //可播放视频
                            articlePlayMask.setVisibility(View.VISIBLE);
                        }
                        Article vice=_articles.get(1);
                        articleViceView.setVisibility(View.VISIBLE);
                        articleViceView.setText(vice.title);
                        articleViceView.setTag(vice);
                    }else if(_articles.size()==1){
                        articleBannerRoot.setVisibility(View.VISIBLE);
                        Article top=_articles.get(0);
                        ImageLoader.load(getContext(), top.coverImage, articleCoverImage, 15, R.mipmap.image_placeholder_default);
                        articleTitleView.setText(top.title);
                        articleDateView.setText(DateUtils.formatPostTime(top.publishAt,new boolean[]{false}));
                        articleWriterView.setText(UserFormatter.formatSchoolLocation(top.user));
                        articleTopLayout.setTag(top);
                        articleViceView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if(ApiResponse.Code.isNetworkErrorCode(code)) {
                    }
                }
            });
        }
    }

    private void showCurrentTopic() {
        // Wraps the index back to 0 once the slide-out pushes it past the end. Example: with 3
        // topics, index 2 becomes 3 and is reset to 0, so the line shows topics 0, 1, 2, 0 and so
        // on.
        if(topics!=null&&topics.size()>0){
            if(topicIndex<0||topicIndex>=topics.size()){
                topicIndex=0;
            }
            recommendTopicView.setText(topics.get(topicIndex).topic.title);
        }
    }

    /**
     * 通知列表滚动到顶部，并刷新
     */
    public void scrollToTopAndRefresh() {
        // Before the views exist this does nothing. With views, the list jumps to the top only
        // when the adapter has items, and then a refresh starts.
        if (refreshLayout != null) {
            if(listView!=null&&storyAdapter!=null&&storyAdapter.getCount()>0){
                listView.setSelection(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // initViews and addArticleBannerHeader attach this listener to the error view, the write
        // button, both article rows, the more-articles row and both topic rows.
        switch (v.getId()) {
            case R.id.view_error:
                loadStories();
                break;
            case R.id.btn_add_friend:
                Intent inviteCodeIntent = new Intent(getActivity(), AddFriendActivity.class);
                startActivity(inviteCodeIntent);
                break;
            case R.id.btn_invite_join:
                MineInvitationCodeActivity.start((AppCompatActivity) getActivity());
                break;
            case R.id.article_banner_recommond_top_ll:
                //第一个
                EventReporter.logEvent("EVENT_CLICK_MAIN_ARTICAL1");
                // The tag was set to the Article when the banner was filled.
                Article top=(Article)v.getTag();
                ArticleDetailActivity.Builder builder = new ArticleDetailActivity.Builder(getContext());
                builder.setArticle(top).start(getActivity());
                break;
            case R.id.article_banner_recommond_vice_tv:
                //第二个
                EventReporter.logEvent("EVENT_CLICK_MAIN_ARTICAL2");
                Article vice=(Article)v.getTag();
                builder = new ArticleDetailActivity.Builder(getContext());
                builder.setArticle(vice).start(getActivity());
                break;
            case R.id.article_banner_recommond_more_ll:
                //进入更多页面
                EventReporter.logEvent("EVENT_CLICK_MAIN_MOREARTICAL");
                startActivity(new Intent(getActivity(), ArticleListActivity.class));
                break;
            case R.id.tv_recommend_topic:
                // 话题主题
                EventReporter.logEvent("EVENT_CLICK_STORY_TOPIC_ENTER");
                // The topic row becomes visible only after refreshTopicBanner finds topics, and
                // showCurrentTopic keeps topicIndex in range, so this reads the topic on screen.
                TopicForm form = topics.get(topicIndex);
                if (form.topic != null && form.topic.id != null) {
                    new TopicDetailActivity.TopicDetailIntentBuilder(
                    getContext())
                        .setTopicId(form.topic.id)
                        .start(getActivity());
                }
                break;
            case R.id.tv_more_topic:
                //进入更多页面
                EventReporter.logEvent("EVENT_CLICK_STORY_TOPICLIST_ENTER");
                new TopicActivity.IntentBuilder(getContext()).start(getActivity());
                break;
            case R.id.btn_write_story:
                FragmentActivity activity=getActivity();
                // Only a MainActivity host offers the capture selector; with any other host the
                // tap does nothing.
                if(activity!=null&&activity  instanceof MainActivity){
                    ((MainActivity) activity).showCaptureSelector();
                }
                break;
        }
    }


    /*** 创建话题轮播动画 ***/
    private void startTopicAnimation() {
        // Only builds the animators; the cycle starts in refreshTopicBanner once there are topics.
        createTopicAnimators();
    }

    /*** 恢复动画 ***/
    private void resumeTopicAnimation() {
        // Clearing the flag first lets the end listeners chain again once refreshTopicBanner
        // starts the slide-out.
        topicAnimationPaused = false;
        refreshTopicBanner();
    }

    /*** 暂停动画 ***/
    private void pauseTopicAnimation() {
        // The flag is set before end(), so the end listeners that end() fires on a running
        // animator return without starting the next step. The slide-out listener still advances
        // topicIndex once.
        topicAnimationPaused = true;
        if (topicSlideOutAnimator != null) {
            topicSlideOutAnimator.end();
            topicSlideOutAnimator.cancel();
        }
        if (topicSlideInAnimator != null) {
            topicSlideInAnimator.end();
            topicSlideInAnimator.cancel();
        }
    }

    private void createTopicAnimators() {
        // Cancelling any old pair keeps a rebuilt pair from running beside it.
        if (topicSlideOutAnimator != null) {
            topicSlideOutAnimator.cancel();
        }
        if (topicSlideInAnimator != null) {
            topicSlideInAnimator.cancel();
        }
        // Slide上滑
        topicSlideOutAnimator = ObjectAnimator.ofFloat(recommendTopicView, "translationY", 0f, -120f);
        topicSlideOutAnimator.setStartDelay(3000L);
        topicSlideOutAnimator.setDuration(500L);
        topicSlideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The index advances and wraps before the slide-in, so the new text is already set
                // when it rises from below.
                topicIndex++;
                showCurrentTopic();
                if (topicAnimationPaused) {
                    return;
                }
                topicSlideInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // Slide下滑
        topicSlideInAnimator = ObjectAnimator.ofFloat(recommendTopicView, "translationY", 120f, 0f);
        topicSlideInAnimator.setDuration(500L);
        topicSlideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (topicAnimationPaused) {
                    return;
                }
                // The delay is set again before each start so each topic stays still on screen for
                // 3000 ms.
                topicSlideOutAnimator.setStartDelay(3000L);
                topicSlideOutAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    private void refreshTopicBanner() {
        // Cancelling the slide-in leaves the slide-out below as the only starter of a new cycle.
        if (topicSlideInAnimator != null) {
            topicSlideInAnimator.cancel();
        }
        if (topics != null && topics.size() > 0) {
            topicBannerRoot.setVisibility(View.VISIBLE);
            // A new or resumed list always starts from the first topic.
            topicIndex=0;
            showCurrentTopic();
            // The start is skipped when the slide-out is already scheduled or running, so a second
            // chain is not created; before the animators exist, nothing starts.
            if (topicSlideOutAnimator != null
                    && !(topicSlideOutAnimator.isRunning() || topicSlideOutAnimator.isStarted())) {
                //启动
                topicSlideOutAnimator.start();
            }
        } else {
            // Without topics, the cycle stops and the row is hidden.
            if (topicSlideOutAnimator != null) {
                topicSlideOutAnimator.cancel();
            }
            topicBannerRoot.setVisibility(View.GONE);
        }
    }
}
