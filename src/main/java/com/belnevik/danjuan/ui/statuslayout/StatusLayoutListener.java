/*
 * Called when the retry view on an error, network-error or empty page is clicked.
 */
package com.belnevik.danjuan.ui.statuslayout;

/**
 * 点击状态页上的重试按钮
 */
public interface StatusLayoutListener {
    void onRetry();
}
