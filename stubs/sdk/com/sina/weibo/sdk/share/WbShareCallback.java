// Stand-in for the Sina Weibo 4.x SDK's share callback com.sina.weibo.sdk.share.WbShareCallback.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
