/*
 * Binds one story record into a feed row and reacts to taps on it: the author header, the text
 * with expand and collapse, an image or video grid, the topic tag, the place line, the like list
 * and an inline list of comments. bind stores the record in storyDetail and runs the bind steps in
 * a fixed order; bindUser must run before bindContent, because bindContent appends the creation
 * time to the school line that bindUser has just written. Taps on the row's views, the popup menu,
 * the generated comment rows and the name spans all come back to onClick or onIdClick, which
 * dispatch on view id or on the view's tag. Like, delete and block requests finish in async
 * callbacks, and the like callbacks only touch views when the holder still shows the record they
 * started from.
 */
package com.belnevik.danjuan.ui.story;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.story.StoryUserBlockApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.light.LightDataResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.ReportType;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.animation.ViewAnimations;
import com.belnevik.danjuan.ui.base.BaseActivity;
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
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * One instance is the click listener for its own views, the media grid and every name span it
 * creates, so all input for the row reaches this object.
 */
public class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MediaGridLayout.OnMediaInfoClickedListener, IdClickableSpan.OnIdClickListener {
    /**
     * Taken from the item view and used for resources, startActivity and casts to BaseActivity, so
     * the row must be inflated with a BaseActivity context or the comment and delete actions fail
     * with a ClassCastException.
     */
    private Context context;
    /**
     * Passed to the person and topic detail builders as the activity that starts them.
     */
    private Activity activity;
    private ImageView avatarView;
    private ImageView authView;
    private TextView nameView;
    private ImageView sexView;
    private TextView schoolView;
    private View moreButton;
    private View deleteButton;

    private TextView contentView;
    private TextView fullTextButton;
    private MediaGridLayout mediaGrid;
    private ImageView holdCoverView;

    private View topicLayout;
    private TextView topicTitleView;
    private TextView addressView;

    private View lightButton;
    private ImageView lightIcon;
    private TextView lightLabel;
    private View commentButton;
    private TextView commentLabel;
    private TextView likeListView;
    private LinearLayout commentHolder;

    /**
     * The record shown now; each bind replaces it, and the like callbacks compare against it to
     * learn whether the row was rebound while a request was running.
     */
    private StoryDetailDataResponse storyDetail;

    /**
     * Shown as a toast when a like or comment is refused because interactEnabled is false; a null
     * or blank hint makes the refusal silent.
     */
    private String lightDisabledHint;
    private String commentDisabledHint;
    /**
     * Starts true, so likes and comments are allowed until setInteractHints turns them off.
     */
    private boolean interactEnabled = true;

    /**
     * The last popup built by showMoreMenu; it is rebuilt on each call unless it is still showing,
     * and the menu actions dismiss it.
     */
    private PopupWindow moreMenu;
    /**
     * Set in bind; it swaps the more button for the delete button and lets the owner like or
     * comment even when interactEnabled is false.
     */
    private boolean isSelfStory;
    /**
     * Reused across binds: bindMedia clears and refills it, and onMediaInfoClicked reads it to
     * build the image gallery.
     */
    private ArrayList<MediaGridLayout.MediaItem> mediaItems = new ArrayList<>();

    /**
     * Looks up every child view once and makes this holder their click listener; bind can then run
     * many times as the row is recycled.
     */
    public StoryViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        context = itemView.getContext();
        avatarView = (ImageView) itemView.findViewById(R.id.img_icon);
        authView = (ImageView) itemView.findViewById(R.id.img_auth);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        sexView = (ImageView) itemView.findViewById(R.id.iv_sex);
        schoolView = (TextView) itemView.findViewById(R.id.tv_school);
        moreButton = itemView.findViewById(R.id.btn_more);
        deleteButton = itemView.findViewById(R.id.btn_delete);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        fullTextButton = (TextView) itemView.findViewById(R.id.btn_full_text);
        mediaGrid = (MediaGridLayout) itemView.findViewById(R.id.media_holder);
        holdCoverView = (ImageView) itemView.findViewById(R.id.img_hold_cover);
        topicLayout = itemView.findViewById(R.id.ll_topic);
        topicTitleView = (TextView) itemView.findViewById(R.id.tv_topic_title);
        addressView = (TextView) itemView.findViewById(R.id.tv_address);
        lightButton = itemView.findViewById(R.id.btn_light);
        lightIcon = (ImageView) itemView.findViewById(R.id.img_light);
        lightLabel = (TextView) itemView.findViewById(R.id.tv_light);
        commentButton = itemView.findViewById(R.id.btn_comment);
        commentLabel = (TextView) itemView.findViewById(R.id.tv_comment);
        likeListView = (TextView) itemView.findViewById(R.id.tv_like_list);
        // Clickable spans in a TextView only receive taps with a link movement method, so this is
        // what makes the liker names tappable.
        likeListView.setMovementMethod(LinkMovementMethod.getInstance());
        commentHolder = (LinearLayout) itemView.findViewById(R.id.comment_holder);
        itemView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        fullTextButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
    }

    /**
     * checkRelationPermission only changes how the school line is built. The later bind steps read
     * the fields set on the first two lines, so storyDetail and isSelfStory must be assigned
     * first.
     */
    public void bind(StoryDetailDataResponse storyDetailDataResponse, boolean checkRelationPermission) {
        storyDetail = storyDetailDataResponse;
        // A null record or a null author gives false, so such rows never show the delete button.
        isSelfStory = storyDetail != null && storyDetail.user != null && AccountFacade.isUser(storyDetail.user);
        bindUser(checkRelationPermission);
        bindContent();
        bindMedia();
        bindTopic();
        bindAddress();
        bindLikes();
        bindComments();
    }

    /**
     * Only stored here; the values are checked when the user taps like or comment, not when the
     * row binds.
     */
    public void setInteractHints(boolean enabled, String lightHint, String commentHint) {
        interactEnabled = enabled;
        lightDisabledHint = lightHint;
        commentDisabledHint = commentHint;
    }

    /**
     * The story author's anonymous name replaces their real name only when the story is anonymous
     * and the given user has the author's id; everyone else is named through UserRelationCache.
     * Example: on an anonymous story by user 42, a comment by user 42 shows anonymousName and a
     * comment by user 7 shows the cached name. storyDetail must be non-null, as it is dereferenced
     * without a check.
     */
    private String getDisplayName(User user) {
        if (user == null) {
            return "";
        }
        if (storyDetail.story != null && storyDetail.story.isAnonymous()
                && storyDetail.user != null && storyDetail.user.id != null && storyDetail.user.id.equals(user.id)) {
            return storyDetail.story.anonymousName;
        } else {
            return UserRelationCache.getUserDisplayName(user);
        }
    }

    /**
     * Four cases. With permission, an anonymous story shows only the trimmed city and a named
     * story shows "city-school", or just the school when the city is blank. Without permission, an
     * anonymous story shows nothing and a named story shows just the school. Example: city "
     * Alpha " and school "Beta" with permission and not anonymous gives "Alpha-Beta". With
     * permission it reads storyDetail.user.city, so the author must be non-null, which bindUser
     * ensures.
     */
    private String getSchoolLine(boolean checkRelationPermission) {
        StringBuilder sb = new StringBuilder();
        if (null != storyDetail.story) {
            if (checkRelationPermission) {
                if (storyDetail.story.isAnonymous()) {
                    if (!StringUtil.isBlank(storyDetail.user.city)) {
                        sb.append(storyDetail.user.city.trim());
                    } else {
                        // Returns null rather than "", which leaves the school line empty so that
                        // bindContent writes only the time.
                        return null;
                    }
                } else {
                    if (!StringUtil.isBlank(storyDetail.user.city)) {
                        sb.append(storyDetail.user.city.trim()).append("-");
                    }
                    sb.append(storyDetail.story.schoolName);
                }
            } else {
                if (storyDetail.story.isAnonymous()) {
                    return "";
                } else {
                    sb.append(storyDetail.story.schoolName);
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * An anonymous story gets a fixed avatar and the anonymous name, but the certification icon,
     * the school line and the sex icon still come from the real user record. When the author is
     * missing, the header is cleared.
     */
    private void bindUser(boolean checkRelationPermission) {
        if (null != storyDetail && null != storyDetail.user) {
            if (null != storyDetail.story && storyDetail.story.isAnonymous()) {
                avatarView.setImageResource(R.mipmap.user_icon_anonymous);
                nameView.setText(storyDetail.story.anonymousName);
            } else {
                ImageLoader.load(context, storyDetail.user.avatar, avatarView, R.mipmap.user_icon_default);
                nameView.setText(UserRelationCache.getUserDisplayName(storyDetail.user));
            }
            UiUtils.setUserCertificationIcon(storyDetail.user, authView);
            schoolView.setText(getSchoolLine(checkRelationPermission));
            // Own stories offer deletion; other people's stories offer the more menu instead, so
            // only one of the two buttons is visible.
            moreButton.setVisibility(isSelfStory ? View.GONE : View.VISIBLE);
            deleteButton.setVisibility(isSelfStory ? View.VISIBLE : View.GONE);
            // A sex value of 1 selects the boy icon, and any other value, including 0, selects the
            // girl icon.
            sexView.setImageResource(storyDetail.user.sex == 1 ? R.mipmap.icon_boy_normor : R.mipmap.icon_girl_normor);
        } else {
            avatarView.setImageResource(R.mipmap.user_icon_default);
            authView.setVisibility(View.GONE);
            nameView.setText(null);
            schoolView.setText(null);
            moreButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the header line and fills the story text with emoticons rendered. The expand toggle
     * is set up after layout, and a long press copies the text.
     */
    private void bindContent() {
        if (null != storyDetail && null != storyDetail.story) {
            // Appends the friendly time to whatever bindUser wrote. Example: "Alpha-Beta" becomes
            // "Alpha-Beta-" followed by the time, and an empty school line becomes just the time.
            if (null != storyDetail.story.createAt) {
                String createTime = DateUtils.formatFriendlyDate(storyDetail.story.createAt, true);
                if (StringUtil.isBlank(schoolView.getText().toString())) {
                    schoolView.setText(createTime);
                } else {
                    schoolView.setText(schoolView.getText() + "-" + createTime);
                }
            }
            contentView.setText(EmoticonManager.getInstance(context).buildSpannable(storyDetail.story.content));
            contentView.setVisibility(StringUtil.isBlank(storyDetail.story.content) ? View.GONE : View.VISIBLE);
            // The line count is only known after the text has been laid out, so the toggle is
            // decided in a posted runnable; it reads the storyDetail field at run time, which is
            // the latest bound record.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The text collapses to 3 lines, and the toggle only appears when the text
                    // spans more than that.
                    fullTextButton.setVisibility(contentView.getLineCount() > 3 ? View.VISIBLE : View.GONE);
                    // isFullText lives on the story model, so a row that scrolls away and is
                    // rebound keeps its expanded or collapsed state.
                    fullTextButton.setText(storyDetail.story.isFullText ? R.string.action_pack_up : R.string.action_full_text);
                    contentView.setMaxLines(storyDetail.story.isFullText ? Integer.MAX_VALUE : 3);
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The copied text has its blank lines collapsed and is rebuilt with emoticons,
                    // so it can differ from what is shown.
                    UiUtils.showCopyPopup(v.getContext(), v, EmoticonManager.getInstance(context).buildSpannable(StringUtil.collapseBlankLines(storyDetail.story.content)));
                    return true;
                }
            });
        } else {
            // Removing the long-click listener stops a recycled row from copying the text of an
            // earlier story.
            contentView.setText(null);
            contentView.setOnLongClickListener(null);
            fullTextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds mediaItems from comma-separated URL strings, where images take priority and videos
     * are used only when there are no images. It then decides whether media stays hidden until the
     * viewer replies. Example: images "a,b,c" gives three image items; videos "v1,v2" with
     * videosImg "t1" gives two video items, the first with thumbnail t1 and the second with none.
     */
    private void bindMedia() {
        // Reset first so that a recycled row never keeps the cover from an earlier story.
        holdCoverView.setVisibility(View.GONE);
        mediaItems.clear();
        if (null != storyDetail && null != storyDetail.story) {
            if (!StringUtil.isBlank(storyDetail.story.images)) {
                String[] imageUrls = storyDetail.story.images.split(",");
                if (imageUrls != null && imageUrls.length > 0) {
                    // The cover overlay is only shown for image stories whose type code equals
                    // EARLY_SIGN.
                    holdCoverView.setVisibility((null != storyDetail.story.type && storyDetail.story.type == StoryType.EARLY_SIGN.getCode()) ? View.VISIBLE : View.GONE);
                    for (String url : imageUrls) {
                        MediaGridLayout.MediaItem mediaInfo = new MediaGridLayout.MediaItem();
                        mediaInfo.url = url;
                        mediaItems.add(mediaInfo);
                    }
                }
            } else if (!StringUtil.isBlank(storyDetail.story.videos)) {
                String[] videoUrls = storyDetail.story.videos.split(",");
                if (videoUrls != null && videoUrls.length > 0) {
                    String[] videoImgs = null;
                    if (!StringUtil.isBlank(storyDetail.story.videosImg)) {
                        videoImgs = storyDetail.story.videosImg.split(",");
                    }
                    for (int i = 0; i < videoUrls.length; i++) {
                        MediaGridLayout.MediaItem mediaInfo = new MediaGridLayout.MediaItem();
                        mediaInfo.isVideo = true;
                        mediaInfo.videoUrl = videoUrls[i];
                        // Thumbnails pair with videos by position; any video beyond the end of the
                        // thumbnail list keeps a null url.
                        if (null != videoImgs && i < videoImgs.length) {
                            mediaInfo.url = videoImgs[i];
                        }
                        mediaItems.add(mediaInfo);
                    }
                }
            }
        }
        // Media is locked for a viewer who is not the author when the story is marked
        // reply-visible and the viewer has not commented; a null hadComment counts as not
        // commented. The same flag turns the comment button label into the reply-to-view prompt.
        boolean neetCommentFirst = !isSelfStory && null != storyDetail && null != storyDetail.story && storyDetail.story.isReplyVisible() && !Boolean.TRUE.equals(storyDetail.hadComment);
        commentLabel.setText(neetCommentFirst ? R.string.story_reply_visible : R.string.comment);
        if (mediaItems == null || mediaItems.size() == 0) {
            mediaGrid.setVisibility(View.GONE);
            // Passing null clears the grid's previous items when the row has no media.
            mediaGrid.setMediaList(null, false);
        } else {
            mediaGrid.setVisibility(View.VISIBLE);
            mediaGrid.setMediaList(mediaItems, neetCommentFirst);
            mediaGrid.setOnMediaInfoClickedListener(this);
        }
    }

    /**
     * Reads storyDetail.topic directly, so it relies on bind having been given a non-null record.
     */
    private void bindTopic() {
        if (storyDetail.topic == null) {
            topicLayout.setVisibility(View.GONE);
        } else {
            topicLayout.setVisibility(View.VISIBLE);
            topicTitleView.setText(storyDetail.topic.title);
        }
    }

    /**
     * The line appears only when the story has a non-blank poi, and the city becomes an optional
     * prefix. Example: city "Alpha" and poi "Library" give "Alpha • Library"; a city without a poi
     * hides the line.
     */
    private void bindAddress() {
        StringBuilder stringBuilder = new StringBuilder();

        if (null != storyDetail && null != storyDetail.story && !StringUtil.isBlank(storyDetail.story.poi)) {
            if (!StringUtil.isBlank(storyDetail.story.cityName)) {
                stringBuilder.append(storyDetail.story.cityName);
                stringBuilder.append(" • ");
            }
            stringBuilder.append(storyDetail.story.poi);
        }
        if (stringBuilder.length() > 0) {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(stringBuilder.toString());
        } else {
            addressView.setVisibility(View.GONE);
            addressView.setText(null);
        }
    }

    /**
     * Resets the like icon, label and list to their defaults first, because the holder is
     * recycled, and then applies this record's state.
     */
    private void bindLikes() {
        // A story with a negative id hides the like button with INVISIBLE, which keeps its space
        // in the layout, while every other story shows it.
        lightButton.setVisibility((null != storyDetail.story && null != storyDetail.story.id && storyDetail.story.id < 0) ? View.INVISIBLE : View.VISIBLE);
        lightIcon.setImageResource(R.mipmap.icon_like);
        lightLabel.setText(R.string.like);
        likeListView.setVisibility(View.GONE);
        likeListView.setText(null);
        if (null != storyDetail) {
            if (Boolean.TRUE.equals(storyDetail.hadLight)) {
                lightIcon.setImageResource(R.mipmap.icon_liked);
            }
            if (null != storyDetail.lights && storyDetail.lights.size() > 0) {
                likeListView.setVisibility(View.VISIBLE);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                for (Light light : storyDetail.lights) {
                    // Likers without an id or nickname are skipped, though the name displayed
                    // comes from getDisplayName and may be the anonymous name.
                    if (light.user == null || light.user.id == null || StringUtil.isBlank(light.user.nickname)) {
                        continue;
                    }
                    SpannableString nickNameSpanString = new SpannableString(getDisplayName(light.user));
                    IdClickableSpan span = new IdClickableSpan(context, light.user.id);
                    span.setClickListener(this);
                    nickNameSpanString.setSpan(span, 0, nickNameSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Places a comma between names but not before the first one.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(nickNameSpanString);
                }
                // When the total count exceeds the list, a suffix with the difference is added.
                // Example: lightCount 12 with 3 entries in lights gives 9, counted against the
                // list size, including any skipped entries.
                if (null != storyDetail.lightCount && storyDetail.lightCount > storyDetail.lights.size()) {
                    stringBuilder.append("等" + (storyDetail.lightCount - storyDetail.lights.size()) + "人");
                }
                likeListView.setText(stringBuilder);
            }
        }
    }

    /**
     * Rebuilds the comment rows from scratch on each bind. A row reads as the name, then an
     * optional reply marker with the target name, then a colored separator and the emoticon text,
     * and a "more" link is added when the total exceeds the comments shown.
     */
    private void bindComments() {
        // Uses the same negative-id rule as the like button.
        commentButton.setVisibility((null != storyDetail.story && null != storyDetail.story.id && storyDetail.story.id < 0) ? View.INVISIBLE : View.VISIBLE);
        // Rows are generated views, so the previous record's rows must be removed before new ones
        // are added.
        commentHolder.removeAllViews();
        if (null != storyDetail && null != storyDetail.comments && storyDetail.comments.size() > 0) {
            commentHolder.setVisibility(View.VISIBLE);
            for (Comment comment : storyDetail.comments) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                // A comment without a named author gets no name prefix or separator and shows only
                // its content.
                if (null != comment.user && !StringUtil.isBlank(comment.user.nickname)) {
                    SpannableString nickNameSpanString = new SpannableString(getDisplayName(comment.user));
                    IdClickableSpan span = new IdClickableSpan(context, comment.user.id);
                    span.setClickListener(this);
                    nickNameSpanString.setSpan(span, 0, nickNameSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(nickNameSpanString);
                    if (null != comment.beUser && !StringUtil.isBlank(comment.beUser.nickname)) {
                        SpannableString beNickNameSpanString = new SpannableString(getDisplayName(comment.beUser));
                        IdClickableSpan beSpan = new IdClickableSpan(context, comment.beUser.id);
                        beSpan.setClickListener(this);
                        beNickNameSpanString.setSpan(beSpan, 0, beNickNameSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.append("回复");
                        stringBuilder.append(beNickNameSpanString);
                    }
                    SpannableString separator = new SpannableString("：");
                    // Only the separator character gets the title color; the names keep the span
                    // styling and the text keeps the row color.
                    separator.setSpan(new ForegroundColorSpan(CompatUtils.getColorCompat(context, R.color.main_title_text_color)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(separator);
                }
                if (!StringUtil.isBlank(comment.content)) {
                    stringBuilder.append(EmoticonManager.getInstance(context).buildSpannable(StringUtil.collapseBlankLines(comment.content)));
                }
                // A comment with neither a named author nor content produces no row.
                if (stringBuilder.length() > 0) {
                    TextView textView = new TextView(context);
                    textView.setBackgroundResource(R.drawable.default_clickable_bg);
                    // The tag is how onClick and the long-press handler find the comment, since
                    // these rows have no view id.
                    textView.setTag(comment);
                    textView.setLineSpacing(0, 1.2f);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    textView.setTextColor(CompatUtils.getColorCompat(context, R.color.second_content_text_color));
                    textView.setText(stringBuilder);
                    // Lets the name spans take taps; taps elsewhere on the row reach onClick,
                    // which opens the reply dialog.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setOnClickListener(this);
                    // The story owner and the comment's author get a popup that carries the story
                    // id and comment id; everyone else can only copy. It returns false for blank
                    // content so that the press is not consumed.
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (v.getTag() != null && v.getTag() instanceof Comment) {
                                Comment comment = (Comment) v.getTag();
                                if (!StringUtil.isBlank(comment.content)) {
                                    if (isSelfStory || AccountFacade.isUser(comment.user)) {
                                        UiUtils.showCommentPopup(context, v, StringUtil.collapseBlankLines(comment.content),
                                                (null != storyDetail && null != storyDetail.story) ? storyDetail.story.id : null, comment.id);
                                    } else {
                                        UiUtils.showCopyPopup(context, v, StringUtil.collapseBlankLines(comment.content));
                                    }
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    commentHolder.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }
            // A null commentCount or one no larger than the list adds no link; the link opens the
            // full story detail.
            if (null != storyDetail.commentCount && storyDetail.commentCount > storyDetail.comments.size()) {
                TextView textView = new TextView(context);
                int padding = DensityUtil.dpToPx(context, 5);
                textView.setPadding(padding, padding, padding, padding);
                textView.setBackgroundResource(R.drawable.default_clickable_bg);
                textView.setText(R.string.comment_more);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextColor(0xff4e78a2);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStoryDetail();
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.RIGHT;
                commentHolder.addView(textView, lp);
            }
        } else {
            commentHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the flag kept on the model and applies it the same way as the posted runnable in
     * bindContent, so both agree on the label and the line limit.
     */
    private void toggleFullText() {
        if (storyDetail != null && storyDetail.story != null) {
            storyDetail.story.isFullText = !storyDetail.story.isFullText;
            fullTextButton.setText(storyDetail.story.isFullText ? R.string.action_pack_up : R.string.action_full_text);
            contentView.setMaxLines(storyDetail.story.isFullText ? Integer.MAX_VALUE : 3);
        }
    }

    private void openStoryDetail() {
        if (null != storyDetail) {
            // Hands the whole current record to the detail screen.
            Intent intent = new StoryDetailActivity.StoryDetailIntentBuilder(context).withStoryDetail(storyDetail).build();
            context.startActivity(intent);
        }
    }

    /**
     * When the story is anonymous, no user is opened, which covers tapping the author and tapping
     * any liker or commenter name span on that story.
     */
    private void openPersonDetail(Long userId) {
        if (storyDetail.story == null || !storyDetail.story.isAnonymous()) {
            if (null != userId) {
                new PersonDetailActivity.IntentBuilder(context).setUserId(userId).start(activity);
            }
        }
    }

    /**
     * Builds the overflow popup anew each time it is not already showing, chooses which entries
     * appear, and positions it right-aligned beside the more button, flipping it above the button
     * when the space below is too small.
     */
    private void showMoreMenu() {
        if (null == moreMenu || !moreMenu.isShowing()) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_story_more_menu, null);
            View chatMenu = contentView.findViewById(R.id.menu_chat);
            View chatDiv = contentView.findViewById(R.id.div_chat);
            View blockMenu = contentView.findViewById(R.id.menu_block);
            View blockDiv = contentView.findViewById(R.id.div_block);
            View informMenu = contentView.findViewById(R.id.menu_inform);

            chatMenu.setOnClickListener(this);
            blockMenu.setOnClickListener(this);
            informMenu.setOnClickListener(this);

            // Anonymous stories only offer the report entry, since chatting with or blocking the
            // hidden author is not shown.
            if (storyDetail.story.isAnonymous()) {
                chatMenu.setVisibility(View.GONE);
                chatDiv.setVisibility(View.GONE);
                blockMenu.setVisibility(View.GONE);
                blockDiv.setVisibility(View.GONE);
                informMenu.setVisibility(View.VISIBLE);
            } else {
                // Chat, with its divider, appears only when the cached relation between the
                // signed-in user and the author is FRIEND_STATUS.
                UserRelationStatusType relationStatusType = UserRelationCache.getRelationStatusOf(AccountFacade.getUid(), storyDetail.user.id);
                chatMenu.setVisibility((relationStatusType == UserRelationStatusType.FRIEND_STATUS) ? View.VISIBLE : View.GONE);
                chatDiv.setVisibility((relationStatusType == UserRelationStatusType.FRIEND_STATUS) ? View.VISIBLE : View.GONE);
                blockMenu.setVisibility(View.VISIBLE);
                blockDiv.setVisibility(View.VISIBLE);
                informMenu.setVisibility(View.VISIBLE);
            }
            moreMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moreMenu.setFocusable(true);
            moreMenu.setTouchable(true);

            // A non-null background is what lets a PopupWindow close on an outside touch and on
            // back.
            moreMenu.setBackgroundDrawable(new BitmapDrawable());

            int[] location = new int[2];
            int[] loc = new int[2];
            moreButton.getLocationOnScreen(loc);
            int anchorHeight = moreButton.getHeight();
            int screenHeight = DensityUtil.getScreenHeight(context);
            int screenWidth = DensityUtil.getScreenWidth(context);
            // Measuring with unspecified specs gives the menu's natural size before it is shown,
            // which the placement below needs.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int contentHeight = contentView.getMeasuredHeight();
            int contentWidth = contentView.getMeasuredWidth();
            // Aligns the menu's right edge with the screen's right edge, and then moves it 5dp
            // further left.
            location[0] = screenWidth - contentWidth;

            // Show the menu above the button when there is not enough room below it
            boolean isInvert = (screenHeight - loc[1] - anchorHeight < contentHeight);
            if (isInvert) {
                location[1] = loc[1] - contentHeight;
                contentView.setBackgroundResource(R.drawable.overflow_menu_bg_bubble_invert);
            } else {
                location[1] = loc[1] + anchorHeight;
                contentView.setBackgroundResource(R.drawable.overflow_menu_bg_bubble);
            }
            location[0] -= DensityUtil.dpToPx(context, 5);

            moreMenu.showAtLocation(moreButton, Gravity.START | Gravity.TOP, location[0], location[1]);
        }
    }

    /**
     * The owner can always like their own story; others can like only when interactEnabled is
     * true. The request sent depends on hadLight, and success updates the captured record through
     * StoryManager.
     */
    private void toggleLight() {
        if (interactEnabled || isSelfStory) {
            // Disabled until a callback re-enables it, so a second tap cannot send a duplicate
            // request.
            lightButton.setClickable(false);
            // Captured because the holder may be rebound to another story before the response
            // arrives; the model update goes to this record and not to whatever is bound then.
            final StoryDetailDataResponse target = storyDetail;
            if (!Boolean.TRUE.equals(storyDetail.hadLight)) {
                CommonBusiness.lightStory(storyDetail.story.id, new Callback<LightDataResponse>() {
                    @Override
                    public void onSuccess(LightDataResponse response) {
                        lightButton.setClickable(true);
                        if (response != null && response.light != null) {
                            target.hadLight = true;
                            // The model is updated even if the row now shows another story, so
                            // that record is correct when it is shown again.
                            StoryManager.addLight(target, response.light);
                            // Views are only refreshed when the row still shows the same record;
                            // otherwise the other story's icon would be overwritten.
                            if (storyDetail == target) {
                                lightIcon.setImageResource(R.mipmap.icon_liked);
                                ViewAnimations.pulse(lightIcon);
                                lightButton.setTag(response.light.id);
                                bindLikes();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorId, String error) {
                        lightButton.setClickable(true);

                        ToastUtils.showText(context, error);
                    }
                });
            } else {
                CommonBusiness.cancelLightStory(storyDetail.story.id, new Callback<DataResponse>() {
                    @Override
                    public void onSuccess(DataResponse response) {
                        lightButton.setClickable(true);

                        target.hadLight = false;
                        // The signed-in user's own entry is removed from the captured record's
                        // like list.
                        StoryManager.removeLight(target, AccountFacade.getUid());
                        if (storyDetail == target) {
                            lightIcon.setImageResource(R.mipmap.icon_like);
                            ViewAnimations.pulse(lightIcon);
                            lightButton.setTag(null);
                            bindLikes();
                        }
                    }

                    @Override
                    public void onError(int errorId, String error) {
                        lightButton.setClickable(true);

                        ToastUtils.showText(context, error);
                    }
                });
            }
        } else if (!StringUtil.isBlank(lightDisabledHint)) {
            ToastUtils.showText(context, lightDisabledHint);
        }
    }

    /**
     * A null comment means a new comment on the story itself; otherwise it is a reply to that
     * comment's author. The dialog receives the story id, the replied-to user and the comment id.
     */
    private void onCommentAction(View view, Comment comment) {
        // 自己不可以回复自己的消息
        if (null == comment || null == comment.user || !AccountFacade.isUser(comment.user)) {
            if (interactEnabled || isSelfStory) {
                String hintMessage;
                if (null != comment && null != comment.user && !StringUtil.isBlank(comment.user.nickname)) {
                    // The reply hint is formatted with the display name, so a reply to the
                    // anonymous author shows the anonymous name.
                    hintMessage = String.format(context.getResources().getString(R.string.reply_hint), getDisplayName(comment.user));
                } else {
                    hintMessage = context.getResources().getString((null != storyDetail.story && storyDetail.story.isAnonymous()) ? R.string.comment_anonymous_hint : R.string.comment_hint);
                }
                // Casting context to BaseActivity needs the row to be hosted by one; the row's
                // parent view is also passed to the dialog.
                UiUtils.showStoryCommentDialog(((BaseActivity) context).getSupportFragmentManager(), view, (View) itemView.getParent(), (null != storyDetail && null != storyDetail.story) ? storyDetail.story.id : null, null != comment ? comment.user : null, null != comment ? comment.id : null, hintMessage, true);
            } else if (!StringUtil.isBlank(commentDisabledHint)) {
                ToastUtils.showText(context, commentDisabledHint);
            }
        }
    }

    /**
     * Asks for confirmation and only deletes on the positive button; an error message is shown as
     * a toast.
     */
    private void confirmDelete() {
        if (null != storyDetail && null != storyDetail.story && null != storyDetail.story.id) {
            DialogFactory.createConfirm(context.getResources().getString(R.string.dlg_title_story_delete_confirm), new BaseDialog.OnDialogClickListener() {
                @Override
                public void onButtonClick(BaseDialog dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            StoryManager.deleteStory(storyDetail.story.id, new Callback<DataResponse>() {
                                @Override
                                public void onSuccess(DataResponse response) {
                                }

                                @Override
                                public void onError(int errorId, String error) {
                                    ToastUtils.showText(context, error);
                                }
                            });
                            break;
                    }
                }
            }).show(((BaseActivity) context).getSupportFragmentManager(), "StoryDeleteDialog");
        }
    }

    private void openChat() {
        // A private conversation whose target id is the author's id in text form.
        Intent intent = new ChatConversationActivity.IntentBuilder(context).withConversationType(Conversation.ConversationType.PRIVATE.getValue()).withTargetId("" + storyDetail.user.id).build();
        context.startActivity(intent);
    }

    private void blockUser() {
        // Sends an add operation of type BLOCK_ME for the story author, and a toast reports
        // success or the error.
        StoryManager.setUserStoryBlock(storyDetail.user.id, StoryUserBlockApiRequest.BlockType.BLOCK_ME, StoryUserBlockApiRequest.OpsType.OPS_ADD, new Callback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse response) {
                ToastUtils.showResourceText(context, R.string.hint_block_story_success);
            }

            @Override
            public void onError(int errorId, String error) {
                ToastUtils.showText(context, error);
            }
        });
    }

    private void informStory() {
        // Opens the report screen for this story with the story id as the target.
        Intent intent = new InformActivity.IntentBuilder(context).setReportType(ReportType.STORY).setTargetId(storyDetail.story.id).build();
        context.startActivity(intent);
    }
    @Override
    public void onIdClick(IdClickableSpan span) {
        openPersonDetail(span.getUserId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v == itemView) {
        } else if (id == R.id.img_icon || id == R.id.tv_name) {
            if (null != storyDetail && null != storyDetail.user) {
                if (null == storyDetail.story || !storyDetail.story.isAnonymous()) {
                    openPersonDetail(storyDetail.user.id);
                }
            }
        } else if (id == R.id.btn_full_text) {
            toggleFullText();
        } else if (id == R.id.btn_more) {
            showMoreMenu();
        } else if (id == R.id.menu_chat) {
            // Each menu action runs first and then closes the popup.
            openChat();
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
        } else if (id == R.id.menu_block) {
            blockUser();
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
        } else if (id == R.id.menu_inform) {
            informStory();
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
        } else if (id == R.id.btn_delete) {
            confirmDelete();
        } else if (id == R.id.btn_light) {
            toggleLight();
        } else if (id == R.id.btn_comment) {
            // The comment button passes no comment, so it starts a top-level comment anchored on
            // the whole row.
            onCommentAction(itemView, null);
        } else if (id == R.id.ll_topic) {
            EventReporter.logEvent("EVENT_CLICK_STORY_TOPICTAG_ENTER");
            // Reads storyDetail.topic without a check; the topic row is only visible when
            // bindTopic found a topic.
            new TopicDetailActivity.TopicDetailIntentBuilder(v.getContext()).setTopicId(storyDetail.topic.id).start(activity);
        } else if (v instanceof TextView) {
            if (v.getTag() != null && v.getTag() instanceof Comment) {
                onCommentAction(v, (Comment) v.getTag());
            }
        }
    }


    @Override
    public void onMediaInfoClicked(MediaGridLayout sender, int index, MediaGridLayout.MediaItem mediaInfo) {
        if (null != mediaInfo) {
            boolean neetCommentFirst = !isSelfStory && storyDetail.story.isReplyVisible() && !Boolean.TRUE.equals(storyDetail.hadComment);
            if (neetCommentFirst) {
                ToastUtils.showText(context, "请回复后查看");
            } else {
                // A video with a URL opens the looping player with its thumbnail; a video without
                // one falls through to the image branch, which only acts when it has a url.
                if (mediaInfo.isVideo && !StringUtil.isBlank(mediaInfo.videoUrl)) {
                    Intent intent = new VideoPlayerActivity.Builder(context).setThumbUri(mediaInfo.url).setVideoUri(mediaInfo.videoUrl).setLoop().build();
                    context.startActivity(intent);
                } else if (!StringUtil.isBlank(mediaInfo.url)) {
                    // The gallery holds every image item in grid order and skips videos and blank
                    // URLs. The start position is the first item whose URL matches, so with items
                    // a, b, a a tap on the third opens at position 0.
                    ArrayList<String> imageList = new ArrayList<>();
                    int selectIndex = -1;
                    for (MediaGridLayout.MediaItem mi: mediaItems) {
                        if (mi != null && !mi.isVideo && !StringUtil.isBlank(mi.url )) {
                            imageList.add(mi.url);
                            if (selectIndex < 0 && mediaInfo.url.equals(mi.url)) {
                                selectIndex = imageList.size() - 1;
                            }
                        }
                    }
                    // When no image qualifies, as for a video without a video URL, the gallery
                    // shows just the tapped item's url.
                    if (imageList.size() == 0) {
                        imageList.add(mediaInfo.url);
                    }

                    // Falls back to the first image when the tapped URL is not in the list.
                    if (selectIndex < 0) {
                        selectIndex = 0;
                    }

                    Intent intent = new ImageBrowserActivity.ImageBrowserIntentBuilder(context).setImageList(imageList).setPosition(selectIndex).setCanSave(true).build();
                    context.startActivity(intent);
                }
            }

        }
    }
}
