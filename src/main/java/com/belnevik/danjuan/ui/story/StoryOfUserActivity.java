/*
 * Shows one user's stories in a pull-to-refresh list, ten per request. The createAt of the last
 * loaded story is the cursor for the next page. Refresh resets the cursor to 0, and the list is
 * cleared when that first page arrives; load-more continues from the cursor. A requesting flag
 * keeps one load running, and a sequence number drops late answers to a replaced request. A
 * story_deleted event removes the matching row while the activity lives.
 */
package com.belnevik.danjuan.ui.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.story.StoryListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.story.adapter.StoryTimelineAdapter;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个用户的故事: a timeline of one user's stories, newest first, paged by the last createAt.
 * On one's own timeline the rows show their tags and the delete button.
 */
public class StoryOfUserActivity extends BaseAppbarTitleCenterActivity {

    /**
     * 0 when the intent carries no user_id.
     */
    private long userId;
    /**
     * Null before the first load and 0 after a refresh; both mean the next successful response
     * replaces the list.
     */
    private Long nextCursor;
    private boolean requesting;
    /**
     * Incremented per request; a callback whose captured number differs is stale and is dropped
     * without touching requesting.
     */
    private int requestSeq;
    private List<StoryDetailDataResponse> stories = new ArrayList<>();
    private StoryTimelineAdapter adapter;
    private RefreshLayout refreshLayout;
    private EventListener eventListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("user_id", 0L);
        setContentView(R.layout.activity_story_of_user);
        setTitle(R.string.danjuan_story);
        showBackButton();

        // Owner mode applies only when the signed-in uid equals userId. The null check comes first
        // because == here unboxes the Long.
        adapter = new StoryTimelineAdapter(this, AccountFacade.getUid() != null && AccountFacade.getUid() == userId);
        adapter.setStories(stories);
        ((ListView) findViewById(R.id.refresh_content_view)).setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                nextCursor = 0L;
                // Clearing requesting lets a refresh start while a load-more is pending; its
                // higher sequence number makes the older reply be ignored.
                requesting = false;
                loadStories();
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadStories();
            }
        });

        eventListener = new EventListener() {
            @Override
            public void onEvent(String event, String eventTag, Bundle bundle) {
                // 删除了自己的故事
                long storyId = bundle.getLong("story_id");
                for (StoryDetailDataResponse item : stories) {
                    if (item.story != null && item.story.id != null && item.story.id == storyId) {
                        stories.remove(item);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        };
        EventBus.register(eventListener, "story_deleted");
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the listener stops updating a destroyed activity.
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    private void loadStories() {
        if (requesting) {
            return;
        }
        requesting = true;
        final int seq = ++requestSeq;
        StoryManager.fetchUserStoryList(userId, nextCursor, 10, new Callback<StoryListDataResponse>() {
            @Override
            public void onSuccess(StoryListDataResponse response) {
                if (seq != requestSeq) {
                    return;
                }
                requesting = false;
                // Example: after a refresh nextCursor is 0, so the old rows are cleared. If that
                // page's last story has createAt 500, the next load-more passes 500 as the cursor.
                if (nextCursor == null || nextCursor == 0L) {
                    stories.clear();
                }
                if (response != null && response.storys != null && response.storys.size() > 0) {
                    StoryDetailDataResponse last = response.storys.get(response.storys.size() - 1);
                    // If the last item has no story, the cursor stays the same and the next load
                    // repeats the same request.
                    if (last.story != null) {
                        nextCursor = last.story.createAt;
                    }
                    stories.addAll(response.storys);
                } else if (nextCursor != null && nextCursor != 0L) {
                    ToastUtils.showResourceText(StoryOfUserActivity.this, R.string.story_no_more_hint);
                }
                adapter.notifyDataSetChanged();
                // Called for every answered request so the refresh or load-more indicator stops.
                refreshLayout.finishLoading();
            }

            @Override
            public void onError(int code, String message) {
                if (seq != requestSeq) {
                    return;
                }
                requesting = false;
                ToastUtils.showText(StoryOfUserActivity.this, message);
                refreshLayout.finishLoading();
            }
        });
    }

    /**
     * withUserId writes the user_id extra read in onCreate; without it the activity loads user 0.
     */
    public static class StoryIntentBuilder {
        private Intent intent;

        public StoryIntentBuilder(Context context) {
            intent = new Intent(context, StoryOfUserActivity.class);
        }

        public StoryIntentBuilder withUserId(long userId) {
            intent.putExtra("user_id", userId);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
