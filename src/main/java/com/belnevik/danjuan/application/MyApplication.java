/*
 * An Application subclass whose onCreate only runs SuperApplication.pre_release, calls super and
 * clears the initialized flag. The real setup happens when a caller invokes the static init.
 * initialize sets the app context first and picks the debug-log mode. It then starts navigation,
 * login, image loading, the lifecycle handler, the event manager, the services from ServiceLocator
 * and push messaging. Last, it marks itself done, so later init calls do nothing.
 */
package com.belnevik.danjuan.application;

import android.app.Application;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.belnevik.danjuan.navigation.ActivityNavigator;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.callback.ChannelHelper;
import com.belnevik.danjuan.core.service.ServiceLocator;
import com.belnevik.danjuan.core.service.umeng.PushMessageCallback;
import com.belnevik.danjuan.core.service.umeng.UmengPushService;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DebugLog;
import com.umeng.message.entity.UMessage;
import com.yysec.shell.SuperApplication;

public class MyApplication extends MultiDexApplication {

    public boolean initialized;

    @Override
    public void onCreate() {
        SuperApplication.pre_release(this);
        super.onCreate();
        DebugLog.info("MyApplication", "MyApplication onCreate");
        this.initialized = false;
    }

    private void initialize() {
        if (!this.initialized) {
            // Must come first: later steps such as AppEventManager.start read the context from
            // AppContextHolder.
            AppContextHolder.setContext(this);
            // Debug channels force logging on; otherwise DebugLog.initDebugFlag decides from this
            // application.
            if (ChannelHelper.isDebug()) {
                DebugLog.setDebugEnabled(true);
            } else {
                DebugLog.initDebugFlag(this);
            }
            ActivityNavigator.init();
            // The result is discarded; the call only makes the LoginManager singleton exist before
            // the services start.
            LoginManager.getInstance();
            Glide.get(this);
            // One handler serves both registrations, so the activity count and the background flag
            // are shared between the activity callbacks and the trim-memory callbacks.
            ActivityLifecycleHandler lifecycleHandler = new ActivityLifecycleHandler();
            registerActivityLifecycleCallbacks(lifecycleHandler);
            registerComponentCallbacks(lifecycleHandler);
            AppEventManager.getInstance().start();
            ServiceLocator.getAppInitializer().start();
            ServiceLocator.getStatisTracker().start();
            ServiceLocator.getImController().start();
            ServiceLocator.getSessionManager().start();
            ServiceLocator.getUserSettingSync().start();
            ServiceLocator.getLocationController().start();

            UmengPushService.init(MyApplication.this);
            // Every received push message is passed to MessageRepository.handlePushMessage.
            UmengPushService.setPushCallback(new PushMessageCallback() {
                @Override
                public void onMessageReceived(UMessage body) {
                    MessageRepository.handlePushMessage(body);
                }
            });


            // Set last, so an exception partway through leaves the flag false and a later init
            // runs every step again from the top.
            this.initialized = true;
        }
    }

    public static void init(Application application) {
        // The cast throws ClassCastException unless the given Application is a MyApplication.
        MyApplication myApplication = (MyApplication) application;
        myApplication.initialize();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
