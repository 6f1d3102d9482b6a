package com.belnevik.danjuan.ui.base;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

/**
 * 页面（标签页）Fragment 基类：当页面真正对用户可见/不可见时（考虑 ViewPager 的 setUserVisibleHint、
 * hide/show 和 resume/pause）回调 onUserVisible / onUserInvisible，并以 getPageName 统计页面。
 */
public class PageFragment extends Fragment {

    private boolean userVisible;

    /**
     * Name under which the page is reported; the simple class name unless overridden.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    protected void onUserVisible() {
        MobclickAgent.onPageStart(getPageName());
    }

    protected void onUserInvisible() {
        MobclickAgent.onPageEnd(getPageName());
    }

    /**
     * Uses the fragment's own toolbar: its menu is built here (the tab host has no action bar) and
     * menu items inflated into it go to onOptionsItemSelected.
     */
    protected void setToolbar(Toolbar toolbar) {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        onCreateOptionsMenu(toolbar.getMenu(), new MenuInflater(toolbar.getContext()));
    }

    private void dispatchUserVisible(boolean visible) {
        if (visible != userVisible) {
            userVisible = visible;
            if (visible) {
                onUserVisible();
            } else {
                onUserInvisible();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchUserVisible(isVisibleToUser && !isHidden());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchUserVisible(!hidden && getUserVisibleHint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchUserVisible(getUserVisibleHint() && !isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchUserVisible(false);
    }
}
