/*
 * Follows the add-friend path from the friends tab. The toolbar menu opens the hub, and the hub's
 * schoolmate, nearby and search entries are each tried. The search screen then gets an empty
 * query, a nickname and an id. Each activity is built from the intent the screen before it
 * started. Results are read from the list adapter and the view switcher.
 */
package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.widget.MultiViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the friends tab menu to the add-friend hub, then a user search by
 * nickname and by id (an empty query sends nothing), and the row's "add" opens the request.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendSearchTest {

    @Test
    public void hubOpensSearchWhichFindsUsersByNicknameOrId() {
        AppTestSupport.server();
        // Only Ann registers; user 2, named 小明, already exists on the test server.
        FriendTestSupport.register("as-ann", "Ann");
        MainActivity main = FriendTestSupport.startApp();
        main.findViewById(R.id.tab_friend).performClick();
        Toolbar toolbar = main.findViewById(R.id.tb_fragment_toolbar);
        // The menu is filled after the tab shows, so waiting for all three items ensures the
        // add-friend item exists before it is triggered.
        waitFor(() -> toolbar.getMenu().size() == 3);
        toolbar.getMenu().performIdentifierAction(R.id.menu_friend_add_friend, 0);
        Intent hubIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), hubIntent.getComponent().getClassName());

        AddFriendActivity hub = Robolectric.buildActivity(AddFriendActivity.class, hubIntent).setup().get();
        // No school yet: the schoolmates entry only explains why.
        hub.findViewById(R.id.btn_schoolmate).performClick();
        // Ann has no school, so no screen starts; a dialog tagged "dlg" explains why.
        assertNull(shadowOf(hub).getNextStartedActivity());
        waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag("dlg") != null);
        hub.findViewById(R.id.btn_nearby).performClick();
        assertEquals(NearbyUserActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.btn_id_nickname).performClick();
        Intent searchIntent = shadowOf(hub).getNextStartedActivity();

        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, searchIntent).setup().get();
        EditText input = search.findViewById(R.id.edt_search_input);
        MultiViewSwitcher switcher = search.findViewById(R.id.content_switcher);
        ListView results = search.findViewById(R.id.refresh_content_view);
        // Searching with empty input sends nothing, and the switcher stays on child 0.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, switcher.getDisplayedChild());

        input.setText("小红");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The nickname 小红 gives exactly one row.
        waitFor(() -> results.getAdapter().getCount() == 1 && switcher.getDisplayedChild() == 0);
        input.setText("2");
        // The query "2" is matched as an id, so the one row is user 2, whose nickname is 小明.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getAdapter().getCount() == 1 && "小明".equals(
                ((com.belnevik.danjuan.db.entity.UserRelation) results.getAdapter().getItem(0)).getNickname()));

        // getView builds a fresh row for position 0, so its add button can be clicked without a
        // layout pass.
        android.view.View row = results.getAdapter().getView(0, null, results);
        row.findViewById(R.id.btn_add).performClick();
        Intent verify = shadowOf(search).getNextStartedActivity();
        assertEquals(FriendVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The request targets user 2; the default of 0 would show the extra was missing.
        assertEquals(2L, verify.getLongExtra("userId", 0));
    }
}
