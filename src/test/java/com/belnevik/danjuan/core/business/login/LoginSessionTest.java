package com.belnevik.danjuan.core.business.login;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.api.net.HttpEngine;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.api.request.login.RegisterRequest;
import com.belnevik.danjuan.api.response.login.LoginDataResponse;
import com.belnevik.danjuan.api.response.user.UserAuthCheckDataResponse;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.account.AccountManager;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.enumtype.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The session against the backend stand-in, through the app's own login wrappers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    /**
     * Callback outcomes as text; cleared between the stages of the test.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.server();
        MyApplication.init(RuntimeEnvironment.getApplication());
    }

    /**
     * The token is derived from the openId, for example "new-student" gives "token-new-student".
     */
    private static LoginRequest qqLogin(String openId) {
        LoginRequest request = new LoginRequest();
        request.type = LoginType.QQ;
        request.token = "token-" + openId;
        request.tokenId = openId;
        return request;
    }

    /**
     * Adds "checked" on success or "error <code>" on a callback error.
     */
    private void checkAuth() {
        UserRequests.checkAuth(new Callback<UserAuthCheckDataResponse>() {
            @Override
            public void onSuccess(UserAuthCheckDataResponse data) {
                results.add("checked");
            }

            @Override
            public void onError(int code, String message) {
                results.add("error " + code);
            }
        });
    }

    @Test
    public void unknownAccountRegistersAndCarriesItsTokenUntilLogout() {
        LoginRequests.login(qqLogin("new-student"), new LoginCallback() {
            @Override
            public void onSuccess(Map<String, String> headers, LoginDataResponse response) {
                results.add("logged in");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("error " + code);
            }
        });
        waitFor(() -> !results.isEmpty());
        // An account the server does not know is refused with 404 through onFailure instead of
        // being logged in.
        assertEquals("[error 404]", results.toString());
        results.clear();

        LoginRequest login = qqLogin("new-student");
        RegisterRequest register = new RegisterRequest(login);
        register.nickname = "小林";
        // The first of the seed's invite codes; resetting the server in setUp makes it unused
        // again for each test.
        register.activeCode = "WELCOME01";
        LoginManager.getInstance().register(register, null);
        waitFor(AccountFacade::isLoggedIn);
        // Kept to prove that the second login replaces the token.
        String registered = AccountManager.getInstance().getAccount().getLoginToken();

        // A second login with the same account gets a token that the next request carries.
        final List<String> logins = new ArrayList<>();
        EventBus.register(new EventListener() {
            @Override
            public void onEvent(String topic, String extra, Bundle args) {
                logins.add(topic);
            }
        }, EventBus.topicKey(LoginManager.class, "onLoginSuccess"));
        LoginManager.getInstance().login(login);
        waitFor(() -> !logins.isEmpty());
        // The account keeps the new token, which a later start sends.
        assertTrue(!registered.equals(AccountManager.getInstance().getAccount().getLoginToken()));
        checkAuth();
        // Waits for exactly one entry, which should be "checked".
        waitFor(() -> results.size() == 1);
        assertEquals("[checked]", results.toString());

        final List<Bundle> refused = new ArrayList<>();
        EventBus.register(new EventListener() {
            @Override
            public void onEvent(String topic, String extra, Bundle args) {
                refused.add(args);
            }
        }, "no_user_login");
        // Captures the logged-in session's cookies, so the server can be asked directly after the
        // app has logged out.
        Map<String, String> session = HttpEngine.getGlobalCookies();
        // Five held requests fill the request pool, so the logout is sent after the cookies change.
        CountDownLatch hold = new CountDownLatch(1);
        // buildParams runs on a pool thread, so each request blocks one thread on the latch until
        // countDown.
        for (int i = 0; i < 5; i++) {
            new ApiRequest<DataResponse>() {
                @Override
                public String getUrl() {
                    return ApiUrl.CheckAuth.getAbsoluteUrl();
                }

                @Override
                public Map<String, String> buildParams() {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    return new HashMap<>();
                }
            }.executeAsync();
        }
        LoginManager.getInstance().logout();
        checkAuth();
        // Frees the pool; the logout and the check run behind the five blocked requests.
        hold.countDown();
        waitFor(() -> !refused.isEmpty());
        // The 401 went to the global handler, not to the request's callback.
        assertEquals("[checked]", results.toString());
        // The refusal event carries the server's message as a serializable extra.
        assertNotNull(refused.get(0).getSerializable("message"));
        assertTrue(!AccountFacade.isLoggedIn());
        // The logout ended the session on the server, and was not itself refused.
        waitFor(() -> HttpEngine.getInstance().getWithCookies(ApiUrl.CheckAuth.getAbsoluteUrl(), null, null, false, session).contains("\"status\":401"));
        // Exactly one refusal, the auth check's, so the logout itself was not refused.
        assertEquals(1, refused.size());
        // The named cookie is gone from the app's global cookies after logout.
        assertTrue(!HttpEngine.getGlobalCookies().containsKey("DanJuanToken_XXXXX"));
    }
}
