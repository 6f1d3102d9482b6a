/*
 * Blocks a seeded user through UserRelationCache and waits for that call to succeed before the
 * blacklist screen exists. It then opens BlackListActivity and checks its list. The adapter fills
 * asynchronously, so its count is polled with waitFor. The row's remove button then empties the
 * list, and the latest toast is checked.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The blacklist shows the blocked user, and removing them empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListTest {

    @Test
    public void blockedUserIsListedAndRemoved() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("blacklister", "小黑");
        // The flag is set only in onSuccess; an error leaves it false, so the wait below never
        // sees it set.
        AtomicBoolean blocked = new AtomicBoolean();
        // Seed user 2 is blocked the way a profile's settings do it.
        UserRelationCache.pullIntoBlacklistAndSync(2L, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                blocked.set(true);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor(blocked::get);

        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.refresh_content_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a fresh row for position 0; the name and the
        // remove button are both read from that row.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.findViewById(R.id.tv_remove_from_blacklist).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("解除拉黑成功!", ShadowToast.getTextOfLatestToast());
    }
}
