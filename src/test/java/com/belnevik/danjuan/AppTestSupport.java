package com.belnevik.danjuan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.api.request.login.RegisterRequest;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.api.response.user.UserUpdateDataResponse;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.enumtype.LoginType;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helpers: the backend stand-in (one per test JVM, reset to its seed for each test) and a
 * wait that runs the main looper while background requests finish.
 */
public final class AppTestSupport {

    private static StubServer server;

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in once and points the app's host settings at it; every call resets its
     * state to the seed.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        String host = "127.0.0.1:" + server.port();
        System.setProperty("danjuan.host", host);
        System.setProperty("smartdns.hosts", "cloudstore.example=" + host);
        server.reset();
        return server;
    }

    /**
     * Starts the app's services and registers a new user through the app's own register path,
     * invite code of the seed; returns with that user logged in.
     */
    public static void registerAndLogin(String openId, String nickname) {
        MyApplication.init(RuntimeEnvironment.getApplication());
        LoginRequest login = new LoginRequest();
        login.type = LoginType.QQ;
        login.token = "token-" + openId;
        login.tokenId = openId;
        RegisterRequest register = new RegisterRequest(login);
        register.nickname = nickname;
        register.activeCode = nextInviteCode();
        LoginManager.getInstance().register(register, null);
        waitFor(AccountFacade::isLoggedIn);
    }

    /**
     * Sends the signed-in user's profile change, as the edit screens do, and keeps the answered
     * user as the account's; returns once the server has answered.
     */
    public static void updateUser(UserUpdateRequest update) {
        AtomicBoolean answered = new AtomicBoolean();
        UserRequests.updateUser(update, new Callback<UserUpdateDataResponse>() {
            @Override
            public void onSuccess(UserUpdateDataResponse data) {
                AccountFacade.setUser(data.user);
                answered.set(true);
            }

            @Override
            public void onError(int code, String message) {
                answered.set(true);
            }
        });
        waitFor(answered::get);
    }

    private static int inviteCodes;

    /** The seed's unused invite codes, WELCOME01 to WELCOME10. */
    private static String nextInviteCode() {
        inviteCodes = inviteCodes % 10 + 1;
        return String.format("WELCOME%02d", inviteCodes);
    }

    /**
     * For tests that show the main screen: its world feed's banner animates all the time, so
     * frames must run only as the clock moves, or the main looper is never idle.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper, and moves its clock on by 100 ms a round (so the app's timers fire
     * about ten times faster than real time), until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
