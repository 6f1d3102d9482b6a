/*
 * Runs MainActivity's world, school and friends feed tabs after AppTestSupport.server() and after
 * registering a user placed in school 1001. The rows and shown helpers read the current fragment's
 * list and MultiViewSwitcher, so every check applies to whichever tab is selected at that moment.
 * For the world and school feeds the test fires a load-more and then a pull-to-refresh back to
 * back. It reads each fragment's private loading flag through reflection and checks the row count
 * is unchanged. A GPS fix set on the shadow LocationManager lets a second tap on the school tab
 * open the switch dialog, where school 1002 is picked. Last, the friends tab is checked for its
 * empty page.
 */
package com.belnevik.danjuan.ui.story;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The world, school and friends' feed tabs and the school switch, from MainActivity
 * against the stand-in's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryFeedsTest {

    /**
     * Leaves out header views so only story rows count; for example, one header and three stories
     * give 3.
     */
    private static int rows(MainActivity activity) {
        ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.refresh_content_view);
        return list.getCount() - list.getHeaderViewsCount();
    }

    /**
     * Returns the index of the child the MultiViewSwitcher displays; in this test 0 goes with a
     * filled list and 1 with the empty page that holds the tips.
     */
    private static int shown(MainActivity activity) {
        return ((MultiViewSwitcher) activity.getCurrentFragment().getView().findViewById(R.id.content_switcher)).getDisplayedChild();
    }

    /**
     * Returns null until the dialog fragment with that tag is added and has a view, so it can
     * serve as a waitFor condition.
     */
    static View dialogView(MainActivity activity, String tag) {
        android.support.v4.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void feedTabsListTheirStoriesAndTheSchoolSwitches() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        AppTestSupport.registerAndLogin("story-feeds", "小王");
        UserUpdateRequest update = new UserUpdateRequest();
        update.schoolId = 1001L;
        // The school is set before MainActivity is built, so the school tab's first load is for
        // school 1001.
        AppTestSupport.updateUser(update);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // world: the three public seed stories, with the recommended topic banner
        waitFor(() -> rows(activity) == 3);
        View world = activity.getCurrentFragment().getView();
        waitFor(() -> world.findViewById(R.id.topic_banner_layout).getVisibility() == View.VISIBLE);
        String topic = ((TextView) world.findViewById(R.id.tv_recommend_topic)).getText().toString();
        // Either topic is accepted, so the test does not depend on which one the banner picks.
        assertTrue(topic, topic.equals("开学第一天") || topic.equals("周末去哪儿"));
        // a pull to refresh while an older page loads: that page's answer doesn't clear the list
        Object fragment = activity.getCurrentFragment();
        // Waits for the first page load to end, so the load-more started below is the only one
        // running when the refresh begins.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(fragment, "loadingMore"));
        RefreshLayout refresh = (RefreshLayout) world.findViewById(R.id.refresh_layout);
        ((RefreshLayout.OnLoadMoreListener) ReflectionHelpers.getField(refresh, "loadMoreListener")).onLoadMore();
        refresh.autoRefresh();
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(fragment, "loadingMore"));
        // Three rows after both answers means the older page's answer did not clear the refreshed
        // list.
        assertEquals(3, rows(activity));

        // my school 1001: the two public stories of its students
        activity.findViewById(R.id.tab_school).performClick();
        waitFor(() -> rows(activity) == 2);
        assertEquals(0, shown(activity));
        // the same there: an older page still loading doesn't turn a pull to refresh into an empty list
        Object school = activity.getCurrentFragment();
        // The school fragment keeps the same kind of flag under the name loadingInProgress.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(school, "loadingInProgress"));
        RefreshLayout schoolRefresh = (RefreshLayout) activity.getCurrentFragment().getView().findViewById(R.id.refresh_layout);
        ((RefreshLayout.OnLoadMoreListener) ReflectionHelpers.getField(schoolRefresh, "loadMoreListener")).onLoadMore();
        schoolRefresh.autoRefresh();
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(school, "loadingInProgress"));
        assertEquals(2, rows(activity));

        // switch to the nearest other school: 1002 has no students yet, so it shows how many are missing
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.1390);
        here.setLongitude(113.3470);
        here.setTime(System.currentTimeMillis());
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An enabled provider with a last known fix is set before the second tap, which opens
        // SchoolSwitchDialog listing schools around this point.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity.findViewById(R.id.tab_school).performClick();
        waitFor(() -> dialogView(activity, "SchoolSwitchDialog") != null);
        ListView schools = (ListView) dialogView(activity, "SchoolSwitchDialog").findViewById(R.id.refresh_content_view);
        waitFor(() -> schools.getCount() == 6);
        // Passes an adapter-built row as the clicked view; row 0 is the nearest school, 1002, as
        // the assertion below confirms.
        schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
        waitFor(() -> shown(activity) == 1);
        // With no students at school 1002, the switcher shows child 1 with the tip of how many
        // students are missing instead of a list.
        assertEquals("还差3人", ((TextView) activity.findViewById(R.id.tv_tips_school)).getText().toString());
        assertEquals(Long.valueOf(1002L), ((StorySchoolFragment) activity.getCurrentFragment()).getSchoolId());

        // friends: none yet, so the empty page offers to add friends
        activity.findViewById(R.id.tab_friend_story).performClick();
        waitFor(() -> shown(activity) == 1);
        // Zero rows while child 1 is shown means the friends feed is on its empty page.
        assertEquals(0, rows(activity));
    }
}
