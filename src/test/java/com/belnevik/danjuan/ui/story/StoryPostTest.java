/*
 * Walks one story through its life for a newly registered user. The capture selector opens
 * WriteStoryActivity, an empty publish is refused, and a second composer publishes text with a
 * place picked in SelectAddressActivity. The story is then found in StoryOfUserActivity, opened,
 * lit and unlit, and commented on through the comment dialog; the comment is copied to the
 * clipboard and deleted. Finally the story is reopened by id and deleted, and the timeline list
 * and the server's story count must drop to zero. loadStoryCount refills the storyCount field each
 * time a count is checked. A separate test checks how EmoticonEditText cuts text that holds
 * emoticons.
 */
package com.belnevik.danjuan.ui.story;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.StoryCountInfoDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.LocationInfo;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.lbs.SelectAddressActivity;
import com.belnevik.danjuan.ui.widget.EmoticonEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Post a story with a place, find it in one's timeline, open, light, comment,
 * copy, delete the comment and the story.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryPostTest {

    /**
     * Returns null until the dialog fragment with that tag is added and has a view, so it works as
     * a waitFor condition.
     */
    private static View dialogView(FragmentActivity activity, String tag) {
        android.support.v4.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    /**
     * The latest PopupWindow shown anywhere in the app; the long-press menus on the comment are
     * read from it.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Holds -1 while a count is pending; a real count is never negative, so waitFor can tell when
     * the answer has arrived.
     */
    private final int[] storyCount = {-1};

    private void loadStoryCount() {
        // Reset before each request so the previous count is not taken as the new answer.
        storyCount[0] = -1;
        UserRequests.loadStoryCount(AccountFacade.getUid(), new Callback<StoryCountInfoDataResponse>() {
            @Override
            public void onSuccess(StoryCountInfoDataResponse data) {
                storyCount[0] = data.storyCount;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // onError leaves -1 in place, so a failed request never satisfies this wait.
        waitFor(() -> storyCount[0] >= 0);
    }

    @Test
    public void postOpenLightCommentAndDelete() {
        AppTestSupport.pauseFrames();
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("story-post", "小李");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 14: the capture selector opens the composer; an empty story is refused by the server
        main.showCaptureSelector();
        waitFor(() -> dialogView(main, "CaptureSelector") != null);
        ListView items = (ListView) dialogView(main, "CaptureSelector").findViewById(R.id.lv_action_list);
        // Item 0 of the capture selector starts the composer, as the class check below confirms.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteStoryActivity.class.getName(), compose.getComponent().getClassName());
        // The same compose intent builds a second, fresh composer below, so the real publish does
        // not start from the refused screen.
        WriteStoryActivity empty = Robolectric.buildActivity(WriteStoryActivity.class, compose).setup().get();
        empty.findViewById(R.id.btn_publish).performClick();
        // The refusal arrives as a toast after the server answers, so the test waits for its text.
        waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));

        // with text and a place picked near school 1001
        WriteStoryActivity write = Robolectric.buildActivity(WriteStoryActivity.class, compose).setup().get();
        ((EditText) write.findViewById(R.id.et_content)).setText("第一条故事");
        write.findViewById(R.id.tv_address).performClick();
        Intent pick = shadowOf(write).getNextStartedActivity();
        LocationInfo here = new LocationInfo();
        here.latitude = 23.1350;
        here.longitude = 113.2650;
        // current_location is added to the pick intent by hand, so SelectAddressActivity searches
        // around this point.
        pick.putExtra("current_location", here);
        SelectAddressActivity address = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        ListView pois = (ListView) address.findViewById(R.id.refresh_content_view);
        waitFor(() -> pois.getCount() == 2);
        // Row 1 of the two places is the one whose name, 广州市第一中学, must then show on the composer.
        pois.getAdapter().getView(1, null, pois).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        // receiveResult passes the address screen's result intent to the composer as its activity
        // result.
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("广州市第一中学", ((TextView) write.findViewById(R.id.tv_address)).getText().toString());
        write.findViewById(R.id.btn_publish).performClick();
        // Publishing finishes the composer at once; the timeline below waits for the new row
        // instead of assuming the post is already stored.
        assertTrue(write.isFinishing());

        // 21: my timeline lists it with its place; 22: the counter counts it
        Intent mine = new StoryOfUserActivity.StoryIntentBuilder(main).withUserId(AccountFacade.getUid()).build();
        StoryOfUserActivity timeline = Robolectric.buildActivity(StoryOfUserActivity.class, mine).setup().get();
        ListView rows = (ListView) timeline.findViewById(R.id.refresh_content_view);
        waitFor(() -> rows.getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        // The place line joins the city and the place name with " • ".
        assertEquals("广州市 • 广州市第一中学", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        loadStoryCount();
        assertEquals(1, storyCount[0]);

        // 15: the row opens the detail
        row.performClick();
        Intent detailIntent = shadowOf(timeline).getNextStartedActivity();
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, detailIntent).setup().get();
        assertEquals("第一条故事", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());

        // 16: light, then unlight
        detail.findViewById(R.id.btn_light).performClick();
        // Waiting for the button to be clickable again lets each light request finish before the
        // next tap.
        waitFor(() -> detail.findViewById(R.id.btn_light).isClickable());
        detail.findViewById(R.id.btn_light).performClick();
        waitFor(() -> detail.findViewById(R.id.btn_light).isClickable());

        // 17: comment through the comment dialog, copy it, delete it
        detail.findViewById(R.id.btn_comment).performClick();
        waitFor(() -> dialogView(detail, "StoryCommentDialog") != null);
        View input = dialogView(detail, "StoryCommentDialog");
        ((EditText) input.findViewById(R.id.edt_input)).setText("写得好");
        input.findViewById(R.id.btn_send).performClick();
        ListView comments = (ListView) detail.findViewById(R.id.refresh_content_view);
        // Header views are left out of the count; for example, one header and one comment give 1.
        waitFor(() -> comments.getCount() - comments.getHeaderViewsCount() == 1);
        // Position 1 is the first row after the header at position 0.
        View comment = comments.getAdapter().getView(1, null, comments);
        comment.performLongClick();
        popup().getContentView().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("写得好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The same row is long-pressed again, which shows a new popup with the delete entry.
        comment.performLongClick();
        popup().getContentView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> comments.getCount() - comments.getHeaderViewsCount() == 0);

        // opened again by id, the story shows no light and no comment left
        Intent byId = new StoryDetailActivity.StoryDetailIntentBuilder(main).withStoryId(detailIntent.getSerializableExtra("storyDetail") == null ? null
                : ((com.belnevik.danjuan.api.response.story.StoryDetailDataResponse) detailIntent.getSerializableExtra("storyDetail")).story.id).build();
        StoryDetailActivity again = Robolectric.buildActivity(StoryDetailActivity.class, byId).setup().get();
        waitFor(() -> "第一条故事".equals(((TextView) again.findViewById(R.id.tv_content)).getText().toString()));
        // After the unlight no lights remain, so the lights area is GONE.
        assertEquals(View.GONE, again.findViewById(R.id.lights_layout).getVisibility());

        // 18: delete my story
        again.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> dialogView(again, "StoryDeleteDialog") != null);
        dialogView(again, "StoryDeleteDialog").findViewById(R.id.btn_ok).performClick();
        waitFor(again::isFinishing);
        // The result intent carries story_is_deleted = true for the screen that opened the detail.
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("story_is_deleted", false));
        // rows is the timeline list built earlier, which must empty once the story is deleted.
        waitFor(() -> rows.getCount() == 0);
        loadStoryCount();
        assertEquals(0, storyCount[0]);
    }

    @Test
    public void commentInputCutKeepsWholeEmoticons() {
        EmoticonEditText input = new EmoticonEditText(RuntimeEnvironment.getApplication());
        // With a limit of 10 and 7 units used, the first emoticon (2 units) brings the total to 9;
        // the second would make 11, so it is dropped whole.
        input.setMaxLength(10);
        input.setText("1234567");
        // 3 units left: the first emoticon (2 units) fits, the second is left out whole
        input.getText().append("[MC_方块][MC_钻石]");
        assertEquals("1234567[MC_方块]", input.getText().toString());
    }
}
