package com.belnevik.danjuan.ui.friend;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.enumtype.LoginType;
import com.belnevik.danjuan.model.enumtype.RelationExtType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.StartActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Account switching and app start for the friend tests, all through the app's own code.
 */
final class FriendTestSupport {

    private FriendTestSupport() {
    }

    /**
     * Registers a new user through the app and returns its id. There is no logout before it: a
     * late answer to the old session would be refused and log the new user out.
     */
    static long register(String openId, String nickname) {
        settle();
        final Long before = AccountFacade.getUid();
        AppTestSupport.registerAndLogin(openId, nickname);
        waitFor(() -> AccountFacade.getUid() != null && !AccountFacade.getUid().equals(before));
        return AccountFacade.getUid();
    }

    /** Logs in a registered QQ account (or a seed one such as qq-demo-xiaoming). */
    static long loginAs(String openId) {
        settle();
        final Long before = AccountFacade.getUid();
        LoginRequest request = new LoginRequest();
        request.type = LoginType.QQ;
        request.token = "token-" + openId;
        request.tokenId = openId;
        LoginManager.getInstance().login(request);
        waitFor(() -> AccountFacade.isLoggedIn() && !AccountFacade.getUid().equals(before));
        return AccountFacade.getUid();
    }

    /**
     * Waits until the app's requests (on ApiRequest's pool) have been answered. A login clears
     * the token first, so a request still going out then would be refused and log out the new
     * user: a quick switch of accounts the app never has to make itself.
     */
    static void settle() {
        try {
            Field field = ApiRequest.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            for (int round = 0; round < 2; round++) {
                waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs an app call that answers through a Callback; returns its result, or "error CODE MESSAGE". */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object call(Consumer<Callback> action) {
        final AtomicReference<Object> result = new AtomicReference<>();
        action.accept(new Callback() {
            @Override
            public void onSuccess(Object data) {
                result.set(data == null ? "ok" : data);
            }

            @Override
            public void onError(int code, String message) {
                result.set("error " + code + " " + message);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** The logged-in user (myOpenId) asks him to be friends, he accepts, and I log in again. */
    static void befriend(String myOpenId, long him, String hisOpenId) {
        long me = AccountFacade.getUid();
        call(cb -> UserRelationCache.addFriendWithExt(him, RelationExtType.NONE, null, null, cb));
        loginAs(hisOpenId);
        call(cb -> UserRelationCache.confirmFriendAndSync(me, cb));
        // the reload that follows the accept must land before the account changes
        waitFor(() -> UserRelationCache.getRelation(me) != null);
        loginAs(myOpenId);
    }

    /** Starts the app from its launcher screen and returns the main screen it opens. */
    static MainActivity startApp() {
        AppTestSupport.pauseFrames();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
