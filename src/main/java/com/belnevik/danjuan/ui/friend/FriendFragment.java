/*
 * Shows the friend list page: an expandable list of friends grouped by index letter. It has a
 * new-friend-request header, a classmate header, a friend-count footer and a side letter strip
 * that jumps to a group. onActivityCreated registers an event-bus listener, builds the views, then
 * loads friends, the request badge and the message count. The listener reruns the matching step
 * when request, system-message, friend-list or note-name events arrive. Friend data is read in an
 * AsyncTask and grouped by letter into the friends field, which feeds the adapter, the letter
 * strip and scrolling; the listener is removed in onDestroyView.
 */
package com.belnevik.danjuan.ui.friend;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.model.enumtype.SchoolStatus;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.friend.adapter.FriendGroupAdapter;
import com.belnevik.danjuan.ui.qrcode.QRCodeScannerActivity;
import com.belnevik.danjuan.ui.widget.CharacterIndex;
import com.belnevik.danjuan.ui.widget.ToolbarHelper;
import com.belnevik.danjuan.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表页
 */
public class FriendFragment extends PageFragment
        implements CharacterIndex.OnCharacterIndexSelectedListener {

    /**
     * 好友列表
     */
    private ExpandableListView listView;
    /**
     * toolbar
     */
    private Toolbar toolbar;
    /**
     * 好友列表头部视图
     */
    private View headerView;
    /**
     * 好友列表-同学列表头部视图
     */
    private View classmateHeaderView;
    /**
     * 好友列表数目标签
     */
    private TextView friendCountView;
    /**
     * 未处理的新朋友请求
     */
    private TextView badgeView;

    /**
     * 好友列表索引字母视图
     */
    private CharacterIndex indexView;

    /**
     * 好友列表适配器
     */
    private FriendGroupAdapter adapter;

    /**
     * 好友分组列表
     */
    private List<UserRelationCache.RelationGroup> friends;
    /**
     * 事件监听器
     */
    private EventListener listener;

    /**
     * Only inflates the layout; every view field is looked up later in setupViews through
     * getView(), so those fields stay null until onActivityCreated runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 初始化布局
        View rootView = inflater.inflate(R.layout.fragment_friend, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, where the menu items are inflated
        // into this page's own toolbar.
        setHasOptionsMenu(true);

        // Order matters after this point: setupViews must run before loadFriends and
        // refreshRequestBadge, because those write to adapter, friendCountView and badgeView.
        registerListener();
        // 设置控件
        setupViews(getView());
        // 填充好友列表数据
        loadFriends();
        // 更新新好友请求徽章
        refreshRequestBadge();
        // 更新消息数量
        refreshMessageCount();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the relation cache is reloaded and synced and unread
        // messages of all types are fetched; the null callback means nothing here waits for the
        // fetch to finish.
        if (isVisibleToUser) {
            //显示好友页更新好友列表
            UserRelationCache.reloadFriends();
            UserRelationCache.syncFriendUpdates();
            //拉取消息
            Long uid = AccountFacade.getUid();
            // A null uid means there is no signed-in account, so the message fetch is skipped.
            if (uid != null) {
                MessageRepository.fetchUnreadMessages(uid, MessageType.ALL, null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerListener in onActivityCreated; without it the bus would keep calling
        // into this fragment after its views are gone.
        unregisterListener();
    }

    /**
     * 设置控件
     *
     * @param rootView 主布局视图
     */
    private void setupViews(View rootView) {
        /**
         * 准备toolbar
         */
        toolbar = (Toolbar) rootView.findViewById(R.id.tb_fragment_toolbar);
        ToolbarHelper.applyWaveBackground(toolbar);
        // The wave background is applied before the toolbar is handed to setToolbar, and the title
        // is then cleared so no text is drawn over it.
        setToolbar(toolbar);
        toolbar.setTitle(null);

        /*界面加载后设置内容区与toolbar重叠部分*/
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (toolbar != null) {
                            // Runs after layout, when toolbar.getHeight() is known, and pulls the
                            // content up so it overlaps the wave strip. The top margin is the
                            // toolbar height minus the wave bitmap's intrinsic height: a 200px
                            // toolbar with a 60px wave gives a 140px margin. The cast requires
                            // R.mipmap.wave to be a bitmap drawable.
                            View contentLayout = rootView.findViewById(R.id.content_layout);
                            //判断空指针防止重复设置
                            if (contentLayout != null) {
                                //设置内容区向下偏移量
                                int height = toolbar.getHeight() - ((BitmapDrawable) getResources()
                                        .getDrawable(R.mipmap.wave))
                                        .getIntrinsicHeight();
                                ViewGroup.MarginLayoutParams layoutParams =
                                        (ViewGroup.MarginLayoutParams) contentLayout
                                                .getLayoutParams();
                                layoutParams.setMargins(0, height, 0, 0);
                                contentLayout.setLayoutParams(layoutParams);
                            }
                            // 防止重复调用
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The listener removes itself after its first run with a non-null
                                // toolbar. API 16 and later use removeOnGlobalLayoutListener;
                                // older releases only have removeGlobalOnLayoutListener.
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                rootView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });

        listView = (ExpandableListView) rootView.findViewById(R.id.lv_friend);
        // The headers and the footer are added before setAdapter, which ListView requires for
        // header views on releases before API 19.
        initHeaderViews();
        initFooterView();
        adapter = new FriendGroupAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        // 取消分组指示器
        listView.setGroupIndicator(null);

        // 初始化右侧索引字母视图
        indexView = (CharacterIndex) rootView.findViewById(R.id.ci_index);
        // Letter taps arrive in onIndexSelected; the strip itself is filled later by
        // updateIndexList, once the groups are known.
        indexView.setOnCharacterIndexSelectedListener(this);
        indexView.setContactIndexTextView((TextView) rootView.findViewById(R.id.tv_contact_index));
    }

    /**
     * 注册事件监听
     */
    private void registerListener() {
        // Maps each bus event to the refresh it affects. Request changes redraw the badge,
        // system-message changes recount messages, and friend-list or note-name changes reload the
        // whole list.
        listener = new EventListener() {
            @Override
            public void onEvent(String event, String action, Bundle extras) {
                if ("friend_request_changed".equals(event)) {
                    //新朋友申请通知变化
                    refreshRequestBadge();
                } else if ("system_message_changed".equals(event)) {
                    //系统消息通知变化
                    refreshMessageCount();
                } else if ("friend_list_changed".equals(event) ||
                        "user_note_name_changed".equals(event)) {
                    //好友列表数据变化
                    loadFriends();
                }
            }
        };
        // Subscribes to exactly the four events handled in onEvent; a new case there also needs
        // its event name added here.
        EventBus.register(listener, "friend_request_changed",
                "friend_list_changed", "user_note_name_changed",
                "system_message_changed");
    }

    /**
     * 取消监听
     */
    private void unregisterListener() {
        EventBus.unregister(listener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu passed in is not used. Items go into the toolbar's own menu, which is cleared
        // first so repeated calls do not add them twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_friend);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Each known item logs its click event, starts its activity and returns true to consume
        // the click; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_friend_search:
                EventReporter.logEvent("EVENT_CLICK_FRIEND_SEARCH");
                startActivity(new Intent(getContext(), SearchFriendActivity.class));
                return true;
            case R.id.menu_friend_add_friend:
                EventReporter.logEvent("EVENT_CLICK_FRIEND_ADD");
                intent = new Intent(getContext(), AddFriendActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_friend_scan_code:
                EventReporter.logEvent("EVENT_CLICK_FRIEND_QRSCAN");
                intent = new Intent(getContext(), QRCodeScannerActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 展开所有分组
     */
    private void expandAllGroups() {
        // Collapsing and then expanding each group leaves every group expanded after setGroups,
        // whatever its earlier state; with zero groups the loop does not run.
        int count = adapter.getGroupCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                listView.collapseGroup(i);
                listView.expandGroup(i);
            }
        }
    }

    /**
     * 初始化好友列表头部视图
     */
    private void initHeaderViews() {
        // Inflated with no parent and added as the first list header; badgeView inside it shows
        // the pending request count.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_header_new_friend, null);
        badgeView = (TextView) headerView.findViewById(R.id.tv_badge);
        //点击进入新朋友请求页
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), NewFriendMessageActivity.class);
                startActivity(intent);
            }
        });
        listView.addHeaderView(headerView);

        classmateHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_header_classmate,
                null);
        //点击进入同学页
        classmateHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no signed-in user the click does nothing. Otherwise the school status of
                // the user's schoolId decides: NULL and TEMPORARY each show an information dialog
                // with its own tip string, OFFICIAL opens the schoolmate page, and any other value
                // does nothing.
                if (AccountFacade.getUser() != null) {
                    SchoolStatus status = SchoolStatus
                            .getSchoolStatus(AccountFacade.getUser().schoolId);
                    switch (status) {
                        case NULL:
                            DialogFactory.createInformationDialog(getResources().getString(
                                    R.string.schoolmate_tips_school_is_null))
                                    .show(getFragmentManager(), "dlg");
                            break;
                        case TEMPORARY:
                            DialogFactory.createInformationDialog(getResources().getString(
                                    R.string.schoolmate_tips_school_not_audit))
                                    .show(getFragmentManager(), "dlg");
                            break;
                        case OFFICIAL:
                            startActivity(new Intent(getContext(), SchoolmateActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Added after the request header, so it appears second in the list.
        listView.addHeaderView(classmateHeaderView);
    }

    /**
     * 初始化好友列表尾部视图
     */
    private void initFooterView() {
        View footerView = View.inflate(getContext(), R.layout.footer_friend_list, null);
        friendCountView = (TextView) footerView.findViewById(R.id.tv_friend_num);
        listView.addFooterView(footerView);
        // The count label starts hidden and is shown only when applyRelations gets at least one
        // relation.
        friendCountView.setVisibility(View.GONE);
    }

    /**
     * 加载好友列表数据
     */
    private void loadFriends() {
        // Runs only with a signed-in account and a uid; otherwise the list keeps whatever it
        // showed before.
        if (AccountFacade.isLoggedIn() && AccountFacade.getUid() !=
                null) {
            new AsyncTask<Void, Void, List<UserRelation>>() {
                @Override
                protected List<UserRelation> doInBackground(Void... params) {
                    // doInBackground runs on a worker thread and onPostExecute runs on the main
                    // thread, so the cache read stays off the UI thread and views are only touched
                    // in applyRelations.
                    return loadRelations(params);
                }

                @Override
                protected void onPostExecute(List<UserRelation> userRelations) {
                    applyRelations(userRelations);
                }

                protected List<UserRelation> loadRelations(Void... params) {
                    return UserRelationCache.getAllRelations();
                }

                protected void applyRelations(List<UserRelation> relations) {
                    // friends is replaced as a whole and the same list is given to the adapter;
                    // scrollToLetter later uses indexes in friends as group positions in the list.
                    friends = UserRelationCache.RelationGroup.groupByLetter(relations);
                    if (adapter != null) {
                        adapter.setGroups(friends);
                        expandAllGroups();
                    }

                    // For 12 relations the footer reads 共12位好友; a null or empty list hides the
                    // footer.
                    if (relations != null && relations.size() > 0) {
                        friendCountView.setText(String.format("共%d位好友", relations.size()));
                        friendCountView.setVisibility(View.VISIBLE);
                    } else {
                        friendCountView.setVisibility(View.GONE);
                    }

                    // The letter strip is rebuilt from the new groups, so it only offers letters
                    // that have friends.
                    updateIndexList();
                }
            }.execute();
        }
    }

    /**
     * 更新索引列表
     */
    private void updateIndexList() {
        // Adds one entry per group, in group order; with no groups an empty list is set, which
        // clears the strip.
        if (indexView != null) {
            ArrayList<CharSequence> indexList = new ArrayList<>();
            if (friends != null && friends.size() > 0) {
                for (UserRelationCache.RelationGroup group : friends) {
                    indexList.add(group.letter);
                }
            }
            indexView.setIndexTextList(indexList);
        }
    }

    /**
     * 更新未处理好友请求的徽章显示
     */
    private void refreshRequestBadge() {
        // 获取未处理新好友请求
        long n = MessageRepository.countUnreadFriendRequests(AccountFacade.getUid());
        // For 3 pending requests the badge shows "3"; a count of zero or less hides the badge and
        // clears its text.
        if (n > 0) {
            badgeView.setText(n + "");
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setText(null);
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新消息数量等
     */
    private void refreshMessageCount() {
        Long uid = AccountFacade.getUid();
        // Skipped when there is no signed-in uid.
        if (uid != null) {
            long n = 0L + MessageRepository.countUnreadSystemMessages(uid);
        }
    }

    /**
     * 滚动到索引字母所在组
     *
     * @param letter
     */
    private void scrollToLetter(String letter) {
        // A blank letter or an empty list returns at once. Otherwise the first group whose letter
        // equals the tapped one is selected, which scrolls the list to it: with groups A, C and M,
        // a tap on C selects group 1. If no group matches, the list stays where it was.
        if (!StringUtil.isBlank(letter)
                && friends != null && friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                if (letter.equals(friends.get(i).letter)) {
                    listView.setSelectedGroup(i);
                    return;
                }
            }
        } else {
            return;
        }
    }

    @Override
    public void onIndexSelected(CharSequence text) {
        // Forwards the tapped index text as a String for the equals comparison in scrollToLetter.
        scrollToLetter(text.toString());
    }

}
