/*
 * Drives login, fast login, registration and logout through one lazily created shared instance,
 * and turns each outcome into account changes and EventBus topics keyed on this class. A
 * third-party login runs first, through a platform object chosen by LoginType. Its success hands a
 * LoginRequest to the backend login, whose response headers supply the token passed to
 * AccountFacade. Global HTTP cookies are rebuilt around these steps: from the account state when
 * the instance is created, after a full login and after logout, and without the token while the
 * backend login request is in flight. The QQ platform also needs activity results forwarded
 * through onActivityResult.
 */
package com.belnevik.danjuan.core.business.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnevik.danjuan.api.net.HttpEngine;
import com.belnevik.danjuan.api.request.login.FastLoginRequest;
import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.api.request.login.RegisterRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.login.FastLoginDataResponse;
import com.belnevik.danjuan.api.response.login.LoginDataResponse;
import com.belnevik.danjuan.api.response.user.RegisterDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.platform.login.LoginListener;
import com.belnevik.danjuan.core.business.platform.login.LoginPlatform;
import com.belnevik.danjuan.core.business.platform.login.QqLoginPlatform;
import com.belnevik.danjuan.core.business.platform.login.WeChatLoginPlatform;
import com.belnevik.danjuan.core.business.platform.login.WeiboLoginPlatform;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.model.enumtype.LoginType;

import java.util.Map;

/**
 * 登录流程的管理者
 * 封装了网络请求、持久化保存和后台/前台消息通知的一整套登录流程
 */
public class LoginManager {

    /**
     * Single shared instance, created on the first getInstance call; getInstance is synchronized,
     * so concurrent first calls still create only one.
     */
    private static LoginManager instance = null;

    /**
     * Last request handed to login(LoginRequest); it starts as an empty LoginRequest made by the
     * constructor and is read back through getLoginRequest.
     */
    private LoginRequest loginRequest;

    /**
     * Each platform object is created by getLoginHandler the first time its type is chosen and
     * then kept for reuse; until then the field stays null.
     */
    private WeChatLoginPlatform wechatLoginHandler;
    private QqLoginPlatform qqLoginHandler;
    private WeiboLoginPlatform weiboLoginHandler;

    public static synchronized LoginManager getInstance() {
        if (null == instance) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * Private, so instances come only from getInstance; the global cookies are set here once, from
     * whatever account state exists when the instance is first made.
     */
    private LoginManager() {

        // Add common cookies
        HttpEngine.addGlobalCookies(LoginParams.buildCommonParams());
        loginRequest = new LoginRequest();

    }

    /**
     * Refreshes the session of an account that is already logged in; when none is logged in, no
     * request is sent and no event is published.
     */
    public void fastLogin() {

        if (AccountFacade.isLoggedIn()) {
            LoginRequests.fastLogin(new FastLoginRequest(), new FastLoginCallback() {
                @Override
                public void onSuccess(Map<String, String> headers, FastLoginDataResponse response) {

                    // The token is read from the response headers, so a header map without the
                    // token key passes null to AccountFacade.login.
                    AccountFacade.login(LoginParams.getTokenFromParams(headers), response.user, response.timestamp);

                    EventBus.publish(
                            EventBus.topicKey(LoginManager.class, "onFastLoginSuccess")
                    );

                }

                @Override
                public void onFailure(int code, String msg) {

                    // Only these four codes end the session and publish onFastLoginFailure; any
                    // other failure code leaves the account logged in and publishes nothing.
                    switch (ApiResponse.Code.byCode(code)) {
                        case _401:
                        case _404:
                        case _405:
                        case _406:
                            AccountFacade.logout();
                            //通知快速登录失败
                            EventBus.publish(
                                    EventBus.topicKey(LoginManager.class, "onFastLoginFailure")
                            );
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    //登录流程的第一步，调用第三方平台登录
    public void login(Activity activity, LoginType loginType) {

        // Bridges the platform result back into this class: a success continues with the backend
        // login, while errors and cancels become EventBus topics.
        LoginListener listener = new LoginListener() {
            @Override
            public void onLoginSuccess(LoginRequest request) {
                //调用后台登录接口，开始登录流程
                login(request);
            }

            @Override
            public void onLoginError(String message) {
                //通知登录失败
                Bundle args = new Bundle();
                // The platform message travels under the same key that the backend-failure branch
                // uses, so listeners of onLoginFailure read both the same way.
                args.putString("onLoginFailureMessage", message);
                EventBus.publish(
                        EventBus.topicKey(LoginManager.class, "onLoginFailure"),
                        args
                );
            }

            @Override
            public void onCancel() {
                //通知取消登录
                EventBus.publish(
                        EventBus.topicKey(LoginManager.class, "onLoginCancel")
                );
            }
        };

        // The platform object is reused across calls for the same type, so a later login of that
        // type goes through the same instance.
        getLoginHandler(loginType).login(activity, listener);

    }

    //登录流程响应的后续步骤
    public void login(final LoginRequest request) {

        //清除原有的公共cookies参数
        HttpEngine.clearGlobalCookies();
        //添加不含token的公共cookies参数
        HttpEngine.addGlobalCookies(LoginParams.buildCommonParamsWithoutToken());

        // 保存loginrequest
        this.loginRequest = request;

        //开始登录流程
        LoginRequests.login(request, new LoginCallback() {
            @Override
            public void onSuccess(Map<String, String> headers, LoginDataResponse response) {

                // The account is logged in before the cookies are rebuilt, so buildCommonParams
                // reads the account after this login call and not the token-free state set up
                // before the request.
                AccountFacade.login(LoginParams.getTokenFromParams(headers), response.user, response.timestamp);
                HttpEngine.clearGlobalCookies();
                HttpEngine.addGlobalCookies(LoginParams.buildCommonParams());

                //通知登录成功
                EventBus.publish(
                        EventBus.topicKey(LoginManager.class, "onLoginSuccess")
                );

            }

            // A 404 is reported as its own topic with no message; every other code publishes
            // onLoginFailure carrying the server message.
            @Override
            public void onFailure(int code, String msg) {

                //通知登录失败
                if (code == ApiResponse.Code._404.getCode()) {
                    //通知登录失败，未找到用户
                    EventBus.publish(
                            EventBus.topicKey(LoginManager.class, "onLoginFailureNotFindUser")
                    );
                } else {
                    Bundle args = new Bundle();
                    args.putString("onLoginFailureMessage", msg);
                    EventBus.publish(
                            EventBus.topicKey(LoginManager.class, "onLoginFailure"),
                            args
                    );
                }
            }
        });

    }

    /**
     * Maps each LoginType to its lazily created platform: QQ, WEIBO and WECHAT each get one object
     * kept in its field, and any other type returns null.
     */
    private LoginPlatform getLoginHandler(LoginType type) {
        LoginPlatform platform = null;

        switch (type) {

            case QQ:
                if (null == qqLoginHandler) {
                    qqLoginHandler = new QqLoginPlatform();
                }
                platform = qqLoginHandler;
                break;

            case WEIBO:
                if (null == weiboLoginHandler) {
                    weiboLoginHandler = new WeiboLoginPlatform();
                }
                platform = weiboLoginHandler;
                break;

            case WECHAT:
                if (null == wechatLoginHandler) {
                    wechatLoginHandler = new WeChatLoginPlatform();
                }
                platform = wechatLoginHandler;
                break;

            default:
                break;
        }

        return platform;
    }

    /**
     * Returns the request saved by the last backend login, or the empty one made by the
     * constructor if no backend login has run.
     */
    public LoginRequest getLoginRequest() {
        return loginRequest;
    }

    public void logout() {

        // Does nothing unless an account is logged in, so a second call after a logout publishes
        // no second onLogoutSuccess.
        if (AccountFacade.isLoggedIn()) {
            // logoutRequest reads the uid from AccountFacade while it builds the request, so it
            // has to run before AccountFacade.logout below.
            LoginRequests.logoutRequest();
            // The logout request has taken the cookies with the session's token; the account is
            // logged out before the cookies are rebuilt, so they carry no token.
            AccountFacade.logout();
            HttpEngine.clearGlobalCookies();
            HttpEngine.addGlobalCookies(LoginParams.buildCommonParams());
            //退出成功，发送前台消息通知
            EventBus.publish(
                    EventBus.topicKey(LoginManager.class, "onLogoutSuccess")
            );
        }

    }

    /**
     * Logs the account in with the header token before the caller's callback runs. The callback
     * may be null; the register topics are published either way, after the callback.
     */
    public void register(RegisterRequest request, final Callback<Void> callback) {

        LoginRequests.register(request, new RegisterCallback() {
            @Override
            public void onSuccess(Map<String, String> headers, RegisterDataResponse response) {
                AccountFacade.login(LoginParams.getTokenFromParams(headers), response.user, response.timestamp);

                if (null != callback) {
                    // Success carries no payload, so the caller receives null.
                    callback.onSuccess(null);
                }

                //通知注册流程成功的后台事件
                EventBus.publish(
                        EventBus.topicKey(LoginManager.class, "onRegisterSuccess")
                );
            }

            @Override
            public void onFailure(int code, String msg) {

                if (null != callback) {
                    callback.onError(code, msg);
                }

                //通知注册流程失败的后台事件
                EventBus.publish(
                        EventBus.topicKey(LoginManager.class, "onRegisterFailure")
                );
            }
        });

    }

    /**
     * Only the QQ platform receives activity results, and only after a QQ login has created it.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (null != qqLoginHandler) {
            qqLoginHandler.onActivityResult(requestCode, data);
        }
    }
}
