/*
 * Adds a status layout under the app bar. onCreate sets activity_base as content, lets the
 * subclass prepare statusLayout, appends its view to main_rl and shows the loading state; the show
 * helpers switch states later.
 */
package com.belnevik.danjuan.ui.base;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;

/**
 * 带statuslayout的Activity基类
 */
public class BaseAppbarTitleCenterStatusActivity extends BaseAppbarTitleCenterActivity {

    protected StatusLayoutBuilder statusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStatusLayoutEnabled()) {
            // Goes through BaseAppbarActivity's override, so activity_base is placed below the app
            // bar.
            setContentView(R.layout.activity_base);
            // statusLayout is dereferenced right after this hook, so subclasses must assign it
            // here whenever the status layout is enabled.
            onStatusLayoutReady();
            LinearLayout mainRl = (LinearLayout) findViewById(R.id.main_rl);
            mainRl.addView(statusLayout.getView());
            statusLayout.showLoading();
        }

    }

    protected boolean isStatusLayoutEnabled() {
        return true;
    }

    protected void onStatusLayoutReady() {

    }

    protected void showLoading() {
        statusLayout.showLoading();
    }

    protected void showEmpty() {
        statusLayout.showEmpty();
    }

    protected void showError() {
        statusLayout.showError();
    }

    protected void showContent() {
        statusLayout.showContent();
    }
}
