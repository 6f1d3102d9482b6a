/*
 * Checks that sharing is refused before signing and that, after signing, the share text names the
 * day just signed. It also checks that the share sheet's QQ and copy actions work. The seed user
 * signs first so that the new user's result is a second place. shareSheet opens the sheet from the
 * menu each time and waits for its dialog fragment, because the sheet is shown asynchronously.
 */
package com.belnevik.danjuan.ui.early_sign;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.share.ShareUrl;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign result is shared from the menu, once there is one, with the days just signed.
 */
@RunWith(RobolectricTestRunner.class)
public class EarlySignShareTest {

    /**
     * Called once per action, because each button press is expected to close the sheet, so the
     * menu opens it again.
     */
    private static DialogFragment shareSheet(EarlySignActivity sign) {
        shadowOf(sign).clickMenuItem(R.id.menu_item_share);
        waitFor(() -> sign.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null);
        return (DialogFragment) sign.getSupportFragmentManager().findFragmentByTag("ShareDialog");
    }

    @Test
    public void shareMySignResult() {
        // 06:45 is before the late cut-off, so both signs below are early.
        EarlySignFlow.start(0, 6, 45);
        // 小明 (seed user 2) signs first, so the share below is of a second place
        EarlySignFlow.loginAs("qq-demo-xiaoming");
        EarlySignFlow.await(EarlySignApi::getEarlySign);
        LoginManager.getInstance().logout();
        AppTestSupport.registerAndLogin("share-sign", "分享");
        EarlySignActivity sign = EarlySignFlow.open();
        // Before any sign, the share item only shows a refusal toast and does not open the sheet.
        shadowOf(sign).clickMenuItem(R.id.menu_item_share);
        waitFor(() -> "您还没有签到，不可分享".equals(ShadowToast.getTextOfLatestToast()));

        sign.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> "早起1天".equals(((TextView) sign.findViewById(R.id.tv_sign_status_1)).getText().toString()));
        // The message argument prints the whole share text if the prefix check fails; the prefix
        // states day 1.
        assertTrue(sign.getShareText(), sign.getShareText().startsWith("在蛋卷签到第1天"));
        shareSheet(sign).getView().findViewById(R.id.btn_qq).performClick();
        // Success is reported through the toast shown after the QQ share.
        waitFor(() -> "签到分享成功".equals(ShadowToast.getTextOfLatestToast()));

        shareSheet(sign).getView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) sign.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        // The copy action puts the app's share URL, not the share text, on the clipboard.
        assertEquals(ShareUrl.ShareApp.getAbsoluteUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
