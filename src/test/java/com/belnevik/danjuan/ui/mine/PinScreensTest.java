/*
 * Sets a PIN with PasswordProtectedSettingActivity, then changes it with
 * PasswordProtectedModifyActivity, submitting each form through its finish menu item. Failed
 * submits are checked by their toast, and on the modify screen also by the unchanged stored PIN. A
 * success finishes the activity, after which AccountFacade returns the new PIN text.
 */
package com.belnevik.danjuan.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The PIN is set (both entries must match) and changed (the old PIN must be right).
 */
@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper first, so a toast posted by the last click exists before its text is
     * read.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void setThenChangeThePin() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("pin-setter", "小林");

        Activity set = Robolectric.buildActivity(PasswordProtectedSettingActivity.class).setup().get();
        // A two-digit entry is refused as incomplete, even though both fields match.
        type(set, R.id.password_input_create, "36");
        type(set, R.id.password_input_repeat, "36");
        shadowOf(set).clickMenuItem(R.id.finish);
        assertEquals("密码填写不完整！", toast());
        assertFalse(set.isFinishing());
        type(set, R.id.password_input_create, "123");
        type(set, R.id.password_input_repeat, "124");
        shadowOf(set).clickMenuItem(R.id.finish);
        assertEquals("两次输入的密码不一致", toast());
        assertFalse(set.isFinishing());
        // After a mismatch the create field is emptied.
        assertEquals("", ((EditText) set.findViewById(R.id.password_input_create)).getText().toString());
        type(set, R.id.password_input_create, "123");
        type(set, R.id.password_input_repeat, "123");
        shadowOf(set).clickMenuItem(R.id.finish);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // AccountFacade now returns exactly the digits typed.
        assertEquals("123", AccountFacade.getAuthPasswordText());

        Activity modify = Robolectric.buildActivity(PasswordProtectedModifyActivity.class).setup().get();
        // The old PIN is wrong while the new entries match, and the toast reports the old PIN.
        type(modify, R.id.password_input_old, "999");
        type(modify, R.id.password_input_new, "456");
        type(modify, R.id.password_input_repeat, "456");
        shadowOf(modify).clickMenuItem(R.id.finish);
        assertEquals("旧密码不正确，请重新输入！", toast());
        type(modify, R.id.password_input_old, "123");
        // The old PIN is right but the new one has two digits, so it is refused as incomplete and
        // the stored PIN stays 123.
        type(modify, R.id.password_input_new, "45");
        type(modify, R.id.password_input_repeat, "45");
        shadowOf(modify).clickMenuItem(R.id.finish);
        assertEquals("密码填写不完整！", toast());
        assertEquals("123", AccountFacade.getAuthPasswordText());
        type(modify, R.id.password_input_old, "123");
        type(modify, R.id.password_input_new, "456");
        type(modify, R.id.password_input_repeat, "456");
        shadowOf(modify).clickMenuItem(R.id.finish);
        assertTrue(modify.isFinishing());
        assertEquals("456", AccountFacade.getAuthPasswordText());
    }
}
