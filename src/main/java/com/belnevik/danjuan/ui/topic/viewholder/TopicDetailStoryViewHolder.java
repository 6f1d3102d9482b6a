/*
 * Shows one story in a topic's story list, filling avatar, name, school and time line, folding
 * text, media grid, address and like count from a StoryDetailDataResponse. bind stores the
 * response and runs bindUser, bindContent, bindMedia, bindAddress and updateLikeState in that
 * order; bindContent appends the post time to the school text that bindUser has just reset, so
 * that order matters. The click handlers read the same stored response to open story details, a
 * profile, the video player or the image browser, to toggle a like or to confirm a delete. Fold
 * state and like state are written back into the response objects so a recycled holder redraws
 * them without measuring or fetching again.
 */
package com.belnevik.danjuan.ui.topic.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.light.LightDataResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.ui.animation.ViewAnimations;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.ui.story.StoryDetailActivity;
import com.belnevik.danjuan.ui.widget.MediaGridLayout;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Also acts as the grid's tap listener; bindMedia registers it only when there is at least one
 * media tile.
 */
public class TopicDetailStoryViewHolder extends BaseStoryViewHolder implements MediaGridLayout.OnMediaInfoClickedListener{

    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.iv_auth)
    ImageView mIvAuth;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_school)
    TextView mTvSchool;
    @BindView(R.id.iv_icon_comment)
    ImageView mIvIconComment;
    @BindView(R.id.rl_light)
    View mRlLight;
    @BindView(R.id.iv_light)
    ImageView mIvLight;
    @BindView(R.id.tv_light_number)
    TextView mTvLightNumber;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_unfold_content)
    TextView mTvUnfoldContent;
    @BindView(R.id.media_holder)
    MediaGridLayout glMedia;
    @BindView(R.id.iv_hold_cover)
    ImageView mIvHoldCover;
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;
    /**
     * The story currently shown, replaced on each bind; every handler reads this field when it
     * runs, not the value it had at bind time.
     */
    private StoryDetailDataResponse storyResponse;
    /**
     * Reused across binds: bindMedia clears and refills it, and onMediaInfoClicked walks it to
     * build the image browser list.
     */
    private ArrayList<MediaGridLayout.MediaItem> mediaItems = new ArrayList();
    /**
     * Kept only as the activity that openPersonDetail starts the profile screen from.
     */
    private Activity activity;
    public TopicDetailStoryViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        ButterKnife.bind(this, itemView);
        // Does nothing until bind has stored a story that has an id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storyResponse != null && storyResponse.story != null && storyResponse.story.id != null) {
                    Intent intent = new StoryDetailActivity.StoryDetailIntentBuilder(itemView.getContext()).withTitle("看法详情").withStoryId(storyResponse.story.id).build();
                    itemView.getContext().startActivity(intent);
                }
            }
        };
        itemView.setOnClickListener(clickListener);
        // The content text needs its own copy of the listener: the long-press handler that
        // bindContent sets makes it take touch events itself, so a tap on the text would not reach
        // itemView.
        mTvContent.setOnClickListener(clickListener);
    }

    /**
     * Anonymous stories never open a profile; openPersonDetail then also needs a user with an id.
     */
    @OnClick({R.id.iv_avatar, R.id.tv_name})
    public void clickUserInfo() {
        if (storyResponse != null && storyResponse.story != null && !storyResponse.story.isAnonymous()){
            openPersonDetail(storyResponse.user);
        }
    }

    /**
     * Opens the same detail screen as a tap on the item, but asks it to show comments as well.
     */
    @OnClick({R.id.iv_icon_comment})
    public void clickIconComment (){
        if (storyResponse != null && storyResponse.story != null && storyResponse.story.id != null) {
            Intent intent = new StoryDetailActivity.StoryDetailIntentBuilder(itemView.getContext()).withTitle("看法详情").withStoryId(storyResponse.story.id).withShowComment(true).build();
            itemView.getContext().startActivity(intent);
        }
    }

    /**
     * A null tag, as on a fresh view, counts as not busy; the tag goes false before the request
     * and back to true in every callback, so a second tap while a request is pending is dropped.
     */
    @OnClick({R.id.rl_light})
    public void clickLike() {
        // the tag is false while a like request is still pending
        if (mRlLight.getTag() != null && !(boolean) mRlLight.getTag()) {
            return;
        }
        mRlLight.setTag(false);
        // The story is captured so a late reply still updates the story it was sent for, even if
        // the holder was rebound to another story while the request was pending.
        final StoryDetailDataResponse target = storyResponse;
        // The current hadLight value picks the direction: TRUE sends a cancel, while false or null
        // sends a like.
        if (storyResponse != null && Boolean.TRUE.equals(storyResponse.hadLight)) {
            CommonBusiness.cancelLightStory(storyResponse.story.id, new Callback<DataResponse>() {
                @Override
                public void onSuccess(DataResponse response) {
                    mRlLight.setTag(true);
                    target.hadLight = false;
                    StoryManager.removeLight(target, AccountFacade.getUid());
                    // Views are touched only while this holder still shows the same story; after a
                    // rebind the data is changed but the screen is left alone.
                    if (storyResponse == target) {
                        mIvLight.setImageResource(R.mipmap.icon_like);
                        ViewAnimations.pulse(mIvLight);
                        updateLikeState();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    mRlLight.setTag(true);
                    ToastUtils.showText(itemView.getContext(), message);
                }
            });
        } else {
            CommonBusiness.lightStory(storyResponse.story.id, new Callback<LightDataResponse>() {
                @Override
                public void onSuccess(LightDataResponse response) {
                    mRlLight.setTag(true);
                    // A reply without a light object re-enables the button but leaves hadLight and
                    // the icon as they were.
                    if (response != null && response.light != null) {
                        target.hadLight = true;
                        StoryManager.addLight(target, response.light);
                        if (storyResponse == target) {
                            mIvLight.setImageResource(R.mipmap.icon_liked);
                            ViewAnimations.pulse(mIvLight);
                            updateLikeState();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    mRlLight.setTag(true);
                    ToastUtils.showText(itemView.getContext(), message);
                }
            });
        }
    }

    // content states: 0 = not measured yet, 1 = fits in three lines, 2 = folded, 3 = unfolded
    @OnClick({R.id.tv_unfold_content})
    public void clickUnfold() {
        // Only folded (2) and unfolded (3) switch; in states 0 and 1 the unfold label is hidden,
        // so a tap changes nothing.
        int contentState = storyResponse.story.contentState;
        if (contentState == 2) {
            mTvContent.setMaxLines(Integer.MAX_VALUE);
            mTvUnfoldContent.setText("收起");
            storyResponse.story.contentState = 3;
        } else if (contentState == 3) {
            mTvContent.setMaxLines(3);
            mTvUnfoldContent.setText("全文");
            storyResponse.story.contentState = 2;
        }
    }

    @OnClick({R.id.tv_delete})
    public void clickDelete() {
        if (storyResponse != null && storyResponse.story != null && storyResponse.story.id != null) {
            String title = itemView.getContext().getResources().getString(R.string.dlg_title_story_delete_confirm);
            // The dialog is shown through the item's context cast to BaseActivity, so the item
            // must sit inside a BaseActivity or the cast throws ClassCastException.
            DialogFactory.createConfirm(title, new BaseDialog.OnDialogClickListener() {
                @Override
                public void onButtonClick(BaseDialog dlg, int which) {
                    // -1 is the positive button
                    if (which == -1) {
                        StoryManager.deleteStory(storyResponse.story.id, new Callback<DataResponse>() {
                            @Override
                            public void onSuccess(DataResponse response) {

                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                ToastUtils.showText(AppContextHolder.getContext(), message);
                            }
                        });
                    }
                }
            }).show(((BaseActivity)itemView.getContext()).getSupportFragmentManager(), "StoryDeleteDialog");
        }
    }

    /**
     * Nothing opens for a null user or a user without an id.
     */
    private void openPersonDetail(User user) {
        if (user != null && user.id != null) {
            new PersonDetailActivity.IntentBuilder(itemView.getContext()).setUser(user).start(activity);
        }
    }

    /**
     * Redraws the number and icon from lightCount and hadLight. A count of zero hides the number
     * with INVISIBLE, which keeps its space in the layout, and forces the unliked icon whatever
     * hadLight says; for example, count 3 with hadLight TRUE shows the formatted count and the
     * liked icon.
     */
    private void updateLikeState() {
        if (storyResponse.lightCount > 0) {
            String formato = StringUtil.formatCount(storyResponse.lightCount);
            mTvLightNumber.setVisibility(View.VISIBLE);
            mTvLightNumber.setText(formato);
            if (Boolean.TRUE.equals(storyResponse.hadLight)) {
                mIvLight.setImageResource(R.mipmap.icon_liked);
            } else {
                mIvLight.setImageResource(R.mipmap.icon_like);
            }
        } else {
            mTvLightNumber.setVisibility(View.INVISIBLE);
            mIvLight.setImageResource(R.mipmap.icon_like);
        }
    }

    /**
     * A null response returns at once and leaves the previous story on screen; any other type than
     * StoryDetailDataResponse fails the cast.
     */
    @Override
    public void bind(Object response) {
        if (null == response) {
            return;
        }
        this.storyResponse = (StoryDetailDataResponse) response;
        // Passing true asks getSchoolText for the city-and-school form.
        bindUser(true);
        bindContent();
        bindMedia();
        bindAddress();
        updateLikeState();
    }

    /**
     * The address shows only when poi is not blank, prefixed with the city and a bullet when there
     * is one; city "A" and poi "P" give "A • P", while a blank poi hides the view even if a city
     * is set.
     */
    private void bindAddress() {
        StringBuilder addressBuilder = new StringBuilder();
        if (storyResponse != null && storyResponse.story != null && !StringUtil.isBlank(storyResponse.story.poi)) {
            if (!StringUtil.isBlank(storyResponse.story.cityName)) {
                addressBuilder.append(storyResponse.story.cityName).append(" • ");
            }
            addressBuilder.append(storyResponse.story.poi);
        }
        // An empty builder means no usable poi, so the view is collapsed and its text cleared,
        // which keeps a recycled holder from showing an old address.
        if (addressBuilder.length() > 0) {
            mTvAddress.setVisibility(View.VISIBLE);
            mTvAddress.setText(addressBuilder.toString());
        } else {
            mTvAddress.setVisibility(View.GONE);
            mTvAddress.setText(null);
        }
    }

    /**
     * Images take priority: when both images and videos are present, only the images are shown.
     */
    private void bindMedia() {
        mIvHoldCover.setVisibility(View.GONE);
        mediaItems.clear();
        if (storyResponse != null && storyResponse.story != null) {
            MediaGridLayout.MediaItem mediaInfo;
            String[] images;
            if (!StringUtil.isBlank(storyResponse.story.images)) {
                images = storyResponse.story.images.split(",");
                if (images != null && images.length > 0) {
                    // The cover over the grid is shown only for image stories whose type code
                    // equals EARLY_SIGN; it is hidden first on every bind.
                    mIvHoldCover.setVisibility(storyResponse.story.type != null && storyResponse.story.type == StoryType.EARLY_SIGN.getCode() ? View.VISIBLE : View.GONE);
                    for (String image : images) {
                        mediaInfo = new MediaGridLayout.MediaItem();
                        mediaInfo.url = image;
                        mediaItems.add(mediaInfo);
                    }
                }
            } else if (!StringUtil.isBlank(storyResponse.story.videos)) {
                String[] videos = storyResponse.story.videos.split(",");
                // String.split drops trailing empty entries, so a value made only of commas gives
                // an empty array and no tiles.
                if (videos != null && videos.length > 0) {
                    String[] videoImages = null;
                    if (!StringUtil.isBlank(storyResponse.story.videosImg)) {
                        videoImages = storyResponse.story.videosImg.split(",");
                    }
                    // Each comma-split entry becomes one tile. Video links go into videoUrl and
                    // cover images into url; the player call below reads them the same way.
                    for (int k = 0; k < videos.length; ++k) {
                        mediaInfo = new MediaGridLayout.MediaItem();
                        mediaInfo.isVideo = true;
                        mediaInfo.videoUrl = videos[k];
                        // Covers pair with videos by index, and extra videos simply get no cover;
                        // videos "a,b" with covers "c" give two tiles, the second one without a
                        // url.
                        if (videoImages != null && k < videoImages.length) {
                            mediaInfo.url = videoImages[k];
                        }
                        mediaItems.add(mediaInfo);
                    }
                }
            }
        }
        // The grid is locked when the viewer does not own the story, the story is marked
        // reply-visible and the viewer has not commented yet; onMediaInfoClicked repeats this same
        // check.
        boolean showHolder = !isOwner(storyResponse.user) && storyResponse.story.isReplyVisible() && !Boolean.TRUE.equals(storyResponse.hadComment);
        // An empty list hides the grid and clears it with no lock, so a recycled holder shows no
        // old media.
        if (mediaItems != null && mediaItems.size() != 0) {
            glMedia.setVisibility(View.VISIBLE);
            glMedia.setMediaList(mediaItems, showHolder);
            glMedia.setOnMediaInfoClickedListener(this);
        } else {
            glMedia.setVisibility(View.GONE);
            glMedia.setMediaList(null, false);
        }
    }

    /**
     * The fold state lives on the story object: 0 means not measured, and the other states are
     * restored here without measuring again.
     */
    private void bindContent() {
        if (storyResponse != null && storyResponse.story != null) {
            if (null != storyResponse.story.createAt) {
                String creatTime = DateUtils.formatPostTime(storyResponse.story.createAt, true);
                // mTvSchool holds whatever bindUser just put there, so the time is added to fresh
                // text instead of piling up on each bind.
                if (StringUtil.isBlank(mTvSchool.getText().toString())) {
                    mTvSchool.setText(creatTime);
                } else {
                    mTvSchool.setText(mTvSchool.getText() + "-" + creatTime);
                }
            }
            int contentState = storyResponse.story.contentState;
            if (contentState == 0) {
                // measure the text once it is laid out and fold it when longer than three lines
                mTvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing itself first makes the measurement run once per bind, on the
                        // first pre-draw.
                        mTvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (mTvContent.getLineCount() > 3) {
                            mTvContent.setMaxLines(3);
                            mTvUnfoldContent.setVisibility(View.VISIBLE);
                            mTvUnfoldContent.setText("全文");
                            storyResponse.story.contentState = 2;
                        } else {
                            mTvUnfoldContent.setVisibility(View.GONE);
                            storyResponse.story.contentState = 1;
                        }
                        // Returning true lets this frame draw with the new line limit.
                        return true;
                    }
                });
                // The limit is lifted before the text is set so getLineCount in the listener
                // reports the full length, not a count cut at an old fold.
                mTvContent.setMaxLines(Integer.MAX_VALUE);
                mTvContent.setText(EmoticonManager.getInstance(itemView.getContext()).buildSpannable(storyResponse.story.content));
            } else {
                // State 1 only hides the unfold label; states 2 and 3 set both the line limit and
                // the label to match.
                switch (contentState) {
                    case 1:
                        mTvUnfoldContent.setVisibility(View.GONE);
                        break;
                    case 3:
                        mTvContent.setMaxLines(Integer.MAX_VALUE);
                        mTvUnfoldContent.setVisibility(View.VISIBLE);
                        mTvUnfoldContent.setText("收起");
                        break;
                    case 2:
                        mTvContent.setMaxLines(3);
                        mTvUnfoldContent.setVisibility(View.VISIBLE);
                        mTvUnfoldContent.setText("全文");
                        break;
                    default:
                        break;
                }
                mTvContent.setText(EmoticonManager.getInstance(itemView.getContext()).buildSpannable(storyResponse.story.content));
            }
            // Blank content collapses the text view, though the fold state is still worked out
            // above.
            mTvContent.setVisibility(StringUtil.isBlank(storyResponse.story.content) ? View.GONE : View.VISIBLE);
            // A long press opens the copy popup.
            mTvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UiUtils.showCopyPopup(v.getContext(), v, EmoticonManager.getInstance(itemView.getContext()).buildSpannable(StringUtil.collapseBlankLines(storyResponse.story.content)));
                    return true;
                }
            });
        } else {
            mTvContent.setText(null);
            mTvContent.setOnClickListener(null);
            mTvContent.setOnLongClickListener(null);
            mTvUnfoldContent.setVisibility(View.GONE);
        }
    }

    /**
     * bind always passes true; the false branch of getSchoolText is not reached from this class.
     */
    private void bindUser(boolean forDisplay) {
        if (storyResponse != null && storyResponse.user != null) {
            // An anonymous story shows the anonymous icon and anonymousName, but the certification
            // icon and the school line still come from the real user.
            if (storyResponse.story != null && storyResponse.story.isAnonymous()) {
                mIvAvatar.setImageResource(R.mipmap.user_icon_anonymous);
                mTvName.setText(storyResponse.story.anonymousName);
            } else {
                ImageLoader.load(itemView.getContext(), storyResponse.user.avatar, mIvAvatar, R.mipmap.user_icon_default);
                mTvName.setText(UserRelationCache.getUserDisplayName(storyResponse.user));
            }
            UiUtils.setUserCertificationIcon(storyResponse.user, mIvAuth);
            mTvSchool.setText(getSchoolText(storyResponse, forDisplay));
            // The delete button is shown only when the signed-in account is the story's user.
            mTvDelete.setVisibility(!isOwner(storyResponse.user) ? View.GONE : View.VISIBLE);
        } else {
            mIvAvatar.setImageResource(R.mipmap.user_icon_default);
            mIvAuth.setVisibility(View.GONE);
            mTvName.setText(null);
            mTvSchool.setText(null);
            mTvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * With forDisplay true, an anonymous story gives the trimmed city or null, and any other story
     * gives "city-school" or just the school name; city " A " and school "S" give "A-S". With
     * forDisplay false, only non-anonymous stories get the school name. A null story gives "".
     * Callers must pass a response whose user is not null.
     */
    private String getSchoolText(StoryDetailDataResponse response, boolean forDisplay) {
        String text = "";
        if (response.story != null) {
            if (forDisplay) {
                if (response.story.isAnonymous()) {
                    text = !StringUtil.isBlank(response.user.city) ? response.user.city.trim() : null;
                } else {
                    text = !StringUtil.isBlank(response.user.city) ? response.user.city.trim() + "-" + response.story.schoolName : response.story.schoolName;
                }
            } else if (!response.story.isAnonymous()) {
                text = response.story.schoolName;
            }
        }
        return text;
    }

    /**
     * Ownership is decided by AccountFacade.isUser for the given user.
     */
    private boolean isOwner(User user) {
        return AccountFacade.isUser(user);
    }

    /**
     * Null media does nothing; a locked grid shows a toast instead of opening anything.
     */
    @Override
    public void onMediaInfoClicked(MediaGridLayout parent, int position, MediaGridLayout.MediaItem media) {
        if (media != null) {
            boolean showHolder = !isOwner(storyResponse.user) && storyResponse.story.isReplyVisible() && !Boolean.TRUE.equals(storyResponse.hadComment);
            // Taps on video tiles with a blank videoUrl fall through to the image branch, and a
            // tile with neither link opens nothing.
            if (showHolder) {
                ToastUtils.showText(itemView.getContext(), "请回复后查看");
            } else {
                Intent intent;
                if (media.isVideo && !StringUtil.isBlank(media.videoUrl)) {
                    // setThumbUri gets media.url and setVideoUri gets media.videoUrl, as
                    // bindMedia filled them.
                    intent = new VideoPlayerActivity.Builder(itemView.getContext()).setThumbUri(media.url).setVideoUri(media.videoUrl).setLoop().build();
                    itemView.getContext().startActivity(intent);
                } else if (!StringUtil.isBlank(media.url)) {
                    // The browser gets every non-video image in the grid, so the user can swipe
                    // through all of them and not only the tapped one.
                    ArrayList<String> images = new ArrayList();
                    int imagePosition = -1;
                    Iterator<MediaGridLayout.MediaItem> iterator = this.mediaItems.iterator();

                    MediaGridLayout.MediaItem item;
                    while(iterator.hasNext()) {
                        item = iterator.next();
                        if (item != null && !item.isVideo && !StringUtil.isBlank(item.url)) {
                            images.add(item.url);
                            // Only the first url match sets the position, so duplicates resolve to
                            // the earliest copy; for items a, b, a, tapping the third one opens at
                            // index 0.
                            if (imagePosition < 0&& media.url.equals(item.url)) {
                                imagePosition = images.size() - 1;
                            }
                        }
                    }
                    // These fallbacks ensure the browser always gets at least the tapped image and
                    // a valid start index.
                    if (images.size() == 0) {
                        images.add(media.url);
                    }
                    if (imagePosition < 0) {
                        imagePosition = 0;
                    }
                    intent = new ImageBrowserActivity.ImageBrowserIntentBuilder(itemView.getContext()).setImageList(images).setPosition(imagePosition).setCanSave(true).build();
                    itemView.getContext().startActivity(intent);
                }
            }
        }
    }
}
