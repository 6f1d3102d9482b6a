/*
 * Notified when a StatusLayoutBuilder page is shown or hidden.
 */
package com.belnevik.danjuan.ui.statuslayout;

import android.view.View;

/**
 * 状态页显示/隐藏的回调；status 取 StatusLayoutBuilder.STATUS_* 之一
 */
public interface StatusCallback {
    void onStatusViewShown(View statusView, int status);

    void onStatusViewHidden(View statusView, int status);
}
