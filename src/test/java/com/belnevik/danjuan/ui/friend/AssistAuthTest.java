/*
 * Covers vouching for a classmate. As Bob, the test sends a vouch request naming Ann with his real
 * name, 王波. As Ann, it opens the request from system messages, goes to Bob's profile, confirms,
 * and types the real name on a second screen. A wrong name keeps that screen open with a toast;
 * the right one finishes with RESULT_OK. That result is handed to the confirm screen by hand, and
 * the test then checks that the server marks Bob verified and that the message button has changed.
 */
package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.call;
import static com.belnevik.danjuan.ui.friend.FriendTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.UserDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * A classmate's request to vouch arrives as a system message; from its profile the user
 * confirms, must type the real name right, and the classmate is verified.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistAuthTest {

    @Test
    public void vouchingWithTheRightRealNameVerifiesTheClassmate() {
        AppTestSupport.server();
        // register waits for the uid to change, so bob and ann are two distinct ids.
        long bob = FriendTestSupport.register("aa-bob", "Bob");
        long ann = FriendTestSupport.register("aa-ann", "Ann");
        loginAs("aa-bob");
        // call blocks until the callback answers, so the request exists before the account switch.
        call(cb -> UserRequests.authByClassmates("王波", Collections.singletonList(ann), cb));
        // Switching to Ann makes her the receiver when the messages screen loads.
        loginAs("aa-ann");

        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView rows = messages.findViewById(R.id.refresh_content_view);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        Button assist = rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_assist);
        // An unanswered request shows the approve label.
        assertEquals("通过", assist.getText().toString());
        ((android.view.View) assist.getParent().getParent()).performClick();
        PersonDetailActivity profile = Robolectric.buildActivity(PersonDetailActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.btn_assist_auth).performClick();
        AssistAuthActivity confirm = Robolectric.buildActivity(AssistAuthActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();

        confirm.findViewById(R.id.button_confirm).performClick();
        Intent realNameIntent = shadowOf(confirm).getNextStartedActivity();
        AssistAuthRealNameActivity realName = Robolectric.buildActivity(AssistAuthRealNameActivity.class,
                realNameIntent).setup().get();
        EditText input = realName.findViewById(R.id.edt_real_name);
        input.setText("王小波");
        realName.findViewById(R.id.btn_ok).performClick();
        // Idling the main looper runs the posted work so the toast can be read at once; the screen
        // must not finish.
        shadowOf(Looper.getMainLooper()).idle();
        // "王小波" differs from the name 王波 Bob gave, so it is rejected.
        assertEquals("真实姓名错误", ShadowToast.getTextOfLatestToast());
        assertFalse(realName.isFinishing());
        input.setText("王波");
        realName.findViewById(R.id.btn_ok).performClick();
        // The right name finishes the screen in the same click, with no wait on the server.
        assertTrue(realName.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(realName).getResultCode());

        // Activities built separately do not pass results to each other, so the test hands
        // RESULT_OK to the confirm screen, which then vouches and finishes.
        shadowOf(confirm).receiveResult(realNameIntent, Activity.RESULT_OK, null);
        waitFor(confirm::isFinishing);
        // Ann loads Bob's detail from the server; isAuth shows that the vouch took effect.
        Object detail = call(cb -> UserRequests.loadUserDetail(bob, cb));
        assertTrue(((UserDetailDataResponse) detail).user.isAuth());
        // A new messages screen reloads the request, whose button now reads approved.
        SystemMessageActivity again = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView rowsAgain = again.findViewById(R.id.refresh_content_view);
        waitFor(() -> rowsAgain.getAdapter().getCount() == 1);
        assertEquals("已通过", ((Button) rowsAgain.getAdapter().getView(0, null, rowsAgain)
                .findViewById(R.id.btn_assist)).getText().toString());
    }
}
