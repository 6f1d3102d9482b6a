/*
 * Checks early signing on the sign screen. The counts, the rank, the cover, the server hour and a
 * friend's sign are read before and after signing. A new user befriends the seed user, who accepts
 * and signs at 06:30. The new user then opens the screen at 07:05 and sees the friend first. A
 * second new user signing at 08:01 checks the late count. The server clock, set by EarlySignFlow,
 * decides early or late and the hour shown.
 */
package com.belnevik.danjuan.ui.early_sign;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;
import com.belnevik.danjuan.core.business.user.UserRelationService;
import com.belnevik.danjuan.model.enumtype.RelationExtType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in early, with the own counts, the day's cover and the friends who signed.
 */
@RunWith(RobolectricTestRunner.class)
public class EarlySignTest {

    private static String text(EarlySignActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signEarlyAndSeeStatsCoverAndFriends() {
        EarlySignFlow.start(0, 6, 30);
        AppTestSupport.registerAndLogin("early-bird", "早早");
        // Kept so that the seed user can confirm this exact user's request after switching
        // accounts.
        long me = AccountFacade.getUser().id;
        // The type witness is needed because the lambda alone does not fix T for await.
        EarlySignFlow.<DataResponse>await(cb -> UserRelationService.addFriend(2L, RelationExtType.NONE, null, null, cb));
        LoginManager.getInstance().logout();
        // 小明 (seed user 2) takes the request and signs at 06:30.
        EarlySignFlow.loginAs("qq-demo-xiaoming");
        EarlySignFlow.<Boolean>await(cb -> UserRelationService.confirmFriend(me, cb));
        // Signing at 06:30 makes the seed user first of the day.
        EarlySignFlow.await(EarlySignApi::getEarlySign);
        LoginManager.getInstance().logout();
        EarlySignFlow.loginAs("early-bird");

        // Moving the clock after the seed user's sign puts this user's sign at 07:05, still early
        // but second.
        EarlySignFlow.clock(0, 7, 5);
        EarlySignActivity sign = EarlySignFlow.open();
        assertTrue(sign.findViewById(R.id.btn_sign).isShown());
        waitFor(() -> sign.findViewById(R.id.friend_sign_layout).getVisibility() == View.VISIBLE);
        assertEquals("小明", text(sign, R.id.tv_friend_name));
        // The friend row shows the friend's sign time and place, 06:30 and first.
        assertEquals("06:30 签到，第1名", text(sign, R.id.tv_friend_time_rank));
        // Before signing: no days yet, the default cover with nobody holding it, the server's hour.
        assertEquals("早起0天", text(sign, R.id.tv_sign_status_1));
        // The rank shows a placeholder until the user has signed.
        assertEquals("- -", text(sign, R.id.tv_rank));
        assertEquals(View.GONE, sign.findViewById(R.id.early_sign_cover_bottom_layout).getVisibility());
        // The hour comes from the server clock, 07, not from the device.
        assertEquals("07", text(sign, R.id.tv_hour));

        sign.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> "早起1天".equals(text(sign, R.id.tv_sign_status_1)));
        // Second place, behind the seed user's 06:30 sign.
        assertEquals("2", text(sign, R.id.tv_rank));
        assertEquals("迟到0天", text(sign, R.id.tv_sign_status_2));
        // Second in the day: no cover to hold.
        assertEquals(View.GONE, sign.findViewById(R.id.btn_hold_cover).getVisibility());
        // A second press on the same day signs nothing and only shows the already-signed toast.
        sign.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> "已签到".equals(ShadowToast.getTextOfLatestToast()));

        // After 08:00 the server counts a sign as late: a new user signing now is late.
        EarlySignFlow.clock(0, 8, 1);
        LoginManager.getInstance().logout();
        AppTestSupport.registerAndLogin("late-riser", "晚晚");
        EarlySignActivity late = EarlySignFlow.open();
        // Waits for the screen's first load so that the click does not race the initial status.
        waitFor(() -> "早起0天".equals(text(late, R.id.tv_sign_status_1)));
        late.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> "迟到1天".equals(text(late, R.id.tv_sign_status_2)));
        // A late sign adds to the late count only; the early count stays 0.
        assertEquals("早起0天", text(late, R.id.tv_sign_status_1));
        assertNotNull(EarlySignApi.getSignDetail());
    }
}
