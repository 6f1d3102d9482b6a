/*
 * Signs in through the QQ button as an account the fresh server does not know, and expects the
 * register screen. A submit with a bad invite code only shows a toast, while a valid code logs the
 * user in and starts MainActivity. A new StartActivity then goes straight to MainActivity.
 */
package com.belnevik.danjuan.ui;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.ui.login.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A QQ sign-in of an account the server doesn't know leads to the register
 * screen, which checks the invite code and opens the main screen; the next start logs in fast.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    /**
     * Waits for the given activity to record a start, then removes that intent from its queue, so
     * each call returns the next start.
     */
    private static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newQqAccountRegistersAndStartsAgainLoggedIn() {
        AppTestSupport.server();
        // The property is set before MyApplication.init and names a QQ account the restarted
        // server has never seen.
        System.setProperty("sdk.account.id", "qq-newcomer");
        MyApplication.init(RuntimeEnvironment.getApplication());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick();
        // The register screen is built from this intent so that it gets what the sign-in passed
        // along.
        Intent registerIntent = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), registerIntent.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        ((EditText) register.findViewById(R.id.edt_nickname)).setText("小新");
        ((EditText) register.findViewById(R.id.edt_invite_code)).setText("NOSUCHCODE");
        register.findViewById(R.id.btn_submit).performClick();
        // A rejected invite code is reported by a toast, and the account stays logged out.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(AccountFacade.isLoggedIn());

        ((EditText) register.findViewById(R.id.edt_invite_code)).setText("WELCOME03");
        register.findViewById(R.id.btn_submit).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertTrue(AccountFacade.isLoggedIn());

        // A new StartActivity, now with a logged-in account, skips the login screen.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }
}
