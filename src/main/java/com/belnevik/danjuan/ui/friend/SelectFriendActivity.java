/*
 * Lets the user pick friends from the locally cached relations and hands the picks back to the
 * caller. selectedUsers is one list shared by reference with the grouped friend adapter, the
 * search result adapter and the horizontal strip of selected avatars, so a change made through any
 * of them shows up in all of them after refreshAll. Friends load on a background task and are then
 * split into letter groups that feed the expandable list and the index bar. Typing switches to a
 * result list filled from UserRelationCache.searchRelations. The confirm menu item returns
 * selectedUsers under the same key that IntentBuilder uses to pass in an initial selection.
 */
package com.belnevik.danjuan.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRelationCache.RelationGroup;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.friend.adapter.FriendGroupAdapter;
import com.belnevik.danjuan.ui.friend.adapter.FriendListAdapter;
import com.belnevik.danjuan.ui.friend.adapter.SelectionListener;
import com.belnevik.danjuan.ui.widget.CharacterIndex;
import com.belnevik.danjuan.ui.widget.GridSpacingItemDecoration;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendActivity extends BaseAppbarTitleCenterActivity
        implements SelectionListener, CharacterIndex.OnCharacterIndexSelectedListener {
    private RecyclerView selectedList;
    private ExpandableListView friendList;
    private ListView searchResultList;
    private EditText searchInput;
    private TextView resultHint;
    private CharacterIndex indexBar;

    private SelectedUserAdapter selectedAdapter;
    private FriendGroupAdapter friendAdapter;
    private FriendListAdapter searchAdapter;

    /**
     * The single selection list. initViews hands this exact reference to the adapters, so it is
     * only changed in place and is never reassigned.
     */
    private ArrayList<UserRelation> selectedUsers = new ArrayList<>();

    /**
     * Groups produced by RelationGroup.groupByLetter. scrollToGroup and the index bar assume that
     * entry i here is group i in friendAdapter, which receives this same list.
     */
    private List<RelationGroup> contactGroups;
    /**
     * Assigned on the AsyncTask's background thread.
     */
    private List<UserRelation> allFriends;
    /**
     * Backing list given once to searchAdapter; the search callbacks clear and refill it in place
     * so the adapter keeps seeing the same list.
     */
    private List<UserRelation> searchResults = new ArrayList<>();

    private String keyword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Optional initial selection from the caller, cast to ArrayList to match
        // withSelectedUsers, which only accepts an ArrayList.
        ArrayList<UserRelation> relations = (ArrayList<UserRelation>) getIntent()
                .getSerializableExtra(IntentBuilder.KEY_SELECTED_USER_LIST);
        // Copied into the existing field instead of replacing it, so the reference later handed to
        // the adapters stays the same.
        if (relations != null && relations.size() > 0) {
            selectedUsers.addAll(relations);
        }

        // selectedUsers is filled before initViews passes it to the adapters, and the views exist
        // before loadFriends posts results into them.
        setContentView(R.layout.activity_select_friend);
        showBackButton();
        initViews();
        loadFriends();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the selection count in the title. Example: with 3 selected users, menu_confirm_num
        // is formatted with 3, while 0 falls back to plain menu_confirm. refreshAll calls
        // invalidateOptionsMenu so this runs again after every change.
        MenuItem confirmMenu = menu.findItem(R.id.menu_item_confirm);
        if (confirmMenu != null) {
            int selectedNum = selectedAdapter.getItemCount();
            if (selectedNum > 0) {
                confirmMenu.setTitle(String.format(getResources().getString(R.string.menu_confirm_num),
                        selectedNum));
            } else {
                confirmMenu.setTitle(R.string.menu_confirm);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_item_confirm:
                // Returns the whole selection, possibly empty, with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra(IntentBuilder.KEY_SELECTED_USER_LIST, selectedUsers);
                setResult(Activity.RESULT_OK, intent);

                finish();

                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    private void initViews() {
        String title = getIntent().getStringExtra(IntentBuilder.KEY_TITLE);
        if (!StringUtil.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(R.string.select_friend_title);
        }

        // selected user list
        selectedList = (RecyclerView) findViewById(R.id.rv_selected);

        // Horizontal strip of selected avatars, with 4dp item spacing converted to pixels.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(manager);

        int space = DensityUtil.dpToPx(this, 4.0F);
        selectedList.addItemDecoration(new GridSpacingItemDecoration(space));

        selectedAdapter = new SelectedUserAdapter();
        selectedList.setAdapter(selectedAdapter);

        // friend list
        friendList = (ExpandableListView) findViewById(R.id.lv_friend);
        // Both list adapters get the same selectedUsers and this activity as listener, so a pick
        // in either list ends in onSelectionChanged.
        friendAdapter = new FriendGroupAdapter(this, true);
        friendAdapter.setSelectedRelations(selectedUsers);
        friendAdapter.setListener(this);
        friendList.setAdapter(friendAdapter);
        friendList.setGroupIndicator(null);

        // result list
        searchResultList = (ListView) findViewById(R.id.lv_search_result);
        // The header is added before setAdapter, which older Android releases require for ListView
        // headers.
        initSearchResultHeader();
        searchAdapter = new FriendListAdapter(this, true);
        searchAdapter.setRelations(searchResults);
        searchAdapter.setSelectedRelations(selectedUsers);
        searchAdapter.setListener(this);
        searchResultList.setAdapter(searchAdapter);

        // letter index bar
        indexBar = (CharacterIndex) findViewById(R.id.ci_index);
        indexBar.setOnCharacterIndexSelectedListener(this);

        TextView contactIndexView = (TextView) findViewById(R.id.tv_contact_index);
        indexBar.setContactIndexTextView(contactIndexView);

        // search input
        searchInput = (EditText) findViewById(R.id.edt_input);
        // Every edit runs a search, including setText(null) from onSelectionChanged; an emptied
        // field switches back to the friend list.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchFriends();
            }
        });
    }

    private void initSearchResultHeader() {
        resultHint = new TextView(this);
        // 15dp horizontal and 5dp vertical padding, converted to pixels for this screen.
        int padding15 = DensityUtil.dpToPx(this, 15.0F);
        int padding5 = DensityUtil.dpToPx(this, 5.0F);
        resultHint.setPadding(padding15, padding5, padding15, padding5);
        resultHint.setText(R.string.search_friend_result_hint);
        resultHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        resultHint.setTextColor(getResources().getColor(R.color.gray));
        resultHint.setBackgroundColor(0xFFECECEC);

        searchResultList.addHeaderView(resultHint);
    }

    /**
     * Runs after new groups are set so every letter section is shown open; getGroupCount is read
     * again on each pass.
     */
    private void expandAllGroups() {
        for (int i = 0; i < friendAdapter.getGroupCount(); i++) {
            friendList.expandGroup(i);
        }
    }

    /**
     * Letters are taken in group order, so index entry i matches group i. With no groups, an empty
     * list is passed, which leaves the bar with no letters.
     */
    private void updateIndexList() {
        if (indexBar != null) {
            ArrayList<CharSequence> letters = new ArrayList<>();

            if (contactGroups != null && contactGroups.size() > 0) {
                for (RelationGroup group : contactGroups) {
                    letters.add(group.letter);
                }
            }

            indexBar.setIndexTextList(letters);
        }
    }

    private void loadFriends() {
        // Nothing loads unless the user is logged in and has a uid; the list and the index bar
        // then stay empty.
        if (AccountFacade.isLoggedIn() && AccountFacade.getUid() != null) {
            // Only the cache read runs off the main thread. Grouping, adapter updates and index
            // updates happen in onPostExecute, on the main thread where views may be touched.
            new AsyncTask<Void, Void, List<UserRelation>>() {
                // in background thread
                @Override
                protected List<UserRelation> doInBackground(Void... params) {
                    return fetchFriends(params);
                }

                // in main thread
                @Override
                protected void onPostExecute(List<UserRelation> relations) {
                    applyFriends(relations);
                }

                // in background thread
                protected List<UserRelation> fetchFriends(Void... params) {
                    // get all local friends from the cache
                    allFriends = UserRelationCache.getAllRelations();

                    return allFriends;
                }

                // in main thread
                protected void applyFriends(List<UserRelation> friends) {
                    // put friends in groups
                    contactGroups = RelationGroup.groupByLetter(friends);

                    if (friendAdapter != null) {
                        friendAdapter.setGroups(contactGroups);
                        expandAllGroups();
                    }

                    // update index list
                    updateIndexList();
                }
            }.execute();
        }
    }

    /**
     * Search mode is entered before results arrive so the result list appears at once. Each
     * callback enters it again so the header count reflects the new searchResults. Example: 2
     * matches give a header formatted with 2.
     */
    private void searchFriends() {
        keyword = searchInput.getText().toString();

        if (!StringUtil.isEmpty(keyword)) {
            setSearchMode(true);

            UserRelationCache.searchRelations(keyword, new Callback<List<UserRelation>>() {
                @Override
                public void onSuccess(List<UserRelation> relations) {
                    searchResults.clear();
                    if (relations != null && relations.size() > 0) {
                        searchResults.addAll(relations);
                    }

                    searchAdapter.notifyDataSetChanged();
                    setSearchMode(true);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();

                    setSearchMode(true);
                }
            });
        } else {
            setSearchMode(false);
        }
    }

    private void refreshAll() {
        selectedAdapter.notifyDataSetChanged();
        friendAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();

        // scroll to the last
        selectedList.scrollToPosition(selectedAdapter.getItemCount() - 1);

        // update confirm button text
        invalidateOptionsMenu();
    }

    private void setSearchMode(boolean isSearchMode) {
        if (isSearchMode) {
            // hide the friend list
            friendList.setVisibility(View.GONE);
            indexBar.setVisibility(View.GONE);
            // show the result list
            searchResultList.setVisibility(View.VISIBLE);

            // The count comes from searchResults.size() at the moment of the call, which is why
            // searchFriends calls this again once the callback has refilled the list.
            resultHint.setText(String.format(getResources().getString(R.string.search_friend_result_num_hint),
                    searchResults.size()));
        } else {
            // show the friend list
            friendList.setVisibility(View.VISIBLE);
            indexBar.setVisibility(View.VISIBLE);
            // hide the result list
            searchResultList.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the groups in order and selects the first one whose letter equals the chosen index.
     * Empty input or an unknown letter does nothing.
     */
    private void scrollToGroup(String letter) {
        if (!StringUtil.isEmpty(letter) && contactGroups != null && contactGroups.size() > 0) {
            for (int i = 0; i < contactGroups.size(); i++) {
                if (letter.equals(contactGroups.get(i).letter)) {
                    friendList.setSelectedGroup(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onIndexSelected(CharSequence index) {
        scrollToGroup(index.toString());
    }

    @Override
    public void onSelectionChanged(Object source, List<UserRelation> selectedUsers) {
        refreshAll();
        // Compares against searchAdapter to detect a pick made in the result list. That case
        // clears the input and returns to the full friend list.
        if (searchAdapter.equals(source)) {
            searchInput.setText(null);
            setSearchMode(false);
        }
    }

    /**
     * Reads selectedUsers directly without copying it, so the notifyDataSetChanged call in
     * refreshAll is what keeps the strip in step.
     */
    private class SelectedUserAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SelectedUserHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        public SelectedUserHolder inflateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectFriendActivity.this)
                    .inflate(R.layout.item_selected_user_icon, parent, false);

            return new SelectedUserHolder(view);
        }

        public void bindItem(SelectedUserHolder holder, int position) {
            // An out-of-range position binds null, which shows the default icon.
            if (selectedUsers != null && position >= 0 && position < selectedUsers.size()) {
                holder.bind(selectedUsers.get(position));
            } else {
                holder.bind(null);
            }
        }

        @Override
        public int getItemCount() {
            return selectedUsers == null ? 0 : selectedUsers.size();
        }
    }

    private class SelectedUserHolder extends RecyclerView.ViewHolder {
        private UserRelation user;

        public SelectedUserHolder(View itemView) {
            super(itemView);

            // Tapping an avatar removes that user from the shared list by equals and refreshes
            // everything, including the adapters that hold the same list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (user != null) {
                        selectedUsers.remove(user);

                        refreshAll();
                    }
                }
            });
        }

        /**
         * The holder keeps the bound user for its click listener; a picture is set only when the
         * item's root view is an ImageView.
         */
        public void bind(UserRelation user) {
            this.user = user;

            if (itemView instanceof ImageView) {
                if (user != null) {
                    ImageLoader.load(SelectFriendActivity.this, user.getAvatar(),
                            (ImageView) itemView, R.mipmap.user_icon_default);
                } else {
                    ((ImageView) itemView).setImageResource(R.mipmap.user_icon_default);
                }
            }
        }
    }

    /**
     * Builds the launch intent. The keys it writes are the ones onCreate and initViews read, and
     * the confirm action reuses the selection key for its result.
     */
    public static class IntentBuilder {
        private static final String KEY_SELECTED_USER_LIST = "selected_users";
        private static final String KEY_TITLE = "title";

        private Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, SelectFriendActivity.class);
        }

        public IntentBuilder withSelectedUsers(ArrayList<UserRelation> selectedUsers) {
            intent.putExtra(KEY_SELECTED_USER_LIST, selectedUsers);

            return this;
        }

        public IntentBuilder withTitle(String title) {
            intent.putExtra(KEY_TITLE, title);

            return this;
        }

        public Intent build() {
            return intent;
        }
    }

}
