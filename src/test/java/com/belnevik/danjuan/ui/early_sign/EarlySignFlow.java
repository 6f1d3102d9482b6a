package com.belnevik.danjuan.ui.early_sign;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertNull;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.enumtype.LoginType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * The early-sign tests' steps: the server clock, signing in as another account, and waiting for
 * one of the app's own requests.
 */
final class EarlySignFlow {

    static final ZoneId ZONE = ZoneId.systemDefault();

    private static StubServer server;

    private EarlySignFlow() {
    }

    /** Starts the stand-in with its clock at the given time of the day daysAgo days back. */
    static void start(int daysAgo, int hour, int minute) {
        server = AppTestSupport.server();
        MyApplication.init(RuntimeEnvironment.getApplication());
        clock(daysAgo, hour, minute);
    }

    static void clock(int daysAgo, int hour, int minute) {
        LocalDate day = LocalDate.now(ZONE).minusDays(daysAgo);
        server.setClock(Clock.fixed(day.atTime(hour, minute).atZone(ZONE).toInstant(), ZONE));
    }

    /** Signs in with an account that already exists (after a logout). */
    static void loginAs(String openId) {
        LoginRequest request = new LoginRequest();
        request.type = LoginType.QQ;
        request.token = "token-" + openId;
        request.tokenId = openId;
        LoginManager.getInstance().login(request);
        waitFor(AccountFacade::isLoggedIn);
    }

    /** Runs one of the app's requests and returns its answer; an error fails the test. */
    static <T> T await(Consumer<Callback<T>> call) {
        final Object[] result = new Object[2];
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
                result[1] = "done";
            }

            @Override
            public void onError(int code, String message) {
                result[1] = code + " " + message;
            }
        });
        waitFor(() -> result[1] != null);
        if (!"done".equals(result[1])) {
            assertNull(result[1]);
        }
        @SuppressWarnings("unchecked")
        T data = (T) result[0];
        return data;
    }

    static EarlySignActivity open() {
        return Robolectric.buildActivity(EarlySignActivity.class).setup().get();
    }
}
