/*
 * Shows one person's profile. The person's id comes from intent extras or a link's "id" query
 * parameter, and the header is filled from a passed User or UserRelation. The header is then
 * refreshed from the server through UserRequests, and after that from the school's detail.
 * updateActionButtons picks which single action button is visible, based on a friend request, an
 * auth message or the cached relation status. It runs again after every bind, after an accept, and
 * on bus events. Two tabs load introduction and story fragments for the resolved userId, and
 * IntentBuilder writes the extras under the keys onCreate reads.
 */
package com.belnevik.danjuan.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.common.SchoolIconResolver;
import com.belnevik.danjuan.api.response.school.SchoolDetailDataResponse;
import com.belnevik.danjuan.api.response.user.UserDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.SchoolBusiness;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.db.entity.FriendRequestMessage;
import com.belnevik.danjuan.db.entity.SystemMessage;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.AuthStatus;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.chat.ChatConversationActivity;
import com.belnevik.danjuan.ui.mine.IntroductionFragment;
import com.belnevik.danjuan.ui.mine.StoryFragment;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.smarttab.SmartTabLayout;

import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * 描述:个人资料activity
 */
public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Resolved id of the shown person, used by the pager fragments, event filtering, the settings
     * menu and every button handler; it stays 0 when no extra, link or object supplies one.
     */
    private Long userId;
    /**
     * The current user's note name for this person, from UserRelationCache or a
     * "user_note_name_changed" event; when non-empty it replaces the nickname as the displayed
     * name.
     */
    private String noteName;
    private String nickname;
    /**
     * Last bound avatar URL, kept only to forward to the settings screen.
     */
    private String avatarUrl;
    /**
     * Set once in onCreate; when true no action button is shown and no options menu is inflated.
     */
    private boolean isSelf;

    /**
     * When present, this decides the buttons before anything else; its accepted flag is set
     * locally after a successful accept.
     */
    private FriendRequestMessage friendRequest;
    /**
     * Checked only when there is no friend request; shows the assist button while its status is
     * null or the NONE code.
     */
    private SystemMessage authMessage;

    private Toolbar toolbar;
    private TextView titleView;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private PersonDetailPagerAdapter pagerAdapter;

    private ImageView avatarView;
    private ImageView authView;
    private TextView nameView;
    private TextView idView;
    private TextView classView;
    private TextView ageView;
    private View sendMessageView;
    private View addFriendView;
    private Button acceptRequestButton;
    private Button assistAuthButton;
    private View cancelBlackView;

    /**
     * Held so onDestroy can unregister the same instance that was registered.
     */
    private EventListener eventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        friendRequest = (FriendRequestMessage) intent.getSerializableExtra("friendRequest");
        authMessage = (SystemMessage) intent.getSerializableExtra("authMessage");

        // Id precedence: the "userId" extra, else the link's "id", and both are overridden by a
        // User or UserRelation carrying an id. For example, extra 5 and a User with id 7 resolve
        // to 7.
        userId = intent.getLongExtra("userId", 0L);
        if (userId == 0L) {
            userId = getUserIdFromUri();
        }

        User user = (User) intent.getSerializableExtra("user");
        UserRelation userRelation = (UserRelation) intent.getSerializableExtra("userRelation");
        if (user != null && user.id != null) {
            userId = user.id;
        } else if (userRelation != null && userRelation.getUserId() != null) {
            userId = userRelation.getUserId();
        }
        // Computed only after the final userId is known and before updateActionButtons reads it.
        isSelf = AccountFacade.isCurrentUser(userId);

        setContentView(R.layout.activity_person_detail);
        // Must run before updateActionButtons and the bind methods, which all dereference the view
        // fields it assigns.
        initViews();
        registerListener();
        updateActionButtons();
        // Uses the same precedence as the id resolution above, so the header describes the same
        // person as userId.
        if (user != null && user.id != null) {
            bindUser(user);
        } else if (userRelation != null && userRelation.getUserId() != null) {
            bindRelation(userRelation);
        } else {
            showEmptyState();
        }
        // Requested in every case, so locally passed data shows first and the server's copy
        // replaces it on success.
        loadUserDetail();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops bus events from updating this screen's views after it is
        // destroyed.
        unregisterListener();
        ImageLoader.cancelLoad(avatarView);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns 0 when there is no link data or the "id" parameter is empty or is not a decimal
     * long.
     */
    private long getUserIdFromUri() {
        // For example, "?id=123" yields 123, while "?id=abc" falls into the catch and yields 0.
        Uri uri = getIntent().getData();
        long userId = 0L;
        if (uri != null) {
            String userIdString = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(userIdString)) {
                try {
                    userId = Long.parseLong(userIdString);
                } catch (NumberFormatException e) {
                    userId = 0L;
                }
            }
        }
        return userId;
    }

    private void registerListener() {
        eventListener = new EventListener() {
            @Override
            public void onEvent(String topic, String extra, Bundle args) {
                // Blacklist changes can alter the relation status, so the buttons are recomputed
                // from the cache.
                if ("black_list_changed".equals(topic)) {
                    updateActionButtons();
                } else if ("user_note_name_changed".equals(topic)) {
                    if (args != null) {
                        // A missing "userId" key reads as 0; events for any id other than this
                        // screen's are dropped.
                        Long receivedUserId = args.getLong("userId", 0L);
                        if (!receivedUserId.equals(PersonDetailActivity.this.userId)) {
                            return;
                        }
                        // A failed rename leaves the current name and ID text unchanged.
                        boolean success = args.getBoolean("success", false);
                        if (success) {
                            String noteName = args.getString("noteName", null);
                            PersonDetailActivity.this.noteName = noteName;
                            // Same naming rule as bindUser. With id 42, note "Amy" and nickname
                            // "amy01", the name shows "Amy" and the ID line shows "ID:42" followed
                            // by the nickname label and "amy01".
                            Boolean isNameNoteName = PersonDetailActivity.this.noteName != null
                                    && PersonDetailActivity.this.noteName.length() > 0;
                            String eusername = isNameNoteName ? PersonDetailActivity.this.noteName
                                    : PersonDetailActivity.this.nickname;
                            String eid = "ID:" + PersonDetailActivity.this.userId
                                    + (isNameNoteName ? ("  昵称:" + PersonDetailActivity.this.nickname) : "");
                            nameView.setText(eusername);
                            idView.setText(eid);
                        }
                    }
                }
            }
        };
        // The listener receives only these two topics.
        EventBus.register(eventListener,
                "black_list_changed",
                "user_note_name_changed");
    }

    private void unregisterListener() {
        EventBus.unregister(eventListener);
    }

    private void updateActionButtons() {
        // Everything is hidden first, so each call leaves at most one button visible; the branches
        // below run in priority order.
        sendMessageView.setVisibility(View.GONE);
        addFriendView.setVisibility(View.GONE);
        acceptRequestButton.setVisibility(View.GONE);
        assistAuthButton.setVisibility(View.GONE);
        cancelBlackView.setVisibility(View.GONE);
        if (!isSelf) {
            // An accepted request offers chat, and a pending one offers accept.
            if (friendRequest != null) {
                if (Boolean.TRUE.equals(friendRequest.getAccepted())) {
                    sendMessageView.setVisibility(View.VISIBLE);
                } else {
                    acceptRequestButton.setVisibility(View.VISIBLE);
                }
            } else if (authMessage != null && (authMessage.getStatus() == null ||
                    authMessage.getStatus() == AuthStatus.NONE.getCode())) {
                assistAuthButton.setVisibility(View.VISIBLE);
            } else {
                // With no logged-in uid, no button is shown.
                Long currentUserId = AccountFacade.getUid();
                if (currentUserId != null) {
                    // None, a pending request in either direction, or the RECEIVER blacklist
                    // status offers "add friend"; friends get "send message"; the SENDER blacklist
                    // status offers "cancel black". Any status not listed leaves all buttons
                    // hidden.
                    UserRelationStatusType statusType = UserRelationCache.getRelationStatusOf(currentUserId, userId);
                    switch (statusType) {
                        case NONE:
                        case FRIEND_ADD_SENDER_STATUS:
                        case FRIEND_ADD_RECEIVER_STATUS:
                        case PULL_IN_BLACKLIST_RECEIVER_STATUS:
                            addFriendView.setVisibility(View.VISIBLE);
                            break;
                        case FRIEND_STATUS:
                            sendMessageView.setVisibility(View.VISIBLE);
                            break;
                        case PULL_IN_BLACKLIST_SENDER_STATUS:
                            cancelBlackView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.tb_activity_toolbar);
        titleView = (TextView) findViewById(R.id.tv_activity_title);
        // 让 toolBar 具有 Actionbar 的特性
        setSupportActionBar(toolbar);
        // The action bar exists once setSupportActionBar has run; its own title is hidden because
        // titleView shows the title.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // toolBar 初始化
        toolbar.setTitle(null);
        // titleView 初始化
        titleView.setText(R.string.person_detail_title);
        // toolbar 导航视图初始化及设置点击事件
        toolbar.setNavigationIcon(R.drawable.toolbar_return_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // viewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter reads userId when each fragment is created, which is safe because userId is
        // final by the time initViews runs.
        pagerAdapter = new PersonDetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (SmartTabLayout) findViewById(R.id.tab_layout);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setViewPager(viewPager);

        avatarView = (ImageView) findViewById(R.id.img_icon);
        avatarView.setOnClickListener(this);
        authView = (ImageView) findViewById(R.id.img_auth);
        nameView = (TextView) findViewById(R.id.tv_name);
        idView = (TextView) findViewById(R.id.tv_id);
        classView = (TextView) findViewById(R.id.tv_class);
        ageView = (TextView) findViewById(R.id.tv_age);
        sendMessageView = findViewById(R.id.btn_send_message);
        sendMessageView.setOnClickListener(this);
        addFriendView = findViewById(R.id.btn_add_friend);
        addFriendView.setOnClickListener(this);
        acceptRequestButton = (Button) findViewById(R.id.btn_accept_friend_request);
        acceptRequestButton.setOnClickListener(this);
        assistAuthButton = (Button) findViewById(R.id.btn_assist_auth);
        assistAuthButton.setOnClickListener(this);
        cancelBlackView = findViewById(R.id.btn_cancel_black);
        cancelBlackView.setOnClickListener(this);
    }

    private void loadUserDetail() {
        // When offline, only a toast is shown, and the header keeps whatever was bound from the
        // extras.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            return;
        }

        UserRequests.loadUserDetail(userId, new Callback<UserDetailDataResponse>() {
            @Override
            public void onSuccess(UserDetailDataResponse responseData) {
                // A null response or user is ignored silently, leaving the existing header.
                if (responseData != null && responseData.user != null) {
                    bindUser(responseData.user);
                    // Chained after binding because the school lookup needs the schoolId from the
                    // server's user.
                    loadSchool(responseData.user);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Shows the server-supplied message; the header is left as it was.
                ToastUtils.showText(PersonDetailActivity.this, errorMsg);
            }
        });
    }

    private void loadSchool(final User user) {
        // Without a school id, or when offline, classView keeps its current text.
        if (user == null
                || !NetworkUtil.isNetworkAvailable(this)
                || user.schoolId == null) {
            return;
        }

        SchoolBusiness.fetchSchoolDetail(user.schoolId, new Callback<SchoolDetailDataResponse>() {
            @Override
            public void onSuccess(SchoolDetailDataResponse responseData) {
                if (responseData != null && responseData.school != null) {
                    // The school's type code is mapped to an enum for the label text, and the same
                    // code chooses the left-side icon.
                    SchoolType schoolType = SchoolType.getSchoolTypeByCode(responseData.school.schoolType);
                    classView.setText(UserRequests.formatSchoolWithType(user, schoolType));
                    classView.setCompoundDrawablesWithIntrinsicBounds(
                            SchoolIconResolver.getIconRes(responseData.school.schoolType),
                            0,
                            0,
                            0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure, only the location-based text is shown, with no school type or icon.
                classView.setText(UserRequests.formatSchoolLocation(user));
            }
        });
    }

    /**
     * Placeholder for a screen with no usable data: default avatar, hidden badge and "ID:" without
     * a number. The age view and buttons are left untouched.
     */
    private void showEmptyState() {
        avatarView.setImageResource(R.mipmap.user_icon_default);
        authView.setVisibility(View.GONE);
        nameView.setText("");
        idView.setText("ID:");
        classView.setText("");
    }

    private void bindUser(User user) {
        if (user == null) {
            showEmptyState();
            return;
        }

        // Saved for the settings menu; it is overwritten again when the server response is bound.
        avatarUrl = user.avatar;

        // The note name comes from the local cache, not from the user object, so a server refresh
        // keeps the user's own label.
        noteName = UserRelationCache.getNoteName(user.id);
        nickname = user.nickname;
        Boolean isNameNoteName = noteName != null
                && noteName.length() > 0;
        String username = isNameNoteName ? noteName : user.nickname;
        String id = "ID:" + user.id
                + (isNameNoteName ? ("  昵称:" + user.nickname) : "");
        ImageLoader.load(new WeakReference<Context>(this),
                user.avatar,
                avatarView,
                R.mipmap.user_icon_default);
        UiUtils.setUserCertificationIcon(user, authView);

        nameView.setText(username);
        idView.setText(id);

        // A null or 0 sex clears the background, 1 selects the boy icon, and any other value
        // selects the girl icon.
        if (user.sex == null || user.sex.equals(0)) {
            ageView.setBackgroundDrawable(null);
        } else {
            ageView.setBackgroundResource(user.sex.equals(1)
                    ? R.mipmap.boy
                    : R.mipmap.girl);
        }
        // An age of 0 or less is shown as blank text.
        int age = UserRequests.getAge(user);
        ageView.setText(age > 0 ? ("" + age) : "");
        // Recomputed after every bind so the buttons match the relation cache at that moment.
        updateActionButtons();
    }

    private void bindRelation(UserRelation relation) {
        if (relation == null) {
            showEmptyState();
            return;
        }

        avatarUrl = relation.getAvatar();

        // Naming follows the same rule as bindUser, but uses the relation's stored id, nickname
        // and avatar.
        noteName = UserRelationCache.getNoteName(relation.getUserId());
        nickname = relation.getNickname();
        Boolean isNameNoteName = noteName != null
                && noteName.length() > 0;
        String username = isNameNoteName ? noteName : relation.getNickname();
        String id = "ID:" + relation.getUserId()
                + (isNameNoteName ? ("  昵称:" + relation.getNickname()) : "");
        ImageLoader.load(new WeakReference<Context>(this),
                relation.getAvatar(),
                avatarView,
                R.mipmap.user_icon_default);
        UiUtils.setRelationCertificationIcon(relation, authView);

        nameView.setText(username);
        idView.setText(id);
        // Unlike bindUser there is no neutral case: 1 gives the boy icon and any other value gives
        // the girl icon.
        ageView.setBackgroundResource(relation.getSex() == 1
                ? R.mipmap.boy
                : R.mipmap.girl);
        int age = getAgeFromRelation(relation);
        ageView.setText(age > 0 ? ("" + age) : "");
        updateActionButtons();
    }

    /**
     * A positive birthday takes precedence over the stored age. For example, a null birthday with
     * age 20 gives 20, and if both are missing the result is 0, which shows as blank.
     */
    private int getAgeFromRelation(UserRelation relation) {
        int age = 0;
        if (relation != null) {
            if (relation.getBirthday() != null && relation.getBirthday() > 0L) {
                age = DateUtils.yearsSince(relation.getBirthday());
            } else if (relation.getAge() != null) {
                age = relation.getAge();
            }
        }
        return age;
    }

    /**
     * Provides two pages: position 0 is the introduction and every other position is the story.
     */
    private class PersonDetailPagerAdapter extends FragmentPagerAdapter {
        public PersonDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager does not already hold
            // a fragment for that position.
            return position == 0
                    ? IntroductionFragment.newInstance(userId)
                    : StoryFragment.newInstance(userId);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0
                    ? getResources().getString(R.string.self_introduction)
                    : getResources().getString(R.string.danjuan_story);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The person menu is inflated only for other users; true is returned in both cases.
        if (!isSelf) {
            getMenuInflater().inflate(R.menu.menu_person_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The settings screen receives the id plus the avatar and note name last bound here.
            case R.id.menu_person_setting:
                handled = true;
                startActivity(new PersonSettingActivity.IntentBuilder(this)
                        .setUserId(userId)
                        .setUserAvatar(avatarUrl)
                        .setUserNoteName(noteName)
                        .build());
                break;
        }
        // Items not matched above fall back to the default handling.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a private conversation targeting the id as a string, then finishes so back
            // does not return here.
            case R.id.btn_send_message:
                startActivity(new ChatConversationActivity.IntentBuilder(this)
                        .withConversationType(Conversation.ConversationType.PRIVATE.getValue())
                        .withTargetId(String.valueOf(userId))
                        .build());
                finish();
                break;
            case R.id.btn_add_friend:
                // This screen stays open underneath the verification screen.
                startActivity(new FriendVerifyActivity.IntentBuilder(v.getContext())
                        .setUserId(userId)
                        .build());
                break;
            case R.id.btn_accept_friend_request:
                acceptFriendRequest();
                break;
            case R.id.btn_assist_auth:
                // Hands over the original auth message, then finishes this screen.
                startActivity(new AssistAuthActivity.AssistAuthIntentBuilder(this)
                        .withMessage(authMessage)
                        .build());
                finish();
                break;
            case R.id.btn_cancel_black:
                // The callbacks only show a toast; the buttons are not recomputed inside them.
                UserRelationCache.removeFromBlacklistAndSync(userId, new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean responseData) {
                        ToastUtils.showResourceText(PersonDetailActivity.this,
                                R.string.cancel_black_success);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.showResourceText(PersonDetailActivity.this,
                                R.string.cancel_black_failure);
                    }
                });
                break;
        }
    }

    /**
     * Accepting needs the network; when offline, only a toast is shown.
     */
    private void acceptFriendRequest() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            return;
        }

        UserRelationCache.confirmFriendAndSync(userId, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean responseData) {
                // After the server confirms, the stored message is marked accepted and the local
                // copy is updated to match, so updateActionButtons now shows "send message".
                MessageRepository.acceptFriendRequest(friendRequest.getId());
                friendRequest.setAccepted(true);
                updateActionButtons();
                // Tells a caller that used startActivityForResult that a request was accepted.
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Uses the application context, so the toast does not depend on this activity
                // still being alive.
                ToastUtils.showText(AppContextHolder.getContext(), errorMsg);
            }
        });
    }

    /**
     * Each setter writes the extra key that onCreate reads, and each setter returns the builder so
     * calls can be chained.
     */
    public static class IntentBuilder {
        private Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, PersonDetailActivity.class);
        }

        public IntentBuilder setUserId(Long userId) {
            intent.putExtra("userId", userId);
            return this;
        }

        public IntentBuilder setUser(User user) {
            intent.putExtra("user", user);
            return this;
        }

        public IntentBuilder setUserRelation(UserRelation userRelation) {
            intent.putExtra("userRelation", userRelation);
            return this;
        }

        public IntentBuilder setFriendRequest(FriendRequestMessage friendRequest) {
            intent.putExtra("friendRequest", friendRequest);
            return this;
        }

        public IntentBuilder setAuthMessage(SystemMessage authMessage) {
            intent.putExtra("authMessage", authMessage);
            return this;
        }

        public void start(Activity mActivity) {
            // Uses the fixed request code 999; startForResult lets the caller choose the code.
            mActivity.startActivityForResult(intent, 999);
        }

        public void startForResult(Activity mActivity, int requestCode) {
            mActivity.startActivityForResult(intent, requestCode);
        }

        public void startForResultWithFlags(Activity mActivity, int requestCode, int flags) {
            // The flags are added to the builder's single intent, so they stay on it if the
            // builder is reused.
            intent.addFlags(flags);
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
