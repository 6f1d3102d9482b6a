/*
 * Shared steps for school tests, called in order: openRegister, then openSelector, then register
 * after the selector sets its result. openRegister starts the server and signs in through QQ, and
 * the new account lands on the register screen with a nickname and an invite code filled in.
 * tapItem picks a selector row by the name field of its item.
 */
package com.belnevik.danjuan.ui.school;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.ui.login.RegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The register path the school jobs start from: a first QQ sign-in on the login screen, the
 * register screen, and its school choice.
 */
final class RegisterFlow {

    private RegisterFlow() {
    }

    static RegisterActivity openRegister(String openId) {
        // The server comes up before the application is initialised against it.
        AppTestSupport.server();
        MyApplication.init(RuntimeEnvironment.getApplication());
        // The QQ sign-in reads its account id from this property. Each caller passes its own id,
        // so the sign-in leads to registration.
        System.setProperty("sdk.account.id", openId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick();
        // The sign-in is asynchronous, and peek leaves the intent for the next line.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.edt_nickname)).setText("新同学");
        ((EditText) register.findViewById(R.id.edt_invite_code)).setText("WELCOME01");
        return register;
    }

    static SchoolSelectorActivity openSelector(RegisterActivity register) {
        register.findViewById(R.id.tv_school).performClick();
        // The selector is started for a result, so its intent is taken from the for-result queue.
        ShadowActivity.IntentForResult next = shadowOf(register).getNextStartedActivityForResult();
        SchoolSelectorActivity selector = Robolectric.buildActivity(SchoolSelectorActivity.class, next.intent).setup().get();
        // Waits until at least one row has loaded, so callers can tap rows at once.
        waitFor(() -> ((AdapterView<?>) selector.findViewById(R.id.refresh_content_view)).getCount() > 0);
        return selector;
    }

    /** Hands the selector's result back to the register screen and registers. */
    static void register(RegisterActivity register, Activity selector) {
        // An intent for the same component is given so Robolectric can match the result to the
        // earlier request.
        shadowOf(register).receiveResult(new Intent(register, SchoolSelectorActivity.class),
                shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        register.findViewById(R.id.btn_submit).performClick();
        // Registration is done once AccountFacade reports a session.
        waitFor(AccountFacade::isLoggedIn);
    }

    /** Taps the row whose item prints with the given name (lists lead with the "全部" row). */
    static void tapItem(AdapterView<?> list, String name) {
        // Scans from the top and taps the first match, so of two rows with the same name only the
        // first is reachable.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && name.equals(nameOf(item))) {
                // The item click is dispatched with no view and id 0, so only the position counts.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Fails the test when no row has that name.
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads a public field named name by reflection, so any item type with that field works. A
     * missing field fails the test.
     */
    private static String nameOf(Object item) {
        try {
            return (String) item.getClass().getField("name").get(item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
