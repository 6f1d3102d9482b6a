/*
 * Ann befriends Bob and the account with id 2, then opens SelectFriendActivity. She picks one
 * friend from the search results and the other from the grouped letter list, then confirms through
 * the toolbar. The result intent is expected to carry both picks, in the order they were made,
 * under "selected_users".
 */
package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.befriend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.ui.friend.adapter.FriendGroupAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Friends picked from the search and from the letter list come back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFriendTest {

    @Test
    public void pickedFriendsReturnToTheCaller() {
        AppTestSupport.server();
        long bob = FriendTestSupport.register("sf-bob", "Bob");
        FriendTestSupport.register("sf-ann", "Ann");
        befriend("sf-ann", bob, "sf-bob");
        // The id 2 passed here is what the returned pick is later compared against with getUserId.
        befriend("sf-ann", 2L, "qq-demo-xiaoming");
        waitFor(() -> UserRelationCache.getAllRelations().size() == 2);

        SelectFriendActivity select = Robolectric.buildActivity(SelectFriendActivity.class,
                new SelectFriendActivity.IntentBuilder(RuntimeEnvironment.getApplication()).withTitle("选择同学").build())
                .setup().get();
        ExpandableListView groups = select.findViewById(R.id.lv_friend);
        FriendGroupAdapter groupAdapter = (FriendGroupAdapter) groups.getExpandableListAdapter();
        // The two friends fall under separate groups, so the second pick is child 0 of group 1.
        waitFor(() -> groupAdapter.getGroupCount() == 2);

        // A search pick goes back to the full list with the search cleared.
        EditText input = select.findViewById(R.id.edt_input);
        input.setText("Bo");
        ListView results = select.findViewById(R.id.lv_search_result);
        // Searching "Bo" is expected to give a two-item adapter. getView builds a fresh row for
        // position 1 and clicks it, without relying on laid-out children.
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 2);
        results.getAdapter().getView(1, null, results).performClick();
        // A search pick clears the input and brings the group list back into view.
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, groups.getVisibility());

        // getChildView with a null convertView builds the row for group 1, child 0, and clicking
        // it adds that friend to the selection.
        groupAdapter.getChildView(1, 0, true, null, groups).performClick();
        Toolbar toolbar = select.findViewById(R.id.tb_activity_toolbar);
        // The confirm item's title counts the selected friends, here 确定(2). The wait covers the
        // menu being rebuilt after the selection changes.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_item_confirm) != null
                && "确定(2)".equals(toolbar.getMenu().findItem(R.id.menu_item_confirm).getTitle().toString()));
        shadowOf(select).clickMenuItem(R.id.menu_item_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<UserRelation> picked = (ArrayList<UserRelation>) shadowOf(select).getResultIntent()
                .getSerializableExtra("selected_users");
        assertEquals(2, picked.size());
        // Search pick first, then letter-list pick, matching the order they were made.
        assertEquals(bob, (long) picked.get(0).getUserId());
        assertEquals(2L, (long) picked.get(1).getUserId());
    }
}
