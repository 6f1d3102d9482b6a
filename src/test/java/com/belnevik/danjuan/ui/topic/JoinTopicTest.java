/*
 * Checks that JoinTopicActivity first shows an empty list. After TopicDetailTest.writeStory posts
 * one story in topic 201 and two in topic 203, a new screen must list two rows, one per topic. The
 * tall h1600dp screen gives room for both rows to be laid out as children at once.
 */
package com.belnevik.danjuan.ui.topic;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The stories I wrote in topics, one per topic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class JoinTopicTest {

    @Test
    public void listsMyStoryOfEachJoinedTopic() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("topic-join", "小参");
        JoinTopicActivity empty = Robolectric.buildActivity(JoinTopicActivity.class).setup().get();
        final RecyclerView none = (RecyclerView) empty.findViewById(R.id.refresh_content_view);
        // isShown makes the wait also require the empty list to be on screen, not only an empty
        // adapter.
        waitFor(() -> none.getAdapter().getItemCount() == 0 && none.isShown());

        TopicDetailTest.writeStory(201L, "开学第一天我迟到了");
        TopicDetailTest.writeStory(203L, "周末去爬山");
        TopicDetailTest.writeStory(203L, "周末还想去看电影");
        // A new activity is built so its first load sees the three stories just written.
        JoinTopicActivity activity = Robolectric.buildActivity(JoinTopicActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.refresh_content_view);
        // getChildCount counts laid-out rows, which depends on the tall screen set by @Config; the
        // adapter count is then checked as well.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
