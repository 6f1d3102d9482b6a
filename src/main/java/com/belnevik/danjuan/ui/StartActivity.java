/*
 * Runs the launch splash screen and then hands off to the next screen. onCreate reads the launch
 * intent's data URI, fills the version label and starts a worker task on the executor of an OkHttp
 * Dispatcher. That task initialises the application, runs a fast login and loads a cached splash
 * ad. It then returns to the UI thread, where showSplashAd picks the wait before navigateNext
 * runs: none with a URI, 3000 ms with an ad and 1000 ms without one. navigateNext opens the main,
 * login or guide screen and forwards pendingUri to it. Page analytics run on the same executor in
 * onResume and onPause.
 */
package com.belnevik.danjuan.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.application.MyApplication;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.splash.SplashAdManager;
import com.belnevik.danjuan.core.settings.SettingsFacade;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.model.entity.AdInfo;
import com.belnevik.danjuan.ui.login.LoginActivity;
import com.belnevik.danjuan.util.AppUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yy.hiidostatis.api.HiidoSDK;

import okhttp3.Dispatcher;

public class StartActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the launch intent's data or, after an ad tap, the parsed ad link; navigateTo attaches
     * it to the next screen's intent. A non-null value also suppresses the ad.
     */
    private Uri pendingUri;
    private String versionText;

    private Handler handler;
    /**
     * The Dispatcher is used only for its executor service. It is created in onCreate, so onResume
     * and onPause, which run after onCreate, find it non-null.
     */
    private Dispatcher executor;

    private ImageButton skipButton;
    private TextView versionTextView;
    private ImageView splashImageView;

    /**
     * Written on the worker thread and read on the UI thread only after the runOnUiThread post; it
     * stays null when no ad is cached.
     */
    private AdInfo.SplashAdInfoLite adInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        initIntentData();
        bindViews();
        setupViews();
        // Runs last because its UI callback uses the views bound above and the handler created in
        // initIntentData.
        startBackgroundInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        executor.executorService().execute(pageStartRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        executor.executorService().execute(pageEndRunnable);
    }

    @Override
    protected void onDestroy() {
        pendingUri = null;
        // Published on every destroy, whether the screen navigated on or was closed with back.
        EventBus.publish("event_name_auth_password_start_check");
        super.onDestroy();
        if (null != handler) {
            // Removing the pending runnable keeps a delayed navigation from opening another screen
            // after this one is gone.
            handler.removeCallbacks(navigateRunnable);
        }
    }

    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            navigateNext();
        }
    };

    private void initIntentData() {
        pendingUri = getIntent().getData();
        versionText = String.format(getString(R.string.splash_version), AppUtils.getVersionName(this));
        createHandler();
    }

    private void bindViews() {
        skipButton = (ImageButton) findViewById(R.id.btn_skip);
        splashImageView = (ImageView) findViewById(R.id.splash_iv_advertisement);
        versionTextView = (TextView) findViewById(R.id.splash_tv_version);
    }

    private void setupViews() {
        versionTextView.setText(versionText);
        skipButton.setOnClickListener(this);
    }

    private void startBackgroundInit() {
        executor = new Dispatcher();
        executor.executorService().execute(new Runnable() {
            @Override
            public void run() {
                // Initialisation and login finish before the cached ad is read, all on the worker
                // thread.
                MyApplication.init(getApplication());
                LoginManager.getInstance().fastLogin();
                adInfo = SplashAdManager.getCachedSplashAd();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Back or skip may have finished the screen while the worker ran; the
                        // ad and its navigation are then not started.
                        if (!isFinishing()) {
                            showSplashAd();
                        }
                        PushAgent.getInstance(StartActivity.this).onAppStart();
                    }
                });
                // 请求最新数据
                SplashAdManager.requestAdList();
            }
        });
    }

    private void createHandler() {
        handler = new Handler();
    }

    private void navigateNext() {
        // A logged-in user goes straight to the main screen.
        if (AccountFacade.isLoggedIn()) {
            navigateTo(MainActivity.class);
        } else {
            // The intro video plays once, before the first login.
            navigateTo(SettingsFacade.isFirstVideoPlayed() ? LoginActivity.class : GuideActivity.class);
        }
    }

    private void scheduleNavigation(long delayMillis) {
        // Clearing first keeps at most one navigation queued; a skip tap during the 3000 ms ad
        // wait replaces that delayed post with an immediate one.
        handler.removeCallbacks(navigateRunnable);
        if (delayMillis > 0) {
            handler.postDelayed(navigateRunnable, delayMillis);
        } else {
            // A delay of 0 still posts instead of calling directly, so navigation runs after the
            // current UI callback returns.
            handler.post(navigateRunnable);
        }
    }

    private void navigateTo(Class<?> target) {
        Intent intent = new Intent(this, target);
        // Forwarding the URI lets the next screen handle a deep link or the tapped ad link.
        if (pendingUri != null) {
            intent.setData(pendingUri);
        }
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_skip:
                scheduleNavigation(0);
                break;
            case R.id.splash_iv_advertisement:
                // Acts only when there was no launch URI, an ad was loaded and its link is
                // non-empty; otherwise the tap is ignored.
                if (null == pendingUri && null != adInfo && !TextUtils.isEmpty(adInfo.linkUrl)) {
                    if (handler != null) {
                        handler.removeCallbacks(navigateRunnable);
                    }
                    SplashAdManager.requestAdSummary(adInfo.id);
                    String linkUrl = adInfo.linkUrl;
                    if (!TextUtils.isEmpty(linkUrl)) {
                        try {
                            // Storing the link in pendingUri is what makes navigateTo attach it to
                            // the next screen.
                            pendingUri = Uri.parse(linkUrl);
                            scheduleNavigation(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                }

                break;
            default:
                break;
        }
    }

    private void showSplashAd() {
        if (null != pendingUri) {
            skipButton.setVisibility(View.GONE);
            scheduleNavigation(0); // 有跳转链接时直接跳过广告
        } else if (null != adInfo) {
            skipButton.setVisibility(View.VISIBLE);
            adjustAdLayout();
            // The image is read from a file under external storage named by imgName, with Glide's
            // disk and memory caches bypassed so the current file is always loaded.
            Glide.with(StartActivity.this).load(Environment.getExternalStorageDirectory().getAbsolutePath() + "/danjuan/ad/splash/" + adInfo.imgName)
                  .crossFade()
                  .centerCrop()
                  .diskCacheStrategy(DiskCacheStrategy.NONE)
                  .skipMemoryCache(true)
                  .into(new GlideDrawableImageViewTarget(splashImageView) {
                      @Override
                      public void onResourceReady(GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> transition) {
                          super.onResourceReady(resource, transition);
                          splashImageView.setImageDrawable(resource);//显示图片
                          // The ad becomes tappable and its detail request is sent only once the
                          // image has loaded; if loading fails, neither happens, but navigation
                          // still fires.
                          splashImageView.setOnClickListener(StartActivity.this);
                          SplashAdManager.requestAdDetail(adInfo.id);
                      }
                  });
            // The 3000 ms count starts when the load is requested, not when the image appears.
            scheduleNavigation(3000);
        } else {
            skipButton.setVisibility(View.GONE);
            scheduleNavigation(1000); // 如果无广告，一秒钟显示logo
        }
    }

    private void adjustAdLayout() {
        int screenHeight = DensityUtil.getScreenHeight(this);
        int screenWidth = DensityUtil.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) splashImageView.getLayoutParams();
        layoutParams.width = screenWidth;
        // The ad fills the width and leaves 102 dp below it; for example, on a 1920 px screen
        // where 102 dp is 306 px, the height is 1614 px.
        layoutParams.height = screenHeight - DensityUtil.dpToPx(this, 102.0F);
        layoutParams.topMargin = 0;
        splashImageView.setLayoutParams(layoutParams);
    }

    private Runnable pageStartRunnable = new Runnable() {
        @Override
        public void run() {
            // getClass() here is the anonymous Runnable's class, so the tag is the part of its
            // name after the last dot, which starts with StartActivity$.
            String cName = getClass().getName();
            int pos = cName.lastIndexOf('.');
            String tag = cName.substring(pos + 1);
            MobclickAgent.onPageStart(tag);
            MobclickAgent.onResume(StartActivity.this);
            Long uid = AccountFacade.getUid();
            if (uid == null) {
                // A missing uid is reported as 0.
                uid = 0L;
            }
            HiidoSDK.instance().onResume(uid, StartActivity.this);

        }
    };

    private Runnable pageEndRunnable = new Runnable() {
        @Override
        public void run() {
            String cName = getClass().getName();
            int pos = cName.lastIndexOf('.');
            String tag = cName.substring(pos + 1);
            MobclickAgent.onPageEnd(tag);
            MobclickAgent.onPause(StartActivity.this);
            HiidoSDK.instance().onPause(StartActivity.this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);

        }
    };
}
