/*
 * Gives Ann a school, grade and class through UserRequests.updateUser, starts the app, and follows
 * the friends tab's second list entry into SchoolmateActivity. That screen is expected to host
 * three SchoolmateFragment tabs. The first lists three adapter items, and the third shows switcher
 * child 3 because Ann has no verification of her own. The invite button is hidden, and the verify
 * button leads to the user-auth screen.
 */
package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.widget.MultiViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * With a verified school, the classmates entry of the friends tab lists the same class;
 * the whole school needs the user's own verification, which the screen offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolmateTest {

    @Test
    public void classmatesEntryListsTheSameClassAndAsksToVerifyForTheSchool() {
        AppTestSupport.server();
        FriendTestSupport.register("sm-ann", "Ann");
        // School 1001, grade "2025" and class "3" are the values the same-class tab is later
        // expected to match with three adapter items.
        UserUpdateRequest update = new UserUpdateRequest();
        update.schoolId = 1001L;
        update.grade = "2025";
        update.uclass = "3";
        call(cb -> UserRequests.updateUser(update, cb));

        // The app start refreshes the user (and so the school) through its fast login.
        MainActivity main = FriendTestSupport.startApp();
        main.findViewById(R.id.tab_friend).performClick();
        ExpandableListView list = main.findViewById(R.id.lv_friend);
        // The classmates entry is child index 1 of the friend list. Waiting for at least two
        // children makes sure it exists before it is clicked.
        waitFor(() -> list.getChildCount() >= 2);
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SchoolmateActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the intent the main screen recorded, so it gets the same
        // extras.
        SchoolmateActivity schoolmates = Robolectric.buildActivity(SchoolmateActivity.class, intent).setup().get();
        List<View> tabs = new ArrayList<>();
        // Fragments attach asynchronously and getView() stays null until each view is created.
        // Each poll therefore rebuilds the list from scratch, keeping only SchoolmateFragments
        // that have a view, until there are exactly three, in fragment-manager order.
        waitFor(() -> {
            tabs.clear();
            for (Fragment tab : schoolmates.getSupportFragmentManager().getFragments()) {
                if (tab instanceof SchoolmateFragment && tab.getView() != null) {
                    tabs.add(tab.getView());
                }
            }
            return tabs.size() == 3;
        });
        View sameClass = tabs.get(0);
        ListView rows = sameClass.findViewById(R.id.refresh_content_view);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        View sameSchool = tabs.get(2);
        // Child index 3 of the same-school switcher is the state this screen is expected to show
        // while the user has no verification of her own.
        assertEquals(3, ((MultiViewSwitcher) sameSchool.findViewById(R.id.content_switcher)).getDisplayedChild());

        // The invite button is GONE here, not merely invisible.
        assertEquals(View.GONE, schoolmates.findViewById(R.id.btn_invite_join).getVisibility());
        schoolmates.findViewById(R.id.btn_auth).performClick();
        assertEquals("com.belnevik.danjuan.ui.mine.UserAuthActivity",
                shadowOf(schoolmates).getNextStartedActivity().getComponent().getClassName());
    }
}
