/*
 * Checks the monthly and overall rank pages of the early-sign ranking. The seed user signs late at
 * 08:30 and a new user signs early at 07:00, so the new user ranks first on both pages. page finds
 * the visible ViewPager fragment and reads its list through the adapter. It returns the header
 * row, which shows the signed-in user's own place, and the first two ranked rows as one string to
 * compare.
 */
package com.belnevik.danjuan.ui.early_sign;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The monthly and the overall rank, with the own place above the list.
 */
@RunWith(RobolectricTestRunner.class)
public class EarlySignRankTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The rank page now shown: its header row (own place) and its first two ranked rows. */
    private static String page(EarlySignRankActivity ranks) {
        ViewPager pager = ranks.findViewById(R.id.viewpager);
        View page = ranks.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem()).getView();
        ListView list = page.findViewById(R.id.refresh_content_view);
        // Three items: the own-place header and the two ranked users.
        waitFor(() -> list.getAdapter().getCount() == 3);
        StringBuilder out = new StringBuilder();
        // Rows are built through getView with no recycled view, so rows that are not laid out can
        // still be read.
        View header = list.getAdapter().getView(0, null, list);
        out.append(text(header, R.id.tv_rank_title)).append(' ').append(text(header, R.id.tv_rank));
        for (int i = 1; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(" | ").append(text(row, R.id.tv_title)).append(' ').append(text(row, R.id.tv_summary));
        }
        // For the monthly page this gives "本月签到排名 1 | 第一 月积分 2 | 小明 月积分 1".
        return out.toString();
    }

    @Test
    public void monthlyAndOverallRankWithMyPlace() {
        // 小明 signs late (1 point), the new user early (2 points).
        EarlySignFlow.start(0, 8, 30);
        EarlySignFlow.loginAs("qq-demo-xiaoming");
        EarlySignFlow.await(EarlySignApi::getEarlySign);
        LoginManager.getInstance().logout();
        // At 07:00 the new user's sign is early and worth 2 points.
        EarlySignFlow.clock(0, 7, 0);
        AppTestSupport.registerAndLogin("rank-first", "第一");
        EarlySignActivity sign = EarlySignFlow.open();
        sign.findViewById(R.id.btn_sign).performClick();
        // The signed-in user's own rank shows 1 once the sign has gone through.
        waitFor(() -> "1".equals(((TextView) sign.findViewById(R.id.tv_rank)).getText().toString()));

        sign.findViewById(R.id.btn_sign_rank).performClick();
        Intent next = shadowOf(sign).getNextStartedActivity();
        EarlySignRankActivity ranks = Robolectric.buildActivity(EarlySignRankActivity.class, next).setup().get();
        String month = page(ranks);
        ((ViewPager) ranks.findViewById(R.id.viewpager)).setCurrentItem(1);
        String all = page(ranks);

        assertEquals("本月签到排名 1 | 第一 月积分 2 | 小明 月积分 1", month);
        // Both pages order the users by points, 2 ahead of 1.
        assertEquals("总签到排名 1 | 第一 总积分 2 | 小明 总积分 1", all);
    }
}
