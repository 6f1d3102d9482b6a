/*
 * Shows the story feed of one school and keeps it in step with the user's own actions elsewhere in
 * the app. A pull-to-refresh or retry runs loadSchoolData, which checks the network and the
 * school's status and then either shows a hint panel or, through fetchSchool when needed, reaches
 * loadStories. loadStories pages through stories by cursor into the shared stories list. An
 * EventBus listener patches that same list in place when stories are published, deleted, commented
 * on or lit. State such as schoolId, the cached school and the cursor is reset by setSchoolId,
 * setMySchoolId and the refresh listener, so the next load starts from the first page.
 */
package com.belnevik.danjuan.ui.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.api.response.school.SchoolDetailDataResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.story.StoryListDataResponse;
import com.belnevik.danjuan.api.response.user.UserUpdateDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.SchoolBusiness;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.business.story.StoryPublishTask;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.model.enumtype.SchoolStatus;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.InformationDialog;
import com.belnevik.danjuan.ui.mine.MineInvitationCodeActivity;
import com.belnevik.danjuan.ui.school.SchoolSelectorActivity;
import com.belnevik.danjuan.ui.story.adapter.StoryListAdapter;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.listener.EndlessScrollListener;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class StorySchoolFragment extends PageFragment implements View.OnClickListener {

    /**
     * The signed-in user's school; when it equals schoolId, the feed is the user's own and pending
     * stories and interaction are allowed.
     */
    private Long mySchoolId;
    /**
     * The school whose stories are shown; it is saved and restored across instance state, and
     * fetchSchool fills it from the account when null.
     */
    private Long schoolId;
    /**
     * Cached school detail; set by fetchSchool and cleared whenever either school id changes, so
     * that the next load fetches it again.
     */
    private SchoolModel school;
    /**
     * Paging cursor; null or 0 means the next loadStories fetches the first page and replaces the
     * list. Otherwise it holds the createAt of the last story received.
     */
    private Long nextCursor;

    /**
     * Backing list handed to the adapter in initViews; every change to it here is followed by
     * notifyDataSetChanged.
     */
    private List<StoryDetailDataResponse> stories = new ArrayList<>();

    private MultiViewSwitcher contentSwitcher;
    private TextView tipsText;
    private View inviteJoinButton;
    private View writeStoryButton;
    private ErrorView errorView;
    private LoadingStateView loadingStateView;
    private RefreshLayout refreshLayout;
    private StoryListAdapter storyAdapter;
    private ListView storyListView;

    /**
     * True while a story request is outstanding; loadStories drops calls made during that time.
     */
    private boolean loadingInProgress;
    /**
     * True only for loads started by the scroll listener; it hides the "no more" toast and is
     * cleared when the load ends or is dropped.
     */
    private boolean loadingMore;
    /**
     * Set true by any non-empty page and false by an empty one; the scroll listener only pages
     * while it is true.
     */
    private boolean hasMore;

    /**
     * Kept so that onDestroyView can unregister the same instance that registerEventListener
     * registered.
     */
    private EventListener eventListener;

    /**
     * Only non-null ids are written to the arguments, so a missing key later reads back as null
     * rather than as 0.
     */
    public static StorySchoolFragment newInstance(Long mySchoolId, Long schoolId) {
        StorySchoolFragment fragment = new StorySchoolFragment();

        Bundle args = new Bundle();

        if (mySchoolId != null) {
            args.putLong("mySchoolId", mySchoolId);
        }
        if (schoolId != null) {
            args.putLong("schoolId", schoolId);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_school, container, false);
    }

    /**
     * Saved state wins over the arguments, so ids changed by setSchoolId or setMySchoolId survive
     * recreation. Views are bound before the listener is registered because its handlers use
     * contentSwitcher and storyAdapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mySchoolId = savedInstanceState.containsKey("mySchoolId") ? savedInstanceState.getLong("mySchoolId") : null;
            schoolId = savedInstanceState.containsKey("schoolId") ? savedInstanceState.getLong("schoolId") : null;
        } else if (getArguments() != null) {
            mySchoolId = getArguments().containsKey("mySchoolId") ? getArguments().getLong("mySchoolId") : null;
            schoolId = getArguments().containsKey("schoolId") ? getArguments().getLong("schoolId") : null;
        }

        initViews(getView());
        registerEventListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfEmpty();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIfEmpty();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The same conditional keys as newInstance, so a null id stays absent after restore.
        if (mySchoolId != null) {
            outState.putLong("mySchoolId", mySchoolId);
        }
        if (schoolId != null) {
            outState.putLong("schoolId", schoolId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated, so no event reaches views that have
        // been torn down.
        EventBus.unregister(eventListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is the one used by the school selector launched from showReselectSchool.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                final SchoolModel selectedSchool = (SchoolModel) data.getSerializableExtra("selectedSchool");
                if (selectedSchool != null && selectedSchool.id != null) {

                    // 执行修改学校操作
                    UserUpdateRequest request = new UserUpdateRequest();
                    request.schoolId = selectedSchool.id;

                    UserRequests.updateUser(request, new Callback<UserUpdateDataResponse>() {

                        @Override
                        public void onSuccess(UserUpdateDataResponse response) {
                            if (response != null && response.user != null) {
                                AccountFacade.setUser(response.user);
                                // setSchoolId only reloads if the id really changed; it then
                                // clears the list and starts an auto refresh.
                                setSchoolId(response.user.schoolId);
                                ToastUtils.showText(getContext(), "修改学校成功");
                            } else {
                                ToastUtils.showText(getContext(), "修改学校失败");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            ToastUtils.showText(getContext(), "修改学校失败");
                        }
                    });

                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each handler finds its story by id in the current list. Every loop breaks right after
     * removing an item, which keeps the for-each from iterating a modified list.
     */
    private void registerEventListener() {
        eventListener = new EventListener() {

            @Override
            public void onEvent(String event, String sender, Bundle args) {
                if ("publish_story_started".equals(event)) {
                    // Pending stories are only shown in the user's own school, and only while the
                    // list (child 0) or the empty panel (child 2) is visible, not over an error or
                    // loading panel.
                    if (isSameSchool() && (contentSwitcher.getDisplayedChild() == 0 || contentSwitcher.getDisplayedChild() == 2)) {
                        // Inserts the locally pending stories at index 1 of the list.
                        StoryManager.insertPendingStories(stories, 1);
                        storyAdapter.notifyDataSetChanged();

                        if (storyAdapter.getCount() > 0) {
                            contentSwitcher.setDisplayedChild(0);
                        }
                    }
                } else if ("publish_story_success".equals(event)) {
                    // The pending entry carries the local task id until publishing succeeds; here
                    // it is swapped for the server story id when one is given.
                    StoryPublishTask task = (StoryPublishTask) args.getSerializable("story_task");
                    if (task != null) {
                        for (StoryDetailDataResponse item : stories) {
                            if (item != null && item.story != null && item.story.id != null && item.story.id.equals(task.id)) {
                                if (task.storyId != null) {
                                    item.story.id = task.storyId;
                                }
                                item.story.anonymousName = task.anonymousName;
                                // The status is stored as the ordinal of the task's state.
                                item.story.status = task.state.ordinal();
                                storyAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if (event.equals("story_deleted")) {
                    if (args == null) {
                        return;
                    }
                    // Bundle.getLong returns 0 for a missing key, so an absent id becomes 0 and
                    // matches no real story.
                    Long storyTaskId = args.getLong("story_task_id");
                    Long storyId = args.getLong("story_id");
                    if (storyTaskId != null || storyId != null) {
                        for (StoryDetailDataResponse item : stories) {
                            // Matches either a still-pending entry by task id or a published one
                            // by server id.
                            if (item != null && item.story != null && item.story.id != null && (item.story.id.equals(storyTaskId) || item.story.id.equals(storyId))) {
                                stories.remove(item);
                                storyAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if ("story_comment".equals(event)) {
                    if (args == null) {
                        return;
                    }
                    // getLong yields 0 when the id is absent, so the > 0 test below skips such
                    // events.
                    Long storyId = args.getLong("story_id");
                    Comment comment = (Comment) args.getSerializable("story_comment_entity");
                    if (storyId != null && storyId > 0 && comment != null) {
                        for (StoryDetailDataResponse item : stories) {
                            if (item != null && item.story != null && storyId.equals(item.story.id)) {
                                StoryManager.addComment(item, comment);
                                item.hadComment = true;
                                storyAdapter.notifyDataSetChanged();
                                EventReporter.logEvent("EVENT_CLICK_STORY_COMMENT");
                                break;
                            }
                        }
                    }
                } else if ("comment_delete".equals(event)) {
                    if (args == null) {
                        return;
                    }
                    Long storyId = args.getLong("story_id");
                    Long commentId = args.getLong("comment_id");
                    // Both ids must be present and positive; the inner loop removes at most one
                    // comment.
                    if (storyId != null && commentId != null && storyId > 0 && commentId > 0) {
                        for (StoryDetailDataResponse item : stories) {
                            if (item != null && item.story != null && storyId.equals(item.story.id)) {
                                if (item.comments != null && item.comments.size() > 0) {
                                    for (Comment comment : item.comments) {
                                        if (comment != null && comment.id != null && comment.id.equals(commentId)) {
                                            item.comments.remove(comment);
                                            // The count is decremented only when the comment was
                                            // found in the loaded comments, so a comment not
                                            // loaded locally leaves the count unchanged.
                                            if (item.commentCount != null) {
                                                item.commentCount--;
                                            }
                                            if (storyAdapter != null) {
                                                storyAdapter.notifyDataSetChanged();
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Stops at the first story with this id whether or not the comment
                                // was found.
                                break;
                            }
                        }
                    }
                } else if ("story_light".equals(event)) {
                    if (args == null) {
                        return;
                    }
                    Long storyId = args.getLong("story_id");
                    Light light = (Light) args.getSerializable("story_light_entity");
                    if (storyId != null && storyId > 0 && light != null) {
                        for (StoryDetailDataResponse item : stories) {
                            if (item != null && item.story != null && storyId.equals(item.story.id)) {
                                StoryManager.addLight(item, light);
                                item.hadLight = true;
                                storyAdapter.notifyDataSetChanged();
                                EventReporter.logEvent("EVENT_CLICK_STORY_LIGHT");
                                break;
                            }
                        }
                    }
                } else if ("story_light_cancel".equals(event)) {
                    if (args == null) {
                        return;
                    }
                    Long storyId = args.getLong("story_id");
                    if (storyId != null && storyId > 0) {
                        for (StoryDetailDataResponse item : stories) {
                            if (item != null && item.story != null && storyId.equals(item.story.id)) {
                                // Removes the current user's light, looked up by the account uid.
                                StoryManager.removeLight(item, AccountFacade.getUid());
                                item.hadLight = false;
                                storyAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                } else if (event.equals("block_user_story")) {
                    // Resetting the cursor makes loadStories treat the result as a first page, so
                    // the list is cleared and reloaded without the blocked user's stories.
                    nextCursor = 0L;
                    loadStories();
                }
            }
        };

        // Only these eight event names reach onEvent.
        EventBus.register(eventListener,
                "publish_story_started",
                "publish_story_success",
                "story_comment",
                "comment_delete",
                "story_light",
                "story_light_cancel",
                "story_deleted",
                "block_user_story");
    }

    /**
     * False if either id is unknown.
     */
    private boolean isSameSchool() {
        return mySchoolId != null && schoolId != null && mySchoolId.equals(schoolId);
    }

    /**
     * Binds the views and wires refresh, load-more and endless scrolling, all of which feed
     * loadStories through the shared cursor.
     */
    private void initViews(View view) {
        tipsText = (TextView) view.findViewById(R.id.tv_tips_school);
        contentSwitcher = (MultiViewSwitcher) view.findViewById(R.id.content_switcher);
        inviteJoinButton = view.findViewById(R.id.btn_invite_join);
        inviteJoinButton.setOnClickListener(this);
        writeStoryButton = view.findViewById(R.id.btn_write_story);
        writeStoryButton.setOnClickListener(this);
        errorView = (ErrorView) view.findViewById(R.id.view_error);
        errorView.setOnClickListener(this);
        loadingStateView = (LoadingStateView) view.findViewById(R.id.view_loading);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Also re-checks the login and the unread business messages on each pull; those
                // results are not used here.
                UserRequests.checkAuth(null);

                // A pull always restarts from the first page; loadSchoolData decides whether
                // stories can be loaded at all.
                nextCursor = 0L;
                loadSchoolData();

                Long uid = AccountFacade.getUid();
                if (uid != null) {
                    MessageRepository.fetchUnreadMessages(uid, MessageType.BUSNIESS, null);
                }
            }
        });
        // Load-more keeps the current cursor, so it fetches the page after the last story
        // received.
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadStories();
            }
        });

        storyListView = (ListView) view.findViewById(R.id.refresh_content_view);
        storyAdapter = new StoryListAdapter(getActivity());
        storyAdapter.setStories(stories, false);
        storyListView.setAdapter(storyAdapter);
        storyListView.setOnScrollListener(new EndlessScrollListener(storyListView) {

            @Override
            public void onScrollStateChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips paging while a request is running or after an empty page.
                if (!loadingInProgress && hasMore) {
                    // Fires once the last visible item is within four items of the end, for
                    // example 20 items, first visible 14 and 3 visible gives 17 > 16, so the next
                    // page loads.
                    if (totalItemCount > 4 && firstVisibleItem + visibleItemCount > totalItemCount - 4) {
                        loadingMore = true;
                        loadStories();
                    }
                }
            }
        });
    }

    /**
     * Runs on resume and when the page becomes visible. It refreshes when nothing is shown yet, or
     * when the account flags a new story for the user's own school; loadStories clears that flag.
     */
    private void refreshIfEmpty() {
        if ((stories == null || stories.size() == 0 || (AccountFacade.hasNewStoryForSchool() && isSameSchool())) && refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void loadSchoolData() {
        // Without a network an empty feed shows the error panel with its retry button, while a
        // feed with items keeps them and only shows a toast; both stop the refresh indicators.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            if (stories == null || stories.size() == 0) {
                contentSwitcher.setDisplayedChild(3);
                errorView.setErrorHint(R.string.hint_network_error);
                errorView.setErrorButtonVisible(true);
            } else {
                ToastUtils.showResourceText(getActivity(), R.string.hint_network_no_connection);
            }
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }

        // The loading panel (child 4) is only shown over an empty feed; existing items stay
        // visible during a refresh.
        if (stories == null || stories.size() == 0) {
            contentSwitcher.setDisplayedChild(4);
            loadingStateView.startAnimating();
        }

        // NULL asks the user to reselect a school and TEMPORARY reports a school not yet audited;
        // only OFFICIAL goes on towards stories.
        SchoolStatus status = SchoolStatus.getSchoolStatus(schoolId);
        switch (status) {
            case NULL:
                showReselectSchool();
                break;
            case TEMPORARY:
                showNotAudited();
                break;
            case OFFICIAL:
                // With no cached school the detail is fetched first, and that callback repeats the
                // student-count check below.
                if (school == null) {
                    fetchSchool();
                } else if (school.totalNums == null || school.totalNums < 0) {
                    showStudentCount();
                } else {
                    loadStories();
                }
                break;
        }
    }

    /**
     * Shows the error panel with a hint whose tail opens the school selector; its result comes
     * back through onActivityResult with request code 0.
     */
    private void showReselectSchool() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        contentSwitcher.setDisplayedChild(3);

        String text = getResources().getString(R.string.story_tips_school_is_null_reselect);
        String reselectStr = getResources().getString(R.string.reselect_school);
        SpannableString span = new SpannableString(text);
        // The clickable range is the last reselectStr.length() characters of text, e.g. a
        // 20-character hint ending in a 4-character label spans 16 to 20.
        span.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.add_school_click_span_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // The selector is only opened once the alert dialog is dismissed.
                InformationDialog informationDialog = DialogFactory.createInformationDialog(getResources().getString(R.string.school_is_null_reselect_alert));
                informationDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {

                    @Override
                    public void onDismiss(BaseDialog dialog) {
                        // 学校选择封装好的方法
                        final Intent intent = SchoolSelectorActivity.newSelectedSchoolIntent(getContext(), 0L);
                        // Request code 0 is checked in onActivityResult.
                        startActivityForResult(intent, 0);
                    }
                });
                informationDialog.show(getFragmentManager(), "schoolAlert");
            }
        }, text.length() - reselectStr.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        errorView.setErrorHint(span);
        errorView.setErrorButtonVisible(false);
    }

    private void showNotAudited() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        contentSwitcher.setDisplayedChild(3);
        errorView.setErrorHint(R.string.story_tips_school_not_audit);
        errorView.setErrorButtonVisible(false);

    }

    /**
     * Shows panel 1 with the number of students still needed, plus an invite button when this is
     * the user's current school.
     */
    private void showStudentCount() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        contentSwitcher.setDisplayedChild(1);

        // A null count counts as 0.
        long num = school.totalNums == null ? 0 : school.totalNums;
        // The count is negated, so a totalNums of -12 is shown as 12.
        String text = String.format(AppContextHolder.getContext().getResources().getString(R.string.story_tips_school_number), 0 - num);
        SpannableString span = new SpannableString(text);
        // Colours and enlarges the characters from index 2 up to, but not including, the last
        // character of the formatted text.
        span.setSpan(new ForegroundColorSpan(0xFFFF5656), 2, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.5f), 2, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(span);
        inviteJoinButton.setVisibility(AccountFacade.isCurrentSchool(school.id) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills in a missing schoolId from the signed-in user, then classifies it again before
     * fetching the detail.
     */
    private void fetchSchool() {
        if (schoolId == null) {
            schoolId = AccountFacade.getUser().schoolId;
        }
        SchoolStatus status = SchoolStatus.getSchoolStatus(schoolId);
        // TEMPORARY is still matched by its own case even though it is written after default;
        // every other non-NULL status fetches the detail.
        switch (status) {
            case NULL:
                showReselectSchool();
                break;
            default:
                SchoolBusiness.fetchSchoolDetail(schoolId, new Callback<SchoolDetailDataResponse>() {

                    @Override
                    public void onSuccess(SchoolDetailDataResponse response) {
                        // A null response and a response with no school both end in the error
                        // branch.
                        school = response == null ? null : response.school;
                        if (school != null) {
                            if (school.totalNums == null || school.totalNums < 0) {
                                showStudentCount();
                            } else {
                                loadStories();
                            }
                        } else {
                            // The detail could not be read, so the error panel shows without a
                            // retry button.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            loadingStateView.stopAnimating();
                            contentSwitcher.setDisplayedChild(3);
                            errorView.setErrorHint(R.string.story_tips_school_error);
                            errorView.setErrorButtonVisible(false);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        contentSwitcher.setDisplayedChild(3);
                        errorView.setErrorHint(R.string.story_tips_school_error);
                        errorView.setErrorButtonVisible(false);
                    }
                });
                break;
            case TEMPORARY:
                showNotAudited();
                break;
        }
    }

    /**
     * Only one request runs at a time. A page fetched from a null or 0 cursor replaces the list,
     * while a later page is appended.
     */
    private void loadStories() {
        // A dropped call also clears loadingMore, so a scroll-triggered flag does not outlive it.
        if (loadingInProgress) {
            loadingMore = false;
            return;
        }

        loadingInProgress = true;
        // Captured so the callback can tell whether the cursor was reset while this request was
        // running.
        final Long requestCursor = nextCursor;
        StoryManager.fetchSchoolStoryList(schoolId, nextCursor, new Callback<StoryListDataResponse>() {

            @Override
            public void onSuccess(StoryListDataResponse response) {
                loadingInProgress = false;

                if (!isAdded()) {
                    loadingMore = false;
                    return;
                }

                // The cursor was reset to the first page while this later page was in flight, so
                // this page is discarded and the first page is loaded instead.
                if (requestCursor != null && requestCursor != 0 && (nextCursor == null || nextCursor == 0)) {
                    loadingMore = false;
                    loadStories();
                    return;
                }

                // Uses the current cursor, which is still the one this request was sent with.
                boolean refresh = nextCursor == null || nextCursor == 0;
                if (refresh) {
                    stories.clear();
                }

                if (response != null && response.storys != null && response.storys.size() > 0) {
                    // Any non-empty page counts as having more; a short last page is followed by
                    // one empty request, which then sets hasMore false.
                    hasMore = true;
                    StoryDetailDataResponse last = response.storys.get(response.storys.size() - 1);
                    if (last.story != null) {
                        // The cursor only moves when the last item has a story.
                        nextCursor = last.story.createAt;
                    }
                    stories.addAll(response.storys);

                } else {
                    hasMore = false;
                    // The "no more" toast appears only for a load-more that was not started by
                    // scrolling.
                    if (!refresh && !loadingMore) {
                        ToastUtils.showResourceText(getContext(), R.string.story_no_more_hint);
                    }
                }
                // In the user's own school a first page re-adds the pending stories that
                // stories.clear() removed and clears the new-story flag that refreshIfEmpty
                // checks.
                if (isSameSchool()) {
                    if (refresh) {
                        StoryManager.insertPendingStories(stories, 1);
                    }
                    AccountFacade.setHasNewStoryForSchool(false);
                }
                loadingMore = false;
                storyAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // The adapter count decides between the list (child 0) and the empty panel (child
                // 2).
                if (storyAdapter.getCount() > 0) {
                    contentSwitcher.setDisplayedChild(0);
                } else {
                    contentSwitcher.setDisplayedChild(2);
                    // The write button is offered only for the user's current school.
                    writeStoryButton.setVisibility(AccountFacade.isCurrentSchool(schoolId) ? View.VISIBLE : View.GONE);
                }

                loadingStateView.stopAnimating();
            }

            @Override
            public void onError(int code, String message) {
                loadingInProgress = false;

                if (!isAdded()) {
                    loadingMore = false;
                    return;
                }

                // Shows the server message and keeps whatever items are already loaded.
                ToastUtils.showText(getActivity(), message);
                loadingMore = false;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (storyAdapter.getCount() > 0) {
                    contentSwitcher.setDisplayedChild(0);
                } else {
                    contentSwitcher.setDisplayedChild(2);
                }

                loadingStateView.stopAnimating();
            }
        });
    }

    /**
     * A change, including to or from null, only drops the cached school; it does not reload.
     */
    public void setMySchoolId(Long mySchoolId) {
        if ((mySchoolId != null && !mySchoolId.equals(this.mySchoolId)) || (mySchoolId == null && this.mySchoolId != null)) {
            this.mySchoolId = mySchoolId;
            school = null;
        }
    }

    public Long getSchoolId() {
        return schoolId;
    }

    /**
     * A null id is ignored. A new id clears the school and the list, sets whether lighting and
     * commenting are allowed, and starts an auto refresh. refreshLayout is used without a null
     * check, so this must run after initViews.
     */
    public void setSchoolId(Long schoolId) {
        if (schoolId != null && !schoolId.equals(this.schoolId)) {
            this.schoolId = schoolId;
            school = null;
            stories.clear();
            if (storyAdapter != null) {
                // Outside the user's own school the adapter gets the hint strings shown when
                // lighting or commenting is not possible.
                if (isSameSchool()) {
                    storyAdapter.setDisplayOptions(true, null, null);
                } else {
                    storyAdapter.setDisplayOptions(false, getResources().getString(R.string.hint_cannot_light), getResources().getString(R.string.hint_cannot_comment));
                }

                storyAdapter.notifyDataSetChanged();
            }
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Does nothing before the views exist; it jumps to the top only when there are items.
     */
    public void scrollToTopAndRefresh() {
        if (refreshLayout != null) {
            if (storyListView != null && storyAdapter != null && storyAdapter.getCount() > 0) {
                storyListView.setSelection(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite_join:
                // The host activity is cast to AppCompatActivity to start the invitation code
                // screen.
                MineInvitationCodeActivity.start((AppCompatActivity) getActivity());
                break;

            case R.id.btn_write_story:
                FragmentActivity activity = getActivity();
                // The capture selector is only available when the host is MainActivity; otherwise
                // the tap is ignored.
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).showCaptureSelector();
                }
                break;

            case R.id.view_error:
                // A tap on the error panel retries the full school check and load.
                loadSchoolData();
                break;

            default:
                break;
        }
    }
}
