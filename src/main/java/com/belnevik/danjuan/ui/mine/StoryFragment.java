/*
 * Shows a preview of one user's stories with a way into the full list. The list is fetched on
 * resume and when the page becomes visible, but only while hasStories is false. It is also fetched
 * whenever a publish or delete event arrives while the shown profile is the signed-in user's. A
 * non-empty result replaces the root LinearLayout's children with one inflated row per story plus
 * a "see all" text row; an empty result or an error replaces them with a NoDataView hint. Tapping
 * a row, the root or a media item opens StoryOfUserActivity for the same user.
 */
package com.belnevik.danjuan.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.story.StoryListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.story.StoryOfUserActivity;
import com.belnevik.danjuan.ui.widget.MediaGridLayout;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoryFragment extends PageFragment implements MediaGridLayout.OnMediaInfoClickedListener {

    /**
     * 0 if neither saved state nor arguments carry an id; loadStories does nothing for ids that
     * are not positive.
     */
    private long userId;
    /**
     * Set by each load callback, and cleared by showStories when the view is missing. While it is
     * true, refreshIfNeeded skips reloading, so only bus events refresh a page that already shows
     * stories.
     */
    private boolean hasStories;
    /**
     * Kept so onDestroyView can unregister the same instance.
     */
    private EventListener storyListener;

    public static StoryFragment newInstance(long userId) {
        StoryFragment fragment = new StoryFragment();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_story, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state wins over the arguments. No load starts here; the first fetch comes from
        // onResume or setUserVisibleHint.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId", 0);
        } else if (getArguments() != null) {
            userId = getArguments().getLong("userId", 0);
        }
        registerStoryListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeeded();
    }

    /**
     * This can be called before the view exists, for example in a pager. loadStories only touches
     * views after isAdded(), and showStories and showEmptyHint skip a null getView().
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIfNeeded();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onActivityCreated.
        EventBus.unregister(storyListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("userId", userId);
        super.onSaveInstanceState(outState);
    }

    private void registerStoryListener() {
        storyListener = new EventListener() {
            @Override
            public void onEvent(String topic, String sender, Bundle args) {
                // Both topics reload only when the shown profile is the signed-in user's. The
                // reload calls loadStories directly and bypasses hasStories, so a page that
                // already shows stories is refreshed too.
                if (topic.equals("publish_story_success") || topic.equals("story_deleted")) {
                    if (AccountFacade.isCurrentUser(userId)) {
                        loadStories();
                    }
                }
            }
        };
        EventBus.register(storyListener, "publish_story_success", "story_deleted");
    }

    private void refreshIfNeeded() {
        if (!hasStories) {
            loadStories();
        }
    }

    /**
     * The signed-in user's own stories come from fetchLatestStoryList, and another user's from
     * fetchUserStoryList with that id. Both branches handle results the same way apart from the
     * empty-hint text.
     */
    private void loadStories() {
        if (userId > 0) {
            if (AccountFacade.isCurrentUser(userId)) {
                StoryManager.fetchLatestStoryList(0L, 1, new Callback<StoryListDataResponse>() {
                    @Override
                    public void onSuccess(StoryListDataResponse result) {
                        // hasStories is set before the isAdded check, so the result is recorded
                        // even when nothing is drawn.
                        hasStories = result != null && result.storys != null && result.storys.size() > 0;
                        if (isAdded()) {
                            if (hasStories) {
                                showStories(result.storys);
                            } else {
                                showEmptyHint("您还没有发表过故事");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // On failure the callback's error text is shown as the hint, and
                        // hasStories stays false, so the next resume or visibility change retries.
                        hasStories = false;
                        if (isAdded()) {
                            showEmptyHint(error);
                        }
                    }
                });
            } else {
                StoryManager.fetchUserStoryList(userId, 0L, 1, new Callback<StoryListDataResponse>() {
                    @Override
                    public void onSuccess(StoryListDataResponse result) {
                        hasStories = result != null && result.storys != null && result.storys.size() > 0;
                        if (isAdded()) {
                            if (hasStories) {
                                showStories(result.storys);
                            } else {
                                showEmptyHint("没有您可查看的故事");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        hasStories = false;
                        if (isAdded()) {
                            showEmptyHint(error);
                        }
                    }
                });
            }
        }
    }


    /**
     * Builds one row from a single story: a date block from createAt, the content with emoticons
     * expanded, and a media grid filled from either images or videos.
     */
    private View createStoryView(StoryDetailDataResponse dataResponse) {
        View itemView = View.inflate(getContext(), R.layout.item_story_of_user, null);
        TextView tvYear = (TextView) itemView.findViewById(R.id.tv_year);
        TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);

        MediaGridLayout mediaLayout = (MediaGridLayout) itemView.findViewById(R.id.media_holder);
        if (dataResponse.story.createAt != null) {
            // Calendar.getInstance uses the device's default time zone, so day, month and year are
            // local to the device.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dataResponse.story.createAt);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            // The day is zero-padded but the month is not; Calendar.MONTH is zero-based, hence the
            // pre-increment. Example: day 5 with MONTH 2 gives "05" followed by "/3月" in a span at
            // 0.7 of the text size.
            spanBuilder.append(day < 10 ? "0" + day : "" + day);
            SpannableString tail = new SpannableString("/" + (++month) + "月");
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
            tail.setSpan(sizeSpan, 0, tail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(tail);
            tvDate.setText(spanBuilder);
            tvYear.setText(year + "年");
        } else {
            tvDate.setText(null);
            tvYear.setText(null);
        }

        tvContent.setText(EmoticonManager.getInstance(getContext()).buildSpannable(dataResponse.story.content));
        tvContent.setVisibility(StringUtil.isBlank(dataResponse.story.content) ? View.GONE : View.VISIBLE);
        ArrayList<MediaGridLayout.MediaItem> mediaInfoList = new ArrayList<>();
        //图片列表
        if (!StringUtil.isBlank(dataResponse.story.images)) {
            String[] urls = dataResponse.story.images.split(",");
            if (urls != null && urls.length > 0) {
                for (String url : urls) {
                    MediaGridLayout.MediaItem mediaInfo = new MediaGridLayout.MediaItem();
                    mediaInfo.url = url;
                    mediaInfoList.add(mediaInfo);
                }
            }
        }
        //视频列表
        else if (!StringUtil.isBlank(dataResponse.story.videos)) {
            String[] urls = dataResponse.story.videos.split(",");
            if (urls != null && urls.length > 0) {
                // Covers are matched to videos by position. A video past the end of the cover
                // list, or any video when videosImg is blank, gets no url. Example: three videos
                // and two covers leave the third item's url unset.
                String[] covers = null;
                if (!StringUtil.isBlank(dataResponse.story.videosImg)) {
                    covers = dataResponse.story.videosImg.split(",");
                }
                for (int index = 0; index < urls.length; index++) {
                    MediaGridLayout.MediaItem mediaInfo = new MediaGridLayout.MediaItem();
                    mediaInfo.isVideo = true;
                    mediaInfo.videoUrl = urls[index];
                    if (covers != null && index < covers.length) {
                        mediaInfo.url = covers[index];
                    }
                    mediaInfoList.add(mediaInfo);
                }
            }
        }
        // true when another user's story accepts replies and has not been commented on yet
        boolean canComment = !AccountFacade.isCurrentUser(userId) && dataResponse.story.isReplyVisible() && !Boolean.TRUE.equals
                (dataResponse.hadComment);
        // The list is never null at this point. An empty list hides the grid and passes null to
        // setMediaList.
        if (mediaInfoList == null || mediaInfoList.size() == 0) {
            mediaLayout.setVisibility(View.GONE);
            mediaLayout.setMediaList(null, false);
        } else {
            mediaLayout.setVisibility(View.VISIBLE);
            mediaLayout.setMediaList(mediaInfoList, canComment);
            mediaLayout.setOnMediaInfoClickedListener(this);
        }

        // Tapping anywhere on the row opens the full story list rather than a single story.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoryList();
            }
        });
        return itemView;
    }

    /**
     * Rebuilds the root from scratch on each call. If the view is already gone, hasStories is
     * reset so that the next resume or visibility change loads again.
     */
    private void showStories(List<StoryDetailDataResponse> stories) {
        LinearLayout rootView = (LinearLayout) getView();
        if (rootView == null) {
            hasStories = false;
            return;
        }
        rootView.removeAllViews();
        for (StoryDetailDataResponse dataResponse : stories) {
            // Entries without a story are skipped, so a response made up only of such entries
            // shows just the "see all" row.
            if (dataResponse.story != null) {
                View itemView = createStoryView(dataResponse);
                rootView.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        TextView actionView = new TextView(getContext());
        actionView.setText("查看所有故事");
        actionView.setTextColor(getResources().getColor(R.color.dialog_isee_text_color));
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        actionView.setGravity(Gravity.CENTER);
        // The "see all" row is 46 dp tall with a 10 dp top gap, converted to pixels for the screen
        // density by dpToPx.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 46));
        params.setMargins(0, DensityUtil.dpToPx(getContext(), 10), 0, 0);
        rootView.addView(actionView, params);
        // The "see all" row has no listener of its own and is not clickable, so its taps reach
        // this root listener and open the list.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoryList();
            }
        });
    }

    /**
     * The hint view is built before the null check and simply dropped when the view is gone;
     * unlike showStories, this method does not touch hasStories.
     */
    private void showEmptyHint(String message) {
        NoDataView noDataView = new NoDataView(getContext());
        noDataView.setNoDataHint(message);
        int padding = DensityUtil.dpToPx(getContext(), 15);
        noDataView.setPadding(padding, padding, padding, padding);

        LinearLayout rootView = (LinearLayout) getView();
        if (rootView == null) {
            return;
        }
        rootView.removeAllViews();
        rootView.addView(noDataView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void openStoryList() {
        startActivity(new StoryOfUserActivity.StoryIntentBuilder(getActivity())
                .withUserId(userId)
                .build());
    }

    /**
     * Media taps ignore the index and the item, and open the same list as a row tap.
     */
    @Override
    public void onMediaInfoClicked(MediaGridLayout mediaGridLayout, int index, MediaGridLayout.MediaItem mediaInfo) {
        openStoryList();
    }
}
