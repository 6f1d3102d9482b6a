/*
 * Registers a user and adds two story-block entries through StoryManager, one of each BlockType.
 * It then opens each list screen, expects one named row, and removes it with the row's button
 * until the list is empty. A shared counting callback makes both adds finish before any list
 * screen is built.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.api.request.story.StoryUserBlockApiRequest.BlockType;
import com.belnevik.danjuan.api.request.story.StoryUserBlockApiRequest.OpsType;
import com.belnevik.danjuan.api.response.base.DataResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * "Who can't see my stories" and "whose stories I don't see" list the users set from a
 * profile, each in its own list, and "解除" takes one off.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryVisibilityListsTest {

    /**
     * Builds the screen through setup(). Its list fills asynchronously, so callers wait on the
     * adapter count.
     */
    private static ListView listOf(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        return (ListView) activity.findViewById(R.id.refresh_content_view);
    }

    /**
     * Asks the adapter for a new row view with convertView null, so the name is read without any
     * layout pass.
     */
    private static String nameAt(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listsShowAndRemoveUsers() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("story-hider", "小藏");
        AtomicInteger done = new AtomicInteger();
        // Counts successful adds. Errors are ignored, so a failed add keeps the count under 2 and
        // the wait below unmet.
        Callback<DataResponse> count = new Callback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse result) {
                done.incrementAndGet();
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        // Set as a profile's settings do: hide my stories from 2, don't show me those of 3.
        StoryManager.setUserStoryBlock(2L, BlockType.BLOCK_HE, OpsType.OPS_ADD, count);
        StoryManager.setUserStoryBlock(3L, BlockType.BLOCK_ME, OpsType.OPS_ADD, count);
        // Both adds must land before the lists load, or a list could come up empty.
        waitFor(() -> done.get() == 2);

        ListView hidden = listOf(WhoCanNotSeeListActivity.class);
        waitFor(() -> hidden.getAdapter().getCount() == 1);
        assertEquals("小明", nameAt(hidden, 0));
        // The remove button's click handler is reached through a freshly made row view. The list
        // then refreshes to zero rows.
        hidden.getAdapter().getView(0, null, hidden).findViewById(R.id.tv_remove_from_blacklist).performClick();
        waitFor(() -> hidden.getAdapter().getCount() == 0);

        ListView notSeen = listOf(DoNotSeeListActivity.class);
        waitFor(() -> notSeen.getAdapter().getCount() == 1);
        assertEquals("小红", nameAt(notSeen, 0));
        notSeen.getAdapter().getView(0, null, notSeen).findViewById(R.id.tv_remove_from_blacklist).performClick();
        waitFor(() -> notSeen.getAdapter().getCount() == 0);
    }
}
