/*
 * Runs the early-sign screen: a live clock corrected by a stored server-time offset, the city from
 * a location request, the user's own sign status and counts, the daily cover image with its
 * holder, and a rolling ticker of friends' sign-ins. Sign detail is first drawn from the value
 * EarlySignApi already holds, then refreshed from the network, and both paths go through
 * updateSignDetail, which also sets signStatus. signStatus decides whether signing and sharing are
 * allowed. When a sign-in ranks first, the user can pick, shoot and crop a cover image, which is
 * handed to SignHoldCoverActivity. An event-bus listener then redraws the cover when a hold-cover
 * result arrives.
 */
package com.belnevik.danjuan.ui.early_sign;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.early_sign.EarlySignDataResponse;
import com.belnevik.danjuan.api.response.early_sign.SignDetailDataResponse;
import com.belnevik.danjuan.api.response.early_sign.SignFriendDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.report.ShareCategory;
import com.belnevik.danjuan.core.business.share.ShareUrl;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;
import com.belnevik.danjuan.core.business.sign.EarlySignPreferences;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.cloud.ImageUrlHelper;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.core.location.LocationFacade;
import com.belnevik.danjuan.model.entity.LocationInfo;
import com.belnevik.danjuan.model.entity.SignFriendInfo;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.EarlySignStatus;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusShareActivity;
import com.belnevik.danjuan.ui.capture.PhotoCaptureActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.CalendarDialog;
import com.belnevik.danjuan.ui.dialog.SignHoldCoverDialog;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.story.StoryDetailActivity;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.FileUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EarlySignActivity extends BaseAppbarTitleCenterStatusShareActivity implements View.OnClickListener {
    private ImageView weatherIcon;
    private TextView dateText;
    private TextView tempText;
    private TextView weatherText;
    private TextView hourText;
    private TextView colonText;
    private TextView minuteText;
    private TextView cityText;
    private ImageView coverImage;
    private ImageView holdCoverButton;
    private View coverBottomLayout;
    private ImageView coverUserAvatar;
    private ImageView coverUserAuthIcon;
    private TextView coverNameText;
    private TextView coverSignatureText;
    private ImageView signButton;
    private ImageView userAvatar;
    private ImageView userAuthIcon;
    private TextView rankText;
    private ImageView rankButton;
    private TextView signEarlyCountText;
    private TextView signLateCountText;
    private TextView signUnsignCountText;
    private ImageView calendarButton;

    private View friendSignLayout;
    private View friendRollLayout;
    private TextView friendNameText;
    private TextView friendTimeRankText;

    /**
     * Milliseconds added to the device clock so the displayed time follows the stored server time
     * difference; reloaded on every startClock call.
     */
    private long serverTimeOffset;
    /**
     * Infinite one-second blink of the colon; each repeat also refreshes the clock digits, so this
     * animator is the clock's only ticker.
     */
    private ObjectAnimator clockBlinkAnimator;

    /**
     * Story id taken from a hold-cover success event; openStoryDetail prefers it over the story id
     * in signDetail.
     */
    private Long holdCoverStoryId;
    /**
     * Latest sign detail shown on screen; updateSignResult writes the new day rank and early and
     * late counts into it, and the share text and cover-user clicks read from it.
     */
    private SignDetailDataResponse signDetail;

    /**
     * Decides what the sign button and share menu do: only NONE and SLEEPTIME let doSign send a
     * request, and only EARLY and LATE allow sharing.
     */
    private EarlySignStatus signStatus = EarlySignStatus.NONE;
    /**
     * True while a sign request is in flight; doSign ignores taps until one of the callbacks
     * clears it, so duplicate taps send no second request.
     */
    private boolean signing;

    /**
     * Friends' sign-ins shown one at a time by the roll; replaced only when a fetch returns a
     * non-null list.
     */
    private List<SignFriendInfo> friendSigns;
    /**
     * Position in friendSigns of the friend on screen; showCurrentFriend wraps it back to 0 when
     * it runs past the end.
     */
    private int friendIndex;
    /**
     * Set in onDestroy so a slide that ends afterwards schedules no further roll step.
     */
    private boolean destroyed;

    /**
     * Kept so onDestroy can unregister the same listener instance from the EventBus.
     */
    private EventListener coverListener;

    /**
     * Sets the layouts the status wrapper swaps between for each load state, plus the id of the
     * retry button inside them.
     */
    @Override
    protected void onStatusLayoutReady() {
        statusLayout = StatusLayoutBuilder.builder(this)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setContentLayout(R.layout.activity_early_sign)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setRetryViewId(R.id.button_retry)
                .build();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before any step below, since every later call writes into these
        // fields.
        initViews();
        locateCity();
        startClock();
        // Draws whatever sign detail EarlySignApi already holds so the screen is filled at once; a
        // null value falls into the all-zero branch of updateSignDetail.
        updateSignDetail(EarlySignApi.getSignDetail());
        // Refreshes the same views from the network; on success the response overwrites the cached
        // rendering.
        loadSignDetail();
        loadFriendSigns();
        initListeners();
        onInitComplete();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the cover listener and drops any pending roll tick, so neither calls back
        // into this destroyed activity later.
        EventBus.unregister(coverListener);
        destroyed = true;
        friendRollHandler.removeMessages(0);
        if (clockBlinkAnimator != null) {
            clockBlinkAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Share is allowed only after an early or late sign; sleep time and the unsigned states show a
     * toast instead. The method returns true for every item, whatever its id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            switch (signStatus) {
                case SLEEPTIME:
                    ToastUtils.showText(this, "当前时段不可分享");
                    break;
                case EARLY:
                case LATE:
                    showShareDialog();
                    break;
                case NONE:
                case UNSIGN:
                    ToastUtils.showText(this, "您还没有签到，不可分享");
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected ShareCategory getShareCategory() {
        return ShareCategory.EARLY_SIGN;
    }

    @Override
    protected String getShareName() {
        return "签到";
    }

    @Override
    protected String getShareLink() {
        return ShareUrl.ShareApp.getAbsoluteUrl();
    }

    /**
     * Builds the share sentence from signDetail, or returns an empty string when no detail has
     * loaded yet.
     */
    @Override
    protected String getShareText() {
        String shareText = "";
        if (signDetail != null) {
            // Days signed counts early plus late sign-ins; missing counts are treated as 0, so
            // early 5 and late 2 give 7, and a null rank shows as 0.
            Integer signTotal = 0;
            if (signDetail.early != null) {
                signTotal += signDetail.early;
            }
            if (signDetail.late != null) {
                signTotal += signDetail.late;
            }
            Integer rank = 0;
            if (signDetail.rank != null) {
                rank = signDetail.rank;
            }
            shareText = "在蛋卷签到第" + signTotal + "天，今日战绩是" + rank + "名,早起的虫儿有鸟吃哦 ";
        }
        return shareText;
    }

    @Override
    protected String getShareTitle() {
        return "我的蛋卷签到排名";
    }

    @Override
    protected String getShareThumbUrl() {
        String shareText = getShareText() + "@蛋卷校园 " + getShareLink();
        return shareText;
    }

    /**
     * Listens for the outcome of holding the cover; success redraws the cover with the new image
     * and the current user, and failure shows the hold button again so the user can retry.
     */
    private void initListeners() {
        coverListener = new EventListener() {
            @Override
            public void onEvent(String event, String action, Bundle args) {
                // The button is hidden first, so even a success event without args leaves it
                // hidden.
                if ("sign_hold_cover_success".equals(event)) {
                    if (holdCoverButton != null) {
                        holdCoverButton.setVisibility(View.GONE);
                        if (args != null) {
                            // Saved so a later tap on the cover opens the newly posted story
                            // rather than the one in signDetail.
                            holdCoverStoryId = args.getLong("sign_hold_cover_story_id");
                            String imageUrl = args.getString("sign_hold_cover_image");
                            String signature = args.getString("sign_hold_cover_signature");
                            ImageLoader.load(EarlySignActivity.this,
                                    ImageUrlHelper.thumbnailUrl(imageUrl, 640, 640),
                                    coverImage, DensityUtil.dpToPx(EarlySignActivity.this, 5.0F),
                                    R.mipmap.image_placeholder_default);
                            // The holder is now the signed-in user, so their own avatar, name and
                            // certification icon replace those of the previous holder.
                            setSignatureMarquee(signature);
                            User userInfo = AccountFacade.getUser();
                            if (userInfo != null) {
                                ImageLoader.load(EarlySignActivity.this, userInfo.avatar, coverUserAvatar, R.mipmap.user_icon_default);
                            } else {
                                coverUserAvatar.setImageResource(R.mipmap.user_icon_default);
                            }
                            coverNameText.setText(userInfo == null ? null : userInfo.nickname);
                            UiUtils.setUserCertificationIcon(userInfo, coverUserAuthIcon);

                            coverBottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if ("sign_hold_cover_failure".equals(event)) {
                    // Restores the hold button after a failed attempt.
                    if (holdCoverButton != null) {
                        holdCoverButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Registers for exactly the two event names handled above.
        EventBus.register(coverListener, "sign_hold_cover_success", "sign_hold_cover_failure");
    }

    /**
     * Binds every view, wires click handling to this activity's onClick, and hides the hold button
     * and friend ticker until data shows they apply.
     */
    private void initViews() {
        setTitle(R.string.early_sign_title);
        showBackButton();
        weatherIcon = (ImageView) findViewById(R.id.iv_icon_weather);
        dateText = (TextView) findViewById(R.id.tv_date);
        long currentTimeMs = System.currentTimeMillis();
        // The date uses the device clock, not the server offset that the hour and minute use.
        dateText.setText(DateUtils.getMonth(currentTimeMs) + "-" + DateUtils.getDayOfMonth(currentTimeMs));
        tempText = (TextView) findViewById(R.id.tv_temp);
        weatherText = (TextView) findViewById(R.id.tv_text_weather);
        hourText = (TextView) findViewById(R.id.tv_hour);
        colonText = (TextView) findViewById(R.id.tv_colon);
        minuteText = (TextView) findViewById(R.id.tv_minute);
        cityText = (TextView) findViewById(R.id.tv_city);
        holdCoverButton = (ImageView) findViewById(R.id.btn_hold_cover);
        holdCoverButton.setVisibility(View.GONE);
        holdCoverButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        int widthPixels = DensityUtil.getScreenWidth(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        // Gives the cover the 650:374 shape of the crop output, after 36dp of side margin; on a
        // 1080px-wide screen with 36dp as 108px, (1080 - 108) * 374 / 650 = 559 in integer
        // division.
        layoutParams.height = (widthPixels - DensityUtil.dpToPx(this, 36.0F)) * 374 / 650;
        coverImage.setLayoutParams(layoutParams);
        coverImage.setOnClickListener(this);
        coverBottomLayout = findViewById(R.id.early_sign_cover_bottom_layout);
        coverUserAvatar = (ImageView) findViewById(R.id.img_cover_user);
        coverUserAvatar.setOnClickListener(this);
        coverUserAuthIcon = (ImageView) findViewById(R.id.img_cover_user_auth);
        coverNameText = (TextView) findViewById(R.id.tv_cover_name);
        coverNameText.setOnClickListener(this);
        coverSignatureText = (TextView) findViewById(R.id.tv_cover_signature);
        signButton = (ImageView) findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);
        userAvatar = (ImageView) findViewById(R.id.img_user);
        userAuthIcon = (ImageView) findViewById(R.id.img_user_auth);
        rankText = (TextView) findViewById(R.id.tv_rank);
        rankButton = (ImageView) findViewById(R.id.btn_sign_rank);
        rankButton.setOnClickListener(this);
        signEarlyCountText = (TextView) findViewById(R.id.tv_sign_status_1);
        signLateCountText = (TextView) findViewById(R.id.tv_sign_status_2);
        signUnsignCountText = (TextView) findViewById(R.id.tv_sign_status_3);
        calendarButton = (ImageView) findViewById(R.id.btn_sign_calendar);
        calendarButton.setOnClickListener(this);

        friendSignLayout = findViewById(R.id.friend_sign_layout);
        // Shown only once startFriendRoll has at least one friend to display.
        friendSignLayout.setVisibility(View.GONE);
        friendRollLayout = findViewById(R.id.friend_roll_layout);
        friendNameText = (TextView) findViewById(R.id.tv_friend_name);
        friendNameText.setOnClickListener(this);
        friendTimeRankText = (TextView) findViewById(R.id.tv_friend_time_rank);
    }

    /**
     * Renders the user's avatar, sign status, rank, counts and cover from a detail response, and
     * sets signStatus to match; a null detail resets everything to the unsigned, zero-count state.
     */
    private void updateSignDetail(SignDetailDataResponse detail) {
        signDetail = detail;
        User user = AccountFacade.getUser();
        if (user != null) {
            ImageLoader.load(this, user.avatar, userAvatar, R.mipmap.user_icon_default);
            // The auth icon is shown only for users whose isAuth is true.
            userAuthIcon.setVisibility(user.isAuth() ? View.VISIBLE : View.GONE);
            UiUtils.setUserCertificationIcon(user, userAuthIcon);
        } else {
            userAvatar.setImageResource(R.mipmap.user_icon_default);
            userAuthIcon.setVisibility(View.GONE);
        }

        if (detail != null) {
            // Sleep time wins over any personal status; otherwise the status starts at NONE and
            // only the codes 0, 1 and 2 change it.
            if (Boolean.TRUE.equals(detail.isSleepTime)) {
                signButton.setImageResource(R.mipmap.btn_early_sign_status_4);
                signStatus = EarlySignStatus.SLEEPTIME;
            } else {
                signButton.setImageResource(R.drawable.btn_early_sign_bg);
                signStatus = EarlySignStatus.NONE;
                // 0 maps to UNSIGN, 1 to EARLY and 2 to LATE; any other code keeps the default
                // button and NONE, which still allows signing.
                if (detail.statusOfMyself != null) {
                    switch (detail.statusOfMyself) {
                        case 0:
                            signButton.setImageResource(R.mipmap.btn_early_sign_status_3);
                            signStatus = EarlySignStatus.UNSIGN;
                            break;
                        case 1:
                            signButton.setImageResource(R.mipmap.btn_early_sign_status_1);
                            signStatus = EarlySignStatus.EARLY;
                            break;
                        case 2:
                            signButton.setImageResource(R.mipmap.btn_early_sign_status_2);
                            signStatus = EarlySignStatus.LATE;
                            break;
                        default:
                            break;
                    }
                }
            }
            // A null, zero or negative rank is shown as a placeholder rather than as a number.
            rankText.setText(detail.rank == null || detail.rank <= 0 ? "- -" : detail.rank + "");
            signEarlyCountText.setText(String.format(getResources().getString(R.string.early_sign_early_count),
                    detail.early == null ? 0 : detail.early));
            signLateCountText.setText(String.format(getResources().getString(R.string.early_sign_late_count),
                    detail.late == null ? 0 : detail.late));
            signUnsignCountText.setText(String.format(getResources().getString(R.string.early_sign_unsign_count),
                    detail.unSign == null ? 0 : detail.unSign));

            if (detail.coverImage != null) {
                // The hold button appears only when the user ranks first today and the cover
                // status is not 1.
                if (Integer.valueOf(1).equals(detail.rank)) {
                    if (!Integer.valueOf(1).equals(detail.coverImage.status)) {
                        holdCoverButton.setVisibility(View.VISIBLE);
                    } else {
                        holdCoverButton.setVisibility(View.GONE);
                    }
                } else {
                    holdCoverButton.setVisibility(View.GONE);
                }
                // The cover picture loads whenever coverImage exists, even when there is no holder
                // to show under it.
                ImageLoader.load(this,
                        ImageUrlHelper.thumbnailUrl(detail.coverImage.image, 640, 640),
                        coverImage, DensityUtil.dpToPx(this, 5.0F), R.mipmap.image_placeholder_default);
                // The holder strip is shown only when a holder exists; an empty signature falls
                // back to the default string resource.
                if (detail.coverImage.holdCoverUser != null) {
                    ImageLoader.load(this, detail.coverImage.holdCoverUser.avatar, coverUserAvatar, R.mipmap.user_icon_default);
                    UiUtils.setUserCertificationIcon(detail.coverImage.holdCoverUser, coverUserAuthIcon);
                    coverNameText.setText(detail.coverImage.holdCoverUser.nickname);
                    if (!StringUtil.isEmpty(detail.coverImage.signature)) {
                        setSignatureMarquee(detail.coverImage.signature);
                    } else {
                        coverSignatureText.setText(R.string.early_sign_signature);
                    }
                    coverBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    coverBottomLayout.setVisibility(View.GONE);
                }
            } else {
                holdCoverButton.setVisibility(View.GONE);
                coverBottomLayout.setVisibility(View.GONE);
            }
        } else {
            // No detail at all: the holder strip is hidden and the sign button and counters are
            // reset, so signing stays allowed.
            coverBottomLayout.setVisibility(View.GONE);
            signButton.setImageResource(R.drawable.btn_early_sign_bg);
            signStatus = EarlySignStatus.NONE;
            rankText.setText("- -");
            signEarlyCountText.setText(String.format(getResources().getString(R.string.early_sign_early_count), 0));
            signLateCountText.setText(String.format(getResources().getString(R.string.early_sign_late_count), 0));
            signUnsignCountText.setText(String.format(getResources().getString(R.string.early_sign_unsign_count), 0));
        }
    }

    /**
     * Scrolls a long signature along one line; a marquee moves only while the view is single-line
     * and selected, which is why both are set here.
     */
    private void setSignatureMarquee(String signature) {
        coverSignatureText.setText(signature);
        coverSignatureText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 keeps the marquee scrolling forever.
        coverSignatureText.setMarqueeRepeatLimit(-1);
        coverSignatureText.setSingleLine(true);
        coverSignatureText.setSelected(true);
        coverSignatureText.setFocusable(true);
        coverSignatureText.setFocusableInTouchMode(true);
    }

    /**
     * Applies a sign response to the rank, the counters and the sign button; nothing happens until
     * a detail has loaded, because the rank is also saved into signDetail.
     */
    private void updateSignResult(EarlySignDataResponse response) {
        if (response == null || signDetail == null) return;
        if (response.signUser != null) {
            // Storing the rank and the early and late counts keeps later share text and the
            // hold-cover check in step with the result just shown; a null rank is stored as 0.
            signDetail.rank = response.signUser.dayRank == null ? 0 : response.signUser.dayRank;
            signDetail.early = response.signUser.earlyCount;
            signDetail.late = response.signUser.lateCount;
            rankText.setText(response.signUser.dayRank == null || response.signUser.dayRank <= 0 ? "- -" : response.signUser.dayRank + "");
            signEarlyCountText.setText(String.format(getResources().getString(R.string.early_sign_early_count),
                    response.signUser.earlyCount == null ? 0 : response.signUser.earlyCount));
            signLateCountText.setText(String.format(getResources().getString(R.string.early_sign_late_count),
                    response.signUser.lateCount == null ? 0 : response.signUser.lateCount));
            signUnsignCountText.setText(String.format(getResources().getString(R.string.early_sign_unsign_count),
                    response.signUser.unSignCount == null ? 0 : response.signUser.unSignCount));
        }
        // Uses the same 0, 1 and 2 status codes as updateSignDetail; other codes leave the button
        // and signStatus unchanged.
        if (response.signRecord != null && response.signRecord.status != null) {
            switch (response.signRecord.status) {
                case 0:
                    signButton.setImageResource(R.mipmap.btn_early_sign_status_3);
                    signStatus = EarlySignStatus.UNSIGN;
                    break;
                case 1:
                    signButton.setImageResource(R.mipmap.btn_early_sign_status_1);
                    signStatus = EarlySignStatus.EARLY;
                    break;
                case 2:
                    signButton.setImageResource(R.mipmap.btn_early_sign_status_2);
                    signStatus = EarlySignStatus.LATE;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the friend at friendIndex, resetting the index to 0 when it has run past the list, so
     * the roll loops back to the first friend.
     */
    private void showCurrentFriend() {
        if (friendSigns == null || friendSigns.size() <= 0) {
            return;
        }

        if (friendIndex < 0 || friendIndex >= friendSigns.size()) {
            friendIndex = 0;
        }

        SignFriendInfo info = friendSigns.get(friendIndex);
        if (info == null) {
            return;
        }

        friendNameText.setText(info.user == null ? null : info.user.nickname);
        // The user id is kept as the view's tag so a tap on the name can open that person's page.
        friendNameText.setTag(info.user == null ? null : Long.valueOf(info.user.id.longValue()));
        // Missing sign times render as an empty string, with the friend's rank placed after the
        // time.
        String time = info.signTime == null ? "" : DateUtils.formatTime.format(new Date(info.signTime));
        friendTimeRankText.setText(String.format(getResources().getString(R.string.early_sign_friend_time_rank),
                time, info.rank));
    }

    /**
     * Starts the ticker from the first friend and schedules the first slide after 3 seconds; with
     * no friends the ticker stays hidden and no loop starts.
     */
    private void startFriendRoll() {
        if (friendSigns == null || friendSigns.size() <= 0) {
            friendSignLayout.setVisibility(View.GONE);
        } else {
            friendIndex = 0;
            showCurrentFriend();
            friendSignLayout.setVisibility(View.VISIBLE);
            friendRollHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Each message 0 begins one roll step; slideInFriend posts the next one, so the loop runs for
     * as long as messages keep arriving.
     */
    private Handler friendRollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            slideOutFriend();
        }
    };

    /**
     * Slides the current friend upward out of view over 500ms; when it ends, the next friend is
     * shown and slid back in.
     */
    private void slideOutFriend() {
        // Moving by the layout's top plus its height puts its bottom edge above its parent's top
        // edge.
        ObjectAnimator animator = ObjectAnimator.ofFloat(friendRollLayout, "translationY",
                0.0f, 0.0f - (friendRollLayout.getTop() + friendRollLayout.getHeight()));
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Advances to the next friend before showing it; showCurrentFriend wraps the
                // index, so the list cycles with no end.
                friendIndex++;
                showCurrentFriend();
                slideInFriend();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Brings the new friend in from the same distance below, then waits 3 seconds before the next
     * step, so each friend cycle takes about 4 seconds.
     */
    private void slideInFriend() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(friendRollLayout, "translationY",
                friendRollLayout.getTop() + friendRollLayout.getHeight(), 0.0f);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!destroyed) {
                    friendRollHandler.sendEmptyMessageDelayed(0, 3000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Fetches fresh sign detail; with no network only a toast is shown and the cached rendering
     * stays.
     */
    private void loadSignDetail() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
        } else {
            EarlySignApi.getSignDetail(new Callback<SignDetailDataResponse>() {
                @Override
                public void onSuccess(SignDetailDataResponse response) {
                    // Restarts the clock first so it rereads the stored time difference;
                    // startClock does not start the blink animator a second time.
                    startClock();
                    updateSignDetail(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ToastUtils.showText(EarlySignActivity.this, errorMessage);
                }
            });
        }
    }

    /**
     * Loads up to 20 friend sign-ins from page 1; without network, or on error, the ticker simply
     * stays hidden.
     */
    private void loadFriendSigns() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            EarlySignApi.getSignFriends(1, 20, new Callback<SignFriendDataResponse>() {
                @Override
                public void onSuccess(SignFriendDataResponse response) {
                    if (response != null && response.friends != null) {
                        // A null response or list keeps any earlier list, and the roll starts or
                        // hides based on whatever list is held.
                        friendSigns = response.friends;
                    }
                    startFriendRoll();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Sends a sign request only when signStatus is NONE or SLEEPTIME, the network is up and no
     * request is pending; an already-signed status shows its own toast instead.
     */
    private void doSign() {
        if (signStatus != EarlySignStatus.NONE && signStatus != EarlySignStatus.SLEEPTIME) {
            ToastUtils.showText(this, signStatus.getToast());
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
        } else if (!signing) {
            signing = true;
            EarlySignApi.getEarlySign(new Callback<EarlySignDataResponse>() {
                @Override
                public void onSuccess(EarlySignDataResponse response) {
                    // Cleared in both callbacks so a finished request, successful or failed, frees
                    // the button for another tap.
                    signing = false;
                    if (response != null && response.signUser != null) {
                        updateSignResult(response);
                        if (Integer.valueOf(1).equals(response.signUser.dayRank)) {
                            if (response.signRecord != null && response.signRecord.status != null && response.signRecord.status > 0) {
                                // A first-place sign with a positive status shows the hold button
                                // and offers the hold-cover dialog straight away.
                                holdCoverButton.setVisibility(View.VISIBLE);
                                showHoldCoverDialog();
                                EarlySignApi.getSignDetail(new Callback<SignDetailDataResponse>() {
                                    @Override
                                    public void onSuccess(SignDetailDataResponse response) {
                                        // Refreshes signDetail in the background so cover taps and
                                        // share text see the new rank and cover, without redrawing
                                        // the views.
                                        signDetail = response;
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {

                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    signing = false;
                    ToastUtils.showText(EarlySignActivity.this, errorMessage);
                }
            });
        }
    }

    /**
     * Loads the time difference, draws the clock once, and makes sure the one-second blink, which
     * also ticks the clock, is running.
     */
    private void startClock() {
        serverTimeOffset = EarlySignPreferences.getInstance().getTimeDiff();
        updateClockText();
        // The animator is built once, on colonText; later calls reuse it.
        if (clockBlinkAnimator == null) {
            clockBlinkAnimator = ObjectAnimator.ofFloat(colonText, "alpha", 1.0f, 0.0f);
            clockBlinkAnimator.setDuration(1000);
            clockBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
            clockBlinkAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                // Each repeat fades the colon back in and redraws the hour and minute, which
                // refreshes the clock about once per second.
                @Override
                public void onAnimationRepeat(Animator animator) {
                    colonText.setAlpha(1.0f);
                    updateClockText();
                }
            });
        }
        // The isStarted check keeps a repeat call from restarting the blink cycle.
        if (!clockBlinkAnimator.isStarted()) {
            clockBlinkAnimator.start();
        }
    }

    /**
     * Formats the adjusted time as two-digit hour and minute in 24-hour form.
     */
    private void updateClockText() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + serverTimeOffset);
        // Zero-padding by prefixing "0" and keeping the last two characters: hour 7 gives "07" and
        // hour 13 gives "013", which becomes "13".
        String hour = "0" + calendar.get(Calendar.HOUR_OF_DAY);
        String minute = "0" + calendar.get(Calendar.MINUTE);
        hourText.setText(hour.substring(hour.length() - 2, hour.length()));
        minuteText.setText(minute.substring(minute.length() - 2, minute.length()));
    }

    /**
     * Shows a locating hint until the location request answers; a response without a city, or an
     * error, shows the failure string.
     */
    private void locateCity() {
        cityText.setText(R.string.locating);
        LocationFacade.getProvider().requestLocation(new Callback<LocationInfo>() {
            @Override
            public void onSuccess(LocationInfo response) {
                if (cityText != null) {
                    cityText.setText(response == null || response.city == null ? getResources()
                            .getString(R.string.location_failure) : response.city);
                }
                if (response != null && response.province != null && response.city != null) {
                    String province = response.province;
                    String city = response.city;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (cityText != null) {
                    cityText.setText(R.string.location_failure);
                }
            }
        });
    }

    /**
     * Offers the cover-holding flow; only the positive button goes on to the image picker.
     */
    private void showHoldCoverDialog() {
        SignHoldCoverDialog holdCoverDialog = new SignHoldCoverDialog();
        holdCoverDialog.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    pickCoverImage();
                }
            }
        });
        holdCoverDialog.show(getSupportFragmentManager(), "holdCoverDlg");
    }

    /**
     * Request codes for the album picker and the camera; the crop code is UCrop's own, so its
     * result arrives at the crop branch of onActivityResult.
     */
    private static final int REQUEST_PHOTO_ALBUM = 0x64;
    private static final int REQUEST_PHOTO_CAMERA = 0x65;
    private static final int REQUEST_CROP_IMAGE = UCrop.REQUEST_CROP;

    /**
     * Opens the picker for one still photo; it also offers a camera entry, which onActivityResult
     * follows up.
     */
    private void pickCoverImage() {
        Intent intent = new ImagePickerActivity.IntentBuilder(this)
                .setShowCamera(true)
                .setShowVideo(false)
                .setShowGif(false)
                .setSelectableNum(1)
                .build();
        startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
    }

    /**
     * Crops the chosen image to the 650:374 cover shape as a JPEG in the cache directory, with
     * UCrop's bottom controls hidden.
     */
    private void cropCoverImage(String imagePath) {
        Uri sourceUri = Uri.fromFile(new File(imagePath));
        // A fixed file name, so each crop overwrites the previous one.
        File imageFile = new File(FileUtils.getCacheDirectory(this),
                "sign_cover_crop.jpg");
        Uri destinationUri = Uri.fromFile(imageFile);
        UCrop.Options options = new UCrop.Options();
        // Color palette
        int primaryColor = CompatUtils
                .getColorCompat(AppContextHolder.getContext(), R.color.main_color);
        options.setStatusBarColor(primaryColor);
        options.setToolbarColor(primaryColor);
        options.setToolbarWidgetColor(getResources().getColor(R.color.toolbar_title_text_color));
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);

        // Aspect ratio and maximum size are both 650x374, matching the cover view height set in
        // initViews.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(650, 374)
                .withMaxResultSize(650, 374)
                .start(this);
    }

    /**
     * Opens a person's page; a null id does nothing.
     */
    private void openPersonDetail(Long userId) {
        if (userId != null) {
            new PersonDetailActivity.IntentBuilder(this)
                    .setUserId(userId)
                    .start(this);
        }
    }

    /**
     * Opens the story behind the cover, preferring the story just posted through a hold-cover
     * event; with neither id available, nothing opens.
     */
    private void openStoryDetail() {
        Long storyId = null;
        if (holdCoverStoryId != null) {
            storyId = holdCoverStoryId;
        } else if (signDetail != null && signDetail.coverImage != null
                && signDetail.coverImage.storyId != null) {
            storyId = signDetail.coverImage.storyId;
        }
        if (storyId != null) {
            Intent intent = new StoryDetailActivity.StoryDetailIntentBuilder(this)
                    .withStoryId(storyId)
                    .build();
            startActivity(intent);
        }
    }

    /**
     * Routes every view click registered in initViews; the sign, rank, calendar, hold-cover and
     * friend-name taps are also logged through EventReporter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cover:
                openStoryDetail();
                break;
            case R.id.btn_hold_cover:
                EventReporter.logEvent("EVENT_CLICK_SIGN_STORY_COVER");
                pickCoverImage();
                break;
            case R.id.img_cover_user:
            // Both the avatar and the name open the holder from signDetail, so nothing opens until
            // a detail with a holder id has loaded.
            case R.id.tv_cover_name: {
                if (signDetail != null && signDetail.coverImage != null
                        && signDetail.coverImage.holdCoverUser != null
                        && signDetail.coverImage.holdCoverUser.id != null) {
                    openPersonDetail(signDetail.coverImage.holdCoverUser.id);
                }
            }
            break;
            case R.id.btn_sign:
                EventReporter.logEvent("EVENT_CLICK_SIGN_EARLY");
                doSign();
                break;
            case R.id.btn_sign_rank:
                EventReporter.logEvent("EVENT_CLICK_SIGN_RANK");
                startActivity(new Intent(this, EarlySignRankActivity.class));
                break;
            case R.id.btn_sign_calendar:
                EventReporter.logEvent("EVENT_CLICK_SIGN_CALENDAR");
                new CalendarDialog().show(getSupportFragmentManager(), "signCalendarDlg");
                break;
            case R.id.tv_friend_name: {
                // The tag is the friend id set by showCurrentFriend; a friend without a user
                // leaves a null tag and the tap does nothing.
                if (friendNameText.getTag() != null && friendNameText.getTag() instanceof Long) {
                    Long userId = (Long) friendNameText.getTag();
                    openPersonDetail(userId);
                    EventReporter.logEvent("EVENT_CLICK_SIGN_FRIEND_DETAIL");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Chains the cover flow: picker result, then an optional camera capture, then crop, then
     * SignHoldCoverActivity with the cropped file path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_ALBUM && data != null) {
            // The picker reports a tap on its camera entry through this extra rather than with a
            // picked file, so the camera is opened next.
            if (data.getBooleanExtra("selected_camera", false)) {
                Intent cameraIntent = new PhotoCaptureActivity.PhotoCaptureIntentBuilder(this)
                        .setMaxNumber(1).build();
                startActivityForResult(cameraIntent, REQUEST_PHOTO_CAMERA);
                overridePendingTransition(R.anim.enter_from_bottom, 0);
            } else {
                ArrayList<MediaInfo> files = data
                        .getParcelableArrayListExtra("selected_list");
                if (files != null && files.size() > 0) {
                    cropCoverImage(files.get(0).path);
                }
            }
        } else if (requestCode == REQUEST_PHOTO_CAMERA && resultCode == RESULT_OK && data != null) {
            // The camera returns its captured paths as a serializable list; only the first is
            // cropped.
            ArrayList<String> result = (ArrayList<String>) data
                    .getSerializableExtra("photo_list");
            if (result != null && result.size() > 0) {
                cropCoverImage(result.get(0));
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // A successful crop without an output URI and an explicit UCrop error both show the
            // same failure toast; a plain cancel shows nothing.
            if (resultCode == RESULT_OK) {
                Uri imageUri = UCrop.getOutput(data);
                if (imageUri != null) {
                    // Passes the cropped file path on to SignHoldCoverActivity.
                    startActivity(SignHoldCoverActivity.newIntent(this, imageUri.getPath()));
                } else {
                    ToastUtils.showText(this, "封面裁剪失败");
                }

            } else if (resultCode == UCrop.RESULT_ERROR) {
                // UCrop reports its own failure with RESULT_ERROR, distinct from a cancel.
                ToastUtils.showText(this, "封面裁剪失败");
            }
        }
    }
}
