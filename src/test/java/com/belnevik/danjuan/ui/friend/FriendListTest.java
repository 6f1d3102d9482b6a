/*
 * Checks the friend sync and the friends tab. befriend makes Ann friends with Bob and then with
 * user 2. Each call switches to the other account to accept and ends with Ann logging in again,
 * which fills UserRelationCache. 小明 then renames himself, and Ann's next login picks up the new
 * name. The tab is checked for letter groups and the friend count, and the local search for a
 * partial-name match.
 */
package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.befriend;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.call;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.friend.adapter.FriendGroupAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Friends synced on login into the letter-grouped list of the friends tab, a
 * profile change synced on the next login, and the local search.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    @Test
    public void friendsTabShowsSyncedFriendsByLetterAndSearchFindsThem() {
        AppTestSupport.server();
        long bob = FriendTestSupport.register("fl-bob", "Bob");
        FriendTestSupport.register("fl-ann", "Ann");
        befriend("fl-ann", bob, "fl-bob");
        befriend("fl-ann", 2L, "qq-demo-xiaoming");
        // 46: the login sync stored both friends and the user's settings.
        waitFor(() -> UserRelationCache.getAllRelations().size() == 2);
        // The same login sync also stored the account settings.
        assertNotNull(AccountFacade.getSetting());

        // 小明 renames himself; Ann's next login syncs the changed profile.
        loginAs("qq-demo-xiaoming");
        UserUpdateRequest update = new UserUpdateRequest();
        update.nickname = "明明";
        call(cb -> UserRequests.updateUser(update, cb));
        loginAs("fl-ann");
        // Only Ann's new login refreshes the cached relation for id 2 with the new nickname.
        waitFor(() -> "明明".equals(UserRelationCache.getRelation(2L).getNickname()));

        MainActivity main = FriendTestSupport.startApp();
        main.findViewById(R.id.tab_friend).performClick();
        ExpandableListView list = main.findViewById(R.id.lv_friend);
        FriendGroupAdapter adapter = (FriendGroupAdapter) list.getExpandableListAdapter();
        // Two groups: Bob under B, and the other friend, 明明, under M.
        waitFor(() -> adapter.getGroupCount() == 2);
        assertEquals("B", adapter.getGroup(0).letter);
        assertEquals("M", adapter.getGroup(1).letter);
        assertEquals("Bob", adapter.getChild(0, 0).getNickname());
        // The count label reads two friends in total.
        assertEquals("共2位好友", ((TextView) main.findViewById(R.id.tv_friend_num)).getText().toString());

        // Local search by part of a name.
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        EditText input = search.findViewById(R.id.edt_search_input);
        // "明" is only part of the nickname 明明, so this checks a partial match over the cached
        // friends.
        input.setText("明");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.refresh_content_view);
        waitFor(() -> results.getAdapter().getCount() == 1);
        // The single match must be user 2.
        assertEquals(2L, (long) ((UserRelation) results.getAdapter().getItem(0)).getUserId());
    }
}
