/*
 * Shows one story: its author header, text, images or videos, location, topic, likes and a list of
 * comments with reply and copy actions. The story arrives either serialized in the launch intent
 * or is fetched by id through StoryManager. Every bind method, the comment adapter and the event
 * listener read and change the one shared storyDetail field, so changing that object and then
 * rebinding or notifying the adapter is how the screen updates. The header views sit in a ListView
 * header above the comment rows. Leaving by back or by deleting the story returns the story id and
 * a deleted flag to the caller.
 */
package com.belnevik.danjuan.ui.story;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.story.StoryUserBlockApiRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.light.LightDataResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.ReportType;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.animation.ViewAnimations;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.chat.ChatConversationActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;
import com.belnevik.danjuan.ui.inform.InformActivity;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.ui.topic.TopicDetailActivity;
import com.belnevik.danjuan.ui.widget.IdClickableSpan;
import com.belnevik.danjuan.ui.widget.MediaGridLayout;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.FlowLayout;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * 新鲜事详情界面
 */

public class StoryDetailActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener, MediaGridLayout.OnMediaInfoClickedListener,
        IdClickableSpan.OnIdClickListener {
    /**
     * Extra keys shared by StoryDetailIntentBuilder, which writes them, and onCreate, which reads
     * them back; both sides must use the same constant.
     */
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_SHOW_COMMENT = "showComment";
    private static final String PARAM_STORY_ID = "storyId";
    private static final String PARAM_STORY_DETAIL = "storyDetail";
    private static final String PARAM_LOCATE_COMMENT_USER_ID = "locateCommentUserId";
    private static final String PARAM_LOCATE_COMMENT_CONTENT = "locateCommentContent";

    private String title;
    /**
     * Filled from getBooleanExtra with a default of false, so it is never null after onCreate;
     * when true, the comment input opens after a successful fetch.
     */
    private Boolean showComment;
    /**
     * Overwritten with storyDetail.story.id when a story object is passed in, so the result intent
     * always carries the id of the story actually shown.
     */
    private Long storyId;
    /**
     * The single data source for the header, the media grid, the likes row and the comment
     * adapter; it is replaced on every successful fetch and changed in place by likes, comments
     * and deletes.
     */
    private StoryDetailDataResponse storyDetail;
    /**
     * Together with locateCommentContent, picks one comment to scroll to and reply to after
     * loading. onCreate reads it with a default of 0, which scrollToLocatedComment treats as
     * "none"; pull to refresh sets both to null.
     */
    private Long locateCommentUserId;
    private String locateCommentContent;

    private EventListener eventObserver;
    private CommentAdapter commentAdapter;
    private PopupWindow moreMenuPopup;

    // data
    private boolean isSelfStory;
    /**
     * Set on a 404 fetch or after a successful delete, then passed back through
     * setResultWithStoryInfo so the caller can drop the story.
     */
    private boolean storyDeleted;
    /**
     * Both hold the createAt of the last like or comment in the loaded lists, and are set to 0
     * when the list is empty.
     */
    private Long lastLightTime;
    private Long lastCommentTime;

    //UI elements
    private MultiViewSwitcher contentSwitcher;
    private LoadingStateView loadingView;
    private ErrorView errorView;
    private NoDataView noDataView;

    private RefreshLayout refreshLayout;
    private ListView commentListView;
    //header elements
    private ImageView userIcon;
    private ImageView authIcon;
    private TextView nameText;
    private TextView schoolText;
    private View moreButton;
    private View deleteButton;
    private TextView contentText;
    private MediaGridLayout mediaGrid;
    private ImageView coverImage;
    private View topicLayout;
    private TextView topicTitleText;
    private TextView addressText;

    private View lightButton;
    private ImageView lightIcon;
    private TextView lightText;
    private View commentButton;
    private TextView commentText;
    private View lightsLayout;
    private FlowLayout lightsIconLayout;

    // Media
    private ArrayList<MediaGridLayout.MediaItem> mediaItems = new ArrayList<>();

    /**
     * Fluent builder for the launch intent; every with method returns the same builder, so calls
     * can be chained before build.
     */
    public static class StoryDetailIntentBuilder {
        private Intent intent;

        public StoryDetailIntentBuilder(Context context) {
            intent = new Intent(context, StoryDetailActivity.class);
        }

        public StoryDetailIntentBuilder withTitle(String title) {
            intent.putExtra(PARAM_TITLE, title);
            return this;
        }

        public StoryDetailIntentBuilder withShowComment(Boolean show) {
            intent.putExtra(PARAM_SHOW_COMMENT, show);
            return this;
        }

        public StoryDetailIntentBuilder withStoryId(Long id) {
            intent.putExtra(PARAM_STORY_ID, id);
            return this;
        }

        /**
         * The detail object goes into the intent as a Serializable extra; onCreate casts it back
         * and, if it has a story, shows it without a network fetch.
         */
        public StoryDetailIntentBuilder withStoryDetail(StoryDetailDataResponse detail) {
            intent.putExtra(PARAM_STORY_DETAIL, detail);
            return this;
        }

        /**
         * The user id and the exact comment text are matched together in scrollToLocatedComment; a
         * blank text or an id of 0 or less disables the lookup.
         */
        public StoryDetailIntentBuilder withLocateComment(Long userId, String commentContent) {
            intent.putExtra(PARAM_LOCATE_COMMENT_USER_ID, userId);
            intent.putExtra(PARAM_LOCATE_COMMENT_CONTENT, commentContent);
            return this;
        }

        public Intent build() {
            return intent;
        }

    }

    /**
     * Reads the extras, builds the views, then either binds the passed-in story at once or starts
     * a fetch. The scroll to a located comment and the opening of the comment input run only in
     * the fetch success path.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        title = intent.getStringExtra(PARAM_TITLE);
        showComment = intent.getBooleanExtra(PARAM_SHOW_COMMENT, false);
        storyId = intent.getLongExtra(PARAM_STORY_ID, 0L);
        storyDetail = (StoryDetailDataResponse) intent.getSerializableExtra(PARAM_STORY_DETAIL);
        locateCommentUserId = intent.getLongExtra(PARAM_LOCATE_COMMENT_USER_ID, 0L);
        locateCommentContent = intent.getStringExtra(PARAM_LOCATE_COMMENT_CONTENT);

        setContentView(R.layout.activity_story_detail);

        // Must run before bindStoryData or loadStoryDetail, since both write into views that
        // initViews looks up.
        initViews();

        if (storyDetail != null && storyDetail.story != null) {
            storyId = storyDetail.story.id;
            // Only set on this path from the passed-in data; the fetch path sets it again in its
            // success callback.
            isSelfStory = storyDetail.user != null && AccountFacade.isUser(storyDetail.user);
            if (storyDetail.comments != null && storyDetail.comments.size() > 0) {
                // The comment list is taken as oldest first, so the last element's createAt is the
                // newest comment time.
                lastCommentTime = storyDetail.comments.get(storyDetail.comments.size() - 1).createAt;
            }

            bindStoryData();
        } else {
            loadStoryDetail();
        }

        // Subscribes after the first bind so the events find storyDetail already set when it was
        // passed in; onDestroy undoes it.
        registerEvents();

    }

    @Override
    protected void onDestroy() {
        // Stops the bus from calling into this activity after it is destroyed, since the listener
        // holds references to its views and data.
        EventBus.unregister(eventObserver);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super.onBackPressed finishes the activity, so the caller gets the
        // id and deleted flag on a normal back.
        setResultWithStoryInfo();
        super.onBackPressed();
    }

    /**
     * Listens for comment added and comment deleted events posted elsewhere, and updates
     * storyDetail in place. Only "story_comment" and "comment_delete" are acted on in the
     * listener; the two light events reach it and fall through both branches.
     */
    private void registerEvents() {
        eventObserver = new EventListener() {
            @Override
            public void onEvent(String name, String subname, Bundle bundle) {
                if ("story_comment".equals(name) && bundle != null) {
                    // Bundle.getLong returns a primitive 0 when the key is missing, so after
                    // boxing this is never null and the "> 0" check is what filters a missing id.
                    Long storyId = bundle.getLong("story_id");
                    Comment comment = (Comment) bundle.getSerializable("story_comment_entity");
                    if (storyId != null && storyId > 0 && comment != null && storyDetail != null && storyDetail.story != null) {
                        // Events for other stories are ignored; only a match with the shown
                        // story's id adds the comment.
                        if (storyId.equals(storyDetail.story.id)) {
                            StoryManager.addComment(storyDetail, comment);
                            // Setting hadComment marks that the user has now replied, which on the
                            // next bindMedia stops the grid from hiding reply-only media.
                            storyDetail.hadComment = true;
                            if (commentAdapter != null) {
                                commentAdapter.notifyDataSetChanged();
                            }
                            if (commentListView != null && storyDetail.comments != null && storyDetail.comments.size() > 0) {
                                // Jumps to the last row, where the new comment is taken to land;
                                // setSelection counts the header view, so the header count is
                                // added to the index.
                                commentListView.setSelection(storyDetail.comments.size() - 1 + commentListView.getHeaderViewsCount());
                            }
                        }
                    }
                } else if ("comment_delete".equals(name) && bundle != null) {
                    // A missing key gives 0 here, which then matches only a comment whose id is 0.
                    Long commentId = bundle.getLong("comment_id");
                    if (commentId != null && storyDetail != null && storyDetail.comments != null && storyDetail.comments.size() > 0) {
                        for (Comment comment : storyDetail.comments) {
                            if (comment != null && comment.id != null && comment.id.equals(commentId)) {
                                // Removing from the list inside the for-each loop is followed at
                                // once by break, so the iterator is never advanced after the list
                                // changes.
                                storyDetail.comments.remove(comment);

                                if (storyDetail.commentCount != null) {
                                    // The count is lowered with the list so both stay in step; a
                                    // null count is left alone.
                                    storyDetail.commentCount--;
                                }

                                if (commentAdapter != null) {
                                    commentAdapter.notifyDataSetChanged();
                                }

                                break;
                            }
                        }
                    }
                }
            }
        };
        EventBus.register(eventObserver,
                "story_comment", "comment_delete", "story_light", "story_light_cancel"
        );
    }

    /**
     * Sets the title, wires pull to refresh and builds the list with its header; the adapter is
     * attached last, after the header is added.
     */
    private void initViews() {
        // A null title extra falls back to the default story detail title string.
        if (title == null) {
            setTitle(R.string.story_detail_title);
        } else {
            setTitle(title);
        }
        showBackButton();

        contentSwitcher = (MultiViewSwitcher) findViewById(R.id.content_switcher);
        errorView = (ErrorView) findViewById(R.id.view_error);
        errorView.setOnClickListener(this);

        noDataView = ((NoDataView) findViewById(R.id.view_no_data));
        noDataView.setNoDataHint(R.string.story_detail_deleted_hint);
        loadingView = ((LoadingStateView) findViewById(R.id.view_loading));

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // A manual refresh clears the located comment so the reload does not jump to it or reopen
        // its reply input again.
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                locateCommentUserId = null;
                locateCommentContent = null;
                loadStoryDetail();
            }
        });
        // All comments arrive with the detail response, so only pull to refresh is offered and
        // there is no paging.
        refreshLayout.setLoadMoreEnabled(false);

        commentListView = (ListView) findViewById(R.id.refresh_content_view);
        initHeaderView();

        commentAdapter = new CommentAdapter();
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Inflates the story header, keeps references to its views, and adds it to the list as a
     * non-selectable header.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_story_detail, null);

        userIcon = (ImageView) headerView.findViewById(R.id.img_icon);
        authIcon = (ImageView) headerView.findViewById(R.id.img_auth);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        schoolText = (TextView) headerView.findViewById(R.id.tv_school);
        moreButton = headerView.findViewById(R.id.btn_more);
        deleteButton = headerView.findViewById(R.id.btn_delete);
        contentText = (TextView) headerView.findViewById(R.id.tv_content);
        mediaGrid = (MediaGridLayout) headerView.findViewById(R.id.media_holder);
        coverImage = (ImageView) headerView.findViewById(R.id.img_hold_cover);
        topicLayout = headerView.findViewById(R.id.ll_topic);
        topicTitleText = (TextView) headerView.findViewById(R.id.tv_topic_title);
        addressText = (TextView) headerView.findViewById(R.id.tv_address);
        lightButton = headerView.findViewById(R.id.btn_light);
        lightIcon = (ImageView) headerView.findViewById(R.id.img_light);
        lightText = (TextView) headerView.findViewById(R.id.tv_light);
        commentButton = headerView.findViewById(R.id.btn_comment);
        commentText = (TextView) headerView.findViewById(R.id.tv_comment);
        lightsLayout = headerView.findViewById(R.id.lights_layout);
        lightsIconLayout = (FlowLayout) headerView.findViewById(R.id.lights_icon_layout);

        userIcon.setOnClickListener(this);
        nameText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        topicLayout.setOnClickListener(this);

        // This runs before initViews calls setAdapter, the order older ListView versions require
        // for header views.
        commentListView.addHeaderView(headerView, null, false);
    }

    /**
     * Returns the story's anonymous name when the story is anonymous and the user is its author,
     * otherwise the cached display name. Expects storyDetail to be non-null, since it reads
     * storyDetail.story without a check; a null user gives an empty string.
     */
    private String getDisplayName(User user) {
        if (user == null) return "";

        if (storyDetail.story != null && storyDetail.story.isAnonymous() && storyDetail.user != null && storyDetail.user.id != null && storyDetail.user.id.equals(user.id)) {
            return storyDetail.story.anonymousName;
        } else {
            return UserRelationCache.getUserDisplayName(user);
        }
    }

    /**
     * bindAuthor must run before bindContent, because bindContent appends the date to the school
     * text that bindAuthor has just set.
     */
    private void bindStoryData() {
        bindAuthor();
        bindContent();
        bindMedia();
        bindAddress();
        bindLights();
        bindTopic();
    }

    /**
     * Hides the topic row when there is no topic; this keeps openTopicDetail, reached only from
     * that row, from running with a null topic.
     */
    private void bindTopic(){
        if(storyDetail.topic == null){
            topicLayout.setVisibility(View.GONE);
        }else{
            topicLayout.setVisibility(View.VISIBLE);
            topicTitleText.setText(storyDetail.topic.title);
        }
    }

    // 标题(头像、用户名、学校)
    private void bindAuthor() {
        // Anonymous stories show the anonymous avatar and no badge; the name then comes from
        // getDisplayName, which returns the anonymous name for the author.
        if (storyDetail != null && storyDetail.user != null) {
            if (storyDetail.story != null && storyDetail.story.isAnonymous()) {
                userIcon.setImageResource(R.mipmap.user_icon_anonymous);
                authIcon.setVisibility(View.GONE);
            } else {
                ImageLoader.load(this, storyDetail.user.avatar, userIcon, R.mipmap.user_icon_default);
                UiUtils.setUserCertificationIcon(storyDetail.user, authIcon);
            }
            nameText.setText(getDisplayName(storyDetail.user));
            schoolText.setText(storyDetail.story != null ? storyDetail.story.schoolName : null);
            // The owner sees only delete and others see only the more menu, so the two buttons are
            // never shown together.
            moreButton.setVisibility(isSelfStory ? View.GONE : View.VISIBLE);
            deleteButton.setVisibility(isSelfStory ? View.VISIBLE : View.GONE);
        } else {
            userIcon.setImageResource(R.mipmap.user_icon_default);
            authIcon.setVisibility(View.GONE);
            nameText.setText(null);
            schoolText.setText(null);
            moreButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    // 内容
    private void bindContent() {
        if (storyDetail != null && storyDetail.story != null) {
            if (storyDetail.story.createAt != null) {
                String dateStr = DateUtils.formatFriendlyDate(storyDetail.story.createAt, true);
                // Joins the school and the date, for example school "A" becomes "A-" followed by
                // the date; with a blank school only the date is shown.
                if (StringUtil.isBlank(schoolText.getText().toString())) {
                    schoolText.setText(dateStr);
                } else {
                    schoolText.setText(schoolText.getText() + "-" + dateStr);
                }
            }
            // Emoticon codes in the text become image spans; the view is hidden when the text is
            // blank.
            contentText.setText(EmoticonManager.getInstance(this).buildSpannable(storyDetail.story.content));
            contentText.setVisibility(StringUtil.isBlank(storyDetail.story.content) ? View.GONE : View.VISIBLE);

            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press offers to copy the text currently shown in the view.
                    UiUtils.showCopyPopup(v.getContext(), v, contentText.getText());
                    return true;
                }
            });
        } else {
            contentText.setText(null);
            contentText.setOnLongClickListener(null);
        }
    }

    // 媒体(图片或视频)
    private void bindMedia() {
        // Resets the cover image and the item list first, so a rebind after a refresh never keeps
        // stale media.
        coverImage.setVisibility(View.GONE);
        mediaItems.clear();
        if (storyDetail != null && storyDetail.story != null) {
            // Images win over videos: when both fields are filled, only the images are shown.
            if (!StringUtil.isBlank(storyDetail.story.images)) { // 图片
                // The field is a comma separated list; "a.jpg,b.jpg" gives two items whose url is
                // set to each part.
                String[] imageUrls = storyDetail.story.images.split(",");
                if (imageUrls != null && imageUrls.length > 0) {
                    // The cover overlay shows only for stories whose type code equals
                    // StoryType.EARLY_SIGN.
                    coverImage.setVisibility((storyDetail.story.type != null && storyDetail.story.type.intValue() == StoryType.EARLY_SIGN.getCode()) ? View.VISIBLE : View.GONE);
                    for (String imageUrl : imageUrls) {
                        MediaGridLayout.MediaItem mediaInfo = new MediaGridLayout.MediaItem();
                        mediaInfo.url = imageUrl;
                        mediaItems.add(mediaInfo);
                    }
                }
            } else if (!StringUtil.isBlank(storyDetail.story.videos)) { // 视频
                // For videos the video path is kept in videoUrl and the cover image in url;
                // onMediaInfoClicked reads them back the same way round.
                String[] videoPaths = storyDetail.story.videos.split(",");
                if (videoPaths != null && videoPaths.length > 0) {
                    String[] coverImages = null;
                    if (!StringUtil.isBlank(storyDetail.story.videosImg)) {
                        coverImages = storyDetail.story.videosImg.split(",");
                    }
                    for (int i = 0; i < videoPaths.length; i++) {
                        MediaGridLayout.MediaItem mediaInfo = new MediaGridLayout.MediaItem();
                        mediaInfo.isVideo = true;
                        mediaInfo.videoUrl = videoPaths[i];
                        // Cover images are matched to videos by index; a video with no cover at
                        // its index keeps a null url.
                        if (coverImages != null && i < coverImages.length) {
                            mediaInfo.url = coverImages[i];
                        }
                        mediaItems.add(mediaInfo);
                    }
                }
            }
        }

        boolean shouldHideMedia = false;
        // Media are hidden for a viewer who is not the owner when the story is reply-visible and
        // hadComment is present and not true; a null hadComment leaves them visible here.
        if (!isSelfStory && storyDetail != null && storyDetail.story != null && storyDetail.story.isReplyVisible() && storyDetail.hadComment != null && !Boolean.TRUE.equals(storyDetail.hadComment)) {
            shouldHideMedia = true;
        }
        // The comment button label tells the viewer to reply first when the media are hidden.
        commentText.setText(shouldHideMedia ? R.string.story_reply_visible : R.string.comment);

        if (mediaItems == null || mediaItems.size() == 0) {
            mediaGrid.setVisibility(View.GONE);
            mediaGrid.setMediaList(null, false);
        } else {
            mediaGrid.setVisibility(View.VISIBLE);
            mediaGrid.setMediaList(mediaItems, shouldHideMedia);
            mediaGrid.setOnMediaInfoClickedListener(this);
        }
    }

    /**
     * Shows "city • poi" when both exist, only the poi when the city is blank, and hides the row
     * when there is no poi, since the city alone is never shown.
     */
    private void bindAddress() {
        StringBuilder builder = new StringBuilder();
        if (storyDetail != null && storyDetail.story != null && !StringUtil.isBlank(storyDetail.story.poi)) {
            if (!StringUtil.isBlank(storyDetail.story.cityName)) {
                builder.append(storyDetail.story.cityName);
                builder.append(" • ");
            }

            builder.append(storyDetail.story.poi);
        }
        if (builder.length() > 0) {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(builder.toString());
        } else {
            addressText.setVisibility(View.GONE);
            addressText.setText(null);
        }
    }

    /**
     * Resets the like button and clears the avatar row first, so each call rebuilds from
     * storyDetail alone; toggleLight relies on this to redraw after changing the list.
     */
    private void bindLights() {
        lightIcon.setImageResource(R.mipmap.icon_like);
        lightText.setText(R.string.like);
        lightsLayout.setVisibility(View.GONE);
        lightsIconLayout.removeAllViews();

        if (storyDetail != null) {
            // The liked icon follows hadLight; the label always stays the plain "like" string.
            if (Boolean.TRUE.equals(storyDetail.hadLight)) {
                lightIcon.setImageResource(R.mipmap.icon_liked);
            }

            if (storyDetail.lights != null && storyDetail.lights.size() > 0) {
                lightsLayout.setVisibility(View.VISIBLE);

                // Sizes come from dp, for example at density 3 the avatar is 126 px, the badge 36
                // px and its right margin 36/6 = 6 px.
                int size = DensityUtil.dpToPx(this, 42.0F);
                int authIconSize = DensityUtil.dpToPx(this, 12.0F);
                for (final Light light : storyDetail.lights) {
                    // Likes without a user or with a blank avatar get no icon, so the row can show
                    // fewer icons than there are likes.
                    if (light.user != null && !StringUtil.isBlank(light.user.avatar)) {
                        // The theme wrapper applies the 42dp portrait style to the ImageView
                        // through the three argument constructor.
                        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.user_portrait_42dp);
                        ImageView iconImageView = new ImageView(contextThemeWrapper, null, 0);
                        iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.load(this, light.user.avatar, iconImageView);
                        iconImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the liker's profile; openPersonDetail does nothing for an
                                // anonymous story.
                                openPersonDetail(light.user.id);
                            }
                        });

                        FrameLayout iconFrame = new FrameLayout(this);
                        iconFrame.addView(iconImageView, size, size);

                        ImageView authImageView = new ImageView(this);
                        UiUtils.setUserCertificationIcon(light.user, authImageView);
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(authIconSize, authIconSize);
                        params2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        params2.rightMargin = authIconSize / 6;
                        // The badge is stacked on the avatar in a FrameLayout, pinned to the
                        // bottom right corner.
                        iconFrame.addView(authImageView, params2);

                        lightsIconLayout.addView(iconFrame, size, size);
                    }
                }
            }
        }
    }

    /**
     * Fetches the story by storyId. Views are only switched when nothing is shown yet: offline
     * with no data shows child 1, otherwise child 3 with the loading animation. When a story is
     * already shown, going offline only gives a toast and a fetch keeps the current content.
     */
    private void loadStoryDetail() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (storyDetail == null) {
                contentSwitcher.setDisplayedChild(1);
            } else {
                ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            }
            return;
        } else {
            if (storyDetail == null) {
                contentSwitcher.setDisplayedChild(3);
                loadingView.startAnimating();
            }
        }
        // Each success replaces storyDetail, recomputes the owner flag and the last times, rebinds
        // everything and shows child 0.
        StoryManager.fetchStoryDetail(storyId, new Callback<StoryDetailDataResponse>() {
            @Override
            public void onSuccess(StoryDetailDataResponse bizStoryDetail) {
                // Both refresh states are ended in success and error so the pull indicator never
                // stays spinning.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                storyDetail = bizStoryDetail;
                isSelfStory = (storyDetail != null && storyDetail.user != null && AccountFacade.isUser(storyDetail.user));
                if (storyDetail != null && storyDetail.lights != null && storyDetail.lights.size() > 0) {
                    lastLightTime = storyDetail.lights.get(storyDetail.lights.size() - 1).createAt;
                } else {
                    lastLightTime = 0L;
                }
                if (storyDetail != null && storyDetail.comments != null && storyDetail.comments.size() > 0) {
                    lastCommentTime = storyDetail.comments.get(storyDetail.comments.size() - 1).createAt;
                } else {
                    lastCommentTime = 0L;
                }

                // The adapter reads storyDetail.comments directly, so notifying after replacing
                // storyDetail is enough to redraw the comment rows.
                commentAdapter.notifyDataSetChanged();
                bindStoryData();

                contentSwitcher.setDisplayedChild(0);
                loadingView.stopAnimating();

                // Runs after the list is refreshed so the located row exists; it then opens the
                // reply input for that comment.
                scrollToLocatedComment();

                showCommentIfRequested();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // With no story shown, a failure shows child 2 with a hint: the deleted story hint
                // for a 404, which also sets storyDeleted, or the server message otherwise. With a
                // story already shown, the old content stays.
                if (storyDetail == null) {
                    contentSwitcher.setDisplayedChild(2);
                    loadingView.stopAnimating();
                    if (errorCode == ApiResponse.Code._404.getCode()) {
                        storyDeleted = true;
                        noDataView.setNoDataHint(R.string.story_detail_deleted_hint);
                    } else {
                        noDataView.setNoDataHint(errorMessage);
                    }
                } else {
                    contentSwitcher.setDisplayedChild(0);
                    loadingView.stopAnimating();
                }
            }
        });

    }

    /**
     * Finds the first comment whose author id and exact text match the located values, opens an
     * unfocused reply input to it and scrolls to it. A missing id, an id of 0 or less, or blank
     * text skips the search.
     */
    private void scrollToLocatedComment() {
        if (locateCommentUserId == null || locateCommentUserId <= 0 || StringUtil.isBlank(locateCommentContent)) return;
        if (storyDetail == null || storyDetail.comments == null || storyDetail.comments.size() <= 0) return;

        int locatePosition = -1;
        for (int i = 0; i < storyDetail.comments.size(); i++) {
            Comment comment = storyDetail.comments.get(i);
            if (comment.user != null && locateCommentUserId.equals(comment.user.id) && locateCommentContent.equals(comment.content)) {
                locatePosition = i;

                // Replying to one's own comment is refused inside showCommentInput, so for a
                // comment by the current user only the scroll happens.
                showCommentInput(null, comment, false);

                final int position = locatePosition;
                // The selection is posted so it runs after the list lays out the rows just
                // notified. setSelection counts the header row, so the header count is added to
                // the comment index.
                commentListView.post(new Runnable() {
                    @Override
                    public void run() {
                        commentListView.setSelection(position + commentListView.getHeaderViewsCount());
                    }
                });
                break;
            }
        }
    }

    private void showCommentIfRequested() {
        // Unboxes showComment, which onCreate always sets; the input opens focused with the
        // default hint.
        if (showComment) {
            showCommentInput(null, null, true);
        }
    }

    /**
     * Does nothing on an anonymous story, for any user, so no profile can be opened from its
     * author, comments, likes or reply names.
     */
    private void openPersonDetail(Long userId) {
        if (storyDetail.story != null && storyDetail.story.isAnonymous()){
            return;
        }

        if (userId == null) return;
        new PersonDetailActivity.IntentBuilder(this).setUserId(userId).start(this);
    }

    /**
     * Builds the overflow popup under the more button, or above it when there is no room below. It
     * needs storyDetail.story and, for stories that are not anonymous, storyDetail.user to be
     * present; the button is only shown when the user is.
     */
    private void showMoreMenu() {
        // A second tap while the popup is open does nothing, so only one popup exists at a time.
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) return;

        View loMoreMenuContainer = LayoutInflater.from(this).inflate(R.layout.pop_story_more_menu, null);

        View menuChat = loMoreMenuContainer.findViewById(R.id.menu_chat);
        View divChat = loMoreMenuContainer.findViewById(R.id.div_chat);
        View menuBlock = loMoreMenuContainer.findViewById(R.id.menu_block);
        View divBlock = loMoreMenuContainer.findViewById(R.id.div_block);
        View menuInform = loMoreMenuContainer.findViewById(R.id.menu_inform);

        menuChat.setOnClickListener(this);
        menuBlock.setOnClickListener(this);
        menuInform.setOnClickListener(this);

        // An anonymous story offers only the report item; chat and block are hidden along with
        // their dividers.
        if (storyDetail.story.isAnonymous()){//匿名无私信
            menuChat.setVisibility(View.GONE);
            divChat.setVisibility(View.GONE);
            menuBlock.setVisibility(View.GONE);
            divBlock.setVisibility(View.GONE);
            menuInform.setVisibility(View.VISIBLE);
        }else{
            // Chat is offered only when the cached relation to the author is FRIEND_STATUS; block
            // and report are always shown.
            UserRelationStatusType type = UserRelationCache.getRelationStatusOf(AccountFacade.getUid(), storyDetail.user.id);
            menuChat.setVisibility(type == UserRelationStatusType.FRIEND_STATUS ? View.VISIBLE : View.GONE);
            divChat.setVisibility(type == UserRelationStatusType.FRIEND_STATUS ? View.VISIBLE : View.GONE);
            menuBlock.setVisibility(View.VISIBLE);
            divBlock.setVisibility(View.VISIBLE);
            menuInform.setVisibility(View.VISIBLE);
        }

        moreMenuPopup = new PopupWindow(loMoreMenuContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setTouchable(true);
        // A focusable popup gets a background so that outside touches and back close it on older
        // platform versions.
        moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());

        int[] offsetXY = new int[2];
        int[] postionXY = new int[2];
        moreButton.getLocationOnScreen(postionXY);
        int selfH = moreButton.getHeight();
        int screenH = DensityUtil.getScreenHeight(this);
        int screenW = DensityUtil.getScreenWidth(this);
        // Measured with UNSPECIFIED specs because the content is not laid out yet and its size is
        // needed before it is shown.
        loMoreMenuContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int byH = loMoreMenuContainer.getMeasuredHeight();
        int byW = loMoreMenuContainer.getMeasuredWidth();
        // not enough room below the button: show the menu above it
        boolean shouldInvert = (screenH - postionXY[1] - selfH < byH);
        if (shouldInvert) {
            // Both branches right-align the menu to the screen edge; it is then moved 5dp further
            // left when shown.
            offsetXY[0] = screenW - byW;
            offsetXY[1] = (postionXY[1] - byH);
            // The bubble background flips with the menu so its pointer faces the button.
            loMoreMenuContainer.setBackgroundResource(R.drawable.overflow_menu_bg_bubble_invert);
        } else {
            offsetXY[0] = screenW - byW;
            offsetXY[1] = (postionXY[1] + selfH);
            loMoreMenuContainer.setBackgroundResource(R.drawable.overflow_menu_bg_bubble);
        }

        moreMenuPopup.showAtLocation(moreButton, Gravity.START | Gravity.TOP
                , offsetXY[0] - DensityUtil.dpToPx(this, 5.0F)
                , offsetXY[1]
        );
    }

    /**
     * Likes or unlikes the story depending on hadLight. The button stays unclickable until the
     * callback returns, so taps cannot stack requests; both success and error turn it back on.
     */
    private void toggleLight() {
        lightButton.setClickable(false);
        if (!Boolean.TRUE.equals(storyDetail.hadLight)) {
            CommonBusiness.lightStory(storyDetail.story.id, new Callback<LightDataResponse>() {
                @Override
                public void onSuccess(LightDataResponse lightDetail) {
                    lightButton.setClickable(true);
                    if (lightDetail != null && lightDetail.light != null) {
                        storyDetail.hadLight = true;
                        lightIcon.setImageResource(R.mipmap.icon_liked);
                        ViewAnimations.pulse(lightIcon);

                        // Keeps the new like's id on the button as its tag.
                        lightButton.setTag(lightDetail.light.id);
                        if (storyDetail.lights == null) {
                            storyDetail.lights = new ArrayList<>();
                        }
                        // The new like is added to the local list and the count raised, and
                        // bindLights redraws the avatar row from that list without a refetch.
                        storyDetail.lights.add(lightDetail.light);
                        storyDetail.lightCount++;
                        bindLights();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    lightButton.setClickable(true);
                    ToastUtils.showText(StoryDetailActivity.this, errorMessage);
                }
            });
        } else {
            CommonBusiness.cancelLightStory(storyDetail.story.id, new Callback<DataResponse>() {
                @Override
                public void onSuccess(DataResponse bizDataResponse) {
                    lightButton.setClickable(true);
                    storyDetail.hadLight = false;
                    lightIcon.setImageResource(R.mipmap.icon_like);
                    ViewAnimations.pulse(lightIcon);

                    if (storyDetail.lights != null && storyDetail.lights.size() > 0) {
                        for (Light light : storyDetail.lights) {
                            // Removes the first like whose user is the current account, then
                            // stops, so only one entry is removed even if more match; the count
                            // drops with it.
                            if (light.user != null && light.user.id != null && AccountFacade.isUser(light.user)) {
                                storyDetail.lights.remove(light);
                                storyDetail.lightCount--;

                                break;
                            }
                        }

                        // The avatar row is redrawn only when a list existed; hadLight and the
                        // icon are updated either way.
                        bindLights();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    lightButton.setClickable(true);
                    ToastUtils.showText(StoryDetailActivity.this, errorMessage);
                }
            });
        }
    }

    /**
     * Opens the comment dialog, replying to comment when one is given or to the story when null;
     * focus decides whether the input gets focus. Replying to one's own comment returns at once
     * and opens nothing.
     */
    private void showCommentInput(View focusView, Comment comment, boolean focus) {
        if (comment != null && comment.user != null && AccountFacade.isUser(comment.user)) return;
        String replyToHint = null;
        // A reply hint names the comment author through getDisplayName, so replies to the author
        // of an anonymous story show the anonymous name; a blank nickname falls back to the
        // general hint.
        if (comment != null && comment.user != null && !StringUtil.isBlank(comment.user.nickname)) {
            replyToHint = String.format(getResources().getString(R.string.reply_hint), getDisplayName(comment.user));
        } else {
            // Reads storyDetail.story without checking storyDetail, so this expects a story to be
            // loaded.
            if (storyDetail.story != null && storyDetail.story.isAnonymous()){
                replyToHint = getResources().getString(R.string.comment_anonymous_hint);
            }else{
                replyToHint = getResources().getString(R.string.comment_hint);
            }
        }

        UiUtils.showStoryCommentDialog(this.getSupportFragmentManager(),
                focusView,
                commentListView,
                storyDetail != null && storyDetail.story != null ? storyDetail.story.id : null,
                comment != null ? comment.user : null,
                comment != null ? comment.id : null,
                replyToHint,
                focus);
    }

    /**
     * Asks to confirm and, on the positive button, deletes the story on the server. Nothing
     * happens when no story id is loaded.
     */
    private void confirmDeleteStory() {
        if (storyDetail != null && storyDetail.story != null && storyDetail.story.id != null) {
            DialogFactory.createConfirm(getResources().getString(R.string.dlg_title_story_delete_confirm), new BaseDialog.OnDialogClickListener() {
                @Override
                public void onButtonClick(BaseDialog dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        StoryManager.deleteStory(storyDetail.story.id, new Callback<DataResponse>() {
                            @Override
                            public void onSuccess(DataResponse dataResponse) {
                                // The deleted flag and the result are set before finish so the
                                // caller sees story_is_deleted as true; on an error only a toast
                                // is shown and the screen stays.
                                storyDeleted = true;
                                setResultWithStoryInfo();
                                finish();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                ToastUtils.showText(StoryDetailActivity.this, errorMessage);
                            }
                        });
                    }
                }
            }).show(this.getSupportFragmentManager(), "StoryDeleteDialog");
        }
    }

    private void startChat(){
        Intent intent = new ChatConversationActivity.IntentBuilder(this)
                .withConversationType(Conversation.ConversationType.PRIVATE.getValue())
                .withTargetId(storyDetail.user.id + "")
                .build();
        startActivity(intent);
    }

    private void blockUser(){
        // Adds a block of type BLOCK_ME against the story author; only a toast reports the outcome
        // and the screen itself is not changed.
        StoryManager.setUserStoryBlock(storyDetail.user.id, StoryUserBlockApiRequest.BlockType.BLOCK_ME, StoryUserBlockApiRequest.OpsType.OPS_ADD, new Callback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse dataResponse) {
                ToastUtils.showResourceText(StoryDetailActivity.this, R.string.hint_block_story_success);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showText(StoryDetailActivity.this, errorMessage);
            }
        });
    }

    private void reportStory(){
        Intent intent = new InformActivity.IntentBuilder(this)
                .setReportType(ReportType.STORY)
                .setTargetId(storyDetail.story.id)
                .build();

        startActivity(intent);
    }

    /**
     * Always answers RESULT_OK, carrying the story id and whether the story was deleted here or
     * found to be gone by a 404.
     */
    private void setResultWithStoryInfo() {
        Intent result = new Intent();
        result.putExtra("story_id", storyId);
        result.putExtra("story_is_deleted", storyDeleted);
        setResult(RESULT_OK, result);
    }

    /**
     * Dispatches the header buttons and the overflow menu items, which all share this listener;
     * each menu item closes the popup after its action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_icon:
            case R.id.tv_name: {
                // The profile opens only when an author is loaded and the story is not anonymous;
                // openPersonDetail checks for anonymity as well.
                if (storyDetail != null && storyDetail.user != null)
                    if(storyDetail.story == null || !storyDetail.story.isAnonymous()){
                        openPersonDetail(storyDetail.user.id);
                    }
            }
            break;
            case R.id.btn_delete: {
                confirmDeleteStory();
            }
            break;
            case R.id.btn_more: {
                showMoreMenu();
            }
            break;
            case R.id.btn_light: {
                toggleLight();
            }
            break;
            case R.id.btn_comment: {
                // The tapped button is passed as the focus view and the input opens focused with
                // the default hint.
                showCommentInput(view, null, true);
            }
            break;
            case R.id.ll_topic: {
                openTopicDetail();
            }
            break;
            case R.id.menu_chat: {
                startChat();
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
            }
            break;
            case R.id.menu_block: {
                blockUser();
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
            }
            break;
            case R.id.menu_inform: {
                reportStory();
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
            }
            break;
        }
    }

    /**
     * Logs the topic click event before opening the topic; the topic row is only visible when
     * storyDetail.topic is present.
     */
    private void openTopicDetail(){
        EventReporter.logEvent("EVENT_CLICK_STORY_TOPICTAG_ENTER");
        TopicDetailActivity.TopicDetailIntentBuilder builder = new TopicDetailActivity.TopicDetailIntentBuilder(this)
                .setTopicId(storyDetail.topic.id);
        builder.start(this);
    }

    /**
     * Blocks media for viewers who must reply first, plays a video, or opens an image browser over
     * every image of the story.
     */
    @Override
    public void onMediaInfoClicked(MediaGridLayout mediaGridLayout, int index, final MediaGridLayout.MediaItem mediaInfo) {
        if (mediaInfo != null) {
            // Unlike the grid hiding in bindMedia, any hadComment that is not TRUE, null included,
            // counts as not replied here.
            boolean mustReplyFirst = !isSelfStory && storyDetail.story.isReplyVisible() && !Boolean.TRUE.equals(storyDetail.hadComment);
            if (mustReplyFirst) {
                ToastUtils.showText(this, "请回复后查看");
            } else if (mediaInfo.isVideo && !StringUtil.isBlank(mediaInfo.videoUrl)) {
                // The cover in url is passed as the thumb and the video path in videoUrl as the
                // video, matching how bindMedia filled them.
                Intent intent = new VideoPlayerActivity.Builder(this)
                        .setThumbUri(mediaInfo.url)
                        .setVideoUri(mediaInfo.videoUrl)
                        .setLoop()
                        .build();
                startActivity(intent);
            } else if (!StringUtil.isBlank(mediaInfo.url)) {
                int clickedIndex = 0;
                ArrayList<String> allUrls = new ArrayList<>();
                // Gathers every non-video image with a url in grid order; the index is the last
                // entry equal to the clicked url, so with [a, b, a] a tap on "a" opens at index 2.
                for (MediaGridLayout.MediaItem item : mediaItems) {
                    if (item != null && !item.isVideo && !StringUtil.isBlank(item.url)) {
                        allUrls.add(item.url);
                        if (mediaInfo.url.equals(item.url)) {
                            clickedIndex = allUrls.size() - 1;
                        }
                    }
                }
                // If no image passed the filter, the clicked url alone is shown so the browser
                // never gets an empty list.
                if (allUrls.size() == 0) {
                    allUrls.add(mediaInfo.url);
                }

                Intent intent = new ImageBrowserActivity.ImageBrowserIntentBuilder(this)
                        .setImageList(allUrls)
                        .setPosition(clickedIndex)
                        .setCanSave(true)
                        .build();

                startActivity(intent);
            }
        }
    }

    /**
     * Called by the reply name span in a comment row with that user's id; anonymous stories still
     * open nothing.
     */
    @Override
    public void onIdClick(IdClickableSpan clickableSpan) {
        openPersonDetail(clickableSpan.getUserId());
    }

    /**
     * Holds one comment row's views. The comment field is replaced on every bind, so the listeners
     * created once per row always act on the comment currently shown in a recycled row.
     */
    private class CommentViewHolder {
        private View itemView;
        private ImageView commentIcon;
        private ImageView userIcon;
        private ImageView authIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView contentText;

        private Comment comment;

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row or its text opens a focused reply to that comment, anchored to
                // the row; for one's own comment nothing opens.
                if (v == itemView || v == contentText) {
                    showCommentInput(itemView, comment, true);
                } else if (v == userIcon || v == nameText) {
                    if (comment.user != null) {
                        openPersonDetail(comment.user.id);
                    }
                }
            }
        };

        private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (comment != null) {
                    // The story owner and the comment's author get the comment popup, which is
                    // given the story and comment ids; everyone else only gets copy.
                    if (isSelfStory || AccountFacade.isUser(comment.user)) {
                        UiUtils.showCommentPopup(
                                StoryDetailActivity.this, v,
                                StringUtil.collapseBlankLines(comment.content),
                                storyDetail != null && storyDetail.story != null ? storyDetail.story.id : null,
                                comment.id);
                    } else {
                        UiUtils.showCopyPopup(
                                StoryDetailActivity.this, v,
                                StringUtil.collapseBlankLines(comment.content));
                    }
                }
                // Returns true so the long press is consumed and no click follows it.
                return true;
            }
        };

        private CommentViewHolder(View itemView) {
            this.itemView = itemView;
            commentIcon = (ImageView) itemView.findViewById(R.id.img_comment);
            userIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            authIcon = (ImageView) itemView.findViewById(R.id.img_auth);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);

            itemView.setOnClickListener(itemClickListener);
            itemView.setOnLongClickListener(itemLongClickListener);
            userIcon.setOnClickListener(itemClickListener);
            nameText.setOnClickListener(itemClickListener);
            contentText.setOnClickListener(itemClickListener);
            contentText.setOnLongClickListener(itemLongClickListener);
        }

        /**
         * Fills the row from one comment; a null comment clears every field so a recycled row
         * shows nothing stale.
         */
        private void bind(Comment bizComment, boolean isFirstItem) {
            this.comment = bizComment;

            // Only the first row shows the comment icon; INVISIBLE rather than GONE keeps the same
            // space in the other rows so they stay aligned.
            commentIcon.setVisibility(isFirstItem ? View.VISIBLE : View.INVISIBLE);
            if (bizComment != null) {
                if (bizComment.user != null) {
                    if (!StringUtil.isBlank(bizComment.user.avatar)) {
                        ImageLoader.load(StoryDetailActivity.this, bizComment.user.avatar, userIcon, R.mipmap.user_icon_default);
                    } else {
                        userIcon.setImageResource(R.mipmap.user_icon_default);
                    }
                    UiUtils.setUserCertificationIcon(bizComment.user, authIcon);
                    nameText.setText(getDisplayName(bizComment.user));
                } else {
                    userIcon.setImageResource(R.mipmap.user_icon_default);
                    authIcon.setVisibility(View.GONE);
                    nameText.setText("");
                }
                timeText.setText(DateUtils.formatFriendlyDate(bizComment.createAt, true));

                SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
                // A reply gets the prefix "回复", then the replied-to name as a clickable span, then
                // a colored full-width colon, for example "回复Ann：hi" for a reply to Ann saying hi.
                if (bizComment.beUser != null && !StringUtil.isBlank(bizComment.beUser.nickname)) {
                    SpannableString reUserNickname = new SpannableString(getDisplayName(bizComment.beUser));
                    // The span carries the replied-to user's id and calls back to onIdClick when
                    // tapped.
                    IdClickableSpan idClickableSpan = new IdClickableSpan(StoryDetailActivity.this, bizComment.beUser.id);
                    idClickableSpan.setClickListener(StoryDetailActivity.this);
                    reUserNickname.setSpan(idClickableSpan, 0, reUserNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentBuilder.append("回复").append(reUserNickname);

                    SpannableString colon = new SpannableString("：");
                    colon.setSpan(new ForegroundColorSpan(CompatUtils.getColorCompat(StoryDetailActivity.this, R.color.main_title_text_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentBuilder.append(colon);
                }
                if (bizComment.content != null && !StringUtil.isBlank(bizComment.content)) {
                    contentBuilder.append(EmoticonManager.getInstance(StoryDetailActivity.this).buildSpannable(StringUtil.collapseBlankLines(bizComment.content)));
                }
                contentText.setText(contentBuilder);
                // LinkMovementMethod is what lets the clickable span in the text receive taps.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                userIcon.setImageResource(R.mipmap.user_icon_default);
                authIcon.setVisibility(View.GONE);
                nameText.setText("");
                timeText.setText("");
                contentText.setText("");
            }

        }
    }

    /**
     * Adapter over storyDetail.comments, read live each time, so callers change the list and then
     * call notifyDataSetChanged.
     */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getCommentAt(position);
        }

        @Override
        public int getCount() {
            return storyDetail != null && storyDetail.comments != null ? storyDetail.comments.size() : 0;
        }

        public Comment getCommentAt(int position) {
            // Out of range positions, a missing story or a null list give null, which bind draws
            // as an empty row.
            return (storyDetail != null && storyDetail.comments != null && position >= 0 && position < storyDetail.comments.size()) ? storyDetail.comments.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item has id 0, so the list cannot tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // A view is reused only when its tag is a CommentViewHolder; anything else is inflated
            // fresh and tagged.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof CommentViewHolder)) {
                convertView = LayoutInflater.from(StoryDetailActivity.this).inflate(R.layout.item_comment_of_story_detail, null);
                holder = new CommentViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            // Positions here exclude the header view, so position 0 is the first comment and gets
            // the comment icon.
            holder.bind(getCommentAt(position), position == 0);

            return convertView;
        }
    }

}
