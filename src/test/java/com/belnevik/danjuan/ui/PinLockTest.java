/*
 * Signs in, sets the PIN "123" and opens MainActivity, then sends the activity to the background
 * and back. The PIN dialog, a fragment tagged "auth_password", must then appear. A wrong PIN
 * leaves the dialog up and the right PIN removes it; the digits are only typed, with no submit.
 */
package com.belnevik.danjuan.ui;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ComponentCallbacks2;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * With a PIN set, coming back to the app asks for it, and the right PIN lets the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Test
    public void returningAsksForThePin() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        AppTestSupport.registerAndLogin("pin-user", "小吴");
        AccountFacade.setAuthPasswordText("123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // The app goes to the background and comes back.
        main.pause().stop();
        // Android sends TRIM_MEMORY_UI_HIDDEN when all the app's UI is hidden. Together with stop,
        // it marks the app as gone to the background before it resumes.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        main.start().resume();
        // The dialog is added asynchronously after resume, so the test waits for the tag before
        // reading it.
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("auth_password") != null);
        Fragment dialog = main.get().getSupportFragmentManager().findFragmentByTag("auth_password");

        EditText input = (EditText) dialog.getView().findViewById(R.id.password_input);
        // A wrong PIN of the same length as the right one leaves the dialog in place.
        input.setText("124");
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("auth_password"));
        input.setText("123");
        // The dialog is removed asynchronously, so the test waits for the tag to disappear.
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("auth_password") == null);
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("auth_password"));
    }
}
