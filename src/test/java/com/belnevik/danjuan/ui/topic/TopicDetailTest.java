/*
 * Seeds state through the app's own requests: a text story is written into topic 201 and
 * lightStory is called on story 301. The test then opens TopicDetailActivity for topic 201 and
 * reads its RecyclerView rows. Row 0 is the topic header and the later rows are its stories. It
 * checks the hot order, the long-press popup, the switch to the new tab from the header, and that
 * the header's join button starts WriteStoryActivity. The h1600dp qualifier makes the screen tall
 * enough for all three rows to be laid out, so getChildAt can reach them.
 */
package com.belnevik.danjuan.ui.topic;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.story.WriteStoryRequest;
import com.belnevik.danjuan.api.response.light.LightDataResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.ui.story.WriteStoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic with its hot and new stories; the join button leads to writing a story.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TopicDetailTest {

    /**
     * getChildAt indexes only laid-out children, so the row number counts from the first row on
     * screen, not from the adapter position.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Writes a text story in a topic through the app's own request; used by the topic tests. */
    static void writeStory(long topicId, String content) {
        // Collects either the response or the error message. Either one ends the wait, so
        // writeStory returns even when the story is rejected, and it does not check for success.
        final List<Object> done = new ArrayList<>();
        WriteStoryRequest request = new WriteStoryRequest();
        request.type = StoryType.TEXT;
        request.content = content;
        request.topicId = topicId;
        request.anonymous = 0;
        request.beCmtShow = 0;
        request.setCallback(new ApiCallback<StoryDetailDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<StoryDetailDataResponse> r, StoryDetailDataResponse data) {
                done.add(data);
            }

            @Override
            public void onError(int code, String msg) {
                done.add(msg);
            }
        });
        // executeAsync returns at once; the wait blocks until one of the callbacks has run.
        request.executeAsync();
        waitFor(() -> !done.isEmpty());
    }

    @Test
    public void hotAndNewStoriesAndJoin() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("topic-detail", "小题");
        // After this, topic 201 holds the two stories listed below, which matches the header's
        // join count of 2.
        writeStory(201L, "我的开学第一天");
        final List<Object> liked = new ArrayList<>();
        // Gives story 301 a light so that the hot order below has a leader. As with writeStory,
        // either callback ends the wait.
        CommonBusiness.lightStory(301L, new Callback<LightDataResponse>() {
            @Override
            public void onSuccess(LightDataResponse data) {
                liked.add(data);
            }

            @Override
            public void onError(int code, String message) {
                liked.add(message);
            }
        });
        waitFor(() -> !liked.isEmpty());

        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("topicId", 201L)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.refresh_content_view);
        // Three children means the header plus the two stories.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("开学第一天", text(list, 0, R.id.tv_title));
        assertEquals("2\n参与", text(list, 0, R.id.tv_join));
        // hot first: the liked story leads
        assertEquals("今天开学啦，新同桌很有趣", text(list, 1, R.id.tv_content));
        // the first long press on a story's text offers to copy it
        list.getChildAt(1).findViewById(R.id.tv_content).performLongClick();
        // Checks only that a popup window was shown, not what it contains.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // The header's new tab reorders the stories: the wait sees this account's own story reach
        // row 1, and the assertion after it finds the liked story moved down to row 2.
        list.getChildAt(0).findViewById(R.id.tv_item_new).performClick();
        waitFor(() -> text(list, 1, R.id.tv_content).equals("我的开学第一天"));
        assertEquals("今天开学啦，新同桌很有趣", text(list, 2, R.id.tv_content));

        // The join button lives in the header row; the started intent is only recorded, not
        // launched.
        list.getChildAt(0).findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteStoryActivity.class.getName(), next.getComponent().getClassName());
    }
}
