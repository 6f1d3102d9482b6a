/*
 * Shows one category of business notifications in a paged pull-to-refresh list: story likes, story
 * comments, article comment likes, article comment replies or topic story additions, picked by an
 * integer intent extra. A refresh first asks MessageRepository to fetch unread messages from the
 * server when online, then loadPage reads pages of 20 from the repository into the shared messages
 * list. The pageIndex and reloading fields are shared between the refresh and load-more listeners,
 * the footer button and the query callback, and they decide which query runs next. Rows are drawn
 * by StoryMessageHolder or ArticleViewHolder, which parse each message's JSON payload with Gson
 * and send taps to story, topic, article or profile screens. Coming back from a story detail that
 * reports a deletion removes that story's messages from the list and the repository.
 */
package com.belnevik.danjuan.ui.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.cloud.ImageUrlHelper;
import com.belnevik.danjuan.db.entity.BusinessMessage;
import com.belnevik.danjuan.model.entity.Article;
import com.belnevik.danjuan.model.entity.ArticleComment;
import com.belnevik.danjuan.model.entity.Story;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.model.enumtype.BusinessMessageSubtype;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.ui.article.ArticleCommentActivity;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.story.StoryDetailActivity;
import com.belnevik.danjuan.ui.topic.TopicDetailActivity;
import com.belnevik.danjuan.ui.widget.IdClickableSpan;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.GsonUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the footer button and the empty-state view, and as the
 * listener for clickable user-name spans built in both row holders.
 */
public class StoryMessageListActivity extends BaseAppbarTitleCenterActivity
        implements View.OnClickListener, IdClickableSpan.OnIdClickListener {

    private ViewSwitcher contentSwitcher;
    private View footerView;
    private View moreButton;
    private NoDataView noDataView;
    private ListView listView;
    private MessageAdapter adapter;
    private RefreshLayout refreshLayout;

    /**
     * Set once from the intent; it drives the query, the mark-read call and the row layout the
     * adapter chooses.
     */
    private BusinessMessageSubtype subtype;
    /**
     * Backing list for the adapter; it is cleared and refilled by loadPage and pruned by
     * onActivityResult.
     */
    private List<BusinessMessage> messages = new ArrayList<>();

    /**
     * Counts the non-empty pages loaded so far and is the index of the next page to request; 0
     * means the next result replaces the list.
     */
    private int pageIndex;
    /**
     * Flag passed straight to queryBusinessMessages; the first pass runs with false and switches
     * to true when that pass finds nothing or the footer button is pressed.
     */
    private boolean reloading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_message_list);
        initBusinessType();
        initViews();
    }

    private void initBusinessType() {
        // A missing extra yields -1. Values 1 to 5 map to a subtype and a title; any other value,
        // -1 included, calls finish and leaves subtype null.
        int businessType = getIntent().getIntExtra("businessType", -1);
        if (businessType == -1) {
            finish();
        }
        switch (businessType) {
            case 1:
                subtype = BusinessMessageSubtype.LIGHT_ADD;
                setTitle("故事喜欢");
                break;
            case 2:
                subtype = BusinessMessageSubtype.COMMENT_ADD;
                setTitle("故事评论");
                break;
            case 3:
                subtype = BusinessMessageSubtype.ARTICLE_COMMENT_LIGHTED;
                setTitle("文章喜欢");
                break;
            case 4:
                subtype = BusinessMessageSubtype.ARTICLE_COMMENT_REPLY;
                setTitle("文章评论");
                break;
            case 5:
                subtype = BusinessMessageSubtype.TOPIC_STORY_ADD;
                setTitle("话题消息");
                break;
            default:
                finish();
                break;
        }
    }

    private void initViews() {
        showBackButton();
        contentSwitcher = (ViewSwitcher) findViewById(R.id.content_switcher);
        noDataView = (NoDataView) findViewById(R.id.view_no_data);
        // The empty-state view is clickable, and onClick uses it to retry the load.
        noDataView.setNoDataHint(R.string.story_message_list_no_more_hint);
        noDataView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.refresh_content_view);
        initFooter();
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always restarts from the first page in the non-reloading mode.
                pageIndex = 0;
                reloading = false;
                requestData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the current pageIndex and reloading, so it continues whichever
                // query mode is active.
                requestData();
            }
        });
        refreshLayout.autoRefresh();
    }

    private void initFooter() {
        footerView = View.inflate(this, R.layout.footer_story_message_list, null);
        moreButton = footerView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        listView.addFooterView(footerView);
        // Hidden until a non-reloading pass finishes with items and load-more is not yet finished.
        moreButton.setVisibility(View.GONE);
    }

    private void requestData() {
        // Only a first-page request made while online pulls unread messages from the server first.
        // Both the success and error callbacks continue to loadPage, so a failed or offline fetch
        // still shows the stored messages.
        if (pageIndex == 0 && NetworkUtil.isNetworkAvailable(this)) {
            MessageRepository.fetchUnreadMessages(AccountFacade.getUid(), MessageType.BUSNIESS, new Callback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    loadPage();
                }

                @Override
                public void onError(int error, String message) {
                    loadPage();
                }
            });
        } else {
            loadPage();
        }
    }

    private void loadPage() {
        Long uid = AccountFacade.getUid();
        // Page size is 20, so with pageIndex 2 the third page of 20 is requested.
        MessageRepository.queryBusinessMessages(subtype, uid, reloading,
                pageIndex, 20, new Callback<List<BusinessMessage>>() {
                    @Override
                    public void onSuccess(List<BusinessMessage> result) {
                        // A first-page result replaces the list, even when it is empty.
                        if (pageIndex == 0) {
                            messages.clear();
                        }
                        if (result != null && result.size() > 0) {
                            messages.addAll(result);
                            // The page counter advances only on a non-empty result, so an empty
                            // load-more asks for the same page next time.
                            pageIndex++;
                        }
                        adapter.notifyDataSetChanged();
                        // Load-more stays enabled only after a full page: 20 results keep it on,
                        // 13 or null turn it off.
                        refreshLayout.setLoadMoreEnabled(result != null && result.size() >= 20);
                        // In reloading mode the indicators stop, the footer button hides, and an
                        // empty list switches the content to the no-data child (index 1).
                        if (reloading) {
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                            moreButton.setVisibility(View.GONE);
                            if (adapter.getCount() == 0) {
                                contentSwitcher.setDisplayedChild(1);
                            }
                        } else {
                            // An empty non-reloading pass falls back to a reloading pass from page
                            // 0. This recursion happens at most once, because the second pass sees
                            // reloading true.
                            if (adapter.getCount() == 0) {
                                pageIndex = 0;
                                reloading = true;
                                loadPage();
                            } else {
                                // Messages of this subtype are marked read only after a
                                // non-reloading pass has shown at least one item.
                                markRead();
                                refreshLayout.finishLoadMore();
                                refreshLayout.finishRefresh();
                                // Visibility follows the RefreshLayout's load-more-finished state,
                                // which was set just above from the page size.
                                moreButton.setVisibility(refreshLayout.hasNoMoreData() ? View.GONE : View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String message) {
                        // On error only the indicators stop; the list, pageIndex and reloading
                        // keep their values for the next attempt.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void markRead() {
        Long uid = AccountFacade.getUid();
        // Nothing is marked when no user id is available or it is not positive.
        if (uid == null || uid <= 0) return;
        MessageRepository.markBusinessMessagesRead(uid, subtype);
    }

    private void openStoryDetail(Long storyId, Long commentUserId, String commentContent) {
        Intent intent = new StoryDetailActivity.StoryDetailIntentBuilder(StoryMessageListActivity.this)
                .withStoryId(storyId)
                .withLocateComment(commentUserId, commentContent)
                .build();
        // Request code 0 is the one onActivityResult checks for deleted-story results.
        startActivityForResult(intent, 0);
    }

    private void openTopicDetail(Long topicId) {
        // Null or non-positive topic ids are ignored, so a payload without an id does nothing.
        if (topicId != null && topicId > 0) {
            new TopicDetailActivity.TopicDetailIntentBuilder(this)
                    .setTopicId(topicId)
                    .start(this);
        }
    }

    private void openPersonDetail(Long userId) {
        new PersonDetailActivity.IntentBuilder(StoryMessageListActivity.this)
                .setUserId(userId)
                .start(StoryMessageListActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results from the story detail opened with request code 0 that carry data.
        // The story_id and story_is_deleted extras both have to show a deletion of a positive id.
        if (requestCode == 0 && data != null) {
            long storyId = data.getLongExtra("story_id", 0);
            boolean delete = data.getBooleanExtra("story_is_deleted", false);
            if (storyId > 0 && delete && messages != null && messages.size() > 0) {
                // Matches are collected first and removed afterwards, because removing from
                // messages inside the for-each loop would throw ConcurrentModificationException.
                List<BusinessMessage> toDeletes = new ArrayList<>();
                Gson gson = new Gson();
                for (BusinessMessage message : messages) {
                    // Every non-blank payload is parsed as a Story, and only its id is compared
                    // with the returned id.
                    if (StringUtil.isBlank(message.getObject())) continue;
                    Story story = gson.fromJson(message.getObject(), Story.class);
                    if (story != null && story.id != null && story.id.equals(storyId)) {
                        toDeletes.add(message);
                    }
                }
                if (toDeletes.size() > 0) {
                    messages.removeAll(toDeletes);
                    adapter.notifyDataSetChanged();
                    // The same messages are also deleted from the repository, so a later reload
                    // does not bring them back.
                    MessageRepository.deleteBusinessMessages(toDeletes);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIdClick(IdClickableSpan idClickableSpan) {
        // Reached when the replied-to user name in a comment row's span is tapped.
        openPersonDetail(idClickableSpan.getUserId());
    }

    @Override
    public void onClick(View v) {
        if (v == moreButton) {
            // The footer button restarts at page 0 in reloading mode, so the next result replaces
            // the current list.
            pageIndex = 0;
            reloading = true;
            loadPage();
        } else if (v == noDataView) {
            // Switches back to the list child before refreshing, because the empty state sits in
            // child 1.
            contentSwitcher.setDisplayedChild(0);
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Reads the activity's messages list directly, so callers must call notifyDataSetChanged after
     * changing it.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getBusinessMessage(position);
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        /**
         * Returns null for out-of-range positions; both holders then bind their empty state.
         */
        public BusinessMessage getBusinessMessage(int position) {
            return (messages != null && position >= 0 && position < messages.size())
                    ? messages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so items have no stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The layout is chosen by the activity-wide subtype, not by each message. The
            // instanceof check on the tag makes a recycled view from the other layout be inflated
            // again instead of being cast.
            if (subtype == BusinessMessageSubtype.ARTICLE_COMMENT_LIGHTED || subtype == BusinessMessageSubtype.ARTICLE_COMMENT_REPLY) {
                ArticleViewHolder holder = null;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ArticleViewHolder)) {
                    convertView = View.inflate(StoryMessageListActivity.this, R.layout.item_message_article, null);
                    holder = new ArticleViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ArticleViewHolder) convertView.getTag();
                }
                holder.bindMessage(getBusinessMessage(position));
                return convertView;
            } else {
                StoryMessageHolder holder = null;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof StoryMessageHolder)) {
                    convertView = View.inflate(StoryMessageListActivity.this, R.layout.item_story_message, null);
                    holder = new StoryMessageHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (StoryMessageHolder) convertView.getTag();
                }
                holder.bindMessage(getBusinessMessage(position));
                return convertView;
            }

        }
    }

    /**
     * Caches one story or topic row's views. The message field is replaced on every bind, so the
     * click and long-press handlers always act on the message currently shown.
     */
    private class StoryMessageHolder implements View.OnClickListener {

        private BusinessMessage message;
        private View itemView;
        private ImageView avatarView;
        private ImageView authView;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView storyContentView;
        private ImageView thumbView;
        private ImageView videoIdentifyView;

        private StoryMessageHolder(View view) {
            itemView = view;
            avatarView = (ImageView) view.findViewById(R.id.img_icon);
            authView = (ImageView) view.findViewById(R.id.img_auth);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            storyContentView = (TextView) view.findViewById(R.id.tv_story_content);
            thumbView = (ImageView) view.findViewById(R.id.img_thumb);
            videoIdentifyView = (ImageView) view.findViewById(R.id.img_video_identify);

            // The whole row and the content text open the story or topic; the avatar opens the
            // author's profile.
            itemView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            contentView.setOnClickListener(this);
        }

        private void bindMessage(BusinessMessage message) {
            this.message = message;
            if (message != null) {
                if (!StringUtil.isBlank(message.getAvatar())) {
                    ImageLoader.load(StoryMessageListActivity.this, message.getAvatar(), avatarView, R.mipmap.user_icon_default);
                } else {
                    avatarView.setImageResource(R.mipmap.user_icon_default);
                }
                UiUtils.setCertificationIcon(message.getUserRole(), message.getUserAuth(), authView);
                String noteName = UserRelationCache.getNoteName(message.getUserId());
                nameView.setText(StringUtil.isBlank(noteName) ? message.getNikename() : noteName);
                // Each message's own subtype code decides the content style; a null code is
                // treated as 0.
                BusinessMessageSubtype subtype = BusinessMessageSubtype.byCode(message.getSubtype() == null ? 0 : message.getSubtype());
                if (subtype == BusinessMessageSubtype.LIGHT_ADD) {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like, 0, 0, 0);
                    contentView.setText(null);
                    contentView.setOnLongClickListener(null);
                } else if (subtype == BusinessMessageSubtype.COMMENT_ADD) {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Plain content is shown when there is no replied-to user, that user is the
                    // current account, or their nickname is blank. Otherwise the reply label, a
                    // clickable note or nick name and a coloured colon come before the
                    // emoticon-rendered content.
                    if (message.getSuserId() == null
                            || message.getSuserId().equals(AccountFacade.getUid())
                            || StringUtil.isBlank(message.getSnikename())) {
                        contentView.setText(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(
                                StringUtil.collapseBlankLines(message.getContent())));
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        String snoteName = UserRelationCache.getNoteName(message.getSuserId());
                        SpannableString spanName = new SpannableString(StringUtil.isBlank(snoteName) ?
                                message.getSnikename() : snoteName);
                        IdClickableSpan clickSpan = new IdClickableSpan(StoryMessageListActivity.this, message.getSuserId());
                        clickSpan.setClickListener(StoryMessageListActivity.this);
                        // The click span covers the whole name and only the name, so tapping the
                        // label or the content does not open a profile.
                        spanName.setSpan(clickSpan, 0, spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append("回复");
                        builder.append(spanName);
                        SpannableString colonString = new SpannableString("：");
                        // Only the single colon character takes the main title colour.
                        colonString.setSpan(new ForegroundColorSpan(CompatUtils.getColorCompat(StoryMessageListActivity.this, R.color.main_title_text_color)),
                                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(colonString);
                        builder.append(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(
                                StringUtil.collapseBlankLines(message.getContent())));
                        contentView.setText(builder);
                    }

                    // A long press copies the content with blank lines collapsed. It reads the
                    // holder's current message, so a recycled row copies the right text.
                    contentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            UiUtils.showCopyPopup(v.getContext(), v,
                                    StringUtil.collapseBlankLines(StoryMessageHolder.this.message.getContent()));
                            return true;
                        }
                    });
                } else if (subtype == BusinessMessageSubtype.TOPIC_STORY_ADD) {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    contentView.setText(message.getContent());
                    contentView.setOnLongClickListener(null);
                }
                timeView.setText(DateUtils.formatFriendlyDate(message.getCreateTime(), true));
                String content = null;
                String thumb = null;
                boolean replyVisible = false;
                boolean video = false;
                // Topic payloads give only the title. Story payloads give the content, the
                // reply-visible flag and a thumbnail: the first image if any, otherwise the first
                // video preview, which also sets the video flag.
                if (!StringUtil.isBlank(message.getObject())) {
                    if (subtype == BusinessMessageSubtype.TOPIC_STORY_ADD) {
                        Topic topic = new Gson().fromJson(message.getObject(), Topic.class);
                        if (topic != null) {
                            content = topic.title;
                        }
                    } else {
                        Story story = new Gson().fromJson(message.getObject(), Story.class);
                        if (story != null) {
                            content = story.content;
                            replyVisible = story.isReplyVisible();
                            // Images win over videos: images "a,b" give thumb "a", and the video
                            // fields are not read.
                            if (!StringUtil.isBlank(story.images)) {
                                String[] thumbs = story.images.split(",");
                                if (thumbs != null && thumbs.length > 0) {
                                    thumb = thumbs[0];
                                }
                            } else if (!StringUtil.isBlank(story.videos)) {
                                String[] videoUrls = story.videos.split(",");
                                if (videoUrls != null && videoUrls.length > 0) {
                                    if (!StringUtil.isBlank(story.videosImg)) {
                                        String[] videoUrlPreviews = story.videosImg.split(",");
                                        if (videoUrlPreviews != null && videoUrlPreviews.length > 0) {
                                            thumb = videoUrlPreviews[0];
                                            video = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (!StringUtil.isBlank(thumb)) {
                    thumb = ImageUrlHelper.smallThumbnailUrl(thumb);
                    // Stories with reply-visible set get a blurred thumbnail; the others get 5 dp
                    // rounded corners.
                    if (replyVisible) {
                        ImageLoader.loadBlurred(StoryMessageListActivity.this, thumb, thumbView,
                                DensityUtil.dpToPx(StoryMessageListActivity.this, 5));
                    } else {
                        ImageLoader.loadWithCorners(StoryMessageListActivity.this, thumb, thumbView,
                                DensityUtil.dpToPx(StoryMessageListActivity.this, 5),
                                0, true, true);
                    }
                    thumbView.setVisibility(View.VISIBLE);
                    videoIdentifyView.setVisibility(video ? View.VISIBLE : View.GONE);
                    storyContentView.setVisibility(View.GONE);
                } else {
                    thumbView.setVisibility(View.GONE);
                    videoIdentifyView.setVisibility(View.GONE);
                    storyContentView.setText(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(content));
                    storyContentView.setVisibility(StringUtil.isBlank(content) ? View.GONE : View.VISIBLE);
                }
            } else {
                // A null message resets the views that rebinding would otherwise leave showing an
                // earlier row's data.
                avatarView.setImageResource(R.mipmap.user_icon_default);
                authView.setVisibility(View.GONE);
                nameView.setText(null);
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                contentView.setText(null);
                contentView.setOnLongClickListener(null);
                timeView.setText(null);
                thumbView.setVisibility(View.GONE);
                videoIdentifyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Topic payloads open the topic. Story payloads open the story and pass the sender id,
            // plus, for comment messages only, the comment text used to locate that comment.
            if (v == itemView || v == contentView) {
                if (message != null && !StringUtil.isBlank(message.getObject())) {
                    BusinessMessageSubtype subtype = BusinessMessageSubtype.byCode(message.getSubtype() == null ? 0 : message.getSubtype());
                    Gson gson = new Gson();
                    if (subtype == BusinessMessageSubtype.TOPIC_STORY_ADD) {
                        Topic topic = gson.fromJson(message.getObject(), Topic.class);
                        if (topic != null) {
                            openTopicDetail(topic.id);
                        }
                    } else {
                        Story story = gson.fromJson(message.getObject(), Story.class);
                        if (story != null) {
                            String commentContent = (subtype == BusinessMessageSubtype.COMMENT_ADD) ? message.getContent() : null;
                            openStoryDetail(story.id, message.getUserId(), commentContent);
                        }
                    }
                }
            } else if (v == avatarView) {
                // A profile opens only when the sender id is present and positive.
                if (message != null && message.getUserId() != null && message.getUserId() > 0) {
                    openPersonDetail(message.getUserId());
                }
            }
        }
    }

    public class ArticleViewHolder {
        @BindView(R.id.item_message_avatar_iv)
        public ImageView iv_avatar;
        @BindView(R.id.item_message_auth_iv)
        public ImageView iv_auth;
        @BindView(R.id.item_message_name_tv)
        public TextView tv_name;
        @BindView(R.id.item_message_like_iv)
        public ImageView iv_like;
        @BindView(R.id.item_message_content_tv)
        public TextView tv_content;
        @BindView(R.id.item_message_date_tv)
        public TextView tv_date;
        @BindView(R.id.item_message_becomment_tv)
        public TextView tv_beComment;
        @BindView(R.id.item_message_article_link_tv)
        public TextView tv_link;
        public View itemView;
        private BusinessMessage message;

        public ArticleViewHolder(View view) {
            itemView = view;
            ButterKnife.bind(this, view);
        }

        private void bindMessage(BusinessMessage message) {
            this.message = message;
            if (message != null) {
                // Reply messages show the emoticon-rendered reply text; any other subtype shows
                // the like icon and hides the text.
                if (message.getSubtype() == BusinessMessageSubtype.ARTICLE_COMMENT_REPLY.getCode()) {
                    iv_like.setVisibility(View.GONE);
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(message.getContent());

                    //文章评论或回复的时候，可以让内容里有表情
                    tv_content.setText(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(
                            StringUtil.collapseBlankLines(message.getContent())));
                } else {
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setVisibility(View.GONE);
                    tv_content.setText("");
                }
                ImageLoader.load(itemView.getContext(), message.getAvatar(), iv_avatar, R.mipmap.user_icon_default);
                UiUtils.setCertificationIcon(message.getUserRole(), message.getUserAuth(), iv_auth);
                String noteName = UserRelationCache.getNoteName(message.getUserId());
                tv_name.setText(StringUtil.isBlank(noteName) ? message.getNikename() : noteName);
                tv_date.setText(DateUtils.formatFriendlyDate(message.getCreateTime(), true));
                // The payload is parsed as an Article; its title fills the link and its first
                // comment is the item shown and opened. A blank payload or an article without
                // comments leaves the link and the comment empty.
                Article article = StringUtil.isBlank(message.getObject()) ? null
                        : GsonUtils.gson.fromJson(message.getObject(), Article.class);

                tv_link.setText(article == null ? null : article.title);

                tv_link.setTag(R.id.article_adapter_id, article == null ? null : article.id);
                ArticleComment beComment = article == null || article.comments == null || article.comments.isEmpty()
                        ? null : article.comments.get(0);
                // Same rule as for story comments: the reply label and clickable name appear only
                // when the replied-to user is someone other than the current account and has a
                // nickname.
                if (beComment == null) {
                    tv_beComment.setText(null);
                } else if (message.getSuserId() == null
                        || message.getSuserId().equals(AccountFacade.getUid())
                        || StringUtil.isBlank(message.getSnikename())) {
                    tv_beComment.setText(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(
                            StringUtil.collapseBlankLines(beComment.content)));
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    String snoteName = UserRelationCache.getNoteName(message.getSuserId());
                    SpannableString spanName = new SpannableString(StringUtil.isBlank(snoteName) ?
                            message.getSnikename() : snoteName);
                    IdClickableSpan clickSpan = new IdClickableSpan(StoryMessageListActivity.this, message.getSuserId());
                    clickSpan.setClickListener(StoryMessageListActivity.this);
                    spanName.setSpan(clickSpan, 0, spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("回复");
                    builder.append(spanName);
                    SpannableString colonString = new SpannableString("：");
                    colonString.setSpan(new ForegroundColorSpan(CompatUtils.getColorCompat(StoryMessageListActivity.this, R.color.main_title_text_color)),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(colonString);
                    builder.append(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(
                            StringUtil.collapseBlankLines(beComment.content)));
                    tv_beComment.setText(builder);
                }

                // These tags are the only link between the bound message and the click handlers.
                tv_beComment.setTag(R.id.article_adapter_id, beComment);
                iv_avatar.setTag(R.id.article_adapter_id, message.getUserId());
                tv_name.setTag(R.id.article_adapter_id, message.getUserId());
            }
        }

        /**
         * 点击头像和姓名跳转到用户详情
         */
        @OnClick({R.id.item_message_avatar_iv, R.id.item_message_name_tv})
        public void clickUser() {
            // Both avatar and name taps read the user id from the name view's tag.
            long userid = (long) tv_name.getTag(R.id.article_adapter_id);
            openPersonDetail(userid);
        }
        @OnClick({R.id.item_message_becomment_tv, R.id.item_message_root})
        public void clickBeComment() {
            // Opens the stored comment with the keyboard shown.
            Intent intent = new ArticleCommentActivity.Builder(StoryMessageListActivity.this)
                    .mainComment(((ArticleComment) tv_beComment.getTag(R.id.article_adapter_id)))
                    .openKeyboard()
                    .build();
            startActivity(intent);
        }

        @OnClick(R.id.item_message_article_link_tv)
        public void clickLink() {
            // The article id from the link tag is put into a deep-link URI and opened with
            // ACTION_VIEW.
            Long articleId = (Long) tv_link.getTag(R.id.article_adapter_id);
            if (articleId == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("djapp://dj.app/article/detail?id=" + articleId));
            startActivity(intent);
        }

    }

    /**
     * Builds the intent for this screen; initBusinessType reads the businessType extra and maps
     * values 1 to 5.
     */
    public static final class StoryMessageListIntentBuilder {

        private Intent intent;

        public StoryMessageListIntentBuilder(Context context) {
            intent = new Intent(context, StoryMessageListActivity.class);
        }

        public StoryMessageListIntentBuilder setBusinessType(@MessageCollectActivity.BusinessType int businessType) {
            intent.putExtra("businessType", businessType);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
