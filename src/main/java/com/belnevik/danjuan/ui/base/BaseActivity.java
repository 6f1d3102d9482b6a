/*
 * Base for the app's activities. Each instance is registered in ActivityStack from onCreate until
 * onDestroy, and PushAgent is notified when it is created. Page start/end and resume/pause are
 * reported to MobclickAgent and HiidoSDK under the class's simple name. Helpers toggle a
 * translucent status bar and set the background of the content root, which is looked up once and
 * cached in mRootView.
 */
package com.belnevik.danjuan.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.util.ActivityStack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yy.hiidostatis.api.HiidoSDK;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Paired with popActivity in onDestroy, so the stack holds exactly the activities between
        // those two callbacks.
        ActivityStack.getInstance().pushActivity(this);
    }

    protected void setTranslucentStatus(boolean on) {
        // The translucent-status flag exists only from KitKat on, so on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                // Only the translucent-status bit is set or cleared; every other window flag is
                // kept before the attributes are written back.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            window.setAttributes(winParams);
        }
    }

    private View mRootView;

    protected void setRootBackgroundColor(@ColorInt int color) {
        View rootView = getRootView();
        rootView.setBackgroundColor(color);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void setRootBackground(Drawable drawable) {
        View rootView = getRootView();
        rootView.setBackground(drawable);
    }

    protected void setRootBackground(@DrawableRes int background) {
        View rootView = getRootView();
        rootView.setBackgroundResource(background);
    }

    /**
     * Returns the first child of android.R.id.content, the root of whatever layout was set as
     * content view; if nothing has been set yet, null is returned and nothing is cached, so a
     * later call looks again.
     */
    public View getRootView() {
        if (null == mRootView) {
            mRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        return mRootView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        String pageName = this.getClass().getName();
        // Keeps only the text after the last dot, so "a.b.MainActivity" becomes "MainActivity";
        // onPause derives the same name, so start and end events match.
        pageName = pageName.substring(pageName.lastIndexOf('.') + 1);
        MobclickAgent.onPageStart(pageName); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        Long umid = AccountFacade.getUid();
        // A signed-out user has no uid, so 0 is reported instead of null.
        if (umid == null) {
            umid = 0L;
        }
        HiidoSDK.instance().onResume(umid, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String pageName = this.getClass().getName();
        pageName = pageName.substring(pageName.lastIndexOf('.') + 1);
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().popActivity(this);
    }

}
