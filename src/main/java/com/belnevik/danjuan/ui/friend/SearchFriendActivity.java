/*
 * Searches the user's relations by keyword and lists the matches. Pressing the keyboard's search
 * action calls performSearch. That method shows the loading child of the switcher, asks
 * UserRelationCache.searchRelations, and on the callback either fills the shared results list or
 * shows the no-data child. The list adapter and row holder read results and keyword from the
 * activity, and each row highlights the keyword in the display name and opens the person's detail
 * page on tap.
 */
package com.belnevik.danjuan.ui.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.ui.base.BaseAppbarActivity;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.KeyboardUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友结果页面
 */

public class SearchFriendActivity extends BaseAppbarActivity implements View.OnClickListener {


    // 标题栏
    private EditText searchInput;

    // 内容区
    private MultiViewSwitcher switcher;
    private LoadingStateView loadingView;
    private NoDataView noDataView;
    private RefreshLayout refreshLayout;
    private TextView hintView;
    private ListView listView;

    private SearchResultAdapter adapter;
    /**
     * Created on the first successful search and then reused. The adapter treats null as empty.
     */
    private List<UserRelation> results;
    /**
     * The last text submitted to a search. Row binding uses it to highlight matches, so it must be
     * set before the results arrive.
     */
    private String keyword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // 初始化标题及返回按钮
        showBackButton();
        setTitle(null);
        initViews();
    }

    @Override
    protected int getAppBarResId() {
        return R.layout.appbar_search;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Any touch below the toolbar's bottom edge hides the keyboard. For example, with a
            // toolbar 168 px tall, a touch at y = 400 gives 1 and hides it, while a touch at y =
            // 100 keeps it open.
            final int y = ev.getY() > getToolBar().getHeight() ? 1 : 0;
            if (y > 0) {
                KeyboardUtil.hideKeyboardDelayed(searchInput);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void initViews() {
        switcher = findViewById(R.id.content_switcher);
        loadingView = findViewById(R.id.view_loading);
        loadingView.setLoadingHint(R.string.search_user_loading);
        noDataView = findViewById(R.id.view_no_data);
        noDataView.setNoDataHint(R.string.search_user_no_data);
        findViewById(R.id.btn_clear_text).setOnClickListener(this);
        searchInput = findViewById(R.id.edt_search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;

                // Only the IME search action is consumed; other editor actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    KeyboardUtil.hideKeyboardDelayed(searchInput);
                    consumed = true;
                }

                return consumed;
            }
        });
        // 初始换结果列表下拉刷新
        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh and load-more are both off, so a new search happens only through the
        // keyboard action.
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setLoadMoreEnabled(false);
        hintView = findViewById(R.id.tv_hint);
        hintView.setVisibility(View.GONE);
        listView = findViewById(R.id.refresh_content_view);
        adapter = new SearchResultAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_text:
                // Clearing the text does not clear the results or keyword, so the old matches stay
                // listed.
                searchInput.setText(null);
                break;
        }
    }

    private void performSearch() {
        final String text = searchInput.getText().toString();
        // Blank input is ignored, which leaves the previous keyword and results in place.
        if (!StringUtil.isBlank(text)) {
            keyword = text;
            UserRelationCache.searchRelations(keyword, new Callback<List<UserRelation>>() {
                @Override
                public void onSuccess(List<UserRelation> data) {
                    refreshLayout.finishLoading();
                    if (results == null) {
                        results = new ArrayList<>();
                    }
                    // The list is cleared before copying, so a null or empty response leaves zero
                    // rows instead of the old matches.
                    results.clear();
                    if (data != null && data.size() > 0) {
                        results.addAll(data);
                    }
                    adapter.notifyDataSetChanged();

                    // Switcher children are used as 0 for the list, 1 for loading and 2 for no
                    // data. Any match shows the list and the hint text.
                    if (adapter.getCount() > 0) {
                        hintView.setVisibility(View.VISIBLE);
                        switcher.setDisplayedChild(0);
                        loadingView.stopAnimating();
                    } else {
                        switcher.setDisplayedChild(2);
                        loadingView.stopAnimating();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // A failed search shows the same no-data child as an empty result.
                    switcher.setDisplayedChild(2);
                    loadingView.stopAnimating();
                    refreshLayout.finishLoading();
                    refreshLayout.setLoadMoreEnabled(false);
                }
            });

            // 显示Loading并搜索
            switcher.setDisplayedChild(1);
            // The loading child is shown after the request has been handed to the cache, and a
            // callback switches away from it.
            loadingView.startAnimating();
        }
    }

    private class SearchResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results != null ? results.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getUserRelation(position);
        }

        public UserRelation getUserRelation(int position) {
            // A null list or an out-of-range position yields null, and bind shows a blank row for
            // it.
            return results != null && position >= 0 && position < results.size() ? results.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids do not tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultItemHolder holder;
            // A recycled view is reused only when its tag is a ResultItemHolder; otherwise a new
            // row is inflated.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ResultItemHolder)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_search_result, null);
                holder = new ResultItemHolder(convertView);
            } else {
                holder = (ResultItemHolder) convertView.getTag();
            }

            holder.bind(getUserRelation(position));
            return convertView;
        }
    }

    private class ResultItemHolder {
        // Views
        private ImageView avatarView;
        private ImageView authView;
        private TextView nameView;
        private Button addButton;
        private UserRelation relation;

        private ResultItemHolder(View contentView) {
            avatarView = contentView.findViewById(R.id.img_icon);
            authView = contentView.findViewById(R.id.img_auth);
            nameView = contentView.findViewById(R.id.tv_name);

            addButton = contentView.findViewById(R.id.btn_add);
            // The add button stays hidden in these results.
            addButton.setVisibility(View.GONE);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap reads the holder's current relation, so after the row is rebound it
                    // opens the person now shown.
                    if (relation != null) {

                        PersonDetailActivity.IntentBuilder builder = new PersonDetailActivity.IntentBuilder(v.getContext()).setUserRelation(relation);
                        builder.start(SearchFriendActivity.this);
                    }
                }
            });
        }

        private void bind(UserRelation relation) {
            this.relation = relation;
            if (relation != null) {
                ImageLoader.load(avatarView.getContext(), relation.getAvatar(), avatarView, R.mipmap.user_icon_default);
                UiUtils.setRelationCertificationIcon(relation, authView);
                nameView.setText(highlightKeyword(UserRelationCache.getDisplayName(relation)));
            } else {
                // A null relation resets every view, so a recycled row shows no data from its
                // previous user.
                avatarView.setImageResource(R.mipmap.user_icon_default);
                authView.setVisibility(View.GONE);
                nameView.setText(null);
                addButton.setVisibility(View.GONE);
            }
        }

        private CharSequence highlightKeyword(String name) {
            SpannableString spannableString = new SpannableString(name);
            // The keyword is the one from the last submitted search, not the text currently typed
            // in the box.
            StringUtil.highlightText(spannableString, keyword, getResources().getColor(R.color.highlight_text_color));
            return spannableString;
        }
    }
}
