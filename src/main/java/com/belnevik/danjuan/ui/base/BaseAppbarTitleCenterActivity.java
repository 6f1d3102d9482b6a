/*
 * Centres the title and subtitle by using the appbar_title_center layout and writing to its own
 * TextViews instead of the toolbar's built-in ones. After the parent's onCreate has set up the
 * toolbar, initTitleView caches the toolbar and both text views. Each setTitle/setSubtitle
 * override then blanks the toolbar's own text and fills the matching view, falling back to
 * BaseAppbarActivity when that view is missing.
 */
package com.belnevik.danjuan.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.R;

/**
 * 带AppBar的Activity基类, 主标题和副标题居中
 * 布局结构
 * appbar_title_center
 */
public abstract class BaseAppbarTitleCenterActivity extends BaseAppbarActivity {

    private Toolbar mToolbar;
    private TextView mTvTitle;
    private TextView mTvSubTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which is where the toolbar is inflated and made the action
        // bar.
        initTitleView();
    }

    private void initTitleView() {
        mToolbar = getToolBar();
        if (mToolbar != null) {
            mTvTitle = (TextView) mToolbar.findViewById(R.id.tv_activity_title);
            // 有自定义标题视图时，禁止ActionBar显示标题
            if (null != mTvTitle) {
                // getSupportActionBar is non-null here, because setSupportActionBar ran whenever a
                // toolbar was found.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            mTvSubTitle = (TextView) mToolbar.findViewById(R.id.tv_activity_subtitle);
            if (mTvSubTitle != null) {
                // 初始化时副标题默认不显示
                mTvSubTitle.setVisibility(View.GONE);
            }
        }
    }

    protected TextView getTitleView() {
        return mTvTitle;
    }

    protected TextView getSubTitleView() {
        return mTvSubTitle;
    }

    @Override
    protected int getAppBarResId() {
        return R.layout.appbar_title_center;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (null != mTvTitle) {
            if (null != mToolbar) {
                // 设置为null时，可以屏蔽原来的Toolbar的Title显示
                mToolbar.setTitle(null);
            }
            mTvTitle.setText(title);
        } else {
            // Reached when the app bar layout lacks tv_activity_title, for example when a subclass
            // returns a different getAppBarResId.
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (null != mTvTitle) {
            if (null != mToolbar) {
                // 设置为null时，可以屏蔽原来的Toolbar的Title显示
                mToolbar.setTitle(null);
            }
            mTvTitle.setText(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public void setSubtitle(CharSequence title) {
        if (null != mTvSubTitle) {
            if (null != mToolbar) {
                // 设置为null时，可以屏蔽原来的Toolbar的Subtitle显示
                mToolbar.setSubtitle(null);
            }
            mTvSubTitle.setText(title);
            // Empty or null text hides the subtitle, so no blank row takes space under the title.
            mTvSubTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        } else {
            super.setSubtitle(title);
        }
    }

    @Override
    public void setSubtitle(int titleId) {
        if (null != mTvSubTitle) {
            if (null != mToolbar) {
                // 设置为null时，可以屏蔽原来的Toolbar的Subtitle显示
                mToolbar.setSubtitle(null);
            }
            mTvSubTitle.setText(titleId);
            // The text is read back after setText, because only the resolved resource string shows
            // whether it is empty.
            mTvSubTitle.setVisibility(TextUtils.isEmpty(mTvSubTitle.getText()) ? View.GONE : View.VISIBLE);
        } else {
            super.setSubtitle(titleId);
        }
    }

}
