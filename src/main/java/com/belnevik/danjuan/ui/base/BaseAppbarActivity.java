/*
 * Builds an activity frame with an app bar. onCreate installs a fixed base layout, inflates the
 * layout from getAppBarResId into its ViewStub, and makes the Toolbar it finds the support action
 * bar. Every setContentView variant then inserts the caller's view as the first child of that base
 * layout's root. After the first layout pass, the view is pushed down by the app bar height, less
 * the wave image height when both wave hooks return true. Title, subtitle and back-button helpers
 * act on that toolbar or its ActionBar, and subclasses customise the frame through the overridable
 * hooks.
 */
package com.belnevik.danjuan.ui.base;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.widget.ToolbarHelper;

import java.lang.reflect.Method;

/**
 * 带AppBar的Activity基类
 * 界面元素布局结构
 * activity_base_appbar
 */
public abstract class BaseAppbarActivity extends BaseActivity {

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private View.OnClickListener mBtnBackClick;
    private View mContentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs BaseActivity's registration first; subclasses must call this before their own
        // setContentView, because that override adds into the root of the base layout loaded here.
        super.onCreate(savedInstanceState);
        // 在onCreate(@Nullable Bundle savedInstanceState)方法中必须调用super.setContentView，确保appbar被加载
        super.setContentView(R.layout.activity_base_appbar);
        // 加载appbar
        inflateAppbar();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated with no parent, so layout params from the XML root are dropped; the view always
        // gets MATCH_PARENT in both directions.
        View view = getLayoutInflater().inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentView = view;
        // Any params handed in are replaced by MATCH_PARENT, and index 0 makes the content the
        // root's first child, so later children of the base layout draw over it.
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        ((ViewGroup) getRootView()).addView(view, 0, contentParams);
        /**
         * 为避免和AppBar有Overlap而遮盖了内容，在AppBar加载好后延时动态为ContentView
         * 设置MC_PARENT并置于AppBar之下
         */
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a 200px app bar with a 40px wave image gives a top margin of 160, so
                // the content starts under the transparent wave edge; without an app bar the
                // margin stays 0.
                int topY = 0;
                if (null != mAppBarLayout) {
                    topY = mAppBarLayout.getHeight();
                    if (toolbarIsWaveBackground() && contentViewFitsWave()) {
                        mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.wave);
                        topY -= bitmapDrawable.getIntrinsicHeight();
                    }
                }
                // The cast assumes the root layout gives its children margin params.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentView.getLayoutParams();
                params.setMargins(0, topY, 0, 0);
                mContentView.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener is removed after its first run, so the margin is computed once;
                    // later changes in app bar height do not move the content.
                    mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void inflateAppbar() {
        int appbarLayoutId = getAppBarResId();
        // A value of 0 or less skips the app bar entirely, leaving getAppBar and getToolBar
        // returning null.
        if (appbarLayoutId > 0) {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_appbar);
            stub.setLayoutResource(appbarLayoutId);
            View view = stub.inflate();
            // Only an AppBarLayout root is used; any other inflated view stays on screen, but the
            // fields remain null.
            if (null != view && view instanceof AppBarLayout) {
                mAppBarLayout = (AppBarLayout) view;
                mToolbar = (Toolbar) mAppBarLayout.findViewById(R.id.tb_activity_toolbar);
                if (mToolbar != null) {
                    if (toolbarIsWaveBackground()) {
                        ToolbarHelper.applyWaveBackground(mToolbar);
                    } else {
                        mToolbar.setBackgroundResource(R.color.toolbar_bg_color);
                    }
                    // Making the toolbar the support action bar lets setTitle and setSubtitle
                    // below work through getSupportActionBar.
                    setSupportActionBar(mToolbar);
                    getSupportActionBar().setDisplayUseLogoEnabled(false);
                }
            }
        }
    }

    /**
     * Hook: true gives the toolbar the wave background instead of the solid colour and, together
     * with contentViewFitsWave, lets the content overlap the wave.
     */
    protected boolean toolbarIsWaveBackground() {
        return true;
    }

    protected boolean contentViewFitsWave() {
        return true;
    }

    @LayoutRes
    protected int getAppBarResId() {
        return R.layout.appbar_default;
    }

    protected AppBarLayout getAppBar() {
        return mAppBarLayout;
    }

    protected Toolbar getToolBar() {
        return mToolbar;
    }

    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(title);
        } else {
            // When there is no action bar, for example because no toolbar was found, the framework
            // title is used.
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    public void setSubtitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        // Unlike setTitle, there is no fallback, so without an action bar the subtitle is dropped.
        if (null != actionBar) {
            actionBar.setSubtitle(title);
        }
    }

    public void setSubtitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setSubtitle(titleId);
        }
    }

    public void showBackButton() {
        showBackButton(R.drawable.toolbar_return_icon);
    }

    public void showBackButton(@DrawableRes int drawableResId) {
        showBackButton(drawableResId, null);
    }

    public void showBackButton(View.OnClickListener onClickListener) {
        showBackButton(R.drawable.toolbar_return_icon, onClickListener);
    }

    public void showBackButton(@DrawableRes int drawableResId, View.OnClickListener onClickListener) {
        if (null != mToolbar) {
            // A resource id of 0 or less keeps whatever navigation icon is already shown.
            if (drawableResId > 0) {
                mToolbar.setNavigationIcon(drawableResId);
            }
            // The listener is stored in a field that is read at click time, so the latest call
            // wins; null makes the button act like the system back key.
            mBtnBackClick = onClickListener;
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * 如果设置了点击代理则代理响应点击事件，否则按照系统处理
                     */
                    if (null != mBtnBackClick) {
                        mBtnBackClick.onClick(v);
                    } else {
                        BaseAppbarActivity.this.onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * 隐藏左侧返回图标
     */
    public void hideBackButton() {
        // Only the icon is cleared; mBtnBackClick and the toolbar's navigation listener are left
        // as they were.
        if (null != mToolbar) {
            mToolbar.setNavigationIcon(null);
        }
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        /**
         * 设置MenuItem的Icon可见
         */
        if (menu != null) {
            // The internal menu class hides the icons of overflow items, so its
            // setOptionalIconsVisible is reached by reflection; if that fails, the exception is
            // caught and the panel is prepared as usual.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

}
