/*
 * Sets the user's school, grade and class through AppTestSupport before MainActivity is built. It
 * then checks the mine tab's header, its pager and the activities that three buttons start. The
 * school name appears only after an asynchronous load, so that label is polled first, and the rest
 * are read once it shows.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mine tab shows my name, ID and school, my introduction and story pages, and leads
 * to auth, invitation codes and my QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Clicks a button and returns the class name of the activity it started;
     * getNextStartedActivity consumes the intent, so the next call sees only its own start.
     */
    private static String next(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myPage() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        AppTestSupport.registerAndLogin("mine-tab", "小我");
        // School 1001 is the one whose name the class label is awaited for below.
        UserUpdateRequest request = new UserUpdateRequest();
        request.schoolId = 1001L;
        request.grade = "2024";
        request.uclass = "3";
        AppTestSupport.updateUser(request);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        TextView school = (TextView) main.findViewById(R.id.tv_class);
        // contains allows other text around the school name in the label.
        waitFor(() -> school.getText().toString().contains("广州市第一中学"));
        assertEquals("小我", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ID:" + AccountFacade.getUid(), ((TextView) main.findViewById(R.id.tv_id)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_auth).getVisibility());
        // The pager adapter must hold exactly two pages.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(main.findViewById(R.id.tv_favor).isShown());

        assertEquals(UserAuthActivity.class.getName(), next(main, R.id.btn_auth));
        assertEquals(MineQRCodeActivity.class.getName(), next(main, R.id.btn_my_qr_code));
        assertEquals(MineInvitationCodeActivity.class.getName(), next(main, R.id.btn_my_invitation_code));
    }
}
