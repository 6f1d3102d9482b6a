/*
 * Signs in, opens MainActivity, then restarts the test server so the session is unknown, and sends
 * an auth check. The result is observed through its side effects: a LoginActivity start flagged to
 * clear the task, and the account no longer logged in. The callbacks are therefore left empty.
 */
package com.belnevik.danjuan.ui;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.api.response.user.UserAuthCheckDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the server no longer knows the session, any request ends it and the login screen
 * opens in place of the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedReloginTest {

    @Test
    public void expiredSessionReturnsToLogin() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        AppTestSupport.registerAndLogin("forced-relogin", "小周");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A server restart forgets every session.
        AppTestSupport.server();
        // Any request would do. The callback gets nothing checked because the session ends outside
        // it.
        UserRequests.checkAuth(new Callback<UserAuthCheckDataResponse>() {
            @Override
            public void onSuccess(UserAuthCheckDataResponse data) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // The expired-session answer arrives asynchronously, so this polls until the application
        // records a started activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Masking tests only the CLEAR_TASK bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertFalse(AccountFacade.isLoggedIn());
    }
}
