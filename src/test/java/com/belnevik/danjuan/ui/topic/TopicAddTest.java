/*
 * Drives the topic-proposal flow against the test server, all under one logged-in account. The add
 * menu item on TopicActivity must start the add screen; the test then builds TopicAddActivity
 * itself and works its submit button. An empty form is refused with a toast. A filled form with
 * the 10-day expiry finishes the screen, and the MINE list fetched through TopicApi then shows
 * that title and expiry. Two more fresh screens probe the daily limit: the second proposal goes
 * through and the third is refused. The order matters, because the limit also counts the first
 * proposal.
 */
package com.belnevik.danjuan.ui.topic;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.topic.TopicListDataResponse;
import com.belnevik.danjuan.core.business.topic.TopicApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.model.enumtype.TopicListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Proposing a topic from the topic screen's "+": the right is checked first, an empty
 * title is refused, a valid one is sent with the chosen expiry; the daily limit stops the third.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicAddTest {

    /**
     * Builds the add screen through its whole lifecycle and waits until the submit button is on
     * screen, so the caller can click it straight away.
     */
    private static TopicAddActivity open() {
        final TopicAddActivity add = Robolectric.buildActivity(TopicAddActivity.class).setup().get();
        waitFor(() -> add.findViewById(R.id.btn_submit) != null && add.findViewById(R.id.btn_submit).isShown());
        return add;
    }

    @Test
    public void checksRightThenRefusesEmptyTitleAndSubmits() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("topic-add", "小提");
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        // Robolectric only records the intent that the menu click starts, so the test checks the
        // intent's target here and builds the add screen itself with open().
        shadowOf(topics).clickMenuItem(R.id.menu_add);
        Intent next = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicAddActivity.class.getName(), next.getComponent().getClassName());

        final TopicAddActivity add = open();
        // Both fields are still empty, so this submit must end in the empty-title toast and not in
        // a request.
        add.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写话题标题!", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_topic_title)).setText("我们的社团活动");
        ((EditText) add.findViewById(R.id.et_topic_content)).setText("说说你参加的社团");
        // Picks the 10-day expiry, which the fetched topic below must report as expireDays 10.
        add.findViewById(R.id.tv_expire_day_10).performClick();
        // ButterKnife drops a click made in the same frame as the previous one
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.btn_submit).performClick();
        // The screen finishing is the sign that the proposal was sent and accepted; the success
        // toast is read only after that.
        waitFor(add::isFinishing);
        assertEquals("话题已成功提交\n请等待工作人员审核", ShadowToast.getTextOfLatestToast());

        // The callback fills this list, and the wait below polls it; only the first entry is
        // taken, which is expected to be the topic just proposed.
        final List<Topic> mine = new ArrayList<>();
        TopicApi.fetchTopicList(TopicListType.MINE, 0L, 1, 20, new Callback<TopicListDataResponse>() {
            @Override
            public void onSuccess(TopicListDataResponse data) {
                mine.add(data.topics.get(0).topic);
            }

            // An error adds nothing, so a failed fetch leaves the list empty and the wait below is
            // never satisfied.
            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor(() -> !mine.isEmpty());
        assertEquals("我们的社团活动", mine.get(0).title);
        assertEquals(Integer.valueOf(10), mine.get(0).expireDays);

        // the second of the day is allowed, a third is refused before sending
        TopicAddActivity second = open();
        ((EditText) second.findViewById(R.id.et_topic_title)).setText("周末读什么书");
        ((EditText) second.findViewById(R.id.et_topic_content)).setText("推荐一本");
        // The second proposal picks no expiry; it only has to finish to count toward the daily
        // limit.
        second.findViewById(R.id.btn_submit).performClick();
        waitFor(second::isFinishing);
        TopicAddActivity third = open();
        // This screen submits with both fields empty, yet the expected toast holds only the
        // daily-limit reason, so here the limit is reported by itself.
        third.findViewById(R.id.btn_submit).performClick();
        // the reasons are joined with a newline after each
        waitFor(() -> "每天最多发起2个话题\n".equals(ShadowToast.getTextOfLatestToast()));
        // The refused screen must stay open.
        assertTrue(!third.isFinishing());
    }
}
