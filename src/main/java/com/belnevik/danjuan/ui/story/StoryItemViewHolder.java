/*
 * Binds one story record into a RecyclerView row and handles every tap on that row. bind() stores
 * the record and the mode, then runs a chain of bindX methods, and each one resets its own views
 * first because a recycled holder still shows the previous story. The holder is the single
 * listener for the row, its buttons, the runtime comment rows, the clickable name spans and the
 * media grid. It sends taps to the detail, profile, topic, player and image screens, or to the
 * like, comment and delete actions. The like callbacks capture the record and repaint only if the
 * holder still shows it.
 */
package com.belnevik.danjuan.ui.story;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.light.LightDataResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.model.enumtype.StoryVisibleType;
import com.belnevik.danjuan.ui.animation.ViewAnimations;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.ui.topic.TopicDetailActivity;
import com.belnevik.danjuan.ui.widget.IdClickableSpan;
import com.belnevik.danjuan.ui.widget.MediaGridLayout;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * State lives across binds: storyDetail, detailMode and mediaItems are replaced or refilled on
 * each bind(). Every listener method reads them, so they always describe the story currently on
 * screen.
 */
public class StoryItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, MediaGridLayout.OnMediaInfoClickedListener, IdClickableSpan.OnIdClickListener {

    /**
     * The record now shown. toggleFullText writes the expanded flag back into its story, so the
     * expanded state survives rebinding. The like callbacks compare against this field to tell
     * whether the row has been rebound since the request started.
     */
    private StoryDetailDataResponse storyDetail;

    /**
     * When true, the row shows the delete button, the anonymous and reply tags and the visibility
     * line. Reply-gated media is never hidden, and long-pressing any comment offers the comment
     * popup instead of plain copy.
     */
    private boolean detailMode;

    private Context context;

    /**
     * Used as the starting component for profile and topic screens. The detail, player and image
     * screens start from context. Dialogs cast context to BaseActivity, so the item view must live
     * inside one.
     */
    private Activity activity;

    private TextView tvYear;
    private TextView tvDate;

    private ImageView imgTagAnonymous;
    private ImageView imgTagReplyVisible;
    private View btnDelete;

    private TextView tvContent;
    private TextView btnFullText;

    private MediaGridLayout mediaHolder;

    private ImageView imgHoldCover;

    private View llTopic;

    private TextView tvTopicTitle;

    private TextView tvPower;

    private TextView tvAddress;

    private View btnLight;

    private ImageView imgLight;

    private TextView tvLight;

    private View btnComment;

    private TextView tvComment;

    private TextView tvLikeList;

    private LinearLayout commentHolder;

    /**
     * Refilled by bindMedia on each bind; onMediaInfoClicked rebuilds the image browser list from
     * it, so it must match the grid currently shown.
     */
    private ArrayList<MediaGridLayout.MediaItem> mediaItems = new ArrayList<>();

    /**
     * Views are looked up once here and reused across binds. tvLikeList needs LinkMovementMethod
     * so the IdClickableSpan names inside it receive taps; comment rows get the same treatment
     * when they are built.
     */
    public StoryItemViewHolder(Activity activity, View view) {
        super(view);
        this.activity = activity;
        context = view.getContext();
        tvYear = view.findViewById(R.id.tv_year);
        tvDate = view.findViewById(R.id.tv_date);
        imgTagAnonymous = view.findViewById(R.id.img_tag_anonymous);
        imgTagReplyVisible = view.findViewById(R.id.img_tag_reply_visible);
        btnDelete = view.findViewById(R.id.btn_delete);
        tvContent = view.findViewById(R.id.tv_content);
        btnFullText = view.findViewById(R.id.btn_full_text);
        mediaHolder = view.findViewById(R.id.media_holder);
        imgHoldCover = view.findViewById(R.id.img_hold_cover);
        llTopic = view.findViewById(R.id.ll_topic);
        tvTopicTitle = view.findViewById(R.id.tv_topic_title);
        tvPower = view.findViewById(R.id.tv_power);
        tvAddress = view.findViewById(R.id.tv_address);
        btnLight = view.findViewById(R.id.btn_light);
        imgLight = view.findViewById(R.id.img_light);
        tvLight = view.findViewById(R.id.tv_light);
        btnComment = view.findViewById(R.id.btn_comment);
        tvComment = view.findViewById(R.id.tv_comment);
        tvLikeList = view.findViewById(R.id.tv_like_list);
        tvLikeList.setMovementMethod(LinkMovementMethod.getInstance());
        commentHolder = view.findViewById(R.id.comment_holder);
        view.setOnClickListener(this);
        tvContent.setOnClickListener(this);
        btnFullText.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnLight.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        llTopic.setOnClickListener(this);
    }

    /**
     * showYear and showDate come from the caller. detailMode is stored before the sub-binders run
     * because bindTags, bindMedia and bindVisibility read it. bindMedia also sets the comment
     * button label, since that label depends on the same reply gate as the media.
     */
    public void bind(StoryDetailDataResponse storyDetail, boolean showYear, boolean showDate, boolean detailMode) {
        this.storyDetail = storyDetail;
        this.detailMode = detailMode;
        tvYear.setVisibility(showYear ? View.VISIBLE : View.GONE);
        tvDate.setVisibility(showDate ? View.VISIBLE : View.GONE);
        btnDelete.setVisibility(detailMode ? View.VISIBLE : View.GONE);
        bindTags();
        bindDateAndContent();
        bindMedia();
        bindVisibility();
        bindLocation();
        bindLights();
        bindComments();
        bindTopic();
    }

    /**
     * A null topic hides the whole topic strip, so a recycled row never keeps the previous story's
     * title.
     */
    private void bindTopic() {
        if (storyDetail.topic == null) {
            llTopic.setVisibility(View.GONE);
        } else {
            llTopic.setVisibility(View.VISIBLE);
            tvTopicTitle.setText(storyDetail.topic.title);
        }
    }

    /**
     * Returns the story's anonymousName when the story is anonymous and the given user is its
     * author; otherwise it returns the cached display name, or "" for null. Example: in an
     * anonymous story by user 7, a comment from 7 shows the anonymous name, and one from 9 shows
     * user 9's display name.
     */
    private String nameOf(User user) {
        return user == null ? "" :
                (storyDetail.story != null && storyDetail.story.isAnonymous()
                        && storyDetail.user != null && storyDetail.user.id != null && storyDetail.user.id.equals(user.id) ?
                        storyDetail.story.anonymousName : UserRelationCache.getUserDisplayName(user));
    }

    /**
     * Tags appear only in detail mode with a story present; in every other case both are hidden so
     * recycled rows are cleared.
     */
    private void bindTags() {
        if (!detailMode || storyDetail.story == null) {
            imgTagAnonymous.setVisibility(View.GONE);
            imgTagReplyVisible.setVisibility(View.GONE);
        } else {
            imgTagAnonymous.setVisibility(storyDetail.story.isAnonymous() ? View.VISIBLE : View.GONE);
            imgTagReplyVisible.setVisibility(storyDetail.story.isReplyVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the date, year and content, and sets the collapse state of the content. Example: a
     * createAt on the 5th of March gives the day "05", followed by "/3" plus a suffix at 70% size;
     * the year gets its own suffix. A null createAt clears both texts.
     */
    private void bindDateAndContent() {
        if (storyDetail != null && storyDetail.story != null) {
            if (storyDetail.story.createAt != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(storyDetail.story.createAt);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(day < 10 ? "0" + day : "" + day);
                // Calendar.MONTH is zero-based, so the pre-increment turns 2 into 3 for March.
                SpannableString sp = new SpannableString("/" + (++month) + "月");
                sp.setSpan(new RelativeSizeSpan(0.7f), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(sp);
                tvDate.setText(builder);
                tvYear.setText(year + "年");
            } else {
                tvDate.setText(null);
                tvYear.setText(null);
            }
            tvContent.setText(EmoticonManager.getInstance(context).buildSpannable(storyDetail.story.content));
            tvContent.setVisibility(StringUtil.isBlank(storyDetail.story.content) ? View.GONE : View.VISIBLE);
            // getLineCount is only valid after the TextView has laid out the new text, so the
            // check runs in a posted runnable. The toggle appears past three lines, and the stored
            // isFullText picks the label and maxLines.
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    btnFullText.setVisibility(tvContent.getLineCount() > 3 ? View.VISIBLE : View.GONE);
                    btnFullText.setText(storyDetail.story.isFullText ? R.string.action_pack_up : R.string.action_full_text);
                    tvContent.setMaxLines(storyDetail.story.isFullText ? Integer.MAX_VALUE : 3);
                }
            });
            // Returning true consumes the long press, so the click that opens the detail screen
            // does not fire as well.
            tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UiUtils.showCopyPopup(context, tvContent, tvContent.getText());
                    return true;
                }
            });
        } else {
            // Without a story, the content, date and long-press handler are cleared so nothing
            // from a previously bound story stays tappable.
            tvContent.setText(null);
            tvContent.setOnLongClickListener(null);
            tvDate.setText(null);
            tvYear.setText(null);
            btnFullText.setVisibility(View.GONE);
        }
    }

    /**
     * Images win over videos: a story with both shows only its images. The hold-cover overlay is
     * shown only for image stories whose type code equals EARLY_SIGN, and it is hidden at the
     * start of every bind.
     */
    private void bindMedia() {
        imgHoldCover.setVisibility(View.GONE);
        mediaItems.clear();
        if (storyDetail != null && storyDetail.story != null) {
            if (!StringUtil.isBlank(storyDetail.story.images)) {
                // A non-blank list of only commas, such as ",", splits to an empty array, which
                // the length check skips. "a.jpg,b.jpg" gives two items.
                String[] imgs = storyDetail.story.images.split(",");
                if (imgs != null && imgs.length > 0) {
                    imgHoldCover.setVisibility(storyDetail.story.type != null
                            && storyDetail.story.type.intValue() == StoryType.EARLY_SIGN.getCode() ? View.VISIBLE : View.GONE);
                    for (String img : imgs) {
                        MediaGridLayout.MediaItem media = new MediaGridLayout.MediaItem();
                        media.url = img;
                        mediaItems.add(media);
                    }
                }
            } else if (!StringUtil.isBlank(storyDetail.story.videos)) {
                String[] videos = storyDetail.story.videos.split(",");
                if (videos != null && videos.length > 0) {
                    // Stays null when there are no covers, and then every video keeps a null url.
                    String[] videosImg = null;
                    if (!StringUtil.isBlank(storyDetail.story.videosImg)) {
                        videosImg = storyDetail.story.videosImg.split(",");
                    }
                    for (int i = 0; i < videos.length; i++) {
                        MediaGridLayout.MediaItem media = new MediaGridLayout.MediaItem();
                        media.isVideo = true;
                        // For videos, videoUrl holds the video address and url holds the cover
                        // image, matched by position in the comma list. A video with no matching
                        // cover keeps a null url. The player below reads the fields the same
                        // way.
                        media.videoUrl = videos[i];
                        if (videosImg != null && i < videosImg.length) {
                            media.url = videosImg[i];
                        }
                        mediaItems.add(media);
                    }
                }

            }
        }
        // True only in list mode when the story is reply-gated and the viewer has not commented
        // yet. The comment button label changes and the grid is told to gate the media;
        // onMediaInfoClicked recomputes the same condition before opening anything.
        boolean replyVisible = !detailMode && storyDetail.story.isReplyVisible() && !Boolean.TRUE.equals(storyDetail.hadComment);
        tvComment.setText(replyVisible ? R.string.story_reply_visible : R.string.comment);
        if (mediaItems != null && mediaItems.size() != 0) {
            mediaHolder.setVisibility(View.VISIBLE);
            mediaHolder.setMediaList(mediaItems, replyVisible);
            mediaHolder.setOnMediaInfoClickedListener(this);
        } else {
            mediaHolder.setVisibility(View.GONE);
            // Clears the grid's previous list so a recycled row has no stale cells.
            mediaHolder.setMediaList(null, false);
        }
    }

    /**
     * Hidden by default; shown only in detail mode when authType matches one of three visibility
     * codes. Integer.equals handles a null authType by returning false, so any other value, or
     * null, leaves the line hidden.
     */
    private void bindVisibility() {
        tvPower.setVisibility(View.GONE);
        if (detailMode && storyDetail != null && storyDetail.story != null) {
            String text2 = context.getResources().getString(R.string.can_see);
            if (Integer.valueOf(StoryVisibleType.SCHOOL_FRIEND.getCode()).equals(storyDetail.story.authType)) {
                tvPower.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_school_friend_see, 0, 0, 0);
                tvPower.setText(context.getResources().getString(R.string.story_see_school_friend) + text2);
                tvPower.setVisibility(View.VISIBLE);
            } else if (Integer.valueOf(StoryVisibleType.FRIEND.getCode()).equals(storyDetail.story.authType)) {
                tvPower.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_friend_see, 0, 0, 0);
                tvPower.setText(context.getResources().getString(R.string.story_see_friend) + text2);
                tvPower.setVisibility(View.VISIBLE);
            } else if (Integer.valueOf(StoryVisibleType.ONLY_SELF.getCode()).equals(storyDetail.story.authType)) {
                tvPower.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_self_see, 0, 0, 0);
                tvPower.setText(context.getResources().getString(R.string.story_see_self) + text2);
                tvPower.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Text appears only when a poi is present, and the city is an optional prefix. Example: city
     * "Paris" with poi "Louvre" gives "Paris • Louvre"; a city with no poi shows nothing.
     */
    private void bindLocation() {
        StringBuilder sb = new StringBuilder();
        if (storyDetail != null && storyDetail.story != null && !StringUtil.isBlank(storyDetail.story.poi)) {
            if (!StringUtil.isBlank(storyDetail.story.cityName)) {
                sb.append(storyDetail.story.cityName);
                sb.append(" • ");
            }
            sb.append(storyDetail.story.poi);
        }
        if (sb.length() > 0) {
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText(sb.toString());
        } else {
            tvAddress.setVisibility(View.GONE);
            tvAddress.setText(null);
        }
    }

    /**
     * Resets the icon, label and list first, then applies the liked icon and the name list. Names
     * are comma-joined clickable spans. If lightCount exceeds the listed lights, a suffix gives
     * the remainder: lightCount 12 with 3 listed lights adds 9.
     */
    private void bindLights() {
        imgLight.setImageResource(R.mipmap.icon_like);
        tvLight.setText(R.string.like);
        tvLikeList.setVisibility(View.GONE);
        tvLikeList.setText(null);
        if (storyDetail != null) {
            if (Boolean.TRUE.equals(storyDetail.hadLight)) {
                imgLight.setImageResource(R.mipmap.icon_liked);
            }
            if (storyDetail.lights != null && storyDetail.lights.size() > 0) {
                tvLikeList.setVisibility(View.VISIBLE);
                SpannableStringBuilder lights = new SpannableStringBuilder();
                for (Light light : storyDetail.lights) {
                    // Entries without a user id or nickname are skipped in the text but still
                    // count in lights.size(), which the remainder suffix subtracts.
                    if (light.user != null && light.user.id != null && !StringUtil.isBlank(light.user.nickname)) {
                        SpannableString sp = new SpannableString(nameOf(light.user));
                        IdClickableSpan span = new IdClickableSpan(context, light.user.id);
                        span.setClickListener(this);
                        sp.setSpan(span, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (lights.length() > 0) {
                            lights.append(",");
                        }
                        lights.append(sp);
                    }
                }
                if (storyDetail.lightCount != null && storyDetail.lightCount > storyDetail.lights.size()) {
                    lights.append("等" + (storyDetail.lightCount - storyDetail.lights.size()) + "人");
                }
                tvLikeList.setText(lights);
            }
        }
    }

    /**
     * Rebuilds the comment rows from scratch on each bind. Each row is the author name, an
     * optional reply target, a colored separator, then the content with emoticons and blank lines
     * collapsed.
     */
    private void bindComments() {
        commentHolder.removeAllViews();
        if (storyDetail != null && storyDetail.comments != null && storyDetail.comments.size() > 0) {
            commentHolder.setVisibility(View.VISIBLE);
            for (Comment comment : storyDetail.comments) {
                SpannableStringBuilder commentText = new SpannableStringBuilder();
                // The name part and separator appear only when the author has a nickname. Such a
                // comment shows just its content, and one with neither name nor content is skipped
                // at the length check below.
                if (comment.user != null && !StringUtil.isBlank(comment.user.nickname)) {
                    SpannableString sp = new SpannableString(nameOf(comment.user));
                    IdClickableSpan span = new IdClickableSpan(context, comment.user.id);
                    span.setClickListener(this);
                    sp.setSpan(span, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentText.append(sp);
                    if (comment.beUser != null && !StringUtil.isBlank(comment.beUser.nickname)) {
                        SpannableString sp2 = new SpannableString(nameOf(comment.beUser));
                        IdClickableSpan span2 = new IdClickableSpan(context, comment.beUser.id);
                        span2.setClickListener(this);
                        sp2.setSpan(span2, 0, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        commentText.append("回复");
                        commentText.append(sp2);
                    }
                    SpannableString sp3 = new SpannableString("：");
                    sp3.setSpan(new ForegroundColorSpan(CompatUtils.getColorCompat(context, R.color.main_title_text_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentText.append(sp3);
                }
                if (!StringUtil.isBlank(comment.content)) {
                    commentText.append(EmoticonManager.getInstance(context).buildSpannable(StringUtil.collapseBlankLines(comment.content)));
                }
                if (commentText.length() > 0) {
                    TextView comView = new TextView(context);
                    comView.setBackgroundResource(R.drawable.default_clickable_bg);
                    // The tag is the only link from a runtime row back to its Comment; both
                    // onClick and the long-press handler rely on it.
                    comView.setTag(comment);
                    comView.setLineSpacing(0f, 1.2f);
                    comView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                    comView.setTextColor(CompatUtils.getColorCompat(context, R.color.second_content_text_color));
                    comView.setText(commentText);
                    comView.setMovementMethod(LinkMovementMethod.getInstance());
                    comView.setOnClickListener(this);
                    // In detail mode, or for the viewer's own comment, the popup gets the story id
                    // and comment id; for others it only offers copy. It returns false when the
                    // comment has no content, so the event is not consumed.
                    comView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (v.getTag() != null && v.getTag() instanceof Comment) {
                                Comment comment = (Comment) v.getTag();
                                if (!StringUtil.isBlank(comment.content)) {
                                    if (detailMode || AccountFacade.isUser(comment.user)) {
                                        UiUtils.showCommentPopup(context, v, StringUtil.collapseBlankLines(comment.content),
                                                storyDetail != null && storyDetail.story != null ? storyDetail.story.id : null,
                                                comment.id);
                                    } else {
                                        UiUtils.showCopyPopup(context, v, StringUtil.collapseBlankLines(comment.content));
                                    }
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    commentHolder.addView(comView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            // Appears when the server count is above the comments sent, and it opens the detail
            // screen rather than loading more here.
            if (storyDetail.commentCount != null && storyDetail.commentCount > storyDetail.comments.size()) {
                // 显示更多
                TextView tvMore = new TextView(context);
                int dp5 = DensityUtil.dpToPx(context, 5);
                tvMore.setPadding(dp5, dp5, dp5, dp5);
                tvMore.setBackgroundResource(R.drawable.default_clickable_bg);
                tvMore.setText(R.string.comment_more);
                tvMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                tvMore.setTextColor(0xFF4E78A2);
                tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail();
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.RIGHT;
                commentHolder.addView(tvMore, lp);
            }
        } else {
            commentHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the flag on the story itself, not on the holder, so a later bind of the same record
     * restores the expanded or collapsed state.
     */
    private void toggleFullText() {
        if (storyDetail != null && storyDetail.story != null) {
            storyDetail.story.isFullText = !storyDetail.story.isFullText;
            btnFullText.setText(storyDetail.story.isFullText ? R.string.action_pack_up : R.string.action_full_text);
            tvContent.setMaxLines(storyDetail.story.isFullText ? Integer.MAX_VALUE : 3);
        }
    }

    // 打开详情页面
    private void openDetail() {
        // The whole record goes to the detail screen through its intent builder. A null record
        // does nothing.
        if (storyDetail != null) {
            Intent intent = new StoryDetailActivity.StoryDetailIntentBuilder(context)
                    .withStoryDetail(storyDetail)
                    .build();
            context.startActivity(intent);
        }
    }

    /**
     * Name taps open profiles only when the story is not anonymous or has no story object; a null
     * id is ignored.
     */
    private void openPerson(Long userId) {
        if (storyDetail.story == null || !storyDetail.story.isAnonymous()) {
            if (userId != null) {
                new PersonDetailActivity.IntentBuilder(context)
                        .setUserId(userId)
                        .start(activity);
            }
        }
    }

    // 切换点赞
    private void toggleLight() {
        // Disabled until the request returns, so a second tap cannot send another request while
        // one is pending. Both callbacks re-enable the button, even on error.
        btnLight.setClickable(false);
        // The holder may be rebound to another story before the callback runs. Data changes go to
        // target either way, but views are touched only while storyDetail is still target.
        final StoryDetailDataResponse target = storyDetail;
        if (!Boolean.TRUE.equals(storyDetail.hadLight)) {
            CommonBusiness.lightStory(storyDetail.story.id, new Callback<LightDataResponse>() {
                @Override
                public void onSuccess(LightDataResponse response) {
                    btnLight.setClickable(true);
                    // A success without a light object just re-enables the button and changes
                    // nothing.
                    if (response != null && response.light != null) {
                        target.hadLight = true;
                        StoryManager.addLight(target, response.light);
                        if (storyDetail == target) {
                            imgLight.setImageResource(R.mipmap.icon_liked);
                            ViewAnimations.pulse(imgLight);
                            btnLight.setTag(response.light.id);
                            bindLights();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    btnLight.setClickable(true);
                    ToastUtils.showText(context, message);
                }
            });
        } else {
            CommonBusiness.cancelLightStory(storyDetail.story.id, new Callback<DataResponse>() {
                @Override
                public void onSuccess(DataResponse response) {
                    btnLight.setClickable(true);
                    target.hadLight = false;
                    // The viewer's own light is removed by uid, since only one light per user is
                    // shown as liked.
                    StoryManager.removeLight(target, AccountFacade.getUid());
                    if (storyDetail == target) {
                        imgLight.setImageResource(R.mipmap.icon_like);
                        ViewAnimations.pulse(imgLight);
                        btnLight.setTag(null);
                        bindLights();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    btnLight.setClickable(true);
                    ToastUtils.showText(context, message);
                }
            });
        }
    }

    private void showCommentInput(View anchor, Comment comment) {
        // Tapping your own comment does nothing. Otherwise the hint is the plain or anonymous
        // prompt when there is no reply target or the target has no nickname, and the reply prompt
        // with nameOf(target) when there is one.
        if (comment == null || comment.user == null || !AccountFacade.isUser(comment.user)) {
            String hint = comment == null || comment.user == null || StringUtil.isBlank(comment.user.nickname) ?
                    context.getResources().getString(storyDetail.story != null && storyDetail.story.isAnonymous() ? R.string.comment_anonymous_hint : R.string.comment_hint)
                    : String.format(context.getResources().getString(R.string.reply_hint), nameOf(comment.user));
            // The row's parent view is passed along with the anchor, and a null comment means a
            // top-level comment on the story.
            UiUtils.showStoryCommentDialog(((BaseActivity) context).getSupportFragmentManager(), anchor,
                    (View) itemView.getParent(),
                    storyDetail != null && storyDetail.story != null ? storyDetail.story.id : null,
                    comment != null ? comment.user : null,
                    comment != null ? comment.id : null,
                    hint, true);
        }
    }

    /**
     * The request is sent only after the positive button and only with a story id. Success does
     * nothing in this holder; errors show the server message as a toast.
     */
    private void confirmDelete() {
        if (storyDetail != null && storyDetail.story != null && storyDetail.story.id != null) {
            DialogFactory.createConfirm(context.getResources().getString(R.string.dlg_title_story_delete_confirm), new BaseDialog.OnDialogClickListener() {
                @Override
                public void onButtonClick(BaseDialog dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        StoryManager.deleteStory(storyDetail.story.id, new Callback<DataResponse>() {
                            @Override
                            public void onSuccess(DataResponse response) {
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                ToastUtils.showText(context, message);
                            }
                        });
                    }
                }
            }).show(((BaseActivity) context).getSupportFragmentManager(), "StoryDeleteDialog");
        }
    }

    /**
     * Forwarded to openPerson, which keeps the anonymous-story check in one place.
     */
    @Override
    public void onIdClick(IdClickableSpan span) {
        openPerson(span.getUserId());
    }

    /**
     * The row and content are matched by identity first, because both open the detail screen. The
     * buttons are matched by id. Runtime comment rows have no id, so they fall through to the
     * TextView branch and are recognised by their Comment tag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v == itemView || v == tvContent) {
            openDetail();
        } else if (id == R.id.btn_full_text) {
            toggleFullText();
        } else if (id == R.id.btn_delete) {
            confirmDelete();
        } else if (id == R.id.btn_light) {
            toggleLight();
        } else if (id == R.id.btn_comment) {
            showCommentInput(itemView, null);
        } else if(id == R.id.ll_topic){
            EventReporter.logEvent("EVENT_CLICK_STORY_TOPICTAG_ENTER");
            new TopicDetailActivity.TopicDetailIntentBuilder(v.getContext())
                    .setTopicId(storyDetail.topic.id)
                    .start(activity);
        } else if (v instanceof TextView) {
            if (v.getTag() != null && v.getTag() instanceof Comment) {
                showCommentInput(v, (Comment) v.getTag());
            }
        }
    }

    /**
     * Recomputes the reply gate and shows a toast instead of opening anything while it holds. A
     * video opens the looping player with its cover as thumbnail. An image opens the browser with
     * every image url from mediaItems, starting at the tapped one.
     */
    @Override
    public void onMediaInfoClicked(MediaGridLayout mediaHolder, int position, MediaGridLayout.MediaItem mediaInfo) {
        if (mediaInfo != null) {
            boolean replyHidden = !detailMode && storyDetail.story.isReplyVisible() && !Boolean.TRUE.equals(storyDetail.hadComment);
            if (replyHidden) {
                ToastUtils.showText(context, "请回复后查看");
            } else if (mediaInfo.isVideo && !StringUtil.isBlank(mediaInfo.videoUrl)) {
                Intent intent = new VideoPlayerActivity.Builder(context)
                        .setThumbUri(mediaInfo.url)
                        .setVideoUri(mediaInfo.videoUrl)
                        .setLoop()
                        .build();
                context.startActivity(intent);
            } else if (!StringUtil.isBlank(mediaInfo.url)) {
                ArrayList<String> images = new ArrayList<>();
                int pos = 0;
                // The position is the last match, so duplicate urls resolve to the later copy.
                // Example: [a,b,a] with a tapped gives position 2, and [a,b,c] with b tapped gives
                // 1.
                for (MediaGridLayout.MediaItem m : mediaItems) {
                    if (m != null && !m.isVideo && !StringUtil.isBlank(m.url)) {
                        images.add(m.url);
                        if (mediaInfo.url.equals(m.url)) {
                            pos = images.size() - 1;
                        }
                    }
                }
                // This fallback covers a tapped item whose url appears nowhere in mediaItems, so
                // the browser always gets at least one image.
                if (images.size() == 0) {
                    images.add(mediaInfo.url);
                }
                Intent intent = new ImageBrowserActivity.ImageBrowserIntentBuilder(context)
                        .setImageList(images)
                        .setPosition(pos)
                        .setCanSave(true)
                        .build();
                context.startActivity(intent);
            }
        }
    }
}
