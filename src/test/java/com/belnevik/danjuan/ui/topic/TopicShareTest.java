/*
 * Opens the detail screen of topic 201, waits until its title is shown, and then shares through
 * each target of the share sheet in turn. The targets report back in different ways. QQ shows the
 * success toast directly. WeChat needs WXEntryActivity built from the intent the app started.
 * Weibo needs the started intent handed back to the detail screen through newIntent. Copying is
 * checked through the clipboard instead of a toast.
 */
package com.belnevik.danjuan.ui.topic;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The topic's share menu opens the share sheet; QQ, WeChat and Weibo report back and the
 * link can be copied.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicShareTest {

    /**
     * Resets toasts first, so the waits that follow see only this target's toast. It idles after
     * the menu click, so the sheet exists when it is looked up by its "ShareDialog" tag, and again
     * after the button click, so the posted work runs.
     */
    private static void share(TopicDetailActivity activity, int button) {
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialog");
        sheet.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharesThroughEachTarget() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("topic-share", "小享");
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("topicId", 201L)).setup();
        final TopicDetailActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.tv_title) != null
                && "开学第一天".equals(((TextView) activity.findViewById(R.id.tv_title)).getText().toString()));

        share(activity, R.id.btn_qq);
        waitFor(() -> "话题分享成功".equals(ShadowToast.getTextOfLatestToast()));

        share(activity, R.id.btn_wechat);
        // The WeChat start is recorded on the application shadow, not on the activity; building
        // WXEntryActivity from it is what leads to the success toast here.
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        waitFor(() -> "话题分享成功".equals(ShadowToast.getTextOfLatestToast()));

        share(activity, R.id.btn_weibo);
        // The Weibo result arrives by delivering the intent the detail screen started back to it
        // as a new intent.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> "话题分享成功".equals(ShadowToast.getTextOfLatestToast()));

        share(activity, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the topic's share URL with id 201 in its query.
        assertEquals("http://share.example/share/topic?id=201", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
