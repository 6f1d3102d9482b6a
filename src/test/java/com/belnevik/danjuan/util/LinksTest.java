/*
 * Each test launches StartActivity with an ACTION_VIEW intent for a link. It then follows the
 * chain of started intents, building each next activity from the intent the previous one started.
 * The link's data string must arrive unchanged at MainActivity, and the intent MainActivity starts
 * decides where the link goes. The first test uses a logged-in user and three schemes. The second
 * logs out and clears pending starts, then passes through guide, login and registration before the
 * link reaches the main screen.
 */
package com.belnevik.danjuan.util;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.GuideActivity;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.StartActivity;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.ui.login.RegisterActivity;
import com.belnevik.danjuan.ui.topic.TopicDetailActivity;
import com.belnevik.danjuan.ui.web.DJWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A link the app is started with goes through the start screen to the main screen, which
 * opens it by WebUtil's rules: an app link opens its screen, a djtp page the app's web screen, and
 * an http page the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Waits with peek, which does not consume, until the activity has started something, then
     * takes that intent so that a later call sees the next start.
     */
    private static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app with the link and returns what the main screen opens for it. */
    private static Intent open(String link) {
        // Every call also asserts that the start screen hands the launch link to MainActivity
        // unchanged.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent main = nextStarted(start);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getDataString());
        return nextStarted(Robolectric.buildActivity(MainActivity.class, main).setup().get());
    }

    @Test
    public void launchLinksOpenTheirScreens() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        AppTestSupport.registerAndLogin("link-follower", "小郑");

        Intent topic = open("djapp://app.example/share/topic?id=201");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());

        Intent page = open("djtp://share.example/board");
        assertEquals(DJWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://share.example/board", page.getStringExtra("url"));

        Intent browser = open("http://share.example/mob");
        // An http link is not handled inside the app: the main screen starts a plain ACTION_VIEW
        // with the same data.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://share.example/mob", browser.getDataString());
    }

    @Test
    public void firstRunLinkOpensAfterGuideLoginAndRegister() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        MyApplication.init(RuntimeEnvironment.getApplication());
        // A first run: no account is left signed in, and no screen is left to open, by another test.
        AccountFacade.logout();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Set before any screen is built, so it is already in place when the login step runs.
        System.setProperty("sdk.account.id", "link-newcomer");
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("djapp://x/share/topic?id=202"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, nextStarted(start)).setup().get();
        // Ends the guide at once, which moves it on to the login screen.
        guide.onCompletion(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(guide)).setup().get();
        // For this new account the QQ login leads on to registration, not straight to the main
        // screen.
        login.findViewById(R.id.btn_login_qq).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
        ((EditText) register.findViewById(R.id.edt_nickname)).setText("小链");
        ((EditText) register.findViewById(R.id.edt_invite_code)).setText("WELCOME01");
        register.findViewById(R.id.btn_submit).performClick();
        Intent main = nextStarted(register);
        // Registration passes the original link on to the main screen unchanged.
        assertEquals(launch.getDataString(), main.getDataString());
        Intent topic = nextStarted(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        // The link's host x differs from the first test's host, yet it still opens the topic
        // screen.
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
    }
}
