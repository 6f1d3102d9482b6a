/*
 * Opens StoryDetailActivity on StoryDetailDataResponse objects built in the test rather than
 * fetched, and checks what its media views and more menu do. Clicks on a photo or the video are
 * read back as the next started intent from the shadow activity. Those intents are then used to
 * build ImageBrowserActivity and VideoPlayerActivity. The menu's block entry is checked by
 * fetching the recommend list through StoryManager and counting its stories. The report entry is
 * checked by the class name of the next started activity. Both detail screens use story id 301 and
 * author id 2.
 */
package com.belnevik.danjuan.ui.story;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.story.StoryListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.story.StoryManager;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.Story;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A story's photos open full screen and its video plays; the more menu hides the
 * author's stories from me and reports the story.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryMediaAndMenuTest {

    /**
     * Puts the whole detail into the intent through StoryDetailIntentBuilder, so the screen opens
     * on the story built here.
     */
    private static StoryDetailActivity open(StoryDetailDataResponse story) {
        Intent intent = new StoryDetailActivity.StoryDetailIntentBuilder(RuntimeEnvironment.getApplication())
                .withStoryDetail(story).build();
        return Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
    }

    /**
     * images is a comma-joined string of URLs; the calls below pass null for videos on the photo
     * story and null for images on the video story.
     */
    private static StoryDetailDataResponse story(long id, long userId, String images, String videos, String videosImg) {
        StoryDetailDataResponse detail = new StoryDetailDataResponse();
        detail.story = new Story();
        detail.story.id = id;
        detail.story.content = "看图";
        detail.story.images = images;
        detail.story.videos = videos;
        detail.story.videosImg = videosImg;
        detail.user = new User();
        detail.user.id = userId;
        detail.user.nickname = "小明";
        return detail;
    }

    @Test
    public void mediaOpensAndTheMenuHidesAndReports() {
        AppTestSupport.pauseFrames();
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("story-media", "小张");

        // 19: the second photo opens the browser at that photo
        StoryDetailActivity photos = open(story(301, 2, "http://127.0.0.1/a.png,http://127.0.0.1/b.png", null, null));
        ((ViewGroup) photos.findViewById(R.id.media_holder)).getChildAt(1).performClick();
        Intent browse = shadowOf(photos).getNextStartedActivity();
        assertEquals(1, browse.getIntExtra("position", -1));
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.pager_image);
        // Two pages, one for each URL in the images string, with the pager starting at the clicked
        // photo.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // the video plays from its url, with its cover as the thumb
        StoryDetailActivity video = open(story(301, 2, null, "http://127.0.0.1/v.mp4", "http://127.0.0.1/v.png"));
        ((ViewGroup) video.findViewById(R.id.media_holder)).getChildAt(0).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals("http://127.0.0.1/v.mp4", play.getStringExtra("video_uri"));
        assertEquals("http://127.0.0.1/v.png", play.getStringExtra("thumb_uri"));
        // Only checks that the player starts with these extras without throwing.
        Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();

        // 20: hide 小明's stories from me: the world feed then leaves out his story 301
        photos.findViewById(R.id.btn_more).performClick();
        // The more menu is shown as a PopupWindow, read from the shadow application as the latest
        // one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_block).performClick();
        waitFor(() -> "已屏蔽这条动态".equals(ShadowToast.getTextOfLatestToast()));
        // A one-element array lets the anonymous callback store the answer, since it can only
        // capture effectively final locals.
        final StoryListDataResponse[] world = {null};
        StoryManager.fetchRecommendStoryList(0L, new Callback<StoryListDataResponse>() {
            @Override
            public void onSuccess(StoryListDataResponse data) {
                world[0] = data;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // onError leaves world[0] null, so a failed fetch never satisfies this wait.
        waitFor(() -> world[0] != null);
        // Two stories are left once the blocked author's story 301 is filtered out of the
        // recommend list.
        assertEquals(2, world[0].storys.size());

        // report opens the report screen for this story
        photos.findViewById(R.id.btn_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_inform).performClick();
        Intent report = shadowOf(photos).getNextStartedActivity();
        // The report screen is checked by its class name as a string.
        assertEquals("com.belnevik.danjuan.ui.inform.InformActivity", report.getComponent().getClassName());
    }
}
