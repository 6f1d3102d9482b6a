/*
 * Performs one-time app setup through start: API and core configuration, crash reporting and
 * in-app upgrades, global API error routing, and the Weibo SDK, in that order. Error responses are
 * turned into EventBus topics that any listener may subscribe to. Each step reads the application
 * context from AppContextHolder, so that context must be set before start is called.
 */
package com.belnevik.danjuan.core.service.startup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.ApiErrorCallback;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.core.business.BusinessManager;
import com.belnevik.danjuan.core.callback.ChannelHelper;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.setup.CoreSetup;
import com.belnevik.danjuan.util.AppContextHolder;

public class AppInitializer {

    public static AppInitializer getInstance() {
        return Holder.instance;
    }

    /**
     * initDebugConfig runs first, so ApiUrl is already in debug mode before CoreSetup.init,
     * BusinessManager.init and the error handlers attached to ApiRequest.
     */
    public void start() {
        initDebugConfig();
        initBugly();
        registerApiErrorHandlers();
        initWeiboSdk();
    }

    private void initWeiboSdk() {
        Context ctx = AppContextHolder.getContext();
        AuthInfo authInfo = new AuthInfo(ctx, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "follow_app_official_microblog");
        WbSdk.install(ctx, authInfo);
    }

    private AppInitializer() {
    }

    /**
     * The products give upgradeCheckPeriod 60,000 and initDelay 5,000. Clearing canShowUpgradeActs
     * first leaves only the two activities listed below. If a Class.forName lookup fails, the
     * exception is printed and setup goes on, and any activity already added stays in the list:
     * for example, only MainActivity when the second class is absent. The crash strategy carries
     * the channel from ChannelHelper.
     */
    private void initBugly() {
        Beta.autoCheckUpgrade = true;
        Beta.upgradeCheckPeriod = 1000 * 60;
        Beta.initDelay = 1000 * 5;
        // 设置可以显示弹窗的Activity
        try {
            Beta.canShowUpgradeActs.clear();
            Beta.canShowUpgradeActs.add(Class.forName("com.belnevik.danjuan.ui.MainActivity").asSubclass(Activity.class));
            Beta.canShowUpgradeActs.add(Class.forName("com.belnevik.danjuan.ui.mine.MineSettingActivity").asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(AppContextHolder.getContext());
        strategy.setAppChannel(ChannelHelper.getChannel());
        Bugly.init(AppContextHolder.getContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * In non-debug channels ApiUrl.setDebug is never called, so ApiUrl keeps its own default.
     */
    private void initDebugConfig() {
        if (ChannelHelper.isDebug()) {
            ApiUrl.setDebug(true);
        }
        CoreSetup.init();
        BusinessManager.init(null);

    }

    //401 and 405 responses mean the user is not logged in,
    //so ask the user to log in again
    private void registerApiErrorHandlers() {
        // The handler ignores the code, so 401 and 405 publish identical no_user_login events,
        // with the message stored in the Bundle under "message".
        ApiErrorCallback handler = new ApiErrorCallback() {
            @Override
            public void onApiError(ApiResponse.Code code, String message) {
                Bundle data = new Bundle();
                data.putSerializable("message", message);
                EventBus.publish("no_user_login", data);
            }
        };

        ApiRequest.registerErrorHandler(ApiResponse.Code._401, handler);
        ApiRequest.registerErrorHandler(ApiResponse.Code._405, handler);
        //409 means the user's school was deleted
        ApiErrorCallback schoolDeletedHandler = new ApiErrorCallback() {
            @Override
            public void onApiError(ApiResponse.Code code, String message) {
                Bundle data = new Bundle();
                data.putSerializable("message", message);
                EventBus.publish("school_deleted", data);
            }
        };

        ApiRequest.registerErrorHandler(ApiResponse.Code._409, schoolDeletedHandler);

    }

    private static class Holder {
        public static AppInitializer instance = new AppInitializer();
    }

}
