/*
 * Opens TopicActivity with type 2 while the shadow connectivity manager reports no active network,
 * and checks that every attached tab page shows its error view. It then restores the saved network
 * info and clicks retry on each page. Each page's list is filed under its TopicType argument. The
 * NEW and HOT lists are compared against the expected order of the three seed topics. Finally a
 * click on a latest-tab row must start TopicDetailActivity with that topic's id.
 */
package com.belnevik.danjuan.ui.topic;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.model.enumtype.TopicListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic screen lists the seed topics on its latest and hottest tabs; a row opens the
 * topic. Without a network the tabs show the network error page until retried.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListTest {

    /**
     * Reads tv_title of each laid-out child in on-screen order, so it sees only the rows the
     * RecyclerView has laid out.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void latestAndHottestTabsListTopicsAndOpenOne() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("topic-list", "小话");
        // without a network both tabs show the network error page, and retry loads them
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // Keeps the current network info so it can be put back before the retry clicks.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        // Running the posted main-thread work lets each page make its first load attempt and show
        // its error view before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The loops work over the pages the pager has attached, so they check as many tabs as are
        // attached.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        for (Fragment page : pages) {
            assertTrue(page.getView().findViewById(R.id.view_error).isShown());
        }
        // The network has to be back before the retry clicks, or the reloads would fail again.
        network.setActiveNetworkInfo(connected);
        for (Fragment page : pages) {
            page.getView().findViewById(R.id.button_retry).performClick();
        }

        // type 2 opens on the hottest tab
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // Indexed by each page's TopicType code, so a code outside 0 to 3 throws, and slots for
        // types with no page stay null.
        RecyclerView[] lists = new RecyclerView[4];
        for (Fragment page : pages) {
            lists[page.getArguments().getInt("TopicType")] = (RecyclerView) page.getView().findViewById(R.id.refresh_content_view);
        }
        final RecyclerView latest = lists[TopicListType.NEW.getCode()];
        final RecyclerView hottest = lists[TopicListType.HOT.getCode()];
        waitFor(() -> latest.getChildCount() == 3 && hottest.getChildCount() == 3);
        assertEquals("[周末去哪儿, 你最喜欢的老师, 开学第一天]", titles(latest).toString());
        // Each of 201 and 203 has one story; the tie goes to the newer topic.
        assertEquals("[周末去哪儿, 开学第一天, 你最喜欢的老师]", titles(hottest).toString());

        // Row 2 of the latest tab is the third title in the expected order, whose topic id the
        // started intent must carry as 201.
        latest.getChildAt(2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(201L, next.getLongExtra("topicId", -1));
    }
}
