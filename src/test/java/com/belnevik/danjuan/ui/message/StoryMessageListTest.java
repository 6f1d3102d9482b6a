/*
 * Two tests of StoryMessageListActivity, each opened through its intent builder with a business
 * type. The comment test has 小白 comment on 小安's story, then checks the row's fields and the
 * story-detail intent. It also checks that a "story deleted" result removes the row and that a
 * fresh open shows the empty state. The article test delivers one message through
 * UmengPushService, then checks that the row is listed and that its article link starts nothing.
 */
package com.belnevik.danjuan.ui.message;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.service.umeng.UmengPushService;
import com.belnevik.danjuan.ui.chat.ChatUsers;
import com.belnevik.danjuan.ui.story.StoryDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The story-comment list shows who commented what on which story and opens the story; a
 * story deleted there takes its messages out of the list and the store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryMessageListTest {

    @Test
    public void commentMessageOpensStoryAndGoesWithIt() {
        AppTestSupport.server();
        long a = ChatUsers.register("comments-a", "小安");
        long story = ChatUsers.writeStory("今天的晚霞");
        ChatUsers.register("comments-b", "小白");
        ChatUsers.comment(story, "真好看");

        ChatUsers.switchTo("comments-a", a);
        StoryMessageListActivity list = open();
        ListView rows = list.findViewById(R.id.refresh_content_view);
        // The list loads asynchronously, so the test polls until the adapter settles at two items.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // One message row and the footer.
        TextView name = rows.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("小白", name.getText().toString());
        assertEquals("真好看", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("今天的晚霞", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_story_content)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(story, detail.getLongExtra("storyId", 0));
        // story_id together with story_is_deleted=true makes the list drop that story's messages,
        // taking the count from 2 to 1 with only the footer left.
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK,
                new Intent().putExtra("story_id", story).putExtra("story_is_deleted", true));
        assertEquals(1, rows.getAdapter().getCount());

        // A freshly built list reads from the message store again. Switcher child 1, the expected
        // empty state, shows the messages were removed from the store and not just from the
        // adapter.
        ViewSwitcher switcher = open().findViewById(R.id.content_switcher);
        waitFor(() -> switcher.getDisplayedChild() == 1);
    }

    @Test
    public void articleMessageWithoutArticleIsListed() throws Exception {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("article-like-a", "小安");
        // A comment-like message that carries no article, pushed as the push service hands it on.
        JSONObject message = new JSONObject().put("type", 4).put("subType", 61).put("content", "小白赞了你的评论")
                .put("custom", new JSONObject().put("uid", 77).put("nickName", "小白").toString());
        // The push intent's "body" extra is JSON holding msg_id and a nested body whose custom
        // field is the message as a string. The message's own custom field is a further JSON
        // string with uid and nickName.
        Robolectric.buildService(UmengPushService.class, new Intent().putExtra("body", new JSONObject().put("msg_id", "m1")
                .put("body", new JSONObject().put("custom", message.toString())).toString())).create().startCommand(0, 1);
        // Idling the main looper runs the work the service posted, so the message is stored before
        // the list opens.
        shadowOf(Looper.getMainLooper()).idle();

        StoryMessageListActivity list = open(3);
        ListView rows = list.findViewById(R.id.refresh_content_view);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("小白", ((TextView) rows.getChildAt(0).findViewById(R.id.item_message_name_tv)).getText().toString());
        // The message carries no article, so clicking its article link must start no activity.
        rows.getChildAt(0).findViewById(R.id.item_message_article_link_tv).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Without an argument, the list opens with business type 2, the story-comment list.
     */
    private static StoryMessageListActivity open() {
        return open(2);
    }

    /**
     * Each call builds a new activity from the intent builder, so it loads its rows afresh.
     */
    private static StoryMessageListActivity open(int businessType) {
        Intent intent = new StoryMessageListActivity.StoryMessageListIntentBuilder(RuntimeEnvironment.getApplication())
                .setBusinessType(businessType).build();
        return Robolectric.buildActivity(StoryMessageListActivity.class, intent).setup().get();
    }
}
