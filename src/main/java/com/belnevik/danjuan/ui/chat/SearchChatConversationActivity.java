/*
 * Searches chat conversations for a keyword through ImManager and lists the matches. Private
 * conversations get their titles and avatars replaced with names from the cached user relations.
 * The two data sources arrive independently: relations come from an AsyncTask started in onCreate,
 * and results come from the search callback. Both paths call updateConversationTitles, so
 * whichever one finishes second fills in the names, whatever the order. contentSwitcher child 0
 * holds the result list, child 1 the loading view and child 2 the no-data view. Tapping a row
 * opens ChatConversationActivity for that conversation's type and target id.
 */
package com.belnevik.danjuan.ui.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.im.ImManager;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.ui.base.BaseAppbarActivity;
import com.belnevik.danjuan.ui.chat.item.BaseChatItem;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.KeyboardUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;

public class SearchChatConversationActivity extends BaseAppbarActivity implements View.OnClickListener {
    private EditText searchInput;
    private MultiViewSwitcher contentSwitcher;
    private LoadingStateView loadingView;
    private NoDataView noDataView;
    private RefreshLayout refreshLayout;
    private TextView hintView;
    private ListView resultList;
    private ResultAdapter adapter;

    private String keyword;
    private List<SearchConversationResult> searchResults;
    private List<UserRelation> userRelations;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        showBackButton();
        setTitle(null);

        initViews();
        loadUserRelations();
    }

    @Override
    protected int getAppBarResId() {
        return R.layout.appbar_search;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that starts below the toolbar's height hides the keyboard. The event is still
        // passed on in every case, so list taps keep working.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int height = getToolBar().getHeight();
            if (event.getY() > height) {
                KeyboardUtil.hideKeyboardDelayed(searchInput);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void initViews() {
        contentSwitcher = (MultiViewSwitcher) findViewById(R.id.content_switcher);
        loadingView = (LoadingStateView) findViewById(R.id.view_loading);
        loadingView.setLoadingHint(R.string.search_user_loading);
        noDataView = (NoDataView) findViewById(R.id.view_no_data);
        noDataView.setNoDataHint(R.string.search_chat_no_data);

        findViewById(R.id.btn_clear_text).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.edt_search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action is consumed. Other actions return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    KeyboardUtil.hideKeyboardDelayed(searchInput);
                    return true;
                }
                return false;
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh and load-more are both disabled, so each search shows a single batch of
        // results.
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setLoadMoreEnabled(false);
        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setText(R.string.search_chat_result);
        // The hint stays hidden until a search produces at least one row.
        hintView.setVisibility(View.GONE);
        resultList = (ListView) findViewById(R.id.refresh_content_view);
        adapter = new ResultAdapter();
        resultList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_text:
                // Clears only the input text; the listed results and the stored keyword stay as
                // they are.
                searchInput.setText(null);
                break;
            default:
                break;
        }
    }

    private void loadUserRelations() {
        // When there is no logged-in user, userRelations stays null, findRelation always returns
        // null, and titles remain as the search returned them.
        if (!AccountFacade.isLoggedIn()) {
            return;
        }
        if (AccountFacade.getUid() == null) {
            return;
        }
        new AsyncTask<Void, Void, List<UserRelation>>() {
            @Override
            protected List<UserRelation> doInBackground(Void... params) {
                return loadRelations(params);
            }

            @Override
            protected void onPostExecute(List<UserRelation> userRelations) {
                // onPostExecute runs on the main thread, so both the field assignment and the
                // adapter refresh happen on the UI thread.
                applyRelations(userRelations);
            }

            protected List<UserRelation> loadRelations(Void... params) {
                return UserRelationCache.getAllRelations();
            }

            protected void applyRelations(List<UserRelation> lists) {
                SearchChatConversationActivity.this.userRelations = lists;
                updateConversationTitles();
            }
        }.execute();
    }

    /**
     * Does a linear scan that compares the string target id with each relation's numeric user id
     * turned into a string, and returns the first match. It returns null when no relations are
     * loaded yet.
     */
    private UserRelation findRelation(String userId) {
        if (userRelations == null || userRelations.size() <= 0) {
            return null;
        }
        for (UserRelation userRelation : userRelations) {
            if (userId.equals(String.valueOf(userRelation.getUserId()))) {
                return userRelation;
            }
        }
        return null;
    }

    /**
     * Changes the Conversation objects inside searchResults in place. It skips blank target ids
     * and non-private conversations, and notifies the adapter only if at least one title changed.
     */
    private void updateConversationTitles() {
        if (searchResults == null || searchResults.size() <= 0) {
            return;
        }
        boolean updated = false;
        for (SearchConversationResult result : searchResults) {
            Conversation conversation = result.getConversation();
            if (conversation == null) {
                continue;
            }
            String targetId = conversation.getTargetId();
            if (!StringUtil.isBlank(targetId)) {
                if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    UserRelation userRelation = findRelation(targetId);
                    if (userRelation != null) {
                        conversation.setConversationTitle(UserRelationCache.getShowName(userRelation));
                        conversation.setPortraitUrl(userRelation.getAvatar());
                        updated = true;
                    }
                } else if (conversation.getConversationType() == Conversation.ConversationType.SYSTEM) {
                }
            }
        }
        if (updated) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void search() {
        // This local keyword hides the field. Only a non-blank value is copied into the field,
        // which bind later uses for highlighting.
        String keyword = searchInput.getText().toString();
        // A blank query is ignored, leaving the previous results and views untouched.
        if (StringUtil.isBlank(keyword)) {
            return;
        }
        this.keyword = keyword;
        // Shows the loading child while the search is running.
        contentSwitcher.setDisplayedChild(1);
        loadingView.startAnimating();
        ImManager.searchConversations(keyword, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                handleResults(searchConversationResults);
            }

            public void handleResults(List<SearchConversationResult> searchConversationResults) {
                refreshLayout.finishRefresh();
                // The list is created on first use and cleared on every success, so each search
                // replaces the rows instead of adding to them.
                if (SearchChatConversationActivity.this.searchResults == null) {
                    SearchChatConversationActivity.this.searchResults = new ArrayList<>();
                }
                searchResults.clear();
                if (searchConversationResults != null && searchConversationResults.size() > 0) {
                    searchResults.addAll(searchConversationResults);
                    // If relations have not loaded yet this finds nothing, and applyRelations
                    // fills the titles in later.
                    updateConversationTitles();
                }
                adapter.notifyDataSetChanged();
                // For example, 3 matches show child 0 with the hint, while 0 matches show the
                // no-data child 2.
                if (adapter.getCount() > 0) {
                    hintView.setVisibility(View.VISIBLE);
                    contentSwitcher.setDisplayedChild(0);
                    loadingView.stopAnimating();
                } else {
                    contentSwitcher.setDisplayedChild(2);
                    loadingView.stopAnimating();
                }
            }

            @Override
            public void onError(final RongIMClient.ErrorCode errorCode) {
                // An error leaves searchResults unchanged. If an earlier search produced rows,
                // those rows are shown again with the hint; otherwise the no-data view appears.
                if (adapter.getCount() > 0) {
                    hintView.setVisibility(View.VISIBLE);
                    contentSwitcher.setDisplayedChild(0);
                    loadingView.stopAnimating();
                } else {
                    contentSwitcher.setDisplayedChild(2);
                    loadingView.stopAnimating();
                }
                refreshLayout.finishRefresh();
                refreshLayout.setLoadMoreEnabled(false);
            }
        });
    }

    /**
     * Reads searchResults from the activity directly, so clearing or filling that list followed by
     * notifyDataSetChanged is all that is needed to redraw.
     */
    private class ResultAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getResult(position);
        }

        @Override
        public int getCount() {
            return searchResults == null ? 0 : searchResults.size();
        }

        public SearchConversationResult getResult(int position) {
            // getView only asks for positions below getCount, which is 0 while searchResults is
            // null, so the size call here is reached only once the list exists.
            if (position < 0 || position >= searchResults.size()) {
                return null;
            }
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder viewHolder = null;
            // A recycled view is reused only when its tag holds a ResultViewHolder; otherwise a
            // fresh row is inflated and tagged.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ResultViewHolder) {
                viewHolder = (ResultViewHolder) convertView.getTag();
            }
            if (viewHolder == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_conversation_search, null);
                viewHolder = new ResultViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder.bind(getResult(position));
            return convertView;
        }
    }

    /**
     * Keeps the currently bound result, so the single click listener set in the constructor always
     * opens the row's current conversation, even after the view has been recycled.
     */
    private class ResultViewHolder {
        private View itemView;
        private ImageView iconView;
        private TextView nameView;
        private TextView contentView;
        private SearchConversationResult result;

        private ResultViewHolder(View view) {
            this.itemView = view;
            iconView = (ImageView) view.findViewById(R.id.img_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            view.setOnClickListener(clickListener);
        }

        public void bind(SearchConversationResult result) {
            this.result = result;
            // A null result or a null conversation resets the row to the default icon and empty
            // texts, so nothing is left over from a recycled row.
            if (result != null && result.getConversation() != null) {
                Conversation conversation = result.getConversation();
                ImageLoader.load(itemView.getContext(), conversation.getPortraitUrl(),
                        iconView, R.mipmap.user_icon_default);
                nameView.setText(conversation.getConversationTitle());
                // The latest message is summarized with the stored keyword highlighted in the
                // highlight text colour.
                contentView.setText(BaseChatItem.summarizeWithKeyword(itemView.getContext(),
                        conversation.getLatestMessage(), keyword,
                        CompatUtils.getColorCompat(itemView.getContext(), R.color.highlight_text_color)));
            } else {
                ImageLoader.load(itemView.getContext(), R.mipmap.user_icon_default, iconView);
                nameView.setText(null);
                contentView.setText(null);
            }
        }

        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * the constructor attaches it to the row.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping before any result is bound does nothing. Otherwise the conversation's
                // type value and target id build the chat intent.
                if (result != null) {
                    Intent intent = new ChatConversationActivity.IntentBuilder(SearchChatConversationActivity.this).withConversationType(result.getConversation().getConversationType().getValue()).withTargetId(result.getConversation().getTargetId()).build();
                    startActivity(intent);
                }
            }
        };
    }
}
