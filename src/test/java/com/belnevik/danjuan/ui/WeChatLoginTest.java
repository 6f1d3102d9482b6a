/*
 * Taps the WeChat login button and takes the intent the application then starts for
 * WXEntryActivity, which carries WeChat's answer. Running that activity exchanges the code for the
 * open id and asks the app server. Because the account is unknown, the login activity then starts
 * the register screen.
 */
package com.belnevik.danjuan.ui;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.ui.login.RegisterActivity;
import com.belnevik.danjuan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat answers through the app's WXEntryActivity, whose code is exchanged for
 * the open id before the app server is asked; an unknown account goes on to register.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Test
    public void weChatAnswerReachesTheAppServer() {
        AppTestSupport.server();
        // Set before MyApplication.init; it names a WeChat account the fresh server does not know.
        System.setProperty("sdk.account.id", "wx-newcomer");
        MyApplication.init(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_wechat).performClick();
        // WeChat's answer is started on the application, not on the login activity, so the
        // application's shadow is checked here.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent wechatAnswer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechatAnswer.getComponent().getClassName());

        // Building the entry activity with the answer intent is what starts the exchange and the
        // server request.
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer).setup();
        // The register screen is started from the login activity, so this check switches to the
        // login activity's shadow.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
