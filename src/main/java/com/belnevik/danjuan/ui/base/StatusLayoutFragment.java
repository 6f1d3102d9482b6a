/*
 * Gives a tab page a view that switches between states. onCreateView calls the subclass's
 * initStatusLayout, shows the loading state and returns the builder's view as the fragment's own
 * view. The show methods then switch that same view between loading, content, empty, error and
 * network-error states.
 */
package com.belnevik.danjuan.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;

/**
 * 带多状态布局的页面 Fragment：子类在 initStatusLayout 中创建 statusLayout，
 * 它的视图即为 Fragment 的视图，初始显示加载中。
 */
public abstract class StatusLayoutFragment extends PageFragment {

    protected StatusLayoutBuilder statusLayout;

    /**
     * Must assign statusLayout with a built StatusLayoutBuilder.
     */
    protected abstract void initStatusLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because showLoading below and every show method read statusLayout.
        initStatusLayout();
        statusLayout.showLoading();
        return statusLayout.getView();
    }

    protected void showLoading() {
        statusLayout.showLoading();
    }

    protected void showContent() {
        statusLayout.showContent();
    }

    protected void showEmpty() {
        statusLayout.showEmpty();
    }

    protected void showError() {
        statusLayout.showError();
    }

    protected void showNetworkError() {
        statusLayout.showNetworkError();
    }
}
