/*
 * Wraps a three-row ListView in a RefreshLayout measured and laid out at 480 by 800 pixels, with
 * listeners that only count calls, and feeds it synthetic drags through dispatchTouchEvent. The
 * first test covers pull-up load-more: a short pull does nothing, a long pull loads once, another
 * load needs finishLoadMore first, and disabling load-more stops it. The second test covers
 * pull-down and autoRefresh, which do not fire again while a refresh is still running. JUnit makes
 * a new instance for each test, so both counters start at zero.
 */
package com.belnevik.danjuan.widget.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the pull gestures of RefreshLayout start a refresh or a load-more.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {

    /**
     * Replaced in setUp before each test.
     */
    private RefreshLayout refreshLayout;
    /**
     * Counts onRefresh calls; the tests compare it after each gesture.
     */
    private int refreshCalls;
    /**
     * Counts onLoadMore calls.
     */
    private int loadMoreCalls;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        refreshLayout = new RefreshLayout(context);
        // Three rows do not fill the list, so it sits at its top and its end at once.
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        refreshLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCalls++;
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreCalls++;
            }
        });
        // Measuring and laying out gives the layout and its list real bounds, so touches at x 240
        // fall inside them.
        refreshLayout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        refreshLayout.layout(0, 0, 480, 800);
    }

    /**
     * Sends one DOWN, ten evenly spaced MOVEs and one UP that all share downTime; for example,
     * drag(600, 560) moves 4 px per step, through 596, 592 and on to 560.
     */
    private void drag(float fromY, float toY) {
        long downTime = SystemClock.uptimeMillis();
        dispatch(downTime, MotionEvent.ACTION_DOWN, fromY);
        for (int i = 1; i <= 10; i++) {
            dispatch(downTime, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
        }
        dispatch(downTime, MotionEvent.ACTION_UP, toY);
    }

    private void dispatch(long downTime, int action, float y) {
        // x 240 is the horizontal middle of the 480 px layout. The event comes from a pool, so it
        // is recycled right after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, y, 0);
        refreshLayout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullUpPastTheFooterAtTheEndLoadsMoreOnce() {
        // A 40 px upward pull falls short of load-more, while the 400 px pulls below reach it.
        drag(600, 560);
        assertEquals("a short pull springs back", 0, loadMoreCalls);

        drag(600, 200);
        assertEquals(1, loadMoreCalls);
        drag(600, 200);
        // While the first load is still running, another long pull must not call the listener
        // again.
        assertEquals("no second load while one is running", 1, loadMoreCalls);

        refreshLayout.finishLoadMore();
        drag(600, 200);
        assertEquals(2, loadMoreCalls);

        refreshLayout.finishLoadMore();
        // Disabling load-more after finishing the last load makes hasNoMoreData report true and
        // stops further loads.
        refreshLayout.setLoadMoreEnabled(false);
        drag(600, 200);
        assertEquals("disabled after the last page", 2, loadMoreCalls);
        assertTrue(refreshLayout.hasNoMoreData());
        // Upward pulls never start a refresh.
        assertEquals(0, refreshCalls);
    }

    @Test
    public void pullDownAtTheTopOrAutoRefreshRefreshesUntilFinished() {
        // A 400 px downward pull at the list's top starts a refresh.
        drag(200, 600);
        assertEquals(1, refreshCalls);
        // autoRefresh during a running refresh does not call the listener again.
        refreshLayout.autoRefresh();
        assertEquals("still refreshing", 1, refreshCalls);

        // finishLoading alone is enough here for the next autoRefresh to fire.
        refreshLayout.finishLoading();
        refreshLayout.autoRefresh();
        assertEquals(2, refreshCalls);

        refreshLayout.finishRefresh();
        refreshLayout.setRefreshEnabled(false);
        // With refresh disabled, even a full pull-down does not call the listener.
        drag(200, 600);
        assertEquals(2, refreshCalls);
        assertEquals(0, loadMoreCalls);
    }
}
