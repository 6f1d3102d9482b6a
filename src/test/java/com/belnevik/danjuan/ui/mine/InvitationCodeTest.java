/*
 * Lists my invitation codes and drives the share sheet twice, once to copy and once for WeChat. It
 * then registers a second account with the first code over raw HTTP and opens the invited-users
 * screen. The sheet is a DialogFragment tagged shareDialog that is shown anew for each action, so
 * shareSheetButton reopens it each time.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.ApiUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * My invitation codes are listed; one is copied and shared to WeChat; someone who
 * registers with it shows among the users I invited.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationCodeTest {

    /**
     * Clicks the share icon on the first code's row and waits for the tagged sheet, then returns
     * one of its buttons. The button is looked up in the sheet's Dialog, not in the fragment's
     * view.
     */
    private static View shareSheetButton(MineInvitationCodeActivity activity, ListView list, int buttonId) {
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_share).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
        return sheet.getDialog().findViewById(buttonId);
    }

    @Test
    public void codesShareAndInvitedUsers() throws Exception {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("inviter", "小邀");

        MineInvitationCodeActivity activity = Robolectric.buildActivity(MineInvitationCodeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.refresh_content_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The code text is kept to check the clipboard and to register the invitee with it.
        String code = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_code)).getText().toString();

        shareSheetButton(activity, list, R.id.btn_copy).performClick();
        waitFor(() -> "邀请码复制成功".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // endsWith allows text placed before the code in the copied string.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(code));

        // WeChat answers through the app's WXEntryActivity.
        shareSheetButton(activity, list, R.id.btn_wechat).performClick();
        // The WeChat start is recorded on the application's shadow, not the activity's; peek waits
        // without consuming the intent, which the next line takes.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is loaded from the intent's component name, so whatever entry activity the app
        // named is built without the test referencing it.
        Robolectric.buildActivity(Class.forName(wechat.getComponent().getClassName()).asSubclass(Activity.class), wechat).setup();
        waitFor(() -> "邀请码分享成功！".equals(ShadowToast.getTextOfLatestToast()));

        // Someone registers with the code (outside this app).
        HttpURLConnection post = (HttpURLConnection) new URL(ApiUrl.Register.getAbsoluteUrl()
                + "?type=1&tokenId=invitee&token=t&nickname=%E5%B0%8F%E6%9D%A5&activeCode=" + code).openConnection();
        // All fields ride in the query string of a POST with no body; a 200 means the server
        // accepted the registration with the code.
        post.setRequestMethod("POST");
        assertEquals(200, post.getResponseCode());

        activity.findViewById(R.id.btn_used_user).performClick();
        Intent usedIntent = shadowOf(activity).getNextStartedActivity();
        MineInvitationUserActivity used = Robolectric.buildActivity(MineInvitationUserActivity.class, usedIntent).setup().get();
        ListView users = (ListView) used.findViewById(R.id.refresh_content_view);
        // Exactly one row is expected: the single account registered with the code above.
        waitFor(() -> users.getAdapter().getCount() == 1);
        assertEquals("小来", ((TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.tv_name)).getText().toString());
    }
}
