/*
 * Proposes a topic through TopicApi.addTopic and waits for the callback to store the created
 * Topic, then opens MineTopicActivity. The list is expected to hold a header at position 0 and the
 * new topic at position 1. That row must be bound by TopicAdapter's review view holder and show
 * the topic's title. Clicking the row must start TopicDetailActivity with the created topic's id
 * in the topicId extra.
 */
package com.belnevik.danjuan.ui.topic;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.topic.TopicApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * My proposed topic is listed under the header in its review state and opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTopicTest {

    @Test
    public void myTopicShowsUnderReview() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("topic-mine", "小我");
        // Collects the callback's Topic; a list is used because the anonymous callback cannot
        // assign a local. onError adds nothing, so a failed request never ends the wait.
        final List<Topic> added = new ArrayList<>();
        TopicApi.addTopic("毕业旅行去哪里", "说说你的计划", 30, new Callback<Topic>() {
            @Override
            public void onSuccess(Topic data) {
                added.add(data);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor(() -> !added.isEmpty());

        MineTopicActivity activity = Robolectric.buildActivity(MineTopicActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.refresh_content_view);
        // Two children: the header row and the one proposed topic.
        waitFor(() -> list.getChildCount() == 2);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // The holder class is what marks the row as being in review.
        assertEquals(TopicAdapter.TopicMineReviewViewHolder.class, row.getClass());
        assertEquals("毕业旅行去哪里", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());

        row.itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 keeps a missing extra from matching the created topic's id.
        assertEquals(added.get(0).id.longValue(), next.getLongExtra("topicId", -1));
    }
}
